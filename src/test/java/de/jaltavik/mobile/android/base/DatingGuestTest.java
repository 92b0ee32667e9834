/*
 * Opens dating as the guest bernd, waits for anna to come up as a candidate and taps yes. It then
 * checks that the app offers membership, keeps the same candidate and never records a decision on
 * the server.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** Dating for a guest: a yes to a proposal offers membership and is not sent. */
@RunWith(RobolectricTestRunner.class)
public class DatingGuestTest {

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
    public void guestSayingYesIsOfferedMembership() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("bernd", "bernd123", R.string.sidebar_dating);
        drawer.findViewById(R.id.dating_gender_select0).performClick(); // women
        drawer.findViewById(R.id.dating_greeting_button).performClick();
        TextView candidate = (TextView) drawer.findViewById(R.id.dating_main_username);
        // Choosing women and tapping the greeting button loads the first candidate, anna.
        assertTrue(AppDriver.waitFor(() -> "anna".equals(candidate.getText().toString())));

        drawer.findViewById(R.id.dating_date_button).performClick();
        assertNotNull(AppDriver.follow(drawer, AdvantagesActivity.class));
        // The candidate does not move on, unlike a member's yes, which brings the next user up.
        assertEquals("anna", candidate.getText().toString());
        // The result of this wait is not asserted. The wait gives any yes that was wrongly sent
        // time to reach the server, and afterwards the status must still be -1.
        AppDriver.waitFor(() -> servers.chat.dateStatus("bernd", "anna") != -1);
        assertEquals(-1, servers.chat.dateStatus("bernd", "anna"));
    }
}
