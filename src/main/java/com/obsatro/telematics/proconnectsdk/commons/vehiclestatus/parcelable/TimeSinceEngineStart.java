/*
 * Carries a duration in whole seconds as an Android Parcelable. The Version constructor builds it,
 * writeToParcel writes the long, and CREATOR restores it through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The time since the engine was started.
 */
public final class TimeSinceEngineStart extends VersionableParcel {

  public static final Parcelable.Creator<TimeSinceEngineStart> CREATOR =
      new Parcelable.Creator<TimeSinceEngineStart>() {
        @Override
        public TimeSinceEngineStart createFromParcel(Parcel source) {
          return new TimeSinceEngineStart(wrap(source));
        }

        @Override
        public TimeSinceEngineStart[] newArray(int size) {
          return new TimeSinceEngineStart[size];
        }
      };

  /** Seconds. */
  public final long timeS;

  public TimeSinceEngineStart(Version version, long timeS) {
    super(version);
    this.timeS = timeS;
  }

  private TimeSinceEngineStart(ParcelTool parcel) {
    super(parcel.version);
    // Reads the long with the same Version.from(1, -1) argument it was written with.
    this.timeS = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.timeS);
  }

  @Override
  public String toString() {
    // For 90 this returns TimeSinceEngineStart (timeS = '90'), the raw seconds, not converted to
    // minutes.
    return getClass().getSimpleName()
        + " (timeS = '"
        + this.timeS
        + "')";
  }
}
