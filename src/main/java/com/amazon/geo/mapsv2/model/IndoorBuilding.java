package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IIndoorBuildingDelegate;
import com.amazon.geo.mapsv2.model.internal.IIndoorLevelDelegate;
import com.amazon.geo.mapsv2.delegate.Delegates;

/**
 * Represents an indoor building.
 */
public final class IndoorBuilding {
  /**
   * The indoor delegate API that indoor wrapper objects depend
   * on to do work.
   */
  IIndoorBuildingDelegate delegate;

  /**
   * Wraps indoor level delegates into IndoorLevel objects.
   */
  private static final Delegates.Creator<IndoorLevel, IIndoorLevelDelegate> levelFactory =
      new Delegates.Creator<IndoorLevel, IIndoorLevelDelegate>() {
        // Each level delegate is wrapped in a new IndoorLevel.
        @Override
        public IndoorLevel create(IIndoorLevelDelegate delegate) {
          return new IndoorLevel(delegate);
        }
      };

  /**
   * Constructs a new IndoorBuilding object wrapping the given delegate.
   */
  public IndoorBuilding(IIndoorBuildingDelegate delegate) {
    this.delegate = delegate;
    // This registers the building as its delegate's wrapper, and it throws if the delegate is
    // null.
    this.delegate.setWrapper(this);
  }

  /**
   * Equality and hash depend only on the delegate, so two wrappers around the same delegate are
   * equal.
   */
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

    IndoorBuilding other = (IndoorBuilding) obj;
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
