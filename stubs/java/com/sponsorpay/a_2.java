// Stand-in for the SponsorPay SDK: com.sponsorpay.a_2, the SDK start (under the names the app calls).
// a(appId, userId, securityToken, activity) starts a session and keeps its credentials; a() returns them.
package com.sponsorpay;

import android.app.Activity;

public final class a_2 {

    private static Credentials credentials;

    private a_2() {
    }

    public static String a(String appId, String userId, String securityToken, Activity activity) {
        credentials = new Credentials(appId + "|" + userId, appId, userId, securityToken);
        return credentials.a;
    }

    public static Credentials a() {
        if (credentials == null) {
            throw new IllegalStateException("SponsorPay has not been started");
        }
        return credentials;
    }

    /** The credentials of a started session; a is the credentials token. */
    public static final class Credentials {
        public final String a;
        final String appId;
        final String userId;
        final String securityToken;

        Credentials(String token, String appId, String userId, String securityToken) {
            this.a = token;
            this.appId = appId;
            this.userId = userId;
            this.securityToken = securityToken;
        }
    }
}
