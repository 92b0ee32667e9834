// Stand-in for the Amazon Maps API v2 engine side: internal.ICameraUpdateDelegate, an engine camera move.
package com.amazon.geo.mapsv2.internal;

public interface ICameraUpdateDelegate extends IObjectDelegate {
}
