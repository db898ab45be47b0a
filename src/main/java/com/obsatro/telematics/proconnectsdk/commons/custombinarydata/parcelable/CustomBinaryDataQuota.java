/*
 * Parcelable reporting used and total bytes of the custom binary data quota, written behind
 * VersionableParcel's header. Both longs are tagged 1.-1, so they travel for any version from 1.0
 * on. The read order in the private constructor must match writeToParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * How much of the custom binary data quota is used.
 */
public final class CustomBinaryDataQuota extends VersionableParcel {

  public static final Parcelable.Creator<CustomBinaryDataQuota> CREATOR =
      new Parcelable.Creator<CustomBinaryDataQuota>() {
        @Override
        public CustomBinaryDataQuota createFromParcel(Parcel source) {
          // wrap reads the writer's version and field length, then places source after the fields,
          // so the next parcel in source is read from the right position.
          return new CustomBinaryDataQuota(wrap(source));
        }

        @Override
        public CustomBinaryDataQuota[] newArray(int size) {
          return new CustomBinaryDataQuota[size];
        }
      };

  public final long usedBytes;
  public final long quotaBytes;

  public CustomBinaryDataQuota(Version version, long usedBytes, long quotaBytes) {
    super(version);
    this.usedBytes = usedBytes;
    this.quotaBytes = quotaBytes;
  }

  private CustomBinaryDataQuota(ParcelTool parcel) {
    super(parcel.version);
    // usedBytes is read first because writeToParcel writes it first; swapping these two lines
    // would exchange the values.
    this.usedBytes = parcel.readLong(Version.from(1, -1));
    this.quotaBytes = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    // Both values are plain longs, so 0 is written as 0; nothing marks either as absent.
    parcel.writeLong(Version.from(1, -1), this.usedBytes);
    parcel.writeLong(Version.from(1, -1), this.quotaBytes);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (usedBytes = '"
        + this.usedBytes
        + "', quotaBytes = '"
        + this.quotaBytes
        + "')";
  }
}
