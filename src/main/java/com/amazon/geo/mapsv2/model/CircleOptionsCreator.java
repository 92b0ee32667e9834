/*
 * Parcelable creator for CircleOptions that leaves all field decoding to the CircleOptions Parcel
 * constructor.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CircleOptionsCreator implements Parcelable.Creator<CircleOptions> {
  public CircleOptions createFromParcel(Parcel out) {
    return new CircleOptions(out);
  }

  public CircleOptions[] newArray(int size) {
    return new CircleOptions[size];
  }
}
