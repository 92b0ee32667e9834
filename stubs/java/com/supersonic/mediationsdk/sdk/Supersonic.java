// Stand-in for the Supersonic mediation SDK: sdk.Supersonic, the interstitial, rewarded-video and
// offer-wall client. Grants nothing: an initialised interstitial is available and, when shown,
// shows nothing and reports itself closed; no video is ever available; the offer wall opens and
// closes at once without crediting. Callbacks are posted to the main thread.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Supersonic {

    private InterstitialListener interstitialListener;
    private RewardedVideoListener rewardedVideoListener;
    private OfferwallListener offerwallListener;
    private boolean interstitialReady;
    private boolean offerwallReady;

    Supersonic() {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialInitSuccess();
                    interstitialListener.onInterstitialAvailability(true);
                }
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialReady;
    }

    public void showInterstitial() {
        if (interstitialListener == null) {
            return;
        }
        // Both callbacks run at once on the caller's thread, before showInterstitial returns, and
        // are not posted like the init callbacks. The Supersonic SDK reports the close only after
        // a shown ad is closed.
        interstitialListener.onInterstitialShowSuccess();
        interstitialListener.onInterstitialAdClosed();
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoInitSuccess();
                    rewardedVideoListener.onVideoAvailabilityChanged(false);
                }
            }
        });
    }

    public boolean isRewardedVideoAvailable() {
        return false;
    }

    public void showRewardedVideo() {
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                offerwallReady = true;
                if (offerwallListener != null) {
                    offerwallListener.onOfferwallInitSuccess();
                }
            }
        });
    }

    public boolean isOfferwallAvailable() {
        return offerwallReady;
    }

    public void showOfferwall() {
        if (offerwallListener == null) {
            return;
        }
        // Opened and closed are reported at once on the caller's thread, before showOfferwall
        // returns. The Supersonic SDK reports the close only after the user leaves a shown offer
        // wall.
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }
}
