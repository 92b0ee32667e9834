// Stand-in for the Amazon Maps API v2 engine side: internal.ICameraUpdateFactoryDelegate, the engine's maker of camera moves.
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.LatLng;

public interface ICameraUpdateFactoryDelegate {

  ICameraUpdateDelegate newLatLngZoom(LatLng latLng, float zoom);
}
