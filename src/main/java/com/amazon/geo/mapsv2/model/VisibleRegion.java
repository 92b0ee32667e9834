/*
 * Describes the area shown on the map as four corner points, near and far on the left and right,
 * plus a bounding LatLngBounds. The constructor rejects any null argument, and parcel writing is
 * handed to VisibleRegionCreator. Equality, hashing and text cover all five fields.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VisibleRegion implements Parcelable {

  public static final VisibleRegionCreator CREATOR = new VisibleRegionCreator();

  public final LatLngBounds latLngBounds;

  public final LatLng farLeft;

  public final LatLng farRight;

  public final LatLng nearLeft;

  public final LatLng nearRight;

  public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
      LatLngBounds latLngBounds) {
    // Throws a NullPointerException with no message if any of the five arguments is null, so an
    // instance built here never holds a null field.
    if (nearLeft == null || nearRight == null || null == farRight || null == farLeft
        || null == latLngBounds) {
      throw new NullPointerException();
    }
    this.nearLeft = nearLeft;
    this.nearRight = nearRight;
    this.farLeft = farLeft;
    this.farRight = farRight;
    this.latLngBounds = latLngBounds;
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    // VisibleRegionCreator.writeToParcel defines the layout and also receives the flags.
    VisibleRegionCreator.writeToParcel(this, out, flags);
  }

  // -----------------------------------------------------------------------------------
  // Object methods

  @Override
  public final int hashCode() {
    // Folds each field's hash in with prime 31 in the order farLeft, farRight, latLngBounds,
    // nearLeft, nearRight; the null checks yield 0, though the constructor never lets a null
    // through.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((farLeft == null) ? 0 : farLeft.hashCode());
    result = prime * result + ((farRight == null) ? 0 : farRight.hashCode());
    result = prime * result + ((latLngBounds == null) ? 0 : latLngBounds.hashCode());
    result = prime * result + ((nearLeft == null) ? 0 : nearLeft.hashCode());
    result = prime * result + ((nearRight == null) ? 0 : nearRight.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison; the class is final, so this gives the same answer as instanceof.
    if (getClass() != obj.getClass()) {
      return false;
    }
    VisibleRegion other = (VisibleRegion) obj;
    // Fields are compared one at a time and the first mismatch returns false; a null field matches
    // only a null field.
    if (farLeft == null) {
      if (other.farLeft != null) {
        return false;
      }
    } else if (!farLeft.equals(other.farLeft)) {
      return false;
    }
    if (farRight == null) {
      if (other.farRight != null) {
        return false;
      }
    } else if (!farRight.equals(other.farRight)) {
      return false;
    }
    if (latLngBounds == null) {
      if (other.latLngBounds != null) {
        return false;
      }
    } else if (!latLngBounds.equals(other.latLngBounds)) {
      return false;
    }
    if (nearLeft == null) {
      if (other.nearLeft != null) {
        return false;
      }
    } else if (!nearLeft.equals(other.nearLeft)) {
      return false;
    }
    if (nearRight == null) {
      if (other.nearRight != null) {
        return false;
      }
    } else if (!nearRight.equals(other.nearRight)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    // Lists the near corners, then the far corners, then the bounds, each through its own
    // toString.
    return "VisibleRegion{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft="
        + farLeft + ", farRight=" + farRight + ", latLngBounds=" + latLngBounds + "}";
  }
}
