/*
 * Carries a lifetime engine hour count as a double in an Android Parcelable. The Version
 * constructor builds it, writeToParcel writes the double, and CREATOR restores it through the
 * private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The engine hours of the vehicle's life.
 */
public final class TotalEngineHours extends VersionableParcel {

  public static final Parcelable.Creator<TotalEngineHours> CREATOR =
      new Parcelable.Creator<TotalEngineHours>() {
        @Override
        public TotalEngineHours createFromParcel(Parcel source) {
          return new TotalEngineHours(wrap(source));
        }

        @Override
        public TotalEngineHours[] newArray(int size) {
          return new TotalEngineHours[size];
        }
      };

  public final double engineHours;

  public TotalEngineHours(Version version, double engineHours) {
    super(version);
    this.engineHours = engineHours;
  }

  private TotalEngineHours(ParcelTool parcel) {
    super(parcel.version);
    // readDouble must match the writeDouble in writeToParcel, using the same Version.from(1, -1)
    // argument.
    this.engineHours = parcel.readDouble(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeDouble(Version.from(1, -1), this.engineHours);
  }

  @Override
  public String toString() {
    // Java double formatting applies, so 10 prints as '10.0' and 0.25 as '0.25'.
    return getClass().getSimpleName()
        + " (engineHours = '"
        + this.engineHours
        + "')";
  }
}
