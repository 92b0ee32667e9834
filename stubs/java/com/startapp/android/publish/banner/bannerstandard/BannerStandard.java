// Stand-in for the StartApp SDK (com.startapp.android.publish.banner.bannerstandard): BannerStandard,
// a banner view named in layouts. It shows nothing; showBanner() reports the banner received
// (posted to the main thread).
package com.startapp.android.publish.banner.bannerstandard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.startapp.android.publish.banner.BannerListener;

public class BannerStandard extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;

    public BannerStandard(Context context) {
        super(context);
    }

    public BannerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void showBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) {
                    bannerListener.onReceiveAd(BannerStandard.this);
                }
            }
        });
    }

    public void hideBanner() {
    }
}
