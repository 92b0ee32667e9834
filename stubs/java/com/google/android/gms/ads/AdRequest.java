// Stand-in for Google Play services ads: AdRequest and its Builder (what an ad request asks for).
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The builder collects test devices, gender and location; build copies the test-device list into
 * an unmodifiable one, so later builder calls don't change a built request.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final List<String> testDevices;
    private final int gender;
    private final Location location;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableList(new ArrayList<String>(builder.testDevices));
        gender = builder.gender;
        location = builder.location;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private int gender;
        private Location location;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
