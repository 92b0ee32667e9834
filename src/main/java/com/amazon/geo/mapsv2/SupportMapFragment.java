/*
 * A support-library Fragment that builds a MapView in onCreateView and forwards lifecycle calls to
 * it. Its options come from the "MapOptions" argument, which onInflate fills from XML attributes.
 * When useViewLifecycleInFragment is true, the map is destroyed along with the view. Otherwise,
 * the IMapViewDelegate is kept on onDestroyView and attached to a fresh MapView the next time
 * onCreateView runs, until onDestroy clears it.
 */
package com.amazon.geo.mapsv2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.internal.IMapViewDelegate;

public class SupportMapFragment extends Fragment {

  public MapView mapView;
  public AmazonMap map;
  private IMapViewDelegate delegate;

  /**
   * Set in onCreateView from the options; a missing flag or missing options count as false.
   */
  private boolean destroyOnViewDestroy;

  /**
   * Null until the map view has an engine delegate.
   */
  public final AmazonMap getMap() {
    // Once a non-null map is cached it is kept until onDestroy or a destroying onDestroyView
    // clears it.
    if (map == null && mapView != null) {
      map = mapView.getMap();
    }
    return map;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final FragmentActivity activity = getActivity();
    // A new map view is built when no delegate was kept or when the view lifecycle owns the map.
    if (delegate == null || destroyOnViewDestroy) {
      final Bundle arguments = getArguments();
      AmazonMapOptions options = null;
      if (arguments != null) {
        options = arguments.getParcelable("MapOptions");
      }
      if (options != null) {
        mapView = new MapView(activity, options);
        // A null Boolean counts as false here.
        if (options.useViewLifecycleInFragment != null && options.useViewLifecycleInFragment) {
          destroyOnViewDestroy = true;
        } else {
          destroyOnViewDestroy = false;
        }
      } else {
        mapView = new MapView(activity);
        destroyOnViewDestroy = false;
      }
      // The fragment's saved state goes straight to MapView, which stores it if the engine is not
      // yet available.
      mapView.onCreate(savedInstanceState);
    } else {
      // Reuses the kept delegate. The delegate constructor adds no view, so the recreated view is
      // added here, and onCreate is not called again.
      mapView = new MapView(activity, delegate);
      if (mapView.delegate != null) {
        mapView.addView(mapView.delegate.recreateView(mapView.getContext()));
        mapView.delegate.onViewRecreated();
      }
    }
    return mapView;
  }

  @Override
  public void onDestroy() {
    // Once the view is gone, only the kept delegate remains to be destroyed.
    if (mapView != null) {
      mapView.onDestroy();
    } else if (delegate != null) {
      delegate.onDestroy();
    }
    delegate = null;
    map = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    if (mapView != null) {
      if (destroyOnViewDestroy) {
        mapView.onDestroy();
        delegate = null;
        map = null;
      } else {
        // Keeps the delegate so the next onCreateView reattaches it instead of creating a new map.
        delegate = mapView.getDelegate();
        if (delegate != null) {
          delegate.onDestroyView();
        }
      }
      mapView = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onInflate(final Activity activity, final AttributeSet attrs,
      final Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);
    Bundle arguments = getArguments();
    // Creates arguments if none exist; any earlier "MapOptions" entry is replaced by options built
    // from the attributes.
    if (arguments == null) {
      arguments = new Bundle();
      setArguments(arguments);
    }
    final AmazonMapOptions options = AmazonMapOptions.createFromAttributes(activity, attrs);
    arguments.putParcelable("MapOptions", options);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (mapView != null) {
      if (mapView.delegate != null) {
        mapView.delegate.onLowMemory();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mapView != null) {
      if (mapView.delegate != null) {
        mapView.delegate.onPause();
      } else {
        // Without a delegate, the recorded state is lowered to CREATED so a later initDelegate
        // does not replay onResume.
        mapView.lifecycle = IMapViewDelegate.LifecycleState.CREATED;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mapView != null) {
      // This call may be the one that first creates the delegate and replays onCreate.
      mapView.onResume();
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) {
      // If no delegate exists yet, nothing is saved for the map.
      if (mapView.delegate != null) {
        mapView.delegate.onSaveInstanceState(outState);
      }
    }
  }
}
