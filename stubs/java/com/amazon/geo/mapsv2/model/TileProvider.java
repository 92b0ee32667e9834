// Stand-in for the Amazon Maps API v2: model.TileProvider, a source of map tiles.
package com.amazon.geo.mapsv2.model;

public interface TileProvider {
}
