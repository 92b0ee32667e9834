/*
 * Holds a street view camera's bearing, tilt and zoom as final floats and moves them through a
 * Parcel in that order, with writeToParcel and the package-private Parcel constructor sharing the
 * layout. Every method, the constructor included, calls StreetViewStrictMode.enforce before doing
 * anything else.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public class StreetViewPanoramaCamera implements SafeParcelable {
  public static final StreetViewPanoramaCameraCreator CREATOR = new StreetViewPanoramaCameraCreator();

  public final float bearing;
  public final float tilt;
  public final float zoom;

  public boolean equals(Object o) {
    StreetViewStrictMode.enforce();
    boolean isEqual = true;
    if (this == o) {
      return isEqual;
    }

    isEqual = false;
    if (!(o instanceof StreetViewPanoramaCamera)) {
      return isEqual;
    }

    StreetViewPanoramaCamera camera = (StreetViewPanoramaCamera)o;
    // Any field differing under float != makes the cameras unequal; under this rule 0.0f and -0.0f
    // compare equal.
    if ((this.bearing != camera.bearing) 
          || (this.tilt != camera.tilt) 
          || (this.zoom != camera.zoom)) {
      return isEqual;
    }

    isEqual = true;
    return isEqual;
  }

  public int hashCode() {
    StreetViewStrictMode.enforce();
    // Starts at 17 and folds in each field's raw float bits with multiplier 31, in the order
    // bearing, tilt, zoom; with all three at 0.0f the result is 17*31*31*31 = 506447.
    int hashCode = 17;

    hashCode = hashCode * 31 + Float.floatToIntBits(this.bearing);
    hashCode = hashCode * 31 + Float.floatToIntBits(this.tilt);
    hashCode = hashCode * 31 + Float.floatToIntBits(this.zoom);

    return hashCode;
  }

  public String toString() {
    StreetViewStrictMode.enforce();
    StringBuilder builder = new StringBuilder();

    builder.append(getClass().getSimpleName()).append("{");
    builder.append("zoom=").append(this.zoom).append(", ");
    builder.append("tilt=").append(this.tilt).append(", ");
    // Prints zoom first and bearing last, the reverse of the parcel order, for example
    // StreetViewPanoramaCamera{zoom=1.0, tilt=0.0, bearing=90.0}.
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
    output.writeFloat(this.tilt);
    output.writeFloat(this.zoom);
  }

  /**
   * Reads the three floats in the exact order writeToParcel wrote them.
   */
  StreetViewPanoramaCamera (Parcel input) {
    StreetViewStrictMode.enforce();
    this.bearing = input.readFloat();
    this.tilt = input.readFloat();
    this.zoom = input.readFloat();
  }
}
