/*
 * Carries one distance in metres as an Android Parcelable. The Version constructor builds it,
 * writeToParcel writes the long, and CREATOR reads it back through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The distance driven since the ignition was switched on.
 */
public final class DistanceSinceIgnitionOn extends VersionableParcel {

  public static final Parcelable.Creator<DistanceSinceIgnitionOn> CREATOR =
      new Parcelable.Creator<DistanceSinceIgnitionOn>() {
        @Override
        public DistanceSinceIgnitionOn createFromParcel(Parcel source) {
          return new DistanceSinceIgnitionOn(wrap(source));
        }

        @Override
        public DistanceSinceIgnitionOn[] newArray(int size) {
          return new DistanceSinceIgnitionOn[size];
        }
      };

  /** Metres. */
  public final long distanceM;

  public DistanceSinceIgnitionOn(Version version, long distanceM) {
    super(version);
    this.distanceM = distanceM;
  }

  private DistanceSinceIgnitionOn(ParcelTool parcel) {
    super(parcel.version);
    // Reads with the same Version.from(1, -1) argument that writeToParcel uses for this field.
    this.distanceM = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.distanceM);
  }

  @Override
  public String toString() {
    // For 1500 this returns DistanceSinceIgnitionOn (distanceM = '1500'), that is 1.5 km printed
    // as a plain metre count.
    return getClass().getSimpleName()
        + " (distanceM = '"
        + this.distanceM
        + "')";
  }
}
