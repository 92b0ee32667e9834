// Stand-in for the Amazon Maps API v2: model.StreetViewPanoramaOrientationCreator, which reads a StreetViewPanoramaOrientation from a parcel.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaOrientationCreator implements Parcelable.Creator<StreetViewPanoramaOrientation> {

  @Override
  public StreetViewPanoramaOrientation createFromParcel(Parcel in) {
    return new StreetViewPanoramaOrientation(in);
  }

  @Override
  public StreetViewPanoramaOrientation[] newArray(int size) {
    return new StreetViewPanoramaOrientation[size];
  }
}
