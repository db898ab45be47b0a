/*
 * Holds one status list entry, a code and its text, as an Android Parcelable. The Version
 * constructor builds it, writeToParcel writes the code and then the text, and CREATOR restores it
 * through the private constructor in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * One entry of the terminal's status message list.
 */
public final class TextStatusMessage extends VersionableParcel {

  public static final Parcelable.Creator<TextStatusMessage> CREATOR =
      new Parcelable.Creator<TextStatusMessage>() {
        @Override
        public TextStatusMessage createFromParcel(Parcel source) {
          return new TextStatusMessage(wrap(source));
        }

        @Override
        public TextStatusMessage[] newArray(int size) {
          return new TextStatusMessage[size];
        }
      };

  public final long statusCode;
  public final String text;

  /**
   * Unlike SendTextStatusMessageRequest, this constructor does not pass the text through
   * AssertTool.notNull, so text holds null if null is given.
   */
  public TextStatusMessage(Version version, long statusCode, String text) {
    super(version);
    this.statusCode = statusCode;
    this.text = text;
  }

  private TextStatusMessage(ParcelTool parcel) {
    super(parcel.version);
    this.statusCode = parcel.readLong(Version.from(1, -1));
    this.text = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    // The code goes first and the text second. The private constructor reads in this order and
    // must change together with it.
    parcel.writeLong(Version.from(1, -1), this.statusCode);
    parcel.writeString(Version.from(1, -1), this.text);
  }

  @Override
  public String toString() {
    // For code 4 and text Loading this returns TextStatusMessage (statusCode = '4', text =
    // 'Loading').
    return getClass().getSimpleName()
        + " (statusCode = '"
        + this.statusCode
        + "', text = '"
        + this.text
        + "')";
  }
}
