// Stand-in for Google Play services maps: model.LatLng, a point given by latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unclamped here; the library clamps latitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
