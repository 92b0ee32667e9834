// Stand-in for the Amazon Maps API v2 engine side: internal.IMapDelegate, the engine's map: markers, camera and the map-loaded callback.
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

public interface IMapDelegate extends IObjectDelegate {

  interface IOnMapLoadedCallbackDelegate {
    void onMapLoaded();
  }

  void setOnMapLoadedCallback(IOnMapLoadedCallbackDelegate callback);

  IMarkerDelegate addMarker(MarkerOptions options);

  void animateCamera(ICameraUpdateDelegate update);
}
