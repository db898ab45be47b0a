/*
 * Parcelable for one block of custom binary data: an id, the bytes and the time it was received.
 * It is written behind VersionableParcel's header and read back through wrap. Both directions
 * handle the fields in the same order: id, data, receivedTime.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * A block of custom binary data exchanged with the back office.
 */
public final class CustomBinaryData extends VersionableParcel {

  public static final Parcelable.Creator<CustomBinaryData> CREATOR =
      new Parcelable.Creator<CustomBinaryData>() {
        @Override
        public CustomBinaryData createFromParcel(Parcel source) {
          // wrap reads the version header and moves source past the whole field block. So a reader
          // that knows fewer fields than the writer still leaves source correctly placed.
          return new CustomBinaryData(wrap(source));
        }

        @Override
        public CustomBinaryData[] newArray(int size) {
          return new CustomBinaryData[size];
        }
      };

  public final long id;
  public final byte[] data;
  /** Epoch milliseconds. */
  public final long receivedTime;

  public CustomBinaryData(Version version, long id, byte[] data, long receivedTime) {
    super(version);
    this.id = id;
    this.data = data;
    this.receivedTime = receivedTime;
  }

  private CustomBinaryData(ParcelTool parcel) {
    super(parcel.version);
    // Every field is tagged 1.-1, which compares below 1.0, so it is read for any writer version
    // 1.0 or later. This order must match writeToParcel.
    this.id = parcel.readLong(Version.from(1, -1));
    // readOptional goes through Parcel.readValue, so a null array written by the sender comes back
    // as null before the cast.
    this.data = (byte[]) parcel.readOptional(Version.from(1, -1));
    this.receivedTime = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.id);
    // writeValue records the value's type along with it, which lets data be null on the wire.
    parcel.writeOptional(Version.from(1, -1), this.data);
    parcel.writeLong(Version.from(1, -1), this.receivedTime);
  }

  @Override
  public String toString() {
    // Prints the array's length instead of its bytes, or null when there is no array.
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "', data = '"
        + (this.data != null ? this.data.length + " bytes" : null)
        + "', receivedTime = '"
        + this.receivedTime
        + "')";
  }
}
