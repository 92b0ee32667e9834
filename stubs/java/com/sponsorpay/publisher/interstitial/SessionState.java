// Stand-in for the SponsorPay SDK: publisher.interstitial.SessionState, the state of the interstitial session.
package com.sponsorpay.publisher.interstitial;

public enum SessionState {
    READY_TO_CHECK_OFFERS
}
