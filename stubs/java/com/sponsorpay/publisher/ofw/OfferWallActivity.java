// Stand-in for the SponsorPay SDK: publisher.ofw.OfferWallActivity, the offer wall. It has no offers:
// it closes at once with RESULT_CANCELED and grants nothing. (Declared in the manifest like the real one.)
package com.sponsorpay.publisher.ofw;

import android.app.Activity;
import android.os.Bundle;

public class OfferWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
