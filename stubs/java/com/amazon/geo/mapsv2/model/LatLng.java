// Stand-in for the Amazon Maps API v2: model.LatLng, a point given by latitude and longitude in degrees.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class LatLng implements SafeParcelable {

  public static final LatLngCreator CREATOR = new LatLngCreator();

  public final double latitude;
  public final double longitude;

  /**
   * Unlike the library's LatLng, which clamps latitude to -90..90 and wraps longitude into
   * -180..180, this stub keeps both values as given.
   */
  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    LatLngCreator.writeToParcel(this, out);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LatLng)) return false;
    LatLng other = (LatLng) o;
    return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
        && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "lat/lng: (" + latitude + "," + longitude + ")";
  }
}
