/*
 * Wraps a map engine delegate and forwards each user call to it. Map-loaded callbacks are adapted
 * into the engine's callback interface by MapLoadedCallback. Markers come back wrapped in Marker,
 * and camera updates are unwrapped to their own delegate before forwarding. Building a wrapper
 * registers it with its delegate.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.delegate.WrapperDelegate;

/**
 * Equality and hash depend only on the delegate, so two wrappers around one delegate compare
 * equal.
 */
public final class AmazonMap {
  
  public static interface OnMapLoadedCallback {
    public void onMapLoaded();
  }
  
  /**
   * Keeps the user's callback as wrapped, a field it gets from WrapperDelegate, and forwards
   * onMapLoaded to it unchanged.
   */
  public static final class MapLoadedCallback extends WrapperDelegate<OnMapLoadedCallback> implements
      IMapDelegate.IOnMapLoadedCallbackDelegate {

    /**
     * Adapts an OnMapLoadedCallback to the engine's map-loaded callback interface.
     */
    public static IMapDelegate.IOnMapLoadedCallbackDelegate create(final OnMapLoadedCallback wrapped) {
      return new MapLoadedCallback(wrapped);
    }

    private MapLoadedCallback(final OnMapLoadedCallback wrapped) {
      super(wrapped);
    }

    @Override
    public void onMapLoaded() {
      wrapped.onMapLoaded();
    }
  }

  public final IMapDelegate delegate;

  AmazonMap(final IMapDelegate delegate) {
    this.delegate = delegate;
    // Registers this wrapper with the delegate, and the constructor throws on a null delegate. The
    // null branches in equals and hashCode therefore never run for a constructed instance.
    delegate.setWrapper(this);
  }

  /**
   * The action runs once the engine reports the map loaded.
   */
  public final void setOnMapLoadedCallback(final OnMapLoadedCallback action) {
    // Each call builds a fresh adapter around action and passes it on, so the delegate alone
    // decides what becomes of an earlier callback.
    delegate.setOnMapLoadedCallback(MapLoadedCallback.create(action));
  }

  public final Marker addMarker(final MarkerOptions options) {
    // The delegate returns its own marker object, and Marker wraps it for the caller.
    return new Marker(delegate.addMarker(options));
  }

  public final void animateCamera(final CameraUpdate update) {
    // Hands over the update's delegate rather than the update itself, so the engine only receives
    // its own types.
    delegate.animateCamera(update.delegate);
  }

  @Override
  public int hashCode() {
    // Mirrors equals: only the delegate takes part, so maps that are equal also share a hash.
    final int prime = 31;
    // With a null delegate this gives 31 + 0 = 31.
    int result = prime + ((delegate == null) ? 0 : delegate.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    AmazonMap other = (AmazonMap) obj;
    if (this.delegate == null) {
      if (other.delegate != null) return false;
    } else if (!this.delegate.equals(other.delegate)) return false;
    return true;
  }
}
