/*
 * Holds a value that an Initializer computes on first demand and that later calls reuse.
 */
package com.amazon.geo.mapsv2.delegate;

/** Thread-safe lazily created value, built once with double-checked locking. */
public final class Lazy<T> {
  private final Initializer<T> initializer;
  private final Object lock = new Object();
  private volatile T value;

  public Lazy(final Initializer<T> initializer) {
    this.initializer = initializer;
  }

  @SuppressWarnings("unchecked")
  public final T get(Object... data) {
    // The volatile field is read once into a local, so the fast path needs only one volatile read.
    T result = value;
    if (result == null) {
      synchronized (lock) {
        result = value;
        if (result == null) {
          // The data arguments only matter on the call that builds the value; if create returns
          // null, nothing is cached and the next get runs it again.
          value = result = initializer.create(data);
        }
      }
    }

    return result;
  }

  public interface Initializer<T> {
    T create(Object... data);
  }
}
