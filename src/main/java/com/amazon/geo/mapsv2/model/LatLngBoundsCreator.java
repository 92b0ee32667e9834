/*
 * Parcel creator for LatLngBounds that stores the two corners as nested LatLng parcelables,
 * southwest first, then northeast.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBoundsCreator implements Parcelable.Creator<LatLngBounds> {
  public final LatLngBounds createFromParcel(Parcel in) {
    // Read order must mirror writeToParcel; swapping it would exchange the corners without any
    // error.
    LatLng southwest = (LatLng) in.readParcelable(LatLng.class.getClassLoader());
    LatLng northeast = (LatLng) in.readParcelable(LatLng.class.getClassLoader());

    return new LatLngBounds(southwest, northeast);
  }

  public LatLngBounds[] newArray(int size) {
    return new LatLngBounds[size];
  }

  static void writeToParcel(LatLngBounds object, Parcel out, int flags) {
    out.writeParcelable(object.southwest, flags);
    out.writeParcelable(object.northeast, flags);
  }
}
