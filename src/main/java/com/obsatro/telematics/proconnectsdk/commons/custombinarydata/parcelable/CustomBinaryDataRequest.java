/*
 * Parcelable asking for one received block of custom binary data by its id. It is sent with the id
 * as its only field behind VersionableParcel's header. It is rebuilt on the other side through the
 * CREATOR and wrap.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks for one block of received custom binary data.
 */
public final class CustomBinaryDataRequest extends VersionableParcel {

  public static final Parcelable.Creator<CustomBinaryDataRequest> CREATOR =
      new Parcelable.Creator<CustomBinaryDataRequest>() {
        @Override
        public CustomBinaryDataRequest createFromParcel(Parcel source) {
          return new CustomBinaryDataRequest(wrap(source));
        }

        @Override
        public CustomBinaryDataRequest[] newArray(int size) {
          return new CustomBinaryDataRequest[size];
        }
      };

  public final long id;

  /**
   * Calls the no-argument super constructor, so a request built here is always written with
   * Version.CURRENT.
   */
  public CustomBinaryDataRequest(long id) {
    this.id = id;
  }

  private CustomBinaryDataRequest(ParcelTool parcel) {
    // Keeps the sender's version from the header rather than CURRENT, so the rebuilt request
    // reports what was actually received.
    super(parcel.version);
    // Read only when the writer's version is at least 1.-1; otherwise the id stays 0 and nothing
    // is consumed.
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
