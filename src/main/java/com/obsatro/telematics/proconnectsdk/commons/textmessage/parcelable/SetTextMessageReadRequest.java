/*
 * Carries the id of a message to mark as read, as an Android Parcelable. The public constructor
 * builds it, writeToParcel writes the id, and CREATOR restores it through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to mark a received text message as read.
 */
public final class SetTextMessageReadRequest extends VersionableParcel {

  public static final Parcelable.Creator<SetTextMessageReadRequest> CREATOR =
      new Parcelable.Creator<SetTextMessageReadRequest>() {
        @Override
        public SetTextMessageReadRequest createFromParcel(Parcel source) {
          return new SetTextMessageReadRequest(wrap(source));
        }

        @Override
        public SetTextMessageReadRequest[] newArray(int size) {
          return new SetTextMessageReadRequest[size];
        }
      };

  public final long textMessageId;

  public SetTextMessageReadRequest(long textMessageId) {
    this.textMessageId = textMessageId;
  }

  private SetTextMessageReadRequest(ParcelTool parcel) {
    super(parcel.version);
    // Must read with the same Version.from(1, -1) argument that writeToParcel writes with.
    this.textMessageId = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.textMessageId);
  }

  @Override
  public String toString() {
    // For id 7 this returns SetTextMessageReadRequest (textMessageId = '7').
    return getClass().getSimpleName()
        + " (textMessageId = '"
        + this.textMessageId
        + "')";
  }
}
