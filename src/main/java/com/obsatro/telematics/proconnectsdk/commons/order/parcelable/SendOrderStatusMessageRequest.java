/*
 * Carries, as a Parcelable, a status message for one order: its order id, a numeric status code
 * and a text. The public constructor passes the text through AssertTool.notNull. writeToParcel
 * writes the three fields, and the private constructor reached through CREATOR reads them back in
 * the same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to send dispatch a status message about an order.
 */
public final class SendOrderStatusMessageRequest extends VersionableParcel {

  public static final Parcelable.Creator<SendOrderStatusMessageRequest> CREATOR =
      new Parcelable.Creator<SendOrderStatusMessageRequest>() {
        @Override
        public SendOrderStatusMessageRequest createFromParcel(Parcel source) {
          return new SendOrderStatusMessageRequest(wrap(source));
        }

        @Override
        public SendOrderStatusMessageRequest[] newArray(int size) {
          return new SendOrderStatusMessageRequest[size];
        }
      };

  public final long orderId;
  public final long statusCode;
  public final String text;

  /**
   * Takes no Version, so Java calls the superclass's no-argument constructor implicitly and the
   * version is whatever that sets.
   */
  public SendOrderStatusMessageRequest(long orderId, long statusCode, String text) {
    this.orderId = orderId;
    this.statusCode = statusCode;
    this.text = AssertTool.notNull(text);
  }

  private SendOrderStatusMessageRequest(ParcelTool parcel) {
    super(parcel.version);
    // orderId and statusCode are both longs, so reading them in the wrong order would swap them
    // without any error: order 42 with code 3 would arrive as order 3 with code 42.
    this.orderId = parcel.readLong(Version.from(1, -1));
    this.statusCode = parcel.readLong(Version.from(1, -1));
    this.text = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.orderId);
    parcel.writeLong(Version.from(1, -1), this.statusCode);
    parcel.writeString(Version.from(1, -1), this.text);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (orderId = '"
        + this.orderId
        + "', statusCode = '"
        + this.statusCode
        + "', text = '"
        + this.text
        + "')";
  }
}
