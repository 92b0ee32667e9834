/*
 * Moves BitmapDescriptor values into and out of a Parcel by passing their delegates to the map
 * engine's bitmap descriptor factory. Every read or write looks the engine up again through the
 * service context, so both fail with a NullPointerException until a service context exists and an
 * engine loads for it.
 */
package com.amazon.geo.mapsv2.model;

import android.content.Context;
import android.os.Parcel;

import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorFactoryDelegate;
import com.amazon.geo.mapsv2.delegate.MapEngineLoader;
import com.amazon.geo.mapsv2.availability.ServiceAvailability;

/**
 * Reads and writes BitmapDescriptor objects, handling null objects correctly.
 */
public final class BitmapDescriptorParcelHelper {

  static BitmapDescriptor readFromParcel(Parcel in) {
    IBitmapDescriptorDelegate delegate = getFactoryDelegate().fromParcel(in);
    // A null delegate from the factory becomes a null descriptor rather than a wrapper around
    // null.
    return delegate == null ? null : new BitmapDescriptor(delegate);
  }

  static void writeToParcel(BitmapDescriptor bitmapDescriptor, Parcel out, int flags) {
    // A null descriptor is handed on as a null delegate, so writing null does not throw here.
    IBitmapDescriptorDelegate delegate =
        bitmapDescriptor == null ? null : bitmapDescriptor.delegate;
    getFactoryDelegate().write(
        IBitmapDescriptorDelegate.class.cast(delegate),
        out, flags);
  }
  
  private static IBitmapDescriptorFactoryDelegate getFactoryDelegate() {
    IMapEngineDelegate mapDelegate = null;

    Context context = ServiceAvailability.getServiceContext(null);
    if (null != context) {
      mapDelegate = MapEngineLoader.loadEngine(context);
    }

    // Covers both a missing service context and an engine that did not load.
    if (null == mapDelegate) {
      throw new NullPointerException("BitmapDescriptorFactory is not initialized");
    }
    
    return mapDelegate.getBitmapDescriptorFactory();
  }
}
