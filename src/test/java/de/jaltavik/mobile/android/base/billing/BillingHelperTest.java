package de.jaltavik.mobile.android.base.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BillingHelper's result handling: what counts as a purchase and what does not. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One-element arrays let the lambdas store results while the fields stay final; each callback
     * overwrites slot 0, so a check sees only the latest call.
     */
    private final BillingResult[] result = new BillingResult[1];
    private final Purchase[] purchase = new Purchase[1];
    /**
     * Records both the result and the purchase of a finished flow; a failed flow is expected to
     * leave purchase[0] null.
     */
    private final BillingHelper.PurchaseFinishedListener onPurchase = (r, p) -> { result[0] = r; purchase[0] = p; };

    /** Puts the store on the device, as the Play store's billing service the helper binds to. */
    private BillingHelper setUpWith(InAppBillingStandIn store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // The bind intent must resolve through the package manager and bindService must hand out
        // the store as the binder; without both, setup finds no billing service, as in the first
        // test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        BillingHelper helper = new BillingHelper(activity);
        helper.startSetup(r -> result[0] = r);
        // Setup answers after binding through the main looper, so the looper is idled before the
        // result is read, and the assert makes every test start from a working store.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0].isSuccess());
        return helper;
    }

    @Test
    public void withoutTheStoreNothingCanBeBought() {
        BillingHelper helper = new BillingHelper(activity);
        // With no registered service, setup has already failed when the result is read, with no
        // idling of the looper.
        helper.startSetup(r -> result[0] = r);
        assertTrue(result[0].isFailure());
        // A purchase attempt after failed setup is answered with a failure as well, and no
        // purchase is handed out.
        helper.launchPurchaseFlow(activity, "credits_500", onPurchase, "payload");
        assertTrue(result[0].isFailure());
        assertNull(purchase[0]);
    }

    @Test
    public void theStoreMakesNoPurchaseAndAForgedResultIsNotTaken() throws Exception {
        InAppBillingStandIn store = new InAppBillingStandIn();
        store.offerProduct("credits_500", "inapp", "5,00 EUR");
        // The granted purchase is for credits_1000, which the store does not offer, so the
        // inventory must list it as owned but without details.
        String held = store.grantPurchase(app.getPackageName(), "credits_1000", "inapp", "payload.1");
        BillingHelper helper = setUpWith(store);

        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync(Arrays.asList("credits_500", "credits_1000"), (r, inv) -> { result[0] = r; inventory[0] = inv; });
        // The inventory is filled off the main thread; the loop sleeps and idles the looper at
        // most 200 × 10 ms, about two seconds, until the listener has set inventory[0].
        for (int i = 0; i < 200 && inventory[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result[0].isSuccess());
        assertEquals("5,00 EUR", inventory[0].getSkuDetails("credits_500").price);
        assertNull(inventory[0].getSkuDetails("credits_1000")); // held, but not offered
        assertFalse(inventory[0].hasPurchase("credits_500"));
        Purchase owned = inventory[0].getPurchase("credits_1000");
        assertEquals("payload.1", owned.developerPayload);
        // The token of the owned purchase must be the one in the JSON the store returned when
        // granting it.
        assertEquals(new org.json.JSONObject(held).getString("purchaseToken"), owned.purchaseToken);

        // This store gives no buy screen, so the flow fails before any intent sender is started.
        helper.launchPurchaseFlow(activity, "credits_500", onPurchase, "payload.2");
        assertTrue(result[0].isFailure());
        assertNull(purchase[0]);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", held).putExtra("INAPP_DATA_SIGNATURE", "");
        // Even a result carrying the store's real purchase data is refused, because no flow is
        // waiting for request code 10001.
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, forged)); // no purchase screen was open
    }

    @Test
    public void thePurchaseScreensAnswerDecidesTheResult() throws Exception {
        // a store whose buy screen opens (the test's own); what the screen answers decides
        InAppBillingStandIn store = new InAppBillingStandIn() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        };
        BillingHelper helper = setUpWith(store);

        helper.launchPurchaseFlow(activity, "credits_500", onPurchase, "payload.1");
        // The request code the helper passed when starting the screen; the results below are
        // matched against it.
        int code = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // A result under another code is not the helper's and is left for others to handle.
        assertFalse(helper.handleActivityResult(code + 1, Activity.RESULT_OK, new Intent())); // not the flow's
        assertTrue(helper.handleActivityResult(code, Activity.RESULT_CANCELED, new Intent()));
        assertTrue(result[0].isFailure());
        assertNull(purchase[0]);
        // Once the cancel has ended the flow, a result under the same code is refused, so a flow
        // is answered only once.
        assertFalse(helper.handleActivityResult(code, Activity.RESULT_OK, new Intent())); // the flow is over

        helper.launchPurchaseFlow(activity, "credits_500", onPurchase, "payload.2");
        // The new flows are answered with the first flow's code, so the test relies on every
        // launch using the same request code.
        assertTrue(helper.handleActivityResult(code, Activity.RESULT_OK, new Intent()));
        assertTrue(result[0].isFailure()); // no purchase data
        assertNull(purchase[0]);

        // The store grants the purchase first, so that its data carries the flow's payload.
        String data = store.grantPurchase(app.getPackageName(), "credits_500", "inapp", "payload.3");
        helper.launchPurchaseFlow(activity, "credits_500", onPurchase, "payload.3");
        // With purchase data and a signature present the result is taken, and the purchase's sku,
        // payload and signature come from these two extras.
        assertTrue(helper.handleActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig")));
        assertTrue(result[0].isSuccess());
        assertNotNull(purchase[0]);
        assertEquals("credits_500", purchase[0].sku);
        assertEquals("payload.3", purchase[0].developerPayload);
        assertEquals("sig", purchase[0].signature);
    }
}
