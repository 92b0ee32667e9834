/*
 * Options for a tile overlay whose visibility, z-index and fade-in travel through a Parcel; the
 * tile provider is not written or read.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class TileOverlayOptions implements SafeParcelable {
  public static final TileOverlayOptionsCreator CREATOR = new TileOverlayOptionsCreator();

  private TileProvider tileProvider = null;

  private boolean fadeIn = true;
  private boolean visible = true;
  /**
   * A new instance is visible, fades in, has z-index 0 and no provider.
   */
  private float zIndex = 0.0f;

  public TileOverlayOptions() {
  }

  TileOverlayOptions(Parcel parcel) {
    // Reads visible, zIndex, fadeIn in the order writeToParcel writes them; each boolean is one
    // byte where nonzero means true.
    visible = parcel.readByte() != 0;
    zIndex = parcel.readFloat();
    fadeIn = parcel.readByte() != 0;
  }

  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    out.writeByte((byte) (visible ? 1 : 0));
    out.writeFloat(zIndex);
    out.writeByte((byte) (fadeIn ? 1 : 0));
  }
}
