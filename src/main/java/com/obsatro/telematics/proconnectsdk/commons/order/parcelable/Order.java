/*
 * Carries a full order across an Android Parcel: its identity, type, destination, contact details,
 * timing and state. Unlike most value types here, its fields are mutable and are set after the
 * Version-only constructor runs. writeToParcel then writes twelve fields, and the private
 * constructor reached through CREATOR reads them back in the same order. Enums travel as ordinals
 * or through Java serialization, and the nested GeoPosition and OrderState objects travel as
 * Parcelables.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;

import java.util.EnumSet;

/**
 * An order sent to the terminal by dispatch. Fields are public and mutable, and are filled in
 * after construction.
 */
public class Order extends VersionableParcel {

  public static final Parcelable.Creator<Order> CREATOR =
      new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
          return new Order(wrap(source));
        }

        @Override
        public Order[] newArray(int size) {
          return new Order[size];
        }
      };

  public long id;
  public String number;
  public OrderType type;
  /** Epoch milliseconds, or null when no arrival is planned. */
  public Long plannedArrival;
  public String destinationDescription;
  public GeoPosition destinationPosition;
  public String description;
  public String contactName;
  public String contactTel;
  /** Epoch milliseconds. */
  public long receivedTime;
  public OrderState orderState;
  /**
   * A set of FunctionalOrderState values, written with writeSerializable rather than as ordinals.
   */
  public EnumSet<FunctionalOrderState> allowedFunctionalOrderStates;

  /**
   * type, orderState and allowedFunctionalOrderStates must be set before writing.
   */
  public Order(Version version) {
    super(version);
  }

  /**
   * Needed because readSerializable returns an untyped value that is cast to
   * EnumSet<FunctionalOrderState>, a cast the compiler cannot check.
   */
  @SuppressWarnings("unchecked")
  private Order(ParcelTool parcel) {
    super(parcel.version);
    this.id = parcel.readLong(Version.from(1, -1));
    this.number = parcel.readString(Version.from(1, -1));
    // Turns the stored ordinal back into a constant, so 2 becomes DELIVERY. A number outside 0 to
    // 3 throws ArrayIndexOutOfBoundsException, so OrderType constants must keep their order.
    this.type = OrderType.values()[parcel.readInt(Version.from(1, -1))];
    this.plannedArrival = (Long) parcel.readOptional(Version.from(1, -1));
    this.destinationDescription = parcel.readString(Version.from(1, -1));
    this.destinationPosition = (GeoPosition) parcel.readParcelable(Version.from(1, -1));
    this.description = parcel.readString(Version.from(1, -1));
    this.contactName = parcel.readString(Version.from(1, -1));
    this.contactTel = parcel.readString(Version.from(1, -1));
    this.receivedTime = parcel.readLong(Version.from(1, -1));
    this.orderState = (OrderState) parcel.readParcelable(Version.from(1, -1));
    this.allowedFunctionalOrderStates =
        (EnumSet<FunctionalOrderState>) parcel.readSerializable(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.id);
    parcel.writeString(Version.from(1, -1), this.number);
    // Writes DELIVERY as 2, the value read back at the matching readInt in the private
    // constructor.
    parcel.writeInt(Version.from(1, -1), this.type.ordinal());
    // plannedArrival may be null, so it goes through writeOptional, matched by readOptional and a
    // cast to Long when reading.
    parcel.writeOptional(Version.from(1, -1), this.plannedArrival);
    parcel.writeString(Version.from(1, -1), this.destinationDescription);
    parcel.writeParcelable(Version.from(1, -1), this.destinationPosition);
    parcel.writeString(Version.from(1, -1), this.description);
    parcel.writeString(Version.from(1, -1), this.contactName);
    parcel.writeString(Version.from(1, -1), this.contactTel);
    parcel.writeLong(Version.from(1, -1), this.receivedTime);
    parcel.writeParcelable(Version.from(1, -1), this.orderState);
    parcel.writeSerializable(Version.from(1, -1), this.allowedFunctionalOrderStates);
  }

  @Override
  public String toString() {
    // Leaves out destinationPosition, description, the contact details, receivedTime and
    // allowedFunctionalOrderStates, so a logged order shows only its main fields.
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "', number = '"
        + this.number
        + "', type = '"
        + this.type
        + "', plannedArrival = '"
        + this.plannedArrival
        + "', destinationDescription = '"
        + this.destinationDescription
        + "', orderState = '"
        + this.orderState
        + "')";
  }
}
