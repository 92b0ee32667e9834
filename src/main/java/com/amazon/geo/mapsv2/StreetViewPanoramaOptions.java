/*
 * A parcelable holder of nullable street-view settings. Every constructor and parcel method first
 * calls StreetViewStrictMode.enforce. writeToParcel and the Parcel constructor use the same field
 * order, and both go through writeValue and readValue for the Boolean and Integer fields, so unset
 * values travel as null.
 */
package com.amazon.geo.mapsv2;

import android.os.Parcel;

import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.StreetViewPanoramaCamera;
import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public final class StreetViewPanoramaOptions implements SafeParcelable {

  public static final StreetViewPanoramaOptionsCreator CREATOR = new StreetViewPanoramaOptionsCreator();
  private Boolean userNavigationEnabled;
  private String panoramaId;
  private LatLng position;
  private Integer radius;
  private Boolean panningEnabled;
  private StreetViewPanoramaCamera camera;
  private Boolean zoomEnabled;
  private Boolean compassEnabled;
  private Boolean streetNamesEnabled;

  public StreetViewPanoramaOptions() {
    StreetViewStrictMode.enforce();
  }

  @Override
  public final int describeContents() {
    // This Parcelable has no special behavior; therefore, this method can return 0.
    StreetViewStrictMode.enforce();
    return 0;
  }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    StreetViewStrictMode.enforce();
    // The order here is Boolean, String, LatLng, Integer, Boolean, camera, then three Booleans;
    // the Parcel constructor must read in exactly this order.
    dest.writeValue(userNavigationEnabled);
    dest.writeString(panoramaId);
    dest.writeParcelable(position, flags);
    // The radius is written as a nullable Integer, not an int, so a missing radius stays null.
    dest.writeValue(radius);
    dest.writeValue(panningEnabled);
    dest.writeParcelable(camera, flags);
    dest.writeValue(zoomEnabled);
    dest.writeValue(compassEnabled);
    dest.writeValue(streetNamesEnabled);
  }

  StreetViewPanoramaOptions(final Parcel in) {
    StreetViewStrictMode.enforce();
    // Reads mirror writeToParcel step for step; each readValue returns null for a written null,
    // and a mismatched type fails the cast.
    userNavigationEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    panoramaId = in.readString();
    position = in.readParcelable(LatLng.class.getClassLoader());
    radius = (Integer) in.readValue(Integer.class.getClassLoader());
    panningEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    camera = in.readParcelable(StreetViewPanoramaCamera.class.getClassLoader());
    zoomEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    compassEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    streetNamesEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }
}
