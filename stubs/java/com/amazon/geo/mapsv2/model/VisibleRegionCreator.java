// Stand-in for the Amazon Maps API v2: model.VisibleRegionCreator, the parcel form of a VisibleRegion (the four corners, then the bounds).
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes a VisibleRegion as five parcelables in one fixed order: near-left, near-right,
 * far-left, far-right, then the bounds.
 */
public final class VisibleRegionCreator implements Parcelable.Creator<VisibleRegion> {

  @Override
  public VisibleRegion createFromParcel(Parcel in) {
    LatLng nearLeft = in.readParcelable(LatLng.class.getClassLoader());
    LatLng nearRight = in.readParcelable(LatLng.class.getClassLoader());
    LatLng farLeft = in.readParcelable(LatLng.class.getClassLoader());
    LatLng farRight = in.readParcelable(LatLng.class.getClassLoader());
    LatLngBounds latLngBounds = in.readParcelable(LatLngBounds.class.getClassLoader());
    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, latLngBounds);
  }

  @Override
  public VisibleRegion[] newArray(int size) {
    return new VisibleRegion[size];
  }

  static void writeToParcel(VisibleRegion region, Parcel out, int flags) {
    out.writeParcelable(region.nearLeft, flags);
    out.writeParcelable(region.nearRight, flags);
    out.writeParcelable(region.farLeft, flags);
    out.writeParcelable(region.farRight, flags);
    out.writeParcelable(region.latLngBounds, flags);
  }
}
