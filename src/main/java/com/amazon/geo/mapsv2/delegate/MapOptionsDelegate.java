/*
 * Exposes an AmazonMapOptions object through IMapOptionsPrimitive. Each getter reads one field of
 * the wrapped options at call time, so later changes to those fields show up in later reads.
 */
package com.amazon.geo.mapsv2.delegate;

import com.amazon.geo.mapsv2.AmazonMapOptions;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.conversion.LatLngConverter;

public final class MapOptionsDelegate extends WrapperDelegate<AmazonMapOptions> implements IMapOptionsPrimitive {
  /**
   * WrapperDelegate keeps the options as the wrapped object, which getWrapper returns.
   */
  public MapOptionsDelegate(AmazonMapOptions wrapped) {
    super(wrapped);
  }

  /**
   * The camera is the only option converted, through LatLngConverter. The others are returned as
   * stored.
   */
  @Override public final ICameraPositionPrimitive getCamera() {
    return LatLngConverter.toPrimitive(wrapped.camera);
  }

  /**
   * The Boolean return type lets a null field value reach the caller unchanged instead of being
   * unboxed.
   */
  @Override public final Boolean getCompassEnabled() {
    return wrapped.compassEnabled;
  }

  /**
   * The map type is a plain int and is returned with no translation.
   */
  @Override public final int getMapType() {
    return wrapped.mapType;
  }

  @Override public final Boolean getRotateGesturesEnabled() {
    return wrapped.rotateGesturesEnabled;
  }

  @Override public final Boolean getScrollGesturesEnabled() {
    return wrapped.scrollGesturesEnabled;
  }

  @Override public final Boolean getTiltGesturesEnabled() {
    return wrapped.tiltGesturesEnabled;
  }

  @Override public final Boolean getUseViewLifecycleInFragment() {
    return wrapped.useViewLifecycleInFragment;
  }

  @Override public final Boolean getZOrderOnTop() {
    return wrapped.zOrderOnTop;
  }

  @Override public final Boolean getZoomControlsEnabled() {
    return wrapped.zoomControlsEnabled;
  }

  @Override public final Boolean getZoomGesturesEnabled() {
    return wrapped.zoomGesturesEnabled;
  }
}
