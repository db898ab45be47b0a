/*
 * Carries an updated order as a Parcelable, wrapping a full Order that is written and read as a
 * nested Parcelable. It is the type that the order-updated callback in OrderClient receives.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that an order changed, with the order as it is now.
 */
public final class OrderUpdated extends VersionableParcel {

  public static final Parcelable.Creator<OrderUpdated> CREATOR =
      new Parcelable.Creator<OrderUpdated>() {
        @Override
        public OrderUpdated createFromParcel(Parcel source) {
          return new OrderUpdated(wrap(source));
        }

        @Override
        public OrderUpdated[] newArray(int size) {
          return new OrderUpdated[size];
        }
      };

  public final Order order;

  public OrderUpdated(Version version, Order order) {
    super(version);
    this.order = order;
  }

  private OrderUpdated(ParcelTool parcel) {
    super(parcel.version);
    // readParcelable returns an untyped value, hence the cast; this read pairs with
    // writeParcelable in writeToParcel.
    this.order = (Order) parcel.readParcelable(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeParcelable(Version.from(1, -1), this.order);
  }

  @Override
  public String toString() {
    // Embeds Order's own toString, so the output shows the order's main fields inside this one.
    return getClass().getSimpleName()
        + " (order = '"
        + this.order
        + "')";
  }
}
