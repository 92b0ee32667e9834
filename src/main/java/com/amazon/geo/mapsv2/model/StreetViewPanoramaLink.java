/*
 * Immutable link from a street view panorama, holding a bearing and a panorama id, written to a
 * Parcel as the float followed by the string and read back by the package-private constructor in
 * that order. Each method calls StreetViewStrictMode.enforce first.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public class StreetViewPanoramaLink implements SafeParcelable {
  public static final StreetViewPanoramaLinkCreator CREATOR = new StreetViewPanoramaLinkCreator();

  public final float bearing;
  public final String panoId;

  public boolean equals(Object o) {
    StreetViewStrictMode.enforce();
    boolean isEqual = true;
    if (this == o) {
      return isEqual;
    }

    isEqual = false;
    if (!(o instanceof StreetViewPanoramaLink)) {
      return isEqual;
    }

    StreetViewPanoramaLink link = (StreetViewPanoramaLink)o;
    // A null panoId equals only another null panoId; otherwise String.equals decides.
    if (this.panoId == null) {
      if (link.panoId != null) {
        return isEqual;
      }
    } else {
      if (!this.panoId.equals(link.panoId)) {
        return isEqual;
      }
    }

    // The bearing is checked only after the ids match, using float !=.
    if (this.bearing != link.bearing) {
      return isEqual;
    }

    isEqual = true;
    return isEqual;
  }

  public int hashCode() {
    StreetViewStrictMode.enforce();    
    int hashCode = 17;
    // For bearing 0.0f the float bits are 0, so the hash becomes 17*31*31 = 16337 plus the id
    // hash.
    hashCode = hashCode * 31 + Float.floatToIntBits(this.bearing);

    // A null panoId contributes 0, so it hashes like an id whose hash is 0 while still comparing
    // unequal to it.
    int panoIdCode = 0;
    if (this.panoId != null) {
      panoIdCode = this.panoId.hashCode();
    }

    hashCode = hashCode * 31 + panoIdCode;
    return hashCode;
  }

  public String toString() {
    StreetViewStrictMode.enforce();
    StringBuilder builder = new StringBuilder();

    builder.append(getClass().getSimpleName()).append("{");
    builder.append("panoId=").append(this.panoId).append(", ");
    builder.append("bearing=").append(this.bearing).append("}");

    return builder.toString();
  }

  public int describeContents() {
    StreetViewStrictMode.enforce();
    return 0;
  }

  public void writeToParcel(Parcel output, int flags) {
    StreetViewStrictMode.enforce();
    output.writeFloat(this.bearing);
    // Parcel.writeString accepts null and readString returns it as null, so a missing id survives
    // the round trip.
    output.writeString(this.panoId);
  }

  StreetViewPanoramaLink(Parcel input) {
    StreetViewStrictMode.enforce();
    this.bearing = input.readFloat();
    this.panoId = input.readString();
  }
}
