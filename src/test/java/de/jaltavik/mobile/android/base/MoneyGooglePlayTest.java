/*
 * Registers the billing service with one offered product before the deposit screen opens, so the
 * app can bind it and show the Google Play row. The row and the session's game status are awaited,
 * then the row and the 500 amount are picked and paid. Idling the main looper lets the purchase
 * attempt run. Afterwards no intent sender was requested, the screen is open and the total is
 * still 0.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The in-app billing job of the deposit screen: with the Play store's billing service on the device the Google Play row is offered; the store makes no purchase, so nothing is sent for booking and the account stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class MoneyGooglePlayTest {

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
    public void playPurchaseThatTheStoreRefusesBooksNothing() throws Exception {
        // Wired before openDeposit, so the service is already there when the deposit screen looks
        // for it.
        com.android.vending.billing.InAppBillingStandIn store = MoneyDriver.wireBilling();
        store.offerProduct("credits_500", "inapp", "5,00 EUR");
        DepositActivity deposit = MoneyDriver.openDeposit();
        View playRow = deposit.findViewById(R.id.payment_google_play_layout);
        assertTrue(AppDriver.waitFor(() -> playRow.getVisibility() == View.VISIBLE));
        // gameStatus is awaited as well, so the pay below runs with the session's status loaded.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().gameStatus != null));
        playRow.performClick();
        deposit.findViewById(R.id.payment_500_layout).performClick();
        deposit.pay(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A purchase screen would be launched through an intent sender; none was requested.
        assertNull(shadowOf(deposit).getLastIntentSenderRequest()); // no purchase screen
        assertFalse(deposit.isFinishing());
        assertEquals(0, ChatManager.getInstance().getTotalCount());
    }
}
