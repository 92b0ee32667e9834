// Stand-in for the Amazon Maps API v2: StreetViewPanoramaOptionsCreator, which reads StreetViewPanoramaOptions from a parcel.
package com.amazon.geo.mapsv2;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaOptionsCreator implements Parcelable.Creator<StreetViewPanoramaOptions> {

  @Override
  public StreetViewPanoramaOptions createFromParcel(Parcel in) {
    return new StreetViewPanoramaOptions(in);
  }

  @Override
  public StreetViewPanoramaOptions[] newArray(int size) {
    return new StreetViewPanoramaOptions[size];
  }
}
