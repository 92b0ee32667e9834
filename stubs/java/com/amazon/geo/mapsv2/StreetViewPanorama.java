// Stand-in for the Amazon Maps API v2: StreetViewPanorama, the street view (not supported by this API).
package com.amazon.geo.mapsv2;

public final class StreetViewPanorama {

  private StreetViewPanorama() {
  }
}
