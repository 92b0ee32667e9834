// Stand-in for the Amazon Maps API v2: model.TileOverlayOptionsCreator, which reads a TileOverlayOptions from a parcel.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TileOverlayOptionsCreator implements Parcelable.Creator<TileOverlayOptions> {

  @Override
  public TileOverlayOptions createFromParcel(Parcel in) {
    return new TileOverlayOptions(in);
  }

  @Override
  public TileOverlayOptions[] newArray(int size) {
    return new TileOverlayOptions[size];
  }
}
