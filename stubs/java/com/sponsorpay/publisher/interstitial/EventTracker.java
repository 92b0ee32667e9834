// Stand-in for the SponsorPay SDK: publisher.interstitial.EventTracker, which reports interstitial
// events to the SDK's server. There is no such server here: events are dropped.
package com.sponsorpay.publisher.interstitial;

public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(String sessionId, boolean shownFromCache, InterstitialListener2 listener, InterstitialEvent event) {
    }
}
