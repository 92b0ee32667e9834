// Stand-in for the SponsorPay SDK: publisher.interstitial.webview.WebViewInterstitial, the interstitial
// shown in a WebView, with the members the in-tree WebViewHandler uses (under the names it calls).
package com.sponsorpay.publisher.interstitial.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewInterstitial {

    WebView webView;
    String htmlContent;

    /** Lays the new web view out to fill its parent. */
    static void access$3100(WebViewInterstitial interstitial, Context context) {
        interstitial.webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The client that keeps the web view's pages inside it. */
    static WebViewClient access$3400(WebViewInterstitial interstitial) {
        return new WebViewClient();
    }
}
