// Stand-in for the SponsorPay SDK: publisher.interstitial.InterstitialReason, why an interstitial closed.
package com.sponsorpay.publisher.interstitial;

public enum InterstitialReason {
    ReasonUserClickedOnAd,
    ReasonUserClosedAd
}
