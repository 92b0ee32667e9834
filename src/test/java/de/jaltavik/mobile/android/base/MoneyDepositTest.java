/*
 * Chooses the voucher method and the 500 amount on the deposit screen and pays. The server's
 * refusal must come as a toast, with the screen still open and no view intent started.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** The deposit job: a voucher payment is asked for and refused by the server; nothing is paid. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MoneyDepositTest {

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
    public void depositByVoucherIsRefusedByTheServer() throws Exception {
        DepositActivity deposit = MoneyDriver.openDeposit();
        // Before a method is chosen the 150 option is not shown; it appears once the voucher
        // method and 500 are picked.
        assertFalse(deposit.findViewById(R.id.payment_radioButton_150).isShown()); // by phone bill: 500 only
        deposit.findViewById(R.id.payment_paysafecard_layout).performClick();
        deposit.findViewById(R.id.payment_500_layout).performClick();
        assertTrue(deposit.findViewById(R.id.payment_radioButton_150).isShown());
        // The class's native graphics mode lets this screenshot draw the screen.
        AppDriver.screenshot(deposit, "v4-deposit");
        deposit.pay(null);
        assertTrue(AppDriver.waitFor(() -> "This payment method is not offered here.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(deposit.isFinishing());
        // started drains the recorded started activities, so a later call on the same screen would
        // find nothing.
        assertFalse(MoneyDriver.started(deposit, android.content.Intent.ACTION_VIEW)); // no payment page opened
    }
}
