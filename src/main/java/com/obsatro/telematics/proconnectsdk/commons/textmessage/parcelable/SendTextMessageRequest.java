/*
 * Wraps the text of an outgoing message as an Android Parcelable. The public constructor builds
 * it, writeToParcel writes the one string, and CREATOR restores it through the private
 * constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Asks to send dispatch a text message.
 */
public final class SendTextMessageRequest extends VersionableParcel {

  public static final Parcelable.Creator<SendTextMessageRequest> CREATOR =
      new Parcelable.Creator<SendTextMessageRequest>() {
        @Override
        public SendTextMessageRequest createFromParcel(Parcel source) {
          return new SendTextMessageRequest(wrap(source));
        }

        @Override
        public SendTextMessageRequest[] newArray(int size) {
          return new SendTextMessageRequest[size];
        }
      };

  public final String textMessage;

  public SendTextMessageRequest(String textMessage) {
    // The text is passed through AssertTool.notNull here, but the private constructor stores
    // whatever the parcel yields without that check.
    this.textMessage = AssertTool.notNull(textMessage);
  }

  private SendTextMessageRequest(ParcelTool parcel) {
    super(parcel.version);
    this.textMessage = parcel.readString(Version.from(1, -1));
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeString(Version.from(1, -1), this.textMessage);
  }

  @Override
  public String toString() {
    // getSimpleName gives the runtime class name, so for the text hi this returns
    // SendTextMessageRequest (textMessage = 'hi').
    return getClass().getSimpleName()
        + " (textMessage = '"
        + this.textMessage
        + "')";
  }
}
