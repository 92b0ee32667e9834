// Stand-in for the Amazon Maps API v2: model.GroundOverlayOptions, an image laid on the map (parcel form only; the app lays none).
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class GroundOverlayOptions implements SafeParcelable {

  public static final GroundOverlayOptionsCreator CREATOR = new GroundOverlayOptionsCreator();

  final float bearing;
  final float transparency;
  final float height;
  final LatLngBounds latLngBounds;
  final float width;
  final LatLng latLng;
  final float anchorU;
  final float anchorV;
  final float zIndex;
  final boolean visible;
  final BitmapDescriptor image;

  /**
   * Only package code can build one here; the API's class has a public no-argument constructor and
   * setters.
   */
  GroundOverlayOptions(float bearing, float transparency, float height, LatLngBounds latLngBounds,
      float width, LatLng latLng, float anchorU, float anchorV, float zIndex, boolean visible,
      BitmapDescriptor image) {
    this.bearing = bearing;
    this.transparency = transparency;
    this.height = height;
    this.latLngBounds = latLngBounds;
    this.width = width;
    this.latLng = latLng;
    this.anchorU = anchorU;
    this.anchorV = anchorV;
    this.zIndex = zIndex;
    this.visible = visible;
    this.image = image;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    GroundOverlayOptionsCreator.writeToParcel(this, out, flags);
  }
}
