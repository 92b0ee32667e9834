/*
 * Reads and writes GroundOverlayOptions field by field, with both directions sharing one order:
 * bearing, transparency, height, bounds, width, position, the two anchor values, z-index,
 * visibility and finally the image. The image goes through BitmapDescriptorParcelHelper, so every
 * read or write here needs the map engine to be loadable.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class GroundOverlayOptionsCreator implements Parcelable.Creator<GroundOverlayOptions> {
  public GroundOverlayOptions[] newArray(int size) {
    return new GroundOverlayOptions[size];
  }

  public GroundOverlayOptions createFromParcel(Parcel in) {
    float bearing = in.readFloat();
    float transparency = in.readFloat();
    float height = in.readFloat();
    LatLngBounds latLngBounds =
        (LatLngBounds) in.readParcelable(LatLngBounds.class.getClassLoader());
    float width = in.readFloat();
    LatLng latLng = (LatLng) in.readParcelable(LatLng.class.getClassLoader());
    // These two floats are the anchorU and anchorV values that writeToParcel stores at this
    // position.
    float x = in.readFloat();
    float y = in.readFloat();
    float zIndex = in.readFloat();
    // Visibility is one byte; any nonzero byte reads as true, so the 1 written for true and the 0
    // written for false round-trip.
    boolean isVisible = in.readByte() != 0;
    // The image is read last to match its write position; a null delegate from the factory yields
    // a null image.
    BitmapDescriptor image = BitmapDescriptorParcelHelper.readFromParcel(in);

    return new GroundOverlayOptions(
        bearing, 
        transparency, 
        height,
        latLngBounds, 
        width, 
        latLng, 
        x, 
        y, 
        zIndex, 
        isVisible, 
        image);
  }

  static void writeToParcel(GroundOverlayOptions object, Parcel out, int flags) {
    out.writeFloat(object.bearing);
    out.writeFloat(object.transparency);
    out.writeFloat(object.height);
    out.writeParcelable(object.latLngBounds, flags);
    out.writeFloat(object.width);
    out.writeParcelable(object.latLng, flags);
    out.writeFloat(object.anchorU);
    out.writeFloat(object.anchorV);
    out.writeFloat(object.zIndex);
    out.writeByte(object.visible ? (byte) 1 : (byte) 0);
    BitmapDescriptorParcelHelper.writeToParcel(object.image, out, flags);
  }
}
