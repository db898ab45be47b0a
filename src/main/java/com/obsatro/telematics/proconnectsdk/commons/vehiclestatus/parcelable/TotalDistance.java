/*
 * Carries a lifetime distance in metres as a BigInteger inside an Android Parcelable.
 * writeToParcel writes it as a Serializable, and CREATOR rebuilds it through the private
 * constructor, which casts the value read back.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.math.BigInteger;

/**
 * The distance the vehicle has driven in its life.
 */
public final class TotalDistance extends VersionableParcel {

  public static final Parcelable.Creator<TotalDistance> CREATOR =
      new Parcelable.Creator<TotalDistance>() {
        @Override
        public TotalDistance createFromParcel(Parcel source) {
          return new TotalDistance(wrap(source));
        }

        @Override
        public TotalDistance[] newArray(int size) {
          return new TotalDistance[size];
        }
      };

  /** Metres. */
  public final BigInteger distanceM;

  public TotalDistance(Version version, BigInteger distanceM) {
    super(version);
    this.distanceM = distanceM;
  }

  private TotalDistance(ParcelTool parcel) {
    super(parcel.version);
    // The cast throws ClassCastException if the value at this position is a different Serializable
    // type, so the write side must keep sending a BigInteger.
    this.distanceM = (BigInteger) parcel.readSerializable(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeSerializable(Version.from(1, -1), this.distanceM);
  }

  @Override
  public String toString() {
    // BigInteger.toString gives the full decimal value with no grouping, e.g. TotalDistance
    // (distanceM = '123456789').
    return getClass().getSimpleName()
        + " (distanceM = '"
        + this.distanceM
        + "')";
  }
}
