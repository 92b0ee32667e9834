// Stand-in for the SponsorPay SDK: publisher.mbe.a_2, the video-offer (mBE) client, under the names the
// app uses: the one instance a, and its flag k_2 (show a notification when a reward is granted).
package com.sponsorpay.publisher.mbe;

public final class a_2 {

    public static final a_2 a = new a_2();

    public boolean k_2 = true;

    private a_2() {
    }
}
