// Stand-in for the Amazon Maps API v2 engine side: internal.IObjectDelegate, an engine object that knows the API wrapper around it.
package com.amazon.geo.mapsv2.internal;

public interface IObjectDelegate {

  void setWrapper(Object wrapper);

  Object getWrapper();
}
