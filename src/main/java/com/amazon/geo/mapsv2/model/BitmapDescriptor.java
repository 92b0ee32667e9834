/*
 * Wraps an image delegate; the constructor links delegate and wrapper both ways, and equality and
 * hashing depend only on that delegate.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;

/**
 * Defines an image on the map.
 */
public final class BitmapDescriptor {

  public final IBitmapDescriptorDelegate delegate;

  BitmapDescriptor(IBitmapDescriptorDelegate delegate) {
    this.delegate = delegate;
    // Gives the delegate a reference back to this wrapper; a null delegate throws a
    // NullPointerException here.
    this.delegate.setWrapper(this);
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    // The result is 31 plus the delegate hash, or just 31 when the delegate is null.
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

    BitmapDescriptor other = (BitmapDescriptor) obj;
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
