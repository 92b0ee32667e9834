// Stand-in for the Amazon Maps API v2 engine side: model.internal.IMarkerDelegate, the engine object behind a Marker.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IMarkerDelegate extends IObjectDelegate {

  void remove();
}
