// Stand-in for the Amazon Maps API v2: model.StreetViewPanoramaLocationCreator, which reads a StreetViewPanoramaLocation from a parcel.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaLocationCreator implements Parcelable.Creator<StreetViewPanoramaLocation> {

  @Override
  public StreetViewPanoramaLocation createFromParcel(Parcel in) {
    return new StreetViewPanoramaLocation(in);
  }

  @Override
  public StreetViewPanoramaLocation[] newArray(int size) {
    return new StreetViewPanoramaLocation[size];
  }
}
