// Stand-in for the Amazon Maps API v2: AmazonMapOptions, the options of a map view or map fragment (null: not set).
// The layout attributes are not read: createFromAttributes gives the default options.
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.model.CameraPosition;

public final class AmazonMapOptions implements SafeParcelable {

  public static final AmazonMapOptionsCreator CREATOR = new AmazonMapOptionsCreator();

  public int mapType = 1;
  public CameraPosition camera;
  public Boolean zOrderOnTop;
  public Boolean zoomControlsEnabled;
  public Boolean compassEnabled;
  public Boolean scrollGesturesEnabled;
  public Boolean useViewLifecycleInFragment;
  public Boolean zoomGesturesEnabled;
  public Boolean tiltGesturesEnabled;
  public Boolean rotateGesturesEnabled;

  public AmazonMapOptions() {
  }

  public static AmazonMapOptions createFromAttributes(Context context, AttributeSet attrs) {
    return (attrs == null) ? null : new AmazonMapOptions();
  }

  public AmazonMapOptions zOrderOnTop(boolean zOrderOnTop) {
    this.zOrderOnTop = zOrderOnTop;
    return this;
  }

  public AmazonMapOptions zoomControlsEnabled(boolean enabled) {
    zoomControlsEnabled = enabled;
    return this;
  }

  public AmazonMapOptions compassEnabled(boolean enabled) {
    compassEnabled = enabled;
    return this;
  }

  public AmazonMapOptions scrollGesturesEnabled(boolean enabled) {
    scrollGesturesEnabled = enabled;
    return this;
  }

  public AmazonMapOptions useViewLifecycleInFragment(boolean useViewLifecycle) {
    useViewLifecycleInFragment = useViewLifecycle;
    return this;
  }

  public AmazonMapOptions zoomGesturesEnabled(boolean enabled) {
    zoomGesturesEnabled = enabled;
    return this;
  }

  public AmazonMapOptions tiltGesturesEnabled(boolean enabled) {
    tiltGesturesEnabled = enabled;
    return this;
  }

  public AmazonMapOptions rotateGesturesEnabled(boolean enabled) {
    rotateGesturesEnabled = enabled;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    AmazonMapOptionsCreator.writeOptions(this, out, flags);
  }
}
