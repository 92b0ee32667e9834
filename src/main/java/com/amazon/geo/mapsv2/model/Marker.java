/*
 * Wraps a marker delegate as the public marker handle; removal is passed on, and equality and
 * hashing depend only on the delegate.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

/**
 * A marker on the map.
 */
public final class Marker {
  private final IMarkerDelegate delegate;

  public Marker(IMarkerDelegate delegate) {
    this.delegate = delegate;
    // The final delegate field is set before this call, so a null delegate throws here and the
    // null branches in hashCode and equals are never taken.
    this.delegate.setWrapper(this);
  }

  /**
   * Removes the marker from the map.
   */
  public final void remove() {
    this.delegate.remove();
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }

    Marker other = (Marker) obj;
    if (delegate == null) {
      if (other.delegate != null) {
        return false;
      }
    } else if (!delegate.equals(other.delegate)) {
      return false;
    }
    return true;
  }
}
