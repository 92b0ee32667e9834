// Stand-in for Google Play services maps: model.Marker, a marker the map keeps (from its MarkerOptions).
package com.google.android.gms.maps.model;

/**
 * No getters here, unlike the Play services Marker with its getPosition and getTitle.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }
}
