/*
 * Base for mediated interstitial controllers: it wraps an adapter of type V, gates preparation and
 * display on the ready flag, and turns ad events into tracking calls and session callbacks. A
 * caller prepares first. show only reaches the subclass's show(Activity) once ready is true, and
 * then records the listener and a weak reference to the activity. notifyEvent needs a listener
 * stored by prepare or show, and forwards outcomes to the shared InterstitialSession.
 */
package com.sponsorpay.publisher.interstitial.adapter;

import android.app.Activity;
import android.content.Context;

import com.sponsorpay.utils.Logger;
import com.sponsorpay.mediation.SPMediationAdapter;
import com.sponsorpay.publisher.interstitial.EventTracker;
import com.sponsorpay.publisher.interstitial.InterstitialEvent;
import com.sponsorpay.publisher.interstitial.InterstitialListener2;
import com.sponsorpay.publisher.interstitial.InterstitialReason;
import com.sponsorpay.publisher.interstitial.InterstitialSession;
import com.sponsorpay.publisher.interstitial.SessionState;

import java.lang.ref.WeakReference;

public abstract class InterstitialController<V extends SPMediationAdapter> {
    /**
     * Held weakly so the controller does not keep the activity alive, which means getActivity may
     * return null once the activity is collected.
     */
    protected WeakReference<Activity> activityRef;
    protected V adapter;
    private InterstitialListener2 listener;
    /**
     * Nothing in this class sets this to true: prepare and show only read it, and reset clears it.
     */
    public boolean ready;
    public boolean adShown = false;

    public InterstitialController(V adapter) {
        this.adapter = adapter;
    }

    /**
     * When already ready, this returns true without touching the stored listener. Otherwise it
     * keeps the listener for later events and returns false, so false here means not ready yet
     * rather than failure.
     */
    public boolean prepare(Context activity, InterstitialListener2 listener) {
        if (this.ready) {
            return true;
        }
        this.listener = listener;
        return false;
    }

    /**
     * When not ready, this returns false and leaves the earlier listener and activity in place.
     * Otherwise adShown is cleared before delegating, so every showing starts from false.
     */
    public boolean show(Activity activity, InterstitialListener2 listener) {
        if (!this.ready) {
            return false;
        }
        this.adShown = false;
        this.listener = listener;
        this.activityRef = new WeakReference<Activity>(activity);
        return this.show(activity);
    }

    /**
     * With no listener stored, the event is dropped entirely, tracking included.
     */
    public final void notifyEvent(InterstitialEvent interstitialEvent, String string) {
        if (this.listener == null) {
            return;
        }
        InterstitialSession interstitialSession = InterstitialSession.INSTANCE;
        InterstitialListener2 interstitialListener = this.listener;
        EventTracker.trackEvent(interstitialSession.sessionId, interstitialSession.shownFromCache, interstitialListener, interstitialEvent);
        // The return and break paths end the method alike. ValidationError leaves the session
        // state as it is, while ShowError, ShowClick and ShowClose put it back to
        // READY_TO_CHECK_OFFERS. Any other event is only tracked.
        switch (interstitialEvent) {
            case ValidationError:
                Logger.error("SPInterstitialClient", "An error occurred. Message: " + string);
                // The outcome goes to the session's own listener, not to this controller's
                // listener field.
                if (interstitialSession.listener != null) {
                    interstitialSession.listener.onInterstitialAdError(string);
                    return;
                }
                break;
            case ShowError:
                interstitialSession.setState(SessionState.READY_TO_CHECK_OFFERS);
                Logger.error("SPInterstitialClient", "An error occurred. Message: " + string);
                if (interstitialSession.listener != null) {
                    interstitialSession.listener.onInterstitialAdError(string);
                    return;
                }
                break;
            case ShowClick:
                interstitialSession.setState(SessionState.READY_TO_CHECK_OFFERS);
                if (interstitialSession.listener != null) {
                    interstitialSession.listener.onInterstitialAdClosed(InterstitialReason.ReasonUserClickedOnAd);
                    return;
                }
                break;
            case ShowClose:
                interstitialSession.setState(SessionState.READY_TO_CHECK_OFFERS);
                if (interstitialSession.listener != null) {
                    interstitialSession.listener.onInterstitialAdClosed(InterstitialReason.ReasonUserClosedAd);
                    return;
                }
                break;
        }
    }

    /**
     * Both flags go false, so a later show returns false until ready is set again.
     */
    public final void reset() {
        this.adShown = false;
        this.ready = false;
    }

    public final Activity getActivity() {
        if (this.activityRef != null) {
            return this.activityRef.get();
        }
        return null;
    }

    public abstract boolean show(Activity activity);
}
