// Stand-in for the SponsorPay SDK: publisher.mbe.d, the listener of a video-offer (mBE) request, under
// the names the app implements: a() no offers, a(Intent) offers available (the intent shows them), b() error.
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface d {

    void a();

    void a(Intent intent);

    void b();
}
