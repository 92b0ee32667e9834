/*
 * Checks that the deposit screen consumes a held store purchase only for the product the server
 * confirms. The test wires a billing service and gives it one offered product and one granted
 * purchase. It then opens the deposit screen and answers through onPair, first with a product that
 * does not match and then with one that does. After each answer it reads the purchases still left
 * in the store.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Purchase matching on the deposit screen: a purchase the store still holds (given by the test) is sent to the server and consumed only when the server confirms its product. */
@RunWith(RobolectricTestRunner.class)
public class MoneyPurchaseMatchTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void onlyTheConfirmedProductIsConsumed() throws Exception {
        com.android.vending.billing.InAppBillingStandIn store = MoneyDriver.wireBilling();
        String app = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        store.offerProduct("credits_500", "inapp", "5,00 EUR");
        store.grantPurchase(app, "credits_500", "inapp", "payload.test");
        DepositActivity deposit = MoneyDriver.openDeposit();
        View playRow = deposit.findViewById(R.id.payment_google_play_layout);
        // Waiting for the Google Play row to show gives the screen time to reach the billing
        // service before any server answer arrives.
        assertTrue(AppDriver.waitFor(() -> playRow.getVisibility() == View.VISIBLE));

        deposit.onPair("credits_1000", "Booked"); // the server confirms another product
        // When the purchase should stay there is no event to wait for, so the test sleeps and
        // drains the main looper to give a wrong consumption the chance to happen before it
        // counts.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getPurchases takes billing API version 3, the package, the item type and no continuation
        // token; one entry left means nothing was consumed.
        assertEquals(1, store.getPurchases(3, app, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        assertFalse(deposit.isFinishing());

        deposit.onPair("credits_500", "Booked"); // the server confirms the held one
        assertTrue(AppDriver.waitFor(deposit::isFinishing));
        assertEquals(0, store.getPurchases(3, app, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }
}
