/*
 * Carries, as a Parcelable, a request to move one order to a given TechnicalOrderState; it is the
 * argument of OrderClient.setTechnicalOrderState. writeToParcel writes the order id and then the
 * state's ordinal, and the private constructor reached through CREATOR reads them back in that
 * order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to set the technical state of an order.
 */
public final class SetTechnicalOrderStateRequest extends VersionableParcel {

  public static final Parcelable.Creator<SetTechnicalOrderStateRequest> CREATOR =
      new Parcelable.Creator<SetTechnicalOrderStateRequest>() {
        @Override
        public SetTechnicalOrderStateRequest createFromParcel(Parcel source) {
          return new SetTechnicalOrderStateRequest(wrap(source));
        }

        @Override
        public SetTechnicalOrderStateRequest[] newArray(int size) {
          return new SetTechnicalOrderStateRequest[size];
        }
      };

  public final long orderId;
  public final TechnicalOrderState technicalOrderState;

  /**
   * Takes no Version; the superclass's no-argument constructor runs implicitly.
   */
  public SetTechnicalOrderStateRequest(long orderId, TechnicalOrderState technicalOrderState) {
    this.orderId = orderId;
    this.technicalOrderState = AssertTool.notNull(technicalOrderState);
  }

  private SetTechnicalOrderStateRequest(ParcelTool parcel) {
    super(parcel.version);
    this.orderId = parcel.readLong(Version.from(1, -1));
    // Decodes the ordinal, so 8 gives FINISHED and 9 gives DELETED; values outside 0 to 9 throw
    // ArrayIndexOutOfBoundsException.
    this.technicalOrderState = TechnicalOrderState.values()[parcel.readInt(Version.from(1, -1))];
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.orderId);
    // Calls ordinal() on the field, which throws NullPointerException if the field is null.
    parcel.writeInt(Version.from(1, -1), this.technicalOrderState.ordinal());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (orderId = '"
        + this.orderId
        + "', technicalOrderState = '"
        + this.technicalOrderState
        + "')";
  }
}
