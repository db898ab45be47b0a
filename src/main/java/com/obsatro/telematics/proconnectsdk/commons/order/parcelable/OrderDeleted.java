/*
 * Reports, as a Parcelable, the id of an order deleted from the terminal. It is what
 * OrderClient.deleteOrder returns and what the order-deleted callback receives. writeToParcel
 * writes the single long, and the private constructor that CREATOR calls reads it back.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that an order was deleted from the terminal.
 */
public final class OrderDeleted extends VersionableParcel {

  public static final Parcelable.Creator<OrderDeleted> CREATOR =
      new Parcelable.Creator<OrderDeleted>() {
        @Override
        public OrderDeleted createFromParcel(Parcel source) {
          return new OrderDeleted(wrap(source));
        }

        @Override
        public OrderDeleted[] newArray(int size) {
          return new OrderDeleted[size];
        }
      };

  public final long orderId;

  public OrderDeleted(Version version, long orderId) {
    super(version);
    this.orderId = orderId;
  }

  private OrderDeleted(ParcelTool parcel) {
    super(parcel.version);
    // Must match the one writeLong in writeToParcel; a new field goes into both methods at the
    // same position.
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
