/*
 * Wraps a ground overlay delegate, passing removal to it and basing equality and hashing on it
 * alone.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate;

/**
 * Defines an image on the map.
 */
public final class GroundOverlay {
  IGroundOverlayDelegate delegate;

  public GroundOverlay(IGroundOverlayDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Removes this overlay from the map.
   */
  public final void remove() {
    delegate.remove();
  }

  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (null == other) {
      return false;
    }
    if (!(other instanceof GroundOverlay)) {
      return false;
    }
    GroundOverlay that = (GroundOverlay) other;
    // The class is final, so the instanceof check above admits only GroundOverlay objects, and
    // equal delegates make equal overlays.
    return delegate.equals(that.delegate);
  }

  public final int hashCode() {
    return delegate.hashCode();
  }
}
