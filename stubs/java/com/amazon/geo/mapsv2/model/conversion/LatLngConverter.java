// Stand-in for the Amazon Maps API v2: model.conversion.LatLngConverter, which turns API values into the forms the engine reads.
package com.amazon.geo.mapsv2.model.conversion;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;

public final class LatLngConverter {

  private LatLngConverter() {
  }

  /** The engine reads points as LatLng values, so a point passes as a copy. */
  public static LatLng convert(LatLng latLng) {
    return (latLng == null) ? null : new LatLng(latLng.latitude, latLng.longitude);
  }

  public static ICameraPositionPrimitive toPrimitive(final CameraPosition camera) {
    if (camera == null || camera.target == null) {
      return null;
    }
    return new ICameraPositionPrimitive() {
      @Override
      public double getLatitude() {
        return camera.target.latitude;
      }

      @Override
      public double getLongitude() {
        return camera.target.longitude;
      }

      @Override
      public float getZoom() {
        return camera.zoom;
      }
    };
  }
}
