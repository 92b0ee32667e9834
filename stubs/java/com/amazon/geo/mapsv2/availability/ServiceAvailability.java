// Stand-in for the Amazon Maps API v2 engine side: availability.ServiceAvailability, the check for the map
// engine. The engine counts as present only when its package (ENGINE_PACKAGE) is installed on the
// device, as PackageManager reports it; status 0 is available, 1 is "service missing".
package com.amazon.geo.mapsv2.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ServiceAvailability {

  /** The package of the map engine on the device. */
  public static final String ENGINE_PACKAGE = "com.amazon.geo.mapsv2.services";

  private static Context serviceContext;

  private ServiceAvailability() {
  }

  public static int getAvailabilityStatus(Context context) {
    try {
      context.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0);
      return 0;
    } catch (PackageManager.NameNotFoundException e) {
      return 1;
    }
  }

  /**
   * The context the engine runs in (the application's), or null without an engine. A null argument
   * returns the context found by the last call that gave one.
   */
  public static synchronized Context getServiceContext(Context context) {
    if (context != null) {
      final Context application = context.getApplicationContext();
      serviceContext = (getAvailabilityStatus(context) != 0) ? null
          : (application != null) ? application : context;
    }
    return serviceContext;
  }

  /** No resolution can be offered from here, so the error view shows the manual text. */
  public static PendingIntent getResolutionIntent(int status, Context context) {
    return null;
  }
}
