// Stand-in for the SponsorPay SDK: publisher.SponsorPayPublisher, the offer-wall and video-offer entry.
// Grants nothing: the offer wall is a stand-in activity that closes at once, and a video-offer request
// answers "no offers" (posted to the main thread).
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.mbe.d;
import com.sponsorpay.publisher.ofw.OfferWallActivity;

import java.util.HashMap;

public final class SponsorPayPublisher {

    private SponsorPayPublisher() {
    }

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen, HashMap<String, String> customParams) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra("EXTRA_SHOULD_STAY_OPEN_KEY", shouldStayOpen);
        if (customParams != null) {
            intent.putExtra("EXTRA_KEY_VALUES_MAP", customParams);
        }
        return intent;
    }

    public static void a(String credentialsToken, Activity activity, final d listener, HashMap<String, String> customParams) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }
}
