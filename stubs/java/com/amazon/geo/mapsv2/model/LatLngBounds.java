// Stand-in for the Amazon Maps API v2: model.LatLngBounds, a rectangle given by its south-west and north-east corners.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class LatLngBounds implements SafeParcelable {

  public static final LatLngBoundsCreator CREATOR = new LatLngBoundsCreator();

  public final LatLng southwest;
  public final LatLng northeast;

  /**
   * Unlike the library, which throws IllegalArgumentException when the north-east latitude is
   * below the south-west latitude, this stub accepts any corners.
   */
  public LatLngBounds(LatLng southwest, LatLng northeast) {
    this.southwest = southwest;
    this.northeast = northeast;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    LatLngBoundsCreator.writeToParcel(this, out, flags);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LatLngBounds)) return false;
    LatLngBounds other = (LatLngBounds) o;
    return southwest.equals(other.southwest) && northeast.equals(other.northeast);
  }

  @Override
  public int hashCode() {
    return 31 * southwest.hashCode() + northeast.hashCode();
  }

  @Override
  public String toString() {
    return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
  }
}
