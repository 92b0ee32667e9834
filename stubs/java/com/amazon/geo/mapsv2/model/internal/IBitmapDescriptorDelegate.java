// Stand-in for the Amazon Maps API v2 engine side: model.internal.IBitmapDescriptorDelegate, the engine object behind a BitmapDescriptor.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IBitmapDescriptorDelegate extends IObjectDelegate {
}
