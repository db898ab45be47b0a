/*
 * Carries the id of a received message that is to be marked notified, as an Android Parcelable.
 * writeToParcel writes the one long, and CREATOR reads it back through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to mark a received text message as notified to the driver.
 */
public final class SetTextMessageNotifiedRequest extends VersionableParcel {

  public static final Parcelable.Creator<SetTextMessageNotifiedRequest> CREATOR =
      new Parcelable.Creator<SetTextMessageNotifiedRequest>() {
        @Override
        public SetTextMessageNotifiedRequest createFromParcel(Parcel source) {
          return new SetTextMessageNotifiedRequest(wrap(source));
        }

        @Override
        public SetTextMessageNotifiedRequest[] newArray(int size) {
          return new SetTextMessageNotifiedRequest[size];
        }
      };

  public final long textMessageId;

  /**
   * No Version is passed here, so this constructor relies on VersionableParcel's no-argument
   * constructor. The parcel constructor instead hands the parcel's version to super.
   */
  public SetTextMessageNotifiedRequest(long textMessageId) {
    this.textMessageId = textMessageId;
  }

  private SetTextMessageNotifiedRequest(ParcelTool parcel) {
    super(parcel.version);
    this.textMessageId = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.textMessageId);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (textMessageId = '"
        + this.textMessageId
        + "')";
  }
}
