// Stand-in for the Amazon Maps API v2 engine side: internal.IMapEngineDelegate, the loaded map engine.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;

import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorFactoryDelegate;

public interface IMapEngineDelegate {

  IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options);

  ICameraUpdateFactoryDelegate getCameraUpdateFactory();

  IBitmapDescriptorFactoryDelegate getBitmapDescriptorFactory();
}
