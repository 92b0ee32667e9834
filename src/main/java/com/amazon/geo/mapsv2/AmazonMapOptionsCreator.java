/*
 * Rebuilds AmazonMapOptions from a Parcel and writes them back in the same layout, so
 * createFromParcel and writeOptions must stay in step field by field. The layout is the int map
 * type, the camera parcelable, then eight nullable Booleans in a fixed order. A Boolean written as
 * null stays null on read, and the matching setter is then not called.
 */
package com.amazon.geo.mapsv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.mapsv2.model.CameraPosition;

public final class AmazonMapOptionsCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(final Parcel in) {
    // Reads must match writeOptions exactly; reading one value out of place shifts every later
    // flag into the wrong option or fails the Boolean cast.
    final int mapType = in.readInt();
    final CameraPosition camera = CameraPosition.class.cast(in.readParcelable(CameraPosition.class
        .getClassLoader()));
    // readValue is used here, not a plain boolean read, so an option that was never set (null) is
    // kept apart from an explicit false.
    final Boolean zOrderOnTop = readBoolean(in);
    final Boolean zoomControlsEnabled = readBoolean(in);
    final Boolean compassEnabled = readBoolean(in);
    final Boolean scrollGesturesEnabled = readBoolean(in);
    final Boolean useViewLifecycleInFragment = readBoolean(in);
    final Boolean zoomGesturesEnabled = readBoolean(in);
    final Boolean tiltGesturesEnabled = readBoolean(in);
    final Boolean rotateGesturesEnabled = readBoolean(in);
    final AmazonMapOptions options = new AmazonMapOptions();
    options.mapType = mapType;
    options.camera = camera;
    // A null means the option was not set when written; skipping the setter leaves the new
    // object's own value for that field.
    if (zOrderOnTop != null) {
      options.zOrderOnTop(zOrderOnTop.booleanValue());
    }
    if (zoomControlsEnabled != null) {
      options.zoomControlsEnabled(zoomControlsEnabled);
    }
    if (compassEnabled != null) {
      options.compassEnabled(compassEnabled);
    }
    if (scrollGesturesEnabled != null) {
      options.scrollGesturesEnabled(scrollGesturesEnabled);
    }
    if (useViewLifecycleInFragment != null) {
      options.useViewLifecycleInFragment(useViewLifecycleInFragment);
    }
    if (zoomGesturesEnabled != null) {
      options.zoomGesturesEnabled(zoomGesturesEnabled);
    }
    if (tiltGesturesEnabled != null) {
      options.tiltGesturesEnabled(tiltGesturesEnabled);
    }
    if (rotateGesturesEnabled != null) {
      options.rotateGesturesEnabled(rotateGesturesEnabled);
    }
    return options;
  }

  /**
   * Casts the next parcel value; a written null comes back as null, while a non-Boolean value
   * throws ClassCastException.
   */
  private static Boolean readBoolean(final Parcel in) {
    return Boolean.class.cast(in.readValue(Boolean.class.getClassLoader()));
  }

  @Override
  public final Object[] newArray(final int size) {
    return new AmazonMapOptions[size];
  }

  /**
   * writeValue keeps null distinct from false, which the null checks in createFromParcel rely on.
   */
  static void writeOptions(final AmazonMapOptions options, final Parcel parcel, final int flags) {
    parcel.writeInt(options.mapType);
    parcel.writeParcelable(options.camera, flags);
    parcel.writeValue(options.zOrderOnTop);
    parcel.writeValue(options.zoomControlsEnabled);
    parcel.writeValue(options.compassEnabled);
    parcel.writeValue(options.scrollGesturesEnabled);
    parcel.writeValue(options.useViewLifecycleInFragment);
    parcel.writeValue(options.zoomGesturesEnabled);
    parcel.writeValue(options.tiltGesturesEnabled);
    parcel.writeValue(options.rotateGesturesEnabled);
  }
}
