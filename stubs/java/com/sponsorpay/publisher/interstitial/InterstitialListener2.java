// Stand-in for the SponsorPay SDK: publisher.interstitial.InterstitialListener2, the listener told of
// interstitial errors and closes.
package com.sponsorpay.publisher.interstitial;

public interface InterstitialListener2 {

    void onInterstitialAdError(String message);

    void onInterstitialAdClosed(InterstitialReason reason);
}
