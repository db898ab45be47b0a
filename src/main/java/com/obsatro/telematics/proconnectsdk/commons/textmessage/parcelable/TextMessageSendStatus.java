/*
 * Reports a send as an Android Parcelable holding the message id and the send time. The Version
 * constructor builds it, writeToParcel writes the id and then the time, and CREATOR feeds the
 * private constructor, which reads them in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that a text message was taken for sending.
 */
public final class TextMessageSendStatus extends VersionableParcel {

  public static final Parcelable.Creator<TextMessageSendStatus> CREATOR =
      new Parcelable.Creator<TextMessageSendStatus>() {
        @Override
        public TextMessageSendStatus createFromParcel(Parcel source) {
          return new TextMessageSendStatus(wrap(source));
        }

        @Override
        public TextMessageSendStatus[] newArray(int size) {
          return new TextMessageSendStatus[size];
        }
      };

  /** The terminal's id of the sent message. */
  public final long textMessageId;
  /** Epoch milliseconds. */
  public final long sentTime;

  public TextMessageSendStatus(Version version, long textMessageId, long sentTime) {
    super(version);
    this.textMessageId = textMessageId;
    this.sentTime = sentTime;
  }

  private TextMessageSendStatus(ParcelTool parcel) {
    super(parcel.version);
    // Both fields are longs, so swapping these reads against the writes would raise no error. The
    // id and the time would silently trade places.
    this.textMessageId = parcel.readLong(Version.from(1, -1));
    this.sentTime = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.textMessageId);
    parcel.writeLong(Version.from(1, -1), this.sentTime);
  }

  @Override
  public String toString() {
    // With id 12 and time 1000 this returns TextMessageSendStatus (textMessageId = '12', sentTime
    // = '1000'). The time is printed as raw milliseconds, not as a date.
    return getClass().getSimpleName()
        + " (textMessageId = '"
        + this.textMessageId
        + "', sentTime = '"
        + this.sentTime
        + "')";
  }
}
