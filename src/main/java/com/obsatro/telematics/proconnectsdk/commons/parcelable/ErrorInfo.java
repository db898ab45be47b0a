/*
 * Holds an error as a numeric code, a code name and an optional description, parcelled through
 * VersionableParcel. The four public constructors all end in the four-argument one, which either
 * takes the version explicitly or defaults to Version.CURRENT, and leaves the description null
 * when it is omitted. The static from factories build an instance from an ErrorCode. CREATOR
 * rebuilds an instance through the private reading constructor, which reads code, name and
 * description in the order writeToParcel writes them.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class ErrorInfo extends VersionableParcel {

  public static final Parcelable.Creator<ErrorInfo> CREATOR =
      new Parcelable.Creator<ErrorInfo>() {

        @Override
        public ErrorInfo createFromParcel(Parcel source) {
          return new ErrorInfo(wrap(source));
        }

        @Override
        public ErrorInfo[] newArray(int size) {
          return new ErrorInfo[size];
        }
      };

  public final int errorCode;
  public final String errorCodeName;
  public final String errorDescription;

  /**
   * Only errorCodeName passes through AssertTool.notNull; errorDescription may be null, which is
   * why it is parcelled with writeOptional instead of writeString.
   */
  public ErrorInfo(Version version, int errorCode, String errorCodeName, String errorDescription) {
    super(version);
    this.errorCode = errorCode;
    this.errorCodeName = AssertTool.notNull(errorCodeName);
    this.errorDescription = errorDescription;
  }

  public ErrorInfo(Version version, int errorCode, String errorCodeName) {
    this(version, errorCode, errorCodeName, null);
  }

  public ErrorInfo(int errorCode, String errorCodeName, String errorDescription) {
    this(Version.CURRENT, errorCode, errorCodeName, errorDescription);
  }

  public ErrorInfo(int errorCode, String errorCodeName) {
    this(Version.CURRENT, errorCode, errorCodeName, null);
  }

  /**
   * readOptional hands back a general value, so the description is cast to String to match the
   * writeOptional call that produced it.
   */
  private ErrorInfo(ParcelTool parcel) {
    super(parcel.version);
    this.errorCode = parcel.readInt(Version.from(1, -1));
    this.errorCodeName = parcel.readString(Version.from(1, -1));
    this.errorDescription =
        (String) parcel.readOptional(Version.from(1, -1));
  }

  /**
   * A null errorCode falls back to ErrorCode.UNKNOWN, so from(null, "x") yields UNKNOWN's code and
   * name with the description "x".
   */
  public static ErrorInfo from(ErrorCode errorCode, String errorDescription) {
    return errorCode != null
        ? new ErrorInfo(errorCode.errorCode, errorCode.name(), errorDescription)
        : new ErrorInfo(
            ErrorCode.UNKNOWN.errorCode, ErrorCode.UNKNOWN.name(), errorDescription);
  }

  /**
   * Same null fallback as the two-argument factory, but the description is left null.
   */
  public static ErrorInfo from(ErrorCode errorCode) {
    return errorCode != null
        ? new ErrorInfo(errorCode.errorCode, errorCode.name())
        : new ErrorInfo(ErrorCode.UNKNOWN.errorCode, ErrorCode.UNKNOWN.name());
  }

  @Override
  public void writeToParcel(ParcelTool parcel) {
    parcel.writeInt(Version.from(1, -1), this.errorCode);
    parcel.writeString(Version.from(1, -1), this.errorCodeName);
    parcel.writeOptional(Version.from(1, -1), this.errorDescription);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (errorCode = '"
        + this.errorCode
        + "', errorCodeName = '"
        + this.errorCodeName
        + "', errorDescription = '"
        + this.errorDescription
        + "')";
  }
}
