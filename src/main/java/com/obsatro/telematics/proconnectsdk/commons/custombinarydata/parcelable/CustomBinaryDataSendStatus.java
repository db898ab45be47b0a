/*
 * Carries the result of sending custom binary data across an Android Parcel: the terminal's id for
 * the block and the time it was sent. writeToParcel writes the fields, and CREATOR passes the
 * Parcel to the private constructor, which reads them back. Both go through the fields in the same
 * order, id then sentTime, so the two must stay in step.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that a block of custom binary data was taken for sending.
 */
public final class CustomBinaryDataSendStatus extends VersionableParcel {

  public static final Parcelable.Creator<CustomBinaryDataSendStatus> CREATOR =
      new Parcelable.Creator<CustomBinaryDataSendStatus>() {
        @Override
        public CustomBinaryDataSendStatus createFromParcel(Parcel source) {
          // Wraps the raw Parcel in a ParcelTool and hands it to the private constructor, which
          // reads the fields back.
          return new CustomBinaryDataSendStatus(wrap(source));
        }

        @Override
        public CustomBinaryDataSendStatus[] newArray(int size) {
          return new CustomBinaryDataSendStatus[size];
        }
      };

  /** The terminal's id of the sent block. */
  public final long id;
  /** Epoch milliseconds. */
  public final long sentTime;

  public CustomBinaryDataSendStatus(Version version, long id, long sentTime) {
    super(version);
    this.id = id;
    this.sentTime = sentTime;
  }

  private CustomBinaryDataSendStatus(ParcelTool parcel) {
    super(parcel.version);
    // Must read in the order writeToParcel wrote. Both fields are longs, so swapping these two
    // lines would put the send time in id and the id in sentTime with no error.
    this.id = parcel.readLong(Version.from(1, -1));
    this.sentTime = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.id);
    parcel.writeLong(Version.from(1, -1), this.sentTime);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "', sentTime = '"
        + this.sentTime
        + "')";
  }
}
