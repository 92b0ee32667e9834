// Stand-in for the Amazon Maps API v2: model.StreetViewPanoramaCameraCreator, which reads a StreetViewPanoramaCamera from a parcel.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaCameraCreator implements Parcelable.Creator<StreetViewPanoramaCamera> {

  @Override
  public StreetViewPanoramaCamera createFromParcel(Parcel in) {
    return new StreetViewPanoramaCamera(in);
  }

  @Override
  public StreetViewPanoramaCamera[] newArray(int size) {
    return new StreetViewPanoramaCamera[size];
  }
}
