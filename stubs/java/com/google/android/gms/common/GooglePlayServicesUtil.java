// Stand-in for Google Play services common: GooglePlayServicesUtil, the availability check.
// Answers SUCCESS (0) only when the Play services package is installed on the device, else SERVICE_MISSING (1).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // No version, enabled or signature check, unlike the library.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
