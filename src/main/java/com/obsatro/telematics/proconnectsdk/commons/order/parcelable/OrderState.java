/*
 * Carries an order's technical and functional state as two ints, the ordinals of the enum
 * constants; -1 is written when the functional state is null. writeToParcel encodes both values,
 * and the private constructor reached through CREATOR decodes them in the same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The two states of an order. functionalOrderState is null until one is set.
 */
public class OrderState extends VersionableParcel {

  public static final Parcelable.Creator<OrderState> CREATOR =
      new Parcelable.Creator<OrderState>() {
        @Override
        public OrderState createFromParcel(Parcel source) {
          return new OrderState(wrap(source));
        }

        @Override
        public OrderState[] newArray(int size) {
          return new OrderState[size];
        }
      };

  public TechnicalOrderState technicalOrderState;
  public FunctionalOrderState functionalOrderState;

  /**
   * technicalOrderState must be set before writing, since writeToParcel calls its ordinal().
   */
  public OrderState(Version version) {
    super(version);
  }

  private OrderState(ParcelTool parcel) {
    super(parcel.version);
    // Decodes the ordinal, so 4 becomes ACTIVE. TechnicalOrderState constants must keep their
    // order, or stored states change meaning.
    this.technicalOrderState = TechnicalOrderState.values()[parcel.readInt(Version.from(1, -1))];
    // -1 stands for no functional state.
    int functional = parcel.readInt(Version.from(1, -1));
    // Any negative value, not just -1, yields null; 1 yields STARTED_WORK.
    this.functionalOrderState = functional < 0 ? null : FunctionalOrderState.values()[functional];
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeInt(Version.from(1, -1), this.technicalOrderState.ordinal());
    // STARTED is written as 0 and STARTED_WORK as 1. Null is written as -1 and reads back as null,
    // so a null functional state survives the round trip.
    parcel.writeInt(Version.from(1, -1), this.functionalOrderState == null ? -1 : this.functionalOrderState.ordinal());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (technicalOrderState = '"
        + this.technicalOrderState
        + "', functionalOrderState = '"
        + this.functionalOrderState
        + "')";
  }
}
