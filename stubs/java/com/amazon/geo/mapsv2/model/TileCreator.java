// Stand-in for the Amazon Maps API v2: model.TileCreator, the parcel form of a Tile (x, y, then the image bytes).
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TileCreator implements Parcelable.Creator<Tile> {

  @Override
  public Tile createFromParcel(Parcel in) {
    int x = in.readInt();
    int y = in.readInt();
    byte[] data = in.createByteArray();
    return new Tile(x, y, data);
  }

  @Override
  public Tile[] newArray(int size) {
    return new Tile[size];
  }

  static void writeToParcel(Tile tile, Parcel out) {
    out.writeInt(tile.x);
    out.writeInt(tile.y);
    out.writeByteArray(tile.data);
  }
}
