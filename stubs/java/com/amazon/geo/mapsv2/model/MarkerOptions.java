// Stand-in for the Amazon Maps API v2: model.MarkerOptions, the position and title of a marker to add.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {

  private LatLng position;
  private String title;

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

  public LatLng getPosition() {
    return position;
  }

  public String getTitle() {
    return title;
  }
}
