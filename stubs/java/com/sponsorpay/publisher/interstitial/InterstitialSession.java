// Stand-in for the SponsorPay SDK: publisher.interstitial.InterstitialSession, the one interstitial session.
package com.sponsorpay.publisher.interstitial;

/**
 * One shared session; its state starts as ready to check offers.
 */
public final class InterstitialSession {

    public static final InterstitialSession INSTANCE = new InterstitialSession();

    public String sessionId;
    public boolean shownFromCache;
    public InterstitialListener2 listener;
    private SessionState state = SessionState.READY_TO_CHECK_OFFERS;

    private InterstitialSession() {
    }

    public void setState(SessionState state) {
        this.state = state;
    }
}
