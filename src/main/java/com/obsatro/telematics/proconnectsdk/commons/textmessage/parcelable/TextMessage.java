/*
 * Holds one received message as public fields that travel between processes as an Android
 * Parcelable. writeToParcel writes all six fields in declaration order, and CREATOR rebuilds a
 * separate object through the private constructor, which reads them in the same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * A text message received from dispatch. Fields are public and mutable, and are filled in after
 * construction. equals is not overridden, so two messages are equal only if they are the same
 * object.
 */
public class TextMessage extends VersionableParcel {

  public static final Parcelable.Creator<TextMessage> CREATOR =
      new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
          return new TextMessage(wrap(source));
        }

        @Override
        public TextMessage[] newArray(int size) {
          return new TextMessage[size];
        }
      };

  public long id;
  public String author;
  public String textMessage;
  /** Epoch milliseconds. */
  public long receivedTimestamp;
  public boolean read;
  public boolean notified;

  /**
   * Sets no fields. Until they are assigned, id and receivedTimestamp are 0, read and notified are
   * false, and author and textMessage are null.
   */
  public TextMessage(Version version) {
    super(version);
  }

  private TextMessage(ParcelTool parcel) {
    super(parcel.version);
    // These six reads mirror the six writes in writeToParcel one for one. A new field has to be
    // added at the same position on both sides, or every later value is misread.
    this.id = parcel.readLong(Version.from(1, -1));
    this.author = parcel.readString(Version.from(1, -1));
    this.textMessage = parcel.readString(Version.from(1, -1));
    this.receivedTimestamp = parcel.readLong(Version.from(1, -1));
    this.read = parcel.readBoolean(Version.from(1, -1));
    this.notified = parcel.readBoolean(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.id);
    parcel.writeString(Version.from(1, -1), this.author);
    parcel.writeString(Version.from(1, -1), this.textMessage);
    parcel.writeLong(Version.from(1, -1), this.receivedTimestamp);
    parcel.writeBoolean(Version.from(1, -1), this.read);
    parcel.writeBoolean(Version.from(1, -1), this.notified);
  }

  @Override
  public String toString() {
    // Every value is quoted, numbers and booleans too, e.g. TextMessage (id = '5', … read =
    // 'false', notified = 'true'). getSimpleName shows a subclass name if one is used.
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "', author = '"
        + this.author
        + "', textMessage = '"
        + this.textMessage
        + "', receivedTimestamp = '"
        + this.receivedTimestamp
        + "', read = '"
        + this.read
        + "', notified = '"
        + this.notified
        + "')";
  }
}
