// Stand-in for the Amazon Maps API v2 engine side: internal.IMapOptionsPrimitive, map options as the engine reads them (null: not set).
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;

public interface IMapOptionsPrimitive {

  ICameraPositionPrimitive getCamera();

  Boolean getCompassEnabled();

  int getMapType();

  Boolean getRotateGesturesEnabled();

  Boolean getScrollGesturesEnabled();

  Boolean getTiltGesturesEnabled();

  Boolean getUseViewLifecycleInFragment();

  Boolean getZOrderOnTop();

  Boolean getZoomControlsEnabled();

  Boolean getZoomGesturesEnabled();
}
