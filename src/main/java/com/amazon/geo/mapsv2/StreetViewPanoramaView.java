/*
 * A street-view panorama view that cannot be built: both constructors call
 * StreetViewStrictMode.enforce and then always throw UnsupportedOperationException.
 * getStreetViewPanorama returns null.
 */
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public class StreetViewPanoramaView extends FrameLayout {

  public StreetViewPanoramaView(Context context, AttributeSet attrs) {
    // The attributes are not passed to the superclass.
    super(context);
    StreetViewStrictMode.enforce();
    throw new UnsupportedOperationException("The street view API is not supported.");
  }

  public StreetViewPanoramaView(Context context, AttributeSet attrs, int defStyle) {
    super(context);
    StreetViewStrictMode.enforce();
    throw new UnsupportedOperationException("The street view API is not supported.");
  }

  public final StreetViewPanorama getStreetViewPanorama() {
    return null;
  }
}
