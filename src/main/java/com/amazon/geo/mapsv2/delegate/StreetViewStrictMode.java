/*
 * Checks the current MapConfig flags when the street view API is used. It does nothing if there is
 * no config or it is inactive, logs when the config is visible, and throws when it is locked.
 */
package com.amazon.geo.mapsv2.delegate;

import android.util.Log;

import com.amazon.geo.mapsv2.MapConfig;
import com.amazon.geo.mapsv2.MapConfig.Flags;
import com.amazon.geo.mapsv2.MapConfig.MapException;

public final class StreetViewStrictMode {
  public static void enforce() {
    final Flags cfg = MapConfig.getCurrent();
    if (cfg == null || !cfg.isActive) return;

    final String message = new StringBuilder("MAPS API STRICT MODE VIOLATION: ")
        .append("The street view API is not supported.")
        .toString();

    if (cfg.isVisible) Log.d("MapsApi-Strict", message);
    // Logging comes first, so a config that is both visible and locked records the violation
    // before throwing.
    if (cfg.isLocked) throw new MapException("The street view API is not supported.");
  }
}
