// Stand-in for the Amazon Maps API v2 engine side: model.internal.IIndoorBuildingDelegate, the engine object behind a IndoorBuilding.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IIndoorBuildingDelegate extends IObjectDelegate {
}
