/*
 * Wraps a circle delegate as the public circle handle, passing removal, text, hashing and equality
 * to it.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ICircleDelegate;

/**
 * A circle on the map.
 */
public final class Circle {
  private final ICircleDelegate delegate;

  /**
   * Rejecting null here means every later method can use the delegate without a check; the
   * delegate is then told which wrapper owns it.
   */
  public Circle(ICircleDelegate delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException("Delegate cannot be null.");
    }
    this.delegate = delegate;
    this.delegate.setWrapper(this);
  }

  /**
   * Removes the circle from the map.
   */
  public final void remove() {
    this.delegate.remove();
  }

  public final String toString() {
    return this.delegate.toString();
  }

  public final int hashCode() {
    return this.delegate.hashCode();
  }

  public final boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(!(obj instanceof Circle)) {
      return false;
    }

    Circle other = (Circle) obj;
    // Two circles match when their delegates are equal, even if the wrappers are different
    // objects.
    return this.delegate.equals(other.delegate);
  }
}
