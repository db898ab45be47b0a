/*
 * Carries, as a Parcelable, a block of raw bytes that should be sent to the back office. The
 * public constructor passes the array through AssertTool.notNull. The parcel path reads the array
 * as an optional value, so an instance built from a Parcel may hold null data.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to send the back office a block of custom binary data.
 */
public final class SendCustomBinaryDataRequest extends VersionableParcel {

  public static final Parcelable.Creator<SendCustomBinaryDataRequest> CREATOR =
      new Parcelable.Creator<SendCustomBinaryDataRequest>() {
        @Override
        public SendCustomBinaryDataRequest createFromParcel(Parcel source) {
          return new SendCustomBinaryDataRequest(wrap(source));
        }

        @Override
        public SendCustomBinaryDataRequest[] newArray(int size) {
          return new SendCustomBinaryDataRequest[size];
        }
      };

  public final byte[] data;

  public SendCustomBinaryDataRequest(byte[] data) {
    this.data = AssertTool.notNull(data);
  }

  private SendCustomBinaryDataRequest(ParcelTool parcel) {
    super(parcel.version);
    // readOptional returns an untyped value, hence the cast to byte[]; this read mirrors
    // writeOptional in writeToParcel.
    this.data = (byte[]) parcel.readOptional(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeOptional(Version.from(1, -1), this.data);
  }

  @Override
  public String toString() {
    // Prints the length rather than the bytes: a 16-byte array shows as data = '16 bytes', and
    // null data shows as data = 'null'.
    return getClass().getSimpleName()
        + " (data = '"
        + (this.data != null ? this.data.length + " bytes" : null)
        + "')";
  }
}
