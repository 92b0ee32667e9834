/*
 * Builds CameraUpdate objects by loading the map engine from the service context on each call and
 * asking the engine's camera-update factory for a delegate. The shared creator turns that delegate
 * into a CameraUpdate. If no context or engine is available, the call throws NullPointerException.
 */
package com.amazon.geo.mapsv2;

import android.content.Context;

import com.amazon.geo.mapsv2.availability.ServiceAvailability;
import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IObjectDelegate;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.conversion.LatLngConverter;
import com.amazon.geo.mapsv2.delegate.Delegates;
import com.amazon.geo.mapsv2.delegate.MapEngineLoader;

public final class CameraUpdateFactory {

  /**
   * Delegates.unwrapOrCreate receives this creator to build a CameraUpdate from an engine
   * delegate; the cast assumes the delegate is an ICameraUpdateDelegate.
   */
  private static final Delegates.Creator<CameraUpdate, ICameraUpdateDelegate> creator =
      new Delegates.Creator() {
        @Override
        public final Object create(final IObjectDelegate delegate) {
          final ICameraUpdateDelegate cameraUpdate = (ICameraUpdateDelegate) delegate;
          return new CameraUpdate(cameraUpdate);
        }
      };

  public static CameraUpdate newLatLng(final LatLng latLng) {
    CameraUpdate result = null;
    final Context context = ServiceAvailability.getServiceContext(null);
    // A null context skips loading, so a missing service and a failed engine load both reach the
    // same exception below.
    final IMapEngineDelegate mapEngine = (context == null) ? null : MapEngineLoader.loadEngine(context);
    if (mapEngine == null) {
      throw new NullPointerException("CameraUpdateFactory is not initialized");
    } else {
      // The point is converted to the engine's form and passed to newLatLngZoom with a fixed 9.0f
      // zoom argument.
      result = Delegates.unwrapOrCreate(mapEngine.getCameraUpdateFactory()
          .newLatLngZoom(LatLngConverter.convert(latLng), 9.0f), creator);
    }
    return result;
  }
}
