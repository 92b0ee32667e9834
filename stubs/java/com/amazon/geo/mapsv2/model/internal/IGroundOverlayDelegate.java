// Stand-in for the Amazon Maps API v2 engine side: model.internal.IGroundOverlayDelegate, the engine object behind a GroundOverlay.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IGroundOverlayDelegate extends IObjectDelegate {

  void remove();
}
