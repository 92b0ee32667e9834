/*
 * Converts LatLng to and from a Parcel as two doubles, latitude then longitude.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngCreator implements Parcelable.Creator<LatLng> {
  public final LatLng createFromParcel(Parcel in) {
    double latitude = in.readDouble();
    double longitude = in.readDouble();
    return new LatLng(latitude, longitude);
  }

  public final LatLng[] newArray(int size) {
    return new LatLng[size];
  }

  /**
   * Writes no header, so the reader must consume exactly these two doubles in this order.
   */
  static void writeToParcel(LatLng object, Parcel out) {
    out.writeDouble(object.latitude);
    out.writeDouble(object.longitude);
  }
}
