/*
 * Carries, as a Parcelable, a latitude and longitude as whole microdegrees in two ints; it is
 * nested inside Order as its destination. writeToParcel writes latitude and then longitude, and
 * the private constructor reached through CREATOR reads them back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * A position in microdegrees (degrees times 1 000 000), WGS84.
 */
public class GeoPosition extends VersionableParcel {

  public static final Parcelable.Creator<GeoPosition> CREATOR =
      new Parcelable.Creator<GeoPosition>() {
        @Override
        public GeoPosition createFromParcel(Parcel source) {
          return new GeoPosition(wrap(source));
        }

        @Override
        public GeoPosition[] newArray(int size) {
          return new GeoPosition[size];
        }
      };

  /**
   * A value of 52.520008 degrees is stored as 52520008. Even 180 degrees is only 180000000, well
   * inside the int range.
   */
  public final int latitude;
  public final int longitude;

  public GeoPosition(Version version, int latitude, int longitude) {
    super(version);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  private GeoPosition(ParcelTool parcel) {
    super(parcel.version);
    // Both values are ints, so reading them in the wrong order would swap latitude and longitude
    // without any error.
    this.latitude = parcel.readInt(Version.from(1, -1));
    this.longitude = parcel.readInt(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeInt(Version.from(1, -1), this.latitude);
    parcel.writeInt(Version.from(1, -1), this.longitude);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (latitude = '"
        + this.latitude
        + "', longitude = '"
        + this.longitude
        + "')";
  }
}
