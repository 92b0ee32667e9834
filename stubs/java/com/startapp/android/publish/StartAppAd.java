// Stand-in for the StartApp SDK (com.startapp.android.publish): StartAppAd, a full-screen ad and the
// splash ad. There is no ad to give: a load reports that no ad was received (posted to the main
// thread), and showAd/showSplash show nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Activity activity) {
    }

    public boolean loadAd(final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        return false;
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }
}
