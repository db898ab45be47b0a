/*
 * Carries one speed value in km/h across a Parcel. CREATOR wraps the incoming Parcel in a
 * ParcelTool and passes it to the private constructor, which reads the field back, while
 * writeToParcel writes it. Both sides pass the same Version.from(1, -1) argument, so a change to
 * one must be made in the other too.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The vehicle's speed.
 */
public final class VehicleSpeed extends VersionableParcel {

  public static final Parcelable.Creator<VehicleSpeed> CREATOR =
      new Parcelable.Creator<VehicleSpeed>() {
        @Override
        public VehicleSpeed createFromParcel(Parcel source) {
          return new VehicleSpeed(wrap(source));
        }

        @Override
        public VehicleSpeed[] newArray(int size) {
          return new VehicleSpeed[size];
        }
      };

  public final double vehicleSpeedKmh;

  public VehicleSpeed(Version version, double vehicleSpeedKmh) {
    super(version);
    this.vehicleSpeedKmh = vehicleSpeedKmh;
  }

  private VehicleSpeed(ParcelTool parcel) {
    super(parcel.version);
    // Read with the same version argument the writer uses. The superclass gets the version carried
    // by the wrapped parcel.
    this.vehicleSpeedKmh = parcel.readDouble(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeDouble(Version.from(1, -1), this.vehicleSpeedKmh);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (vehicleSpeedKmh = '"
        + this.vehicleSpeedKmh
        + "')";
  }
}
