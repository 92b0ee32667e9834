// Stand-in for the Amazon Maps API v2: model.CircleOptions, a circle to draw (parcel form only; the app draws no circles).
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class CircleOptions implements SafeParcelable {

  public static final CircleOptionsCreator CREATOR = new CircleOptionsCreator();

  private LatLng center;
  private double radius;
  private float strokeWidth = 10;
  private int strokeColor = 0xff000000;
  private int fillColor;
  private float zIndex;
  private boolean visible = true;

  public CircleOptions() {
  }

  /** Reads the fields in the order writeToParcel writes them. */
  CircleOptions(Parcel in) {
    center = in.readParcelable(LatLng.class.getClassLoader());
    radius = in.readDouble();
    strokeWidth = in.readFloat();
    strokeColor = in.readInt();
    fillColor = in.readInt();
    zIndex = in.readFloat();
    visible = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(center, flags);
    out.writeDouble(radius);
    out.writeFloat(strokeWidth);
    out.writeInt(strokeColor);
    out.writeInt(fillColor);
    out.writeFloat(zIndex);
    out.writeByte(visible ? (byte) 1 : (byte) 0);
  }
}
