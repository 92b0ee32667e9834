// Stand-in for the Amazon Maps API v2 engine side: model.internal.IIndoorLevelDelegate, the engine object behind a IndoorLevel.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface IIndoorLevelDelegate extends IObjectDelegate {
}
