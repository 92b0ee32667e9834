// Stand-in for the Supersonic mediation SDK: sdk.SupersonicFactory, which hands out the one Supersonic client.
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {

    private static Supersonic instance;

    private SupersonicFactory() {
    }

    public static synchronized Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }
}
