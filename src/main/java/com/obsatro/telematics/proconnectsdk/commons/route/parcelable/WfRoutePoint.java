/*
 * Represents one point of a route as a mutable VersionableParcel: a GeoPosition, an optional
 * description, an index and a waypoint flag. The public constructor sets only the version, and
 * callers assign the public fields afterwards. CREATOR rebuilds a point through the private
 * reading constructor, whose reads follow the order of writeToParcel. WfRoute parcels its list of
 * points with writeTypedList and reads them back through this CREATOR.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;

public class WfRoutePoint extends VersionableParcel {

  public static final Parcelable.Creator<WfRoutePoint> CREATOR =
      new Parcelable.Creator<WfRoutePoint>() {
        @Override
        public WfRoutePoint createFromParcel(Parcel source) {
          return new WfRoutePoint(wrap(source));
        }

        @Override
        public WfRoutePoint[] newArray(int size) {
          return new WfRoutePoint[size];
        }
      };

  public GeoPosition position;
  public String description;
  public long index;
  public boolean isWaypoint;

  public WfRoutePoint(Version version) {
    super(version);
  }

  private WfRoutePoint(ParcelTool parcel) {
    super(parcel.version);
    // readParcelable returns a general type, so the result is cast to GeoPosition; the cast fails
    // at runtime if a different kind of parcelable was written in this slot.
    this.position =
        (GeoPosition) parcel.readParcelable(Version.V_1_5);
    this.description = (String) parcel.readOptional(Version.V_1_5);
    this.index = parcel.readLong(Version.V_1_5);
    this.isWaypoint = parcel.readBoolean(Version.V_1_5);
  }

  @Override
  protected void writeToParcel(ParcelTool parcel) {
    parcel.writeParcelable(Version.V_1_5, this.position);
    // The description may be null, so it goes through writeOptional and is read back with
    // readOptional plus a String cast.
    parcel.writeOptional(Version.V_1_5, this.description);
    parcel.writeLong(Version.V_1_5, this.index);
    parcel.writeBoolean(Version.V_1_5, this.isWaypoint);
  }

  /**
   * A null description prints as an empty string, while position is rendered by its own toString.
   */
  @Override
  public String toString() {
    return getClass().getSimpleName()
        + " (position = '"
        + this.position
        + "', "
        + "description = '"
        + (this.description != null ? this.description : "")
        + "', "
        + "index = '"
        + this.index
        + "', "
        + "isWaypoint = '"
        + this.isWaypoint
        + "')";
  }
}
