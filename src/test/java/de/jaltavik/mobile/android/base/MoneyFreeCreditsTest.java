/*
 * Opens the free credits screen from a guest's account row and waits until the offer and a credit
 * count of zero are shown. The first offer's button is tapped twice. At zero credits it must raise
 * the not-enough-balance toast and start no password screen. After the server grants 1000 free
 * credits and the screen shows them, it must open the password screen, whose Send ends in a hidden
 * session with pendingCount at 0.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * The free credits job of a guest: the server's offers are shown; one costing more credits than the guest has is refused on the device,
 * and once the free credits cover it, it is redeemed from the password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyFreeCreditsTest {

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
    public void freeCreditsOfferNeedsMoreCreditsThanTheGuestHas() throws Exception {
        MainDrawerActivity drawer = MoneyDriver.openAccount("bernd", "bernd123");
        drawer.findViewById(R.id.payment_supersonic_button).performClick();
        ActivityController<SuperSonicFreeCreditsActivity> credits = AppDriver.follow(drawer, SuperSonicFreeCreditsActivity.class);
        assertNotNull(credits);
        SuperSonicFreeCreditsActivity screen = credits.get();
        assertTrue(MoneyDriver.shows(screen, "Become an inhabitant for 1000 free credits"));
        assertTrue(MoneyDriver.shows(screen, "Free credits: 0"));
        screen.findViewById(R.id.supersonic_free_credits_selectButton0).performClick();
        // Read right after the click with no wait, so the refusal is made on the device without a
        // server round trip.
        assertEquals(screen.getString(R.string.supersonic_not_enougth_balance), ShadowToast.getTextOfLatestToast());
        // The password screen is looked for by its class name among the started intents.
        assertFalse(MoneyDriver.started(screen, SuperSonicEnterPasswordAndBecomeInhabitantActivity.class.getName()));

        // free credits that cover it (the test's own grant) lead to the password screen, which redeems them: bernd is an inhabitant
        servers.chat.grantFreeCredits("bernd", 1000);
        // The screen must show the grant before the second tap, or the tap could still meet the
        // old count.
        assertTrue(MoneyDriver.shows(screen, "Free credits: 1000"));
        screen.findViewById(R.id.supersonic_free_credits_selectButton0).performClick();
        SuperSonicEnterPasswordAndBecomeInhabitantActivity become = AppDriver.follow(screen, SuperSonicEnterPasswordAndBecomeInhabitantActivity.class).get();
        ((EditText) become.findViewById(R.id.select_payment_password_editText)).setText("secret1");
        InvitationTest.withText(become.getWindow().getDecorView(), "Send").performClick();
        // The password screen finishes after the redeem, and the session is only checked after
        // that.
        assertTrue(AppDriver.waitFor(become::isFinishing));
        assertTrue(ChatManager.getInstance().isHidden());
        assertEquals(0, ChatManager.getInstance().pendingCount);
    }
}
