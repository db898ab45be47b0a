/*
 * Carries, as a Parcelable, the id of one received block of custom binary data that should be
 * deleted. writeToParcel writes the single long, and the private constructor that CREATOR calls
 * reads it back.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to delete a block of received custom binary data.
 */
public final class DeleteCustomBinaryDataRequest extends VersionableParcel {

  public static final Parcelable.Creator<DeleteCustomBinaryDataRequest> CREATOR =
      new Parcelable.Creator<DeleteCustomBinaryDataRequest>() {
        @Override
        public DeleteCustomBinaryDataRequest createFromParcel(Parcel source) {
          return new DeleteCustomBinaryDataRequest(wrap(source));
        }

        @Override
        public DeleteCustomBinaryDataRequest[] newArray(int size) {
          return new DeleteCustomBinaryDataRequest[size];
        }
      };

  public final long id;

  /**
   * Takes no Version, so Java calls the superclass's no-argument constructor implicitly and the
   * version is whatever that constructor sets.
   */
  public DeleteCustomBinaryDataRequest(long id) {
    this.id = id;
  }

  private DeleteCustomBinaryDataRequest(ParcelTool parcel) {
    super(parcel.version);
    // Reads the same single long that writeToParcel writes; a new field must be added to both
    // methods at the same position.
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
