/*
 * Rebuilds CameraPosition objects from a Parcel and writes them back, with both directions sharing
 * the field order bearing, target, tilt, zoom.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPositionCreator implements Parcelable.Creator<CameraPosition> {

  public final CameraPosition createFromParcel(Parcel source) {
    float bearing = source.readFloat();
    LatLng target = source.readParcelable(getClass().getClassLoader());
    float tilt = source.readFloat();
    float zoom = source.readFloat();

    // The constructor takes target, zoom, tilt, bearing, which differs from the parcel order, so
    // the values are rearranged here.
    return new CameraPosition(target, zoom, tilt, bearing);
  }

  public final CameraPosition[] newArray(int size) {
    return new CameraPosition[size];
  }

  /**
   * Must write fields in exactly the order createFromParcel reads them; changing only one side
   * shifts every later field.
   */
  static void writeToParcel(CameraPosition object, Parcel out, int flags) {
    out.writeFloat(object.bearing);
    out.writeParcelable(object.target, flags);
    out.writeFloat(object.tilt);
    out.writeFloat(object.zoom);
  }
}
