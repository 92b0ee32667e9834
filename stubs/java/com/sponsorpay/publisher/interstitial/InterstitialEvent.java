// Stand-in for the SponsorPay SDK: publisher.interstitial.InterstitialEvent, the events of an interstitial.
package com.sponsorpay.publisher.interstitial;

public enum InterstitialEvent {
    ValidationError,
    ShowError,
    ShowClick,
    ShowClose
}
