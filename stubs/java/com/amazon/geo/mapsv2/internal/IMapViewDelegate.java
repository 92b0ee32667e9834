// Stand-in for the Amazon Maps API v2 engine side: internal.IMapViewDelegate, the engine's map view with its lifecycle.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface IMapViewDelegate extends IObjectDelegate {

  enum LifecycleState {
    UNINITIALIZED,
    CREATED,
    RESUMED
  }

  View recreateView(Context context);

  void onViewRecreated();

  void onCreate(Bundle savedInstanceState);

  void onResume();

  void onPause();

  void onDestroy();

  void onDestroyView();

  void onLowMemory();

  void onSaveInstanceState(Bundle outState);

  View getView();

  IMapDelegate getMap();
}
