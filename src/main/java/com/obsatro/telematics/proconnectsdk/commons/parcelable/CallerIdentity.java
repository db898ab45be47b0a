/*
 * Carries the identity of a caller (package name, client version and API key) as a parcelable
 * built on VersionableParcel. Callers build it with the public constructor, which stamps
 * Version.CURRENT as the client version. The receiving side rebuilds it through CREATOR, which
 * hands the wrapped parcel to the private reading constructor. That constructor must read the four
 * values in the same order writeToParcel writes them. equals and hashCode both use all three
 * fields, so equal instances hash alike and can serve as map or set keys.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CallerIdentity extends VersionableParcel {

  /**
   * Android's Parcelable contract looks up this static field; newArray only allocates an empty
   * array of the requested size.
   */
  public static final Parcelable.Creator<CallerIdentity> CREATOR =
      new Parcelable.Creator<CallerIdentity>() {

        @Override
        public CallerIdentity createFromParcel(Parcel source) {
          return new CallerIdentity(wrap(source));
        }

        @Override
        public CallerIdentity[] newArray(int size) {
          return new CallerIdentity[size];
        }
      };

  public final String packageName;
  public final Version clientVersion;
  public final String apiKey;

  /**
   * The version recorded in the incoming parcel goes to the superclass, and clientVersion is
   * rebuilt from two ints read as major then minor, matching the two writeInt calls in
   * writeToParcel.
   */
  private CallerIdentity(ParcelTool parcel) {
    super(parcel.version);
    this.packageName = parcel.readString(Version.from(1, -1));
    this.clientVersion =
        Version.from(
            parcel.readInt(Version.from(1, -1)),
            parcel.readInt(Version.from(1, -1)));
    this.apiKey = parcel.readString(Version.from(1, -1));
  }

  /**
   * The client version is always Version.CURRENT rather than a caller-supplied value; both strings
   * pass through AssertTool.notNull before being stored.
   */
  public CallerIdentity(String packageName, String apiKey) {
    this.packageName = AssertTool.notNull(packageName);
    this.clientVersion = Version.CURRENT;
    this.apiKey = AssertTool.notNull(apiKey);
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeString(Version.from(1, -1), this.packageName);
    parcel.writeInt(Version.from(1, -1), this.clientVersion.major);
    parcel.writeInt(Version.from(1, -1), this.clientVersion.minor);
    parcel.writeString(Version.from(1, -1), this.apiKey);
  }

  @Override
  public String toString() {
    return CallerIdentity.class.getSimpleName()
        + " (packageName = '"
        + this.packageName
        + "', clientVersion = '"
        + this.clientVersion
        + "', apiKey = '"
        + this.apiKey
        + "')";
  }

  /**
   * Folds the fields with the usual 31 multiplier in the order apiKey, clientVersion, packageName;
   * with all three null the result is 1*31*31*31 = 29791.
   */
  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;

    result = prime * result + ((this.apiKey == null) ? 0 : this.apiKey.hashCode());
    result = prime * result + ((this.clientVersion == null) ? 0 : this.clientVersion.hashCode());
    result = prime * result + ((this.packageName != null) ? this.packageName.hashCode() : 0);

    return result;
  }

  /**
   * Instances of a different class, subclasses included, never compare equal; otherwise apiKey,
   * clientVersion and packageName must each match, with two nulls counting as a match.
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (this == obj) {
      result = true;
    } else if (obj != null && getClass() == obj.getClass()) {

      CallerIdentity other = (CallerIdentity) obj;

      if ((this.apiKey == null && other.apiKey != null)
          || (this.apiKey != null && !this.apiKey.equals(other.apiKey))) {
        result = false;
      } else if ((this.clientVersion == null && other.clientVersion != null)
          || (this.clientVersion != null && !this.clientVersion.equals(other.clientVersion))) {
        result = false;
      } else if ((this.packageName == null && other.packageName != null)
          || (this.packageName != null && !this.packageName.equals(other.packageName))) {
        result = false;
      } else {
        result = true;
      }
    }

    return result;
  }
}
