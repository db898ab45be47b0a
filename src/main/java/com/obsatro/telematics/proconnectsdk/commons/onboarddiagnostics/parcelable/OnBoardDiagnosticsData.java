/*
 * Carries a snapshot of three vehicle readings across an Android Parcel: engine speed, coolant
 * temperature and fuel level. writeToParcel and the private constructor reached through CREATOR
 * handle the three doubles in one fixed order. Any new reading must be added to both methods at
 * the same place.
 */
package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Current values from the vehicle's on-board diagnostics.
 */
public final class OnBoardDiagnosticsData extends VersionableParcel {

  public static final Parcelable.Creator<OnBoardDiagnosticsData> CREATOR =
      new Parcelable.Creator<OnBoardDiagnosticsData>() {
        @Override
        public OnBoardDiagnosticsData createFromParcel(Parcel source) {
          return new OnBoardDiagnosticsData(wrap(source));
        }

        @Override
        public OnBoardDiagnosticsData[] newArray(int size) {
          return new OnBoardDiagnosticsData[size];
        }
      };

  /**
   * No range is checked; any double, NaN included, is stored and sent as it is.
   */
  public final double engineSpeedRpm;
  public final double coolantTemperatureC;
  public final double fuelLevelPercent;

  public OnBoardDiagnosticsData(Version version, double engineSpeedRpm, double coolantTemperatureC, double fuelLevelPercent) {
    super(version);
    this.engineSpeedRpm = engineSpeedRpm;
    this.coolantTemperatureC = coolantTemperatureC;
    this.fuelLevelPercent = fuelLevelPercent;
  }

  private OnBoardDiagnosticsData(ParcelTool parcel) {
    super(parcel.version);
    // All three fields are doubles, so reading them in the wrong order would silently swap values,
    // for example putting a coolant reading of 90.0 into engineSpeedRpm.
    this.engineSpeedRpm = parcel.readDouble(Version.from(1, -1));
    this.coolantTemperatureC = parcel.readDouble(Version.from(1, -1));
    this.fuelLevelPercent = parcel.readDouble(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    // This write order must match the read order in the private constructor, field for field.
    parcel.writeDouble(Version.from(1, -1), this.engineSpeedRpm);
    parcel.writeDouble(Version.from(1, -1), this.coolantTemperatureC);
    parcel.writeDouble(Version.from(1, -1), this.fuelLevelPercent);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (engineSpeedRpm = '"
        + this.engineSpeedRpm
        + "', coolantTemperatureC = '"
        + this.coolantTemperatureC
        + "', fuelLevelPercent = '"
        + this.fuelLevelPercent
        + "')";
  }
}
