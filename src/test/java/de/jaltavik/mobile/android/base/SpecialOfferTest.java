/*
 * Logs a guest on by name alone and waits for the special-offer screen among the activities the
 * app starts. The offer locks its cancel button and ignores back while its countdown runs. Its
 * Next button leads on to the membership screen. Intents are only recorded, so each screen is
 * built here from the intent that would have started it.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import standin.StandInServers;

/** The special offer (19512) to a guest whom the users file marks: shown at logon, held for its seconds, leading on to membership. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferTest {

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
    public void theOfferIsShownAtLogonAndLeadsToMembership() throws Exception {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        AppDriver.type((TextView) logon.findViewById(R.id.enterName), "carla"); // a guest without a password
        // The logon button is only clicked once the connection service reports the logged-in
        // state. The guest name alone is enough to reach it.
        assertTrue(AppDriver.waitFor(() -> ConnectionService.getInstance().status == ConnectionService.getInstance().LOGGED_IN));
        logon.findViewById(R.id.buttonLogon).performClick();
        final Intent[] offer = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> {
            Intent next;
            // Every started intent is drained, since other screens may start around logon, and
            // only the one for the offer screen is kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (BecomeInhabitantSpecialActionActivity.class.getName().equals(next.getComponent().getClassName())) offer[0] = next;
            }
            return offer[0] != null;
        }));
        BecomeInhabitantSpecialActionActivity screen = Robolectric.buildActivity(BecomeInhabitantSpecialActionActivity.class, offer[0]).setup().get();
        // the seconds of the offer (config.txt) count down; until then it cannot be left
        Button cancel = (Button) screen.findViewById(R.id.cancel_button);
        assertFalse(cancel.isEnabled());
        // The pattern takes a number from 0 to 29: one optional 1 or 2 followed by a single digit.
        assertTrue(cancel.getText().toString().matches("Continue in [12]?[0-9] Seconds"));
        // Back is ignored during the countdown, so the screen does not begin finishing.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        InvitationTest.withText(screen.getWindow().getDecorView(), "Next").performClick();
        assertEquals(BecomeInhabitantFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
