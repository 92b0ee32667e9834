// Stand-in for the Amazon Maps API v2 engine side: model.internal.IBitmapDescriptorFactoryDelegate, which reads and writes bitmap descriptors in parcels.
package com.amazon.geo.mapsv2.model.internal;

import android.os.Parcel;

public interface IBitmapDescriptorFactoryDelegate {

  IBitmapDescriptorDelegate fromParcel(Parcel in);

  void write(IBitmapDescriptorDelegate descriptor, Parcel out, int flags);
}
