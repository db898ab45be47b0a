/*
 * Describes a route as a mutable VersionableParcel: identifiers, a name, an optional description,
 * a type, its points, optional parameters and a completion flag. The public constructor sets only
 * the version, and callers fill the public fields afterwards. CREATOR rebuilds an instance through
 * the private reading constructor, whose reads must follow the exact order of writeToParcel.
 * Points are parcelled as a typed list through WfRoutePoint.CREATOR, while the parameter list
 * travels as a single optional value.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.List;

public class WfRoute extends VersionableParcel {
  public static final Parcelable.Creator<WfRoute> CREATOR =
      new Parcelable.Creator<WfRoute>() {
        @Override
        public WfRoute createFromParcel(Parcel source) {
          return new WfRoute(wrap(source));
        }

        @Override
        public WfRoute[] newArray(int size) {
          return new WfRoute[size];
        }
      };

  public long id;
  public String number;
  public String name;

  public String description;

  /**
   * Parcelled by ordinal, so reordering or inserting RouteType constants changes what an already
   * written value decodes to.
   */
  public RouteType type;
  public List<WfRoutePoint> wfRoutePoints;

  public List<WfRouteParameter> wfRouteParameters;

  public boolean routeComplete;

  public WfRoute(Version version) {
    super(version);
  }

  @SuppressWarnings("unchecked")
  private WfRoute(ParcelTool parcel) {
    super(parcel.version);
    this.id = parcel.readLong(Version.V_1_5);
    this.number = parcel.readString(Version.V_1_5);
    this.name = parcel.readString(Version.V_1_5);
    this.description = (String) parcel.readOptional(Version.V_1_5);
    // The int read here is used directly as an index into RouteType.values(); any value outside
    // 0..1 throws ArrayIndexOutOfBoundsException.
    this.type = RouteType.values()[parcel.readInt(Version.V_1_5)];
    this.wfRoutePoints = parcel.readTypedList(Version.V_1_5, WfRoutePoint.CREATOR);
    // readOptional returns an untyped value, so the list needs the unchecked cast that the
    // annotation above covers.
    this.wfRouteParameters = (List<WfRouteParameter>) parcel.readOptional(Version.V_1_5);
    this.routeComplete = parcel.readBoolean(Version.V_1_5);
  }

  /**
   * type must be non-null before writing, because ordinal() is called on it.
   */
  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeLong(Version.V_1_5, this.id);
    parcel.writeString(Version.V_1_5, this.number);
    parcel.writeString(Version.V_1_5, this.name);
    parcel.writeOptional(Version.V_1_5, this.description);
    parcel.writeInt(Version.V_1_5, this.type.ordinal());
    parcel.writeTypedList(Version.V_1_5, this.wfRoutePoints);
    parcel.writeOptional(Version.V_1_5, this.wfRouteParameters);
    parcel.writeBoolean(Version.V_1_5, this.routeComplete);
  }

  /**
   * The point and parameter lists are left out of the text, and a null description prints as an
   * empty string.
   */
  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (id = '"
        + this.id
        + "', "
        + "number = '"
        + this.number
        + "', "
        + "name = '"
        + this.name
        + "', "
        + "description = '"
        + (this.description != null ? this.description : "")
        + "', "
        + "type = '"
        + this.type
        + "', "
        + "complete = '"
        + this.routeComplete
        + "')";
  }

  public enum RouteType {
    WAYPOINT,
    TRACK
  }
}
