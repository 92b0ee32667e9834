// Stand-in for the AppsFlyer attribution SDK: AppsFlyerLib, under the two static calls the app makes
// (b: set the developer key; a: report the app start). Keeps the key and reports nothing anywhere.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {

    private static String devKey;

    private AppsFlyerLib() {
    }

    public static void b(String key) {
        devKey = key;
    }

    public static void a(Context context) {
    }
}
