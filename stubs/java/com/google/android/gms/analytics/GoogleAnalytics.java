// Stand-in for Google Play services analytics: GoogleAnalytics, the tracker factory. Keeps nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // configResId is ignored; the library applies its settings.
        return new Tracker();
    }
}
