// Stand-in for the Amazon Maps API v2: model.StreetViewPanoramaLinkCreator, which reads a StreetViewPanoramaLink from a parcel.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaLinkCreator implements Parcelable.Creator<StreetViewPanoramaLink> {

  @Override
  public StreetViewPanoramaLink createFromParcel(Parcel in) {
    return new StreetViewPanoramaLink(in);
  }

  @Override
  public StreetViewPanoramaLink[] newArray(int size) {
    return new StreetViewPanoramaLink[size];
  }
}
