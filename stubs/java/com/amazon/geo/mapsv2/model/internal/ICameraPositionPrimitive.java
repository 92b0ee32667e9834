// Stand-in for the Amazon Maps API v2 engine side: model.internal.ICameraPositionPrimitive, a camera position as the engine reads it.
package com.amazon.geo.mapsv2.model.internal;

public interface ICameraPositionPrimitive {

  double getLatitude();

  double getLongitude();

  float getZoom();
}
