/*
 * Carries, as a Parcelable, a request to move one order to a given FunctionalOrderState; it is the
 * argument of OrderClient.setFunctionalOrderState. The state travels as its ordinal. writeToParcel
 * writes the id and then the ordinal, and the private constructor reached through CREATOR reads
 * them back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to set the functional state of an order.
 */
public final class SetFunctionalOrderStateRequest extends VersionableParcel {

  public static final Parcelable.Creator<SetFunctionalOrderStateRequest> CREATOR =
      new Parcelable.Creator<SetFunctionalOrderStateRequest>() {
        @Override
        public SetFunctionalOrderStateRequest createFromParcel(Parcel source) {
          return new SetFunctionalOrderStateRequest(wrap(source));
        }

        @Override
        public SetFunctionalOrderStateRequest[] newArray(int size) {
          return new SetFunctionalOrderStateRequest[size];
        }
      };

  public final long orderId;
  public final FunctionalOrderState functionalOrderState;

  /**
   * Takes no Version; the superclass's no-argument constructor runs implicitly.
   */
  public SetFunctionalOrderStateRequest(long orderId, FunctionalOrderState functionalOrderState) {
    this.orderId = orderId;
    // writeToParcel calls ordinal() on this field, which throws NullPointerException if the field
    // is null.
    this.functionalOrderState = AssertTool.notNull(functionalOrderState);
  }

  private SetFunctionalOrderStateRequest(ParcelTool parcel) {
    super(parcel.version);
    this.orderId = parcel.readLong(Version.from(1, -1));
    // Decodes the ordinal: 0 gives STARTED and 1 gives STARTED_WORK, and any other value throws
    // ArrayIndexOutOfBoundsException.
    this.functionalOrderState = FunctionalOrderState.values()[parcel.readInt(Version.from(1, -1))];
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.orderId);
    parcel.writeInt(Version.from(1, -1), this.functionalOrderState.ordinal());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (orderId = '"
        + this.orderId
        + "', functionalOrderState = '"
        + this.functionalOrderState
        + "')";
  }
}
