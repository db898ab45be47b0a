/*
 * Reports a status message send as an Android Parcelable holding the message id and the send time.
 * The Version constructor builds it, writeToParcel writes the id and then the time, and the
 * private constructor, reached through CREATOR, reads both back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that a status message was taken for sending.
 */
public final class TextStatusMessageSendStatus extends VersionableParcel {

  public static final Parcelable.Creator<TextStatusMessageSendStatus> CREATOR =
      new Parcelable.Creator<TextStatusMessageSendStatus>() {
        @Override
        public TextStatusMessageSendStatus createFromParcel(Parcel source) {
          return new TextStatusMessageSendStatus(wrap(source));
        }

        @Override
        public TextStatusMessageSendStatus[] newArray(int size) {
          return new TextStatusMessageSendStatus[size];
        }
      };

  /** The terminal's id of the sent message. */
  public final long statusMessageId;
  /** Epoch milliseconds. */
  public final long sentTime;

  public TextStatusMessageSendStatus(Version version, long statusMessageId, long sentTime) {
    super(version);
    this.statusMessageId = statusMessageId;
    this.sentTime = sentTime;
  }

  private TextStatusMessageSendStatus(ParcelTool parcel) {
    super(parcel.version);
    // Both values are longs, so a read order that differs from writeToParcel would not fail. It
    // would quietly store the time as the id and the id as the time.
    this.statusMessageId = parcel.readLong(Version.from(1, -1));
    this.sentTime = parcel.readLong(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.from(1, -1), this.statusMessageId);
    parcel.writeLong(Version.from(1, -1), this.sentTime);
  }

  @Override
  public String toString() {
    // With id 8 and time 2000 this returns TextStatusMessageSendStatus (statusMessageId = '8',
    // sentTime = '2000'), the time as raw milliseconds.
    return getClass().getSimpleName()
        + " (statusMessageId = '"
        + this.statusMessageId
        + "', sentTime = '"
        + this.sentTime
        + "')";
  }
}
