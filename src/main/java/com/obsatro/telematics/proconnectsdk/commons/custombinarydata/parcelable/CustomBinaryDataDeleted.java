/*
 * Parcelable telling that the custom binary data block with the given id was deleted. It carries
 * only that id behind VersionableParcel's version header. The CREATOR rebuilds it through wrap,
 * which skips any fields a newer writer added.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that a block of custom binary data was deleted.
 */
public final class CustomBinaryDataDeleted extends VersionableParcel {

  public static final Parcelable.Creator<CustomBinaryDataDeleted> CREATOR =
      new Parcelable.Creator<CustomBinaryDataDeleted>() {
        @Override
        public CustomBinaryDataDeleted createFromParcel(Parcel source) {
          // wrap moves source past the whole field block before the id is read, so trailing fields
          // from a newer version are skipped.
          return new CustomBinaryDataDeleted(wrap(source));
        }

        @Override
        public CustomBinaryDataDeleted[] newArray(int size) {
          return new CustomBinaryDataDeleted[size];
        }
      };

  public final long id;

  /**
   * The version given here is written in the header, and it decides which tagged fields are
   * written.
   */
  public CustomBinaryDataDeleted(Version version, long id) {
    super(version);
    this.id = id;
  }

  private CustomBinaryDataDeleted(ParcelTool parcel) {
    super(parcel.version);
    // Tagged 1.-1, so the id is present for every writer version 1.0 or later; a lower version
    // would yield 0.
    this.id = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.id);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "')";
  }
}
