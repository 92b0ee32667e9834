// Stand-in for Google Play services ads.identifier: AdvertisingIdClient. There is no advertising-id
// service here, so the lookup fails with an IOException, as the real one does when the service is absent.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Unlike the SDK, a main-thread call does not throw IllegalStateException here.
        throw new IOException("advertising id service not available");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
