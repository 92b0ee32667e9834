// Stand-in for the Amazon Maps API v2 engine side: model.internal.ICircleDelegate, the engine object behind a Circle.
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

public interface ICircleDelegate extends IObjectDelegate {

  void remove();
}
