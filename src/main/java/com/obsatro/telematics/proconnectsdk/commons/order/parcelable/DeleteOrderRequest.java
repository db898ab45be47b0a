/*
 * Carries, as a Parcelable, the id of an order to delete from the terminal. The single long goes
 * out through writeToParcel and comes back through CREATOR into the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to delete an order from the terminal.
 */
public final class DeleteOrderRequest extends VersionableParcel {

  public static final Parcelable.Creator<DeleteOrderRequest> CREATOR =
      new Parcelable.Creator<DeleteOrderRequest>() {
        @Override
        public DeleteOrderRequest createFromParcel(Parcel source) {
          return new DeleteOrderRequest(wrap(source));
        }

        @Override
        public DeleteOrderRequest[] newArray(int size) {
          return new DeleteOrderRequest[size];
        }
      };

  public final long orderId;

  /**
   * Takes no Version, so Java calls the superclass's no-argument constructor implicitly and the
   * version is whatever that sets.
   */
  public DeleteOrderRequest(long orderId) {
    this.orderId = orderId;
  }

  private DeleteOrderRequest(ParcelTool parcel) {
    super(parcel.version);
    // Mirrors the one writeLong in writeToParcel.
    this.orderId = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.orderId);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (orderId = '"
        + this.orderId
        + "')";
  }
}
