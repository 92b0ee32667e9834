// Stand-in for the SponsorPay SDK: utils.Strings, string helpers.
package com.sponsorpay.utils;

public final class Strings {

    private Strings() {
    }

    public static boolean isNotEmpty(String string) {
        return string != null && string.trim().length() > 0;
    }
}
