/*
 * Pairs a route parameter name with its value as a VersionableParcel. CREATOR rebuilds a pair
 * through the private reading constructor, which reads name and then value in the same order
 * writeToParcel writes them.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class WfRouteParameter extends VersionableParcel {

  public static final Parcelable.Creator<WfRouteParameter> CREATOR =
      new Parcelable.Creator<WfRouteParameter>() {
        @Override
        public WfRouteParameter createFromParcel(Parcel source) {
          return new WfRouteParameter(wrap(source));
        }

        @Override
        public WfRouteParameter[] newArray(int size) {
          return new WfRouteParameter[size];
        }
      };
  public final String name;
  public final String value;

  /**
   * Nothing here checks name or value for null, yet both are parcelled with writeString rather
   * than writeOptional.
   */
  public WfRouteParameter(Version version, String name, String value) {
    super(version);
    this.name = name;
    this.value = value;
  }

  /**
   * Both fields are read under Version.V_1_5, the same tag writeToParcel uses when writing them.
   */
  private WfRouteParameter(ParcelTool parcel) {
    super(parcel.version);
    this.name = parcel.readString(Version.V_1_5);
    this.value = parcel.readString(Version.V_1_5);
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeString(Version.V_1_5, this.name);
    parcel.writeString(Version.V_1_5, this.value);
  }

  @Override
  public String toString() {

    return getClass().getSimpleName()
        + " (name = '"
        + this.name
        + "', "
        + "value = '"
        + this.value
        + "')";
  }
}
