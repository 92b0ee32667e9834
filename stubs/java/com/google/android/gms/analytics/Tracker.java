// Stand-in for Google Play services analytics: Tracker. Hits are dropped; nothing is kept or sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
