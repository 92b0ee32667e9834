// Stand-in for the Amazon Maps API v2 engine side: delegate.MapEngineLoader and the map engine it loads.
// A plain engine: a map view shows an empty view, its map keeps the markers and camera moves it is
// given, draws nothing, and reports itself loaded (posted to the main thread). No engine loads
// unless ServiceAvailability gives a service context (the engine's package is installed).
package com.amazon.geo.mapsv2.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;
import com.amazon.geo.mapsv2.internal.ICameraUpdateFactoryDelegate;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorFactoryDelegate;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

import java.util.ArrayList;
import java.util.List;

public final class MapEngineLoader {

  private static final Engine ENGINE = new Engine();

  private MapEngineLoader() {
  }

  /** The engine for the given service context, or null without one. */
  public static IMapEngineDelegate loadEngine(Context serviceContext) {
    return (serviceContext == null) ? null : ENGINE;
  }

  /** Holds the wrapper an engine object is given. */
  private static class EngineObject implements com.amazon.geo.mapsv2.internal.IObjectDelegate {
    private Object wrapper;

    @Override
    public void setWrapper(Object wrapper) {
      this.wrapper = wrapper;
    }

    @Override
    public Object getWrapper() {
      return wrapper;
    }
  }

  private static final class Engine implements IMapEngineDelegate {
    private final ICameraUpdateFactoryDelegate cameraUpdateFactory = new ICameraUpdateFactoryDelegate() {
      @Override
      public ICameraUpdateDelegate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraMove(latLng, zoom);
      }
    };

    private final IBitmapDescriptorFactoryDelegate bitmapDescriptorFactory = new IBitmapDescriptorFactoryDelegate() {
      // The engine has no images: a descriptor is written as absent and read back as null.
      @Override
      public IBitmapDescriptorDelegate fromParcel(Parcel in) {
        in.readInt();
        return null;
      }

      @Override
      public void write(IBitmapDescriptorDelegate descriptor, Parcel out, int flags) {
        out.writeInt(0);
      }
    };

    @Override
    public IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options) {
      return new MapViewEngine(context, options);
    }

    @Override
    public ICameraUpdateFactoryDelegate getCameraUpdateFactory() {
      return cameraUpdateFactory;
    }

    @Override
    public IBitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() {
      return bitmapDescriptorFactory;
    }
  }

  /** A camera move: to a target at a zoom level. */
  private static final class CameraMove extends EngineObject implements ICameraUpdateDelegate {
    final LatLng target;
    final float zoom;

    CameraMove(LatLng target, float zoom) {
      this.target = target;
      this.zoom = zoom;
    }
  }

  private static final class MapViewEngine extends EngineObject implements IMapViewDelegate {
    private View view;
    private final MapEngine map;
    private LifecycleState state = LifecycleState.UNINITIALIZED;

    MapViewEngine(Context context, IMapOptionsPrimitive options) {
      view = new FrameLayout(context);
      map = new MapEngine((options == null) ? null : options.getCamera());
    }

    @Override
    public View recreateView(Context context) {
      view = new FrameLayout(context);
      return view;
    }

    @Override
    public void onViewRecreated() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      state = LifecycleState.CREATED;
    }

    @Override
    public void onResume() {
      state = LifecycleState.RESUMED;
    }

    @Override
    public void onPause() {
      state = LifecycleState.CREATED;
    }

    @Override
    public void onDestroy() {
      state = LifecycleState.UNINITIALIZED;
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View getView() {
      return view;
    }

    @Override
    public IMapDelegate getMap() {
      return map;
    }
  }

  /** The map: keeps its markers and camera moves and reports itself loaded. */
  private static final class MapEngine extends EngineObject implements IMapDelegate {
    private final List<MarkerEngine> markers = new ArrayList<MarkerEngine>();
    private final List<CameraMove> cameraMoves = new ArrayList<CameraMove>();
    private LatLng cameraTarget;
    private float cameraZoom;

    MapEngine(ICameraPositionPrimitive camera) {
      cameraTarget = (camera == null) ? new LatLng(0, 0)
          : new LatLng(camera.getLatitude(), camera.getLongitude());
      cameraZoom = (camera == null) ? 2 : camera.getZoom();
    }

    @Override
    public void setOnMapLoadedCallback(final IOnMapLoadedCallbackDelegate callback) {
      if (callback == null) {
        return;
      }
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onMapLoaded();
        }
      });
    }

    @Override
    public IMarkerDelegate addMarker(MarkerOptions options) {
      final MarkerEngine marker = new MarkerEngine(this, options.getPosition(), options.getTitle());
      markers.add(marker);
      return marker;
    }

    @Override
    public void animateCamera(ICameraUpdateDelegate update) {
      final CameraMove move = (CameraMove) update;
      cameraMoves.add(move);
      cameraTarget = move.target;
      cameraZoom = move.zoom;
    }
  }

  private static final class MarkerEngine extends EngineObject implements IMarkerDelegate {
    private final MapEngine map;
    final LatLng position;
    final String title;

    MarkerEngine(MapEngine map, LatLng position, String title) {
      this.map = map;
      this.position = position;
      this.title = title;
    }

    @Override
    public void remove() {
      map.markers.remove(this);
    }
  }
}
