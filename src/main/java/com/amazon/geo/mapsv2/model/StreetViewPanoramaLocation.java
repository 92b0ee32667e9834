/*
 * Immutable street view location made of an array of StreetViewPanoramaLink values, a panorama id
 * and a LatLng position. The Parcel layout is the links as a typed array, then the id string, then
 * the position parcelable, and the package-private constructor reads them back in that order,
 * rebuilding each link through StreetViewPanoramaLink.CREATOR. Every method first calls
 * StreetViewStrictMode.enforce.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public class StreetViewPanoramaLocation implements SafeParcelable {
  public static final StreetViewPanoramaLocationCreator CREATOR = new StreetViewPanoramaLocationCreator();

  public final StreetViewPanoramaLink[] links;
  public final String panoId;
  public final LatLng position;

  public boolean equals(Object o) {
    StreetViewStrictMode.enforce();
    boolean isEqual = true;
    if (this == o) {
      return isEqual;
    }
    
    isEqual = false;
    if (!(o instanceof StreetViewPanoramaLocation)) {
      return isEqual;
    }

    // Equality looks only at panoId and position; the links array is not compared, so locations
    // that differ only in their links are equal.
    StreetViewPanoramaLocation location = (StreetViewPanoramaLocation)o;
    if (this.panoId == null) {
      if (location.panoId != null) {
        return isEqual;
      }
    } else {
      if (!this.panoId.equals(location.panoId)) {
        return isEqual;
      }
    }

    // A null position matches only another null position; otherwise LatLng.equals decides.
    if (this.position == null) {
      if (location.position != null) {
        return isEqual;
      }
    } else {
      if (!this.position.equals(location.position)) {
        return isEqual;
      }
    }

    isEqual = true;
    return isEqual;
  }

  /**
   * Uses the same two fields as equals, panoId then position, each counting as 0 when null, so the
   * links never affect the hash.
   */
  public int hashCode() {
    StreetViewStrictMode.enforce();
    int hashCode = 17;
    int panoIdHash = 0;
    if (this.panoId != null) {
      panoIdHash = this.panoId.hashCode();
    }
    hashCode = hashCode * 31 + panoIdHash;

    int positionHash = 0;
    if (this.position != null) {
      positionHash = this.position.hashCode();
    }
    hashCode = hashCode * 31 + positionHash;

    return hashCode;
  }

  public String toString() {
    StreetViewStrictMode.enforce();
    StringBuilder builder = new StringBuilder();

    builder.append(getClass().getSimpleName()).append("{");
    builder.append("panoId=").append(this.panoId).append(", ");
    // The links are left out of the text as well.
    builder.append("position=").append(this.position).append("}");

    return builder.toString();
  }

  public int describeContents() {
    StreetViewStrictMode.enforce();
    return 0;
  }

  public void writeToParcel(Parcel output, int flags) {
    StreetViewStrictMode.enforce();
    // writeTypedArray writes each link through its own writeToParcel, and a null array is recorded
    // so createTypedArray returns null.
    output.writeTypedArray(this.links, flags);
    output.writeString(this.panoId);
    output.writeParcelable(this.position, flags);
  }

  StreetViewPanoramaLocation(Parcel input) {
    StreetViewStrictMode.enforce();
    this.links = input.createTypedArray(StreetViewPanoramaLink.CREATOR);
    this.panoId = input.readString();
    // The LatLng class loader lets the Parcel instantiate the nested position object.
    this.position = (LatLng) input.readParcelable(LatLng.class.getClassLoader());
  }
}
