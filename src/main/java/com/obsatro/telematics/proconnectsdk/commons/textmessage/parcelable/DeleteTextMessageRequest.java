/*
 * Carries the id of a message to delete as an Android Parcelable. The caller builds it with the
 * public constructor, writeToParcel flattens the id, and CREATOR rebuilds it on the receiving side
 * through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to delete a received text message.
 */
public final class DeleteTextMessageRequest extends VersionableParcel {

  /**
   * Android finds the unparceling factory through a public static field named exactly CREATOR, so
   * renaming this field breaks reading.
   */
  public static final Parcelable.Creator<DeleteTextMessageRequest> CREATOR =
      new Parcelable.Creator<DeleteTextMessageRequest>() {
        @Override
        public DeleteTextMessageRequest createFromParcel(Parcel source) {
          return new DeleteTextMessageRequest(wrap(source));
        }

        @Override
        public DeleteTextMessageRequest[] newArray(int size) {
          return new DeleteTextMessageRequest[size];
        }
      };

  public final long textMessageId;

  public DeleteTextMessageRequest(long textMessageId) {
    this.textMessageId = textMessageId;
  }

  private DeleteTextMessageRequest(ParcelTool parcel) {
    super(parcel.version);
    // Uses the same Version.from(1, -1) argument that writeToParcel passes when it writes this
    // field.
    this.textMessageId = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.textMessageId);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (textMessageId = '"
        + this.textMessageId
        + "')";
  }
}
