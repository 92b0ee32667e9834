// Stand-in for the Amazon Maps API v2: model.CameraPosition, the camera's target, zoom, tilt and bearing.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

/**
 * This stub skips the API's null-target and tilt-range checks.
 */
public final class CameraPosition implements SafeParcelable {

  public static final CameraPositionCreator CREATOR = new CameraPositionCreator();

  public final LatLng target;
  public final float zoom;
  public final float tilt;
  public final float bearing;

  public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    CameraPositionCreator.writeToParcel(this, out, flags);
  }
}
