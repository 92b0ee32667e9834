/*
 * A FrameLayout that hosts a map view supplied by the map engine. The engine is loaded lazily on
 * onCreate and onResume. While the engine is unavailable, the view shows an error panel and
 * records the lifecycle state and saved Bundle. A later call that succeeds then replays onCreate
 * and onResume on the new delegate. Options passed at construction are held until the delegate is
 * created.
 */
package com.amazon.geo.mapsv2;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.geo.mapsv2.availability.ServiceAvailability;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate.LifecycleState;
import com.amazon.geo.mapsv2.delegate.MapEngineLoader;
import com.amazon.geo.mapsv2.delegate.MapOptionsDelegate;
import com.amazon.geo.mapsv2.support.R;

public class MapView extends FrameLayout {

  /**
   * Cached wrapper, built on the first getMap call after a delegate exists.
   */
  private AmazonMap map;

  /**
   * Error panel, added at most once while no delegate can be made and removed when one is.
   */
  private View errorView;

  /**
   * Handed to the engine when the delegate is created, then cleared.
   */
  private IMapOptionsPrimitive pendingOptions;

  /**
   * Bundle from an onCreate that ran before any delegate existed; it is replayed and then dropped.
   */
  private Bundle savedState;
  /**
   * The furthest lifecycle step reached with no delegate; package-visible so SupportMapFragment
   * can lower it on pause.
   */
  IMapViewDelegate.LifecycleState lifecycle = IMapViewDelegate.LifecycleState.UNINITIALIZED;
  IMapViewDelegate delegate;

  public MapView(final Context context) {
    this(context, (AmazonMapOptions) null);
  }

  public MapView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    this(context, AmazonMapOptions.createFromAttributes(context, attrs), attrs, defStyleAttr);
  }

  public MapView(final Context context, final AmazonMapOptions options) {
    this(context, options, null, 0);
  }

  private MapView(final Context context, final AmazonMapOptions options, final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Null options leave pendingOptions null, so the engine receives null options.
    pendingOptions = (options == null) ? null : new MapOptionsDelegate(options);
  }

  /**
   * Takes an existing delegate, so initDelegate returns true at once; this constructor does not
   * add the delegate's view, so the caller must add it.
   */
  MapView(final Context context, final IMapViewDelegate delegate) {
    super(context);
    this.delegate = delegate;
    delegate.setWrapper(this);
  }

  /**
   * Returns whether a delegate now exists, creating one if the engine loads; otherwise it shows
   * the error panel.
   */
  private boolean initDelegate() {
    if (delegate == null) {
      final Context context = ServiceAvailability.getServiceContext(getContext());
      final IMapEngineDelegate mapEngine =
          (context == null) ? null : MapEngineLoader.loadEngine(context);
      if (mapEngine == null) {
        // Without this check, every failing onCreate or onResume would stack another error panel.
        if (errorView == null) {
          final int errorState = ServiceAvailability.getAvailabilityStatus(getContext());
          final PendingIntent intent = ServiceAvailability.getResolutionIntent(errorState, getContext());
          final LinearLayout container = new LinearLayout(getContext());
          container.setOrientation(LinearLayout.VERTICAL);

          // Create the message TextView
          final TextView textView = new TextView(getContext());
          final int messageResourceId;
          // Status codes other than 1 and 2 get a generic title; for those two, the message
          // depends on whether a resolution intent exists.
          switch (errorState) {
            case 1: // service missing
              messageResourceId = (intent != null) ? R.string.amazon_maps_service_missing_message
                  : R.string.amazon_maps_service_missing_manual_message;
              break;
            case 2: // service update required
              messageResourceId = (intent != null) ? R.string.amazon_maps_service_update_message
                  : R.string.amazon_maps_service_update_manual_message;
              break;
            default:
              messageResourceId = R.string.amazon_maps_unhandled_title;
              break;
          }
          textView.setText(messageResourceId);
          container.addView(textView, LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT);

          // Add a button that sends the pending intent
          if (intent != null) {
            final Button button = new Button(getContext());
            button.setText(R.string.amazon_maps_update);
            button.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(final View v) {
                try {
                  // If the intent was cancelled, the exception is swallowed and the click does
                  // nothing.
                  intent.send();
                } catch (PendingIntent.CanceledException e) {}
              }
            });
            container.addView(button, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
          }

          // Add the container to the FrameLayout
          addView(container, LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT);
          errorView = container;
        }
      } else {
        // The options are used only once; clearing them means a later delegate would get null.
        delegate = mapEngine.createMapControlView(getContext(), pendingOptions);
        delegate.setWrapper(this);
        pendingOptions = null;
        if (errorView != null) {
          removeView(errorView);
          errorView = null;
        }
        final View view = delegate.getView();
        addView(view);
        // Replays onCreate. Because delegate is now set, the nested initDelegate returns true, and
        // delegate.onCreate receives the stored Bundle.
        if (lifecycle != LifecycleState.UNINITIALIZED) {
          onCreate(savedState);
          savedState = null;
        }
        // A resume recorded before the engine was available is replayed only after the create
        // above.
        if (lifecycle == LifecycleState.RESUMED) {
          onResume();
        }
      }
    }
    return delegate != null;
  }

  /**
   * Returns null until a delegate exists; after that it always returns the same wrapper, though
   * delegate.getMap is still called each time.
   */
  public final AmazonMap getMap() {
    final AmazonMap result;
    if (delegate == null) {
      result = null;
    } else {
      final IMapDelegate mapNativeDelegate = delegate.getMap();
      if (map == null) {
        map = new AmazonMap(mapNativeDelegate);
      }
      result = map;
    }
    return result;
  }

  public final void onCreate(final Bundle state) {
    if (initDelegate()) {
      delegate.onCreate(state);
    } else {
      // Records the create and its Bundle so initDelegate can replay them once an engine loads.
      lifecycle = LifecycleState.CREATED;
      savedState = state;
    }
  }

  public final void onDestroy() {
    if (delegate != null) {
      delegate.onDestroy();
    } else {
      // Without a delegate, the record is reset so no later success replays a destroyed lifecycle.
      lifecycle = IMapViewDelegate.LifecycleState.UNINITIALIZED;
      savedState = null;
    }
  }

  public final void onResume() {
    if (initDelegate()) {
      delegate.onResume();
    } else {
      // If onCreate never ran, a later replay calls onCreate with a null Bundle before onResume.
      lifecycle = LifecycleState.RESUMED;
    }
  }

  /**
   * SupportMapFragment reads this to keep the delegate alive across view destruction.
   */
  IMapViewDelegate getDelegate() {
    return delegate;
  }
}
