// Stand-in for the SponsorPay SDK: utils.Logger, the SDK's log (errors go to the Android log).
package com.sponsorpay.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
