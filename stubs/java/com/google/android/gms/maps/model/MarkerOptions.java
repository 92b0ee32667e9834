// Stand-in for Google Play services maps: model.MarkerOptions, the position and title of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Only position and title, unlike the fuller Play services MarkerOptions.
 */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
