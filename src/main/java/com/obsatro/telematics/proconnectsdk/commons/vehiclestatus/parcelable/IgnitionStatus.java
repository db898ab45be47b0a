/*
 * Carries one on-or-off flag for the ignition as an Android Parcelable. The Version constructor
 * builds it, writeToParcel writes the boolean, and CREATOR restores it through the private
 * constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Whether the ignition is on.
 */
public final class IgnitionStatus extends VersionableParcel {

  public static final Parcelable.Creator<IgnitionStatus> CREATOR =
      new Parcelable.Creator<IgnitionStatus>() {
        @Override
        public IgnitionStatus createFromParcel(Parcel source) {
          return new IgnitionStatus(wrap(source));
        }

        @Override
        public IgnitionStatus[] newArray(int size) {
          return new IgnitionStatus[size];
        }
      };

  public final boolean ignitionOn;

  public IgnitionStatus(Version version, boolean ignitionOn) {
    super(version);
    this.ignitionOn = ignitionOn;
  }

  private IgnitionStatus(ParcelTool parcel) {
    super(parcel.version);
    // Reads the boolean with the same Version.from(1, -1) argument it was written with.
    this.ignitionOn = parcel.readBoolean(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeBoolean(Version.from(1, -1), this.ignitionOn);
  }

  @Override
  public String toString() {
    // Prints 'true' or 'false', e.g. IgnitionStatus (ignitionOn = 'true').
    return getClass().getSimpleName()
        + " (ignitionOn = '"
        + this.ignitionOn
        + "')";
  }
}
