/*
 * Runs web view work on the looper it is given, driven by message codes. Code 0 builds and
 * configures the WebViewInterstitial's WebView from the Context in the message, and code 1 loads
 * that controller's HTML. A code 0 message must be handled before code 1, because loading
 * dereferences the web view that code 0 creates.
 */
package com.sponsorpay.publisher.interstitial.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.sponsorpay.utils.Strings;

final class WebViewHandler extends Handler {
    final WebViewInterstitial controller;

    WebViewHandler(WebViewInterstitial controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message m) {
        switch (m.what) {
            case 0:
                // create and configure the web view on the handler's thread
                Context context = (Context) m.obj;
                controller.webView = new WebView(context);
                WebViewInterstitial.access$3100(controller, context);
                controller.webView.getSettings().setJavaScriptEnabled(true);
                controller.webView.setWebViewClient(WebViewInterstitial.access$3400(controller));
                controller.webView.setScrollBarStyle(0);
                return;
            case 1:
                // load the HTML content, if there is any
                if (Strings.isNotEmpty(controller.htmlContent)) {
                    // A null MIME type makes the WebView treat the content as text/html, and no
                    // base URL or history URL is given.
                    controller.webView.loadDataWithBaseURL(null, controller.htmlContent, null, "UTF-8", null);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
