/*
 * Base delegate that holds a wrapped object fixed at construction and forwards hashing, equality
 * and printing to it.
 */
package com.amazon.geo.mapsv2.delegate;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public class WrapperDelegate<T> implements IObjectDelegate {
  public final T wrapped;

  public WrapperDelegate(T wrapped) {
    this.wrapped = wrapped;
  }

  @Override public void setWrapper(Object wrapper) {
    // The wrapper can only be given at construction, so any later call to set it throws.
    throw new IllegalStateException("Wrapper should be passed in, not set.");
  }
  @Override public Object getWrapper() {
    return wrapped;
  }

  @Override public int hashCode() {
    return wrapped.hashCode();
  }
  @Override public boolean equals(Object other) {
    if (this == other) return true;
    // Two delegates are equal when other is an instance of this object's class and their wrapped
    // objects are equal.
    if (!getClass().isInstance(other)) return false;
    final WrapperDelegate<?> that = (WrapperDelegate<?>) other;

    return this.wrapped.equals(that.wrapped);
  }

  @Override public String toString() {
    return wrapped.toString();
  }
}
