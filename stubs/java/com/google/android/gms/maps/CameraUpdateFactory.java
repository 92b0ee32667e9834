// Stand-in for Google Play services maps: CameraUpdateFactory, which makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 1);
    }
}
