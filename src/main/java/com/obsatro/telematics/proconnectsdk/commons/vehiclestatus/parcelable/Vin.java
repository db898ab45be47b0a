/*
 * Carries the vehicle identification number as one String across a Parcel. CREATOR wraps the
 * Parcel and hands it to the private constructor, and writeToParcel writes the single field back
 * out.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The vehicle identification number.
 */
public final class Vin extends VersionableParcel {

  public static final Parcelable.Creator<Vin> CREATOR =
      new Parcelable.Creator<Vin>() {
        @Override
        public Vin createFromParcel(Parcel source) {
          return new Vin(wrap(source));
        }

        @Override
        public Vin[] newArray(int size) {
          return new Vin[size];
        }
      };

  public final String vin;

  public Vin(Version version, String vin) {
    super(version);
    this.vin = vin;
  }

  private Vin(ParcelTool parcel) {
    super(parcel.version);
    // Must use the same Version.from(1, -1) argument as writeToParcel, or the value read would not
    // line up with the one written.
    this.vin = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeString(Version.from(1, -1), this.vin);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (vin = '"
        + this.vin
        + "')";
  }
}
