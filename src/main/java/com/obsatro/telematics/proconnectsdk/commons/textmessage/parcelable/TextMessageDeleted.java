/*
 * Reports the id of a deleted message as an Android Parcelable. Unlike the request types, its
 * public constructor takes a Version and passes it to VersionableParcel, while the parcel
 * constructor takes the version stored in the parcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that a received text message was deleted.
 */
public final class TextMessageDeleted extends VersionableParcel {

  public static final Parcelable.Creator<TextMessageDeleted> CREATOR =
      new Parcelable.Creator<TextMessageDeleted>() {
        @Override
        public TextMessageDeleted createFromParcel(Parcel source) {
          return new TextMessageDeleted(wrap(source));
        }

        @Override
        public TextMessageDeleted[] newArray(int size) {
          return new TextMessageDeleted[size];
        }
      };

  /**
   * The id is the whole payload: one long, written and read with the same Version.from(1, -1)
   * argument.
   */
  public final long textMessageId;

  public TextMessageDeleted(Version version, long textMessageId) {
    super(version);
    this.textMessageId = textMessageId;
  }

  private TextMessageDeleted(ParcelTool parcel) {
    super(parcel.version);
    this.textMessageId = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.textMessageId);
  }

  @Override
  public String toString() {
    // For id 3 this returns TextMessageDeleted (textMessageId = '3').
    return getClass().getSimpleName()
        + " (textMessageId = '"
        + this.textMessageId
        + "')";
  }
}
