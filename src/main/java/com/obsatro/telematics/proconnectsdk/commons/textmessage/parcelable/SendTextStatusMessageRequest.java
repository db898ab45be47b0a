/*
 * Packs a status code and a text into an Android Parcelable for a send request. writeToParcel
 * writes the code and then the text. The private constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to send dispatch a status message: a status code of the terminal's
 * status message list, with a text.
 */
public final class SendTextStatusMessageRequest extends VersionableParcel {

  public static final Parcelable.Creator<SendTextStatusMessageRequest> CREATOR =
      new Parcelable.Creator<SendTextStatusMessageRequest>() {
        @Override
        public SendTextStatusMessageRequest createFromParcel(Parcel source) {
          return new SendTextStatusMessageRequest(wrap(source));
        }

        @Override
        public SendTextStatusMessageRequest[] newArray(int size) {
          return new SendTextStatusMessageRequest[size];
        }
      };

  public final long statusCode;
  public final String text;

  /**
   * Only the text goes through AssertTool.notNull. Any long is accepted as the status code, and
   * nothing here checks it against the status message list.
   */
  public SendTextStatusMessageRequest(long statusCode, String text) {
    this.statusCode = statusCode;
    this.text = AssertTool.notNull(text);
  }

  private SendTextStatusMessageRequest(ParcelTool parcel) {
    super(parcel.version);
    // Android parcels are read in the order they were written, so these two reads must stay in
    // step with the writes in writeToParcel. Reordering one side alone would misread both values.
    this.statusCode = parcel.readLong(Version.from(1, -1));
    this.text = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.statusCode);
    parcel.writeString(Version.from(1, -1), this.text);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (statusCode = '"
        + this.statusCode
        + "', text = '"
        + this.text
        + "')";
  }
}
