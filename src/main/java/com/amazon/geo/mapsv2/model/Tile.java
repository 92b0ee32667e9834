/*
 * Holds one tile's x and y position with its raw byte data, leaving the parcel layout to
 * TileCreator.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;

public final class Tile implements SafeParcelable {
  public static final TileCreator CREATOR = new TileCreator();
  public final byte[] data;
  public final int x;
  public final int y;

  public Tile(int x, int y, byte[] data) {
    this.x = x;
    this.y = y;
    this.data = data;
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    // The byte layout is defined in TileCreator.writeToParcel, which receives only the tile and
    // the parcel.
    TileCreator.writeToParcel(this, out);
  }
}
