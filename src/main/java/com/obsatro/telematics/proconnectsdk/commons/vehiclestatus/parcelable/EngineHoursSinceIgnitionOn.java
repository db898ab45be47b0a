/*
 * Carries one engine hour count as a double in an Android Parcelable. The Version constructor
 * builds it, writeToParcel writes the double, and CREATOR restores it through the private
 * constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The engine hours since the ignition was switched on.
 */
public final class EngineHoursSinceIgnitionOn extends VersionableParcel {

  public static final Parcelable.Creator<EngineHoursSinceIgnitionOn> CREATOR =
      new Parcelable.Creator<EngineHoursSinceIgnitionOn>() {
        @Override
        public EngineHoursSinceIgnitionOn createFromParcel(Parcel source) {
          return new EngineHoursSinceIgnitionOn(wrap(source));
        }

        @Override
        public EngineHoursSinceIgnitionOn[] newArray(int size) {
          return new EngineHoursSinceIgnitionOn[size];
        }
      };

  public final double engineHours;

  public EngineHoursSinceIgnitionOn(Version version, double engineHours) {
    super(version);
    this.engineHours = engineHours;
  }

  private EngineHoursSinceIgnitionOn(ParcelTool parcel) {
    super(parcel.version);
    // readDouble here has to match the writeDouble in writeToParcel. Reading a long in this slot
    // would misread the value.
    this.engineHours = parcel.readDouble(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeDouble(Version.from(1, -1), this.engineHours);
  }

  @Override
  public String toString() {
    // Java double formatting applies, so 1.5 prints as '1.5' and 2 prints as '2.0'.
    return getClass().getSimpleName()
        + " (engineHours = '"
        + this.engineHours
        + "')";
  }
}
