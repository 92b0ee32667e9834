/*
 * Maps a delegate back to its public wrapper. unwrapOrCreate reuses the stored wrapper or builds
 * one through a Creator, while unwrap casts the stored wrapper to a requested type.
 */
package com.amazon.geo.mapsv2.delegate;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public final class Delegates {
  @SuppressWarnings("unchecked")
  public static <T, D extends IObjectDelegate> T unwrapOrCreate(D delegate, Creator<T, D> creator) {
    if (delegate == null) return null;
    final T existing = (T) delegate.getWrapper();
    if (existing != null) return existing;
    return creator.create((D) delegate);
  }

  public static <T> T unwrap(IObjectDelegate delegate, Class<T> type) {
    // A null delegate gives null, and Class.cast throws ClassCastException if the wrapper is not a
    // T.
    return delegate == null
        ? null
        : type.cast(delegate.getWrapper());
  }

  public interface Creator<T, D extends IObjectDelegate> {
    T create(D delegate);
  }
}
