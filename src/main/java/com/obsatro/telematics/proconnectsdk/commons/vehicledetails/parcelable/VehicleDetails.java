/*
 * Carries the vehicle's number and name as two strings in an Android Parcelable. The Version
 * constructor builds it, writeToParcel writes the number and then the name, and CREATOR rebuilds
 * it through the private constructor, which reads them back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The vehicle the terminal is fitted to, as dispatch knows it.
 */
public final class VehicleDetails extends VersionableParcel {

  public static final Parcelable.Creator<VehicleDetails> CREATOR =
      new Parcelable.Creator<VehicleDetails>() {
        @Override
        public VehicleDetails createFromParcel(Parcel source) {
          return new VehicleDetails(wrap(source));
        }

        @Override
        public VehicleDetails[] newArray(int size) {
          return new VehicleDetails[size];
        }
      };

  public final String objectNumber;
  public final String objectName;

  /**
   * Neither string is checked, so either may be null, and toString then prints it as 'null'.
   */
  public VehicleDetails(Version version, String objectNumber, String objectName) {
    super(version);
    this.objectNumber = objectNumber;
    this.objectName = objectName;
  }

  private VehicleDetails(ParcelTool parcel) {
    super(parcel.version);
    // Both fields are strings, so reversing these reads against the writes would raise no error
    // but would swap the number and the name.
    this.objectNumber = parcel.readString(Version.from(1, -1));
    this.objectName = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeString(Version.from(1, -1), this.objectNumber);
    parcel.writeString(Version.from(1, -1), this.objectName);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (objectNumber = '"
        + this.objectNumber
        + "', objectName = '"
        + this.objectName
        + "')";
  }
}
