/*
 * Immutable bearing and tilt pair for a street view orientation, written to a Parcel as two
 * floats, bearing then tilt, and read back by the package-private constructor in that order. Each
 * method calls StreetViewStrictMode.enforce before its work.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.delegate.SafeParcelable;
import com.amazon.geo.mapsv2.delegate.StreetViewStrictMode;

public class StreetViewPanoramaOrientation implements SafeParcelable {
  public static final StreetViewPanoramaOrientationCreator CREATOR = new StreetViewPanoramaOrientationCreator();

  public final float bearing;
  public final float tilt;

  public boolean equals(Object o) {
    StreetViewStrictMode.enforce();
    boolean isEqual = true;

    if (this == o) {
      return isEqual;
    }

    isEqual = false;
    if (!(o instanceof StreetViewPanoramaOrientation)) {
      return isEqual;
    }

    StreetViewPanoramaOrientation orientation = (StreetViewPanoramaOrientation)o;
    // Both floats are compared with !=, and a difference in either makes the orientations unequal.
    if ((this.bearing != orientation.bearing) 
          || (this.tilt != orientation.tilt)) {
      return isEqual;
    }

    isEqual = true;
    return isEqual;
  }

  public int hashCode() {
    StreetViewStrictMode.enforce();
    int hashCode = 17;
    // Example: bearing 0.0f and tilt 0.0f both have bit pattern 0, giving 17*31*31 = 16337.
    hashCode = hashCode * 31 + Float.floatToIntBits(this.bearing);
    hashCode = hashCode * 31 + Float.floatToIntBits(this.tilt);
    return hashCode;
  }

  public String toString() {
    StreetViewStrictMode.enforce();
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName()).append("{");
    builder.append("tilt=").append(this.tilt).append(", ");
    // The text shows tilt before bearing, the reverse of the field and parcel order.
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
  }

  StreetViewPanoramaOrientation(Parcel input) {
    StreetViewStrictMode.enforce();
    // Must match writeToParcel's order; reading tilt first would swap the two values.
    this.bearing = input.readFloat();
    this.tilt = input.readFloat();
  }
}
