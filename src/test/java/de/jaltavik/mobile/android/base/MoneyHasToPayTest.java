/*
 * Logs on an inhabitant whose membership has run out and follows the drawer to the payment screen
 * that opens without a tap. Back must not finish that screen. The voucher method and the day
 * account are then picked and paid. The server's refusal shows as a toast, isSpecialHidden stays
 * true and the screen stays open.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The has-to-pay job: an inhabitant whose membership has run out is sent from the start to the payment screen, cannot leave it with Back, and stays unpaid when the server refuses the payment. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MoneyHasToPayTest {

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
    public void runOutMembershipMustBePaidFirst() throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("frida", "frida123");
        assertNotNull(main);
        // No tap leads here: the screen is followed straight from the drawer that started it after
        // logon.
        ActivityController<InhabitantHasToPayActivity> pay = AppDriver.follow(main.get(), InhabitantHasToPayActivity.class);
        assertNotNull(pay);
        InhabitantHasToPayActivity screen = pay.get();
        assertTrue(MoneyDriver.shows(screen, "Your membership has run out."));
        assertEquals(screen.getString(R.string.paycontent_day_account, "1.50 \u20AC"), // from the mobile configuration (10700)
                ((android.widget.TextView) screen.findViewById(R.id.payment_day_account_description)).getText().toString());
        // A direct onBackPressed call stands for the Back key; the screen must not finish on it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.payment_radioButton_paysafecard).performClick();
        assertFalse(screen.findViewById(R.id.payment_radioButton_weeky_account).isShown()); // the week by phone bill only
        // The class's native graphics mode lets this screenshot draw the screen.
        AppDriver.screenshot(screen, "v4-has-to-pay");
        screen.findViewById(R.id.payment_radioButton_day_account).performClick();
        screen.pay(null);
        assertTrue(AppDriver.waitFor(() -> "This payment method is not offered here.".equals(ShadowToast.getTextOfLatestToast())));
        // isSpecialHidden still true means the refused payment left the session as it was.
        assertTrue(ChatManager.getInstance().isSpecialHidden());
        assertFalse(screen.isFinishing());
    }
}
