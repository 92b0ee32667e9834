/*
 * Seeds the chat server's blocked list for the logged-on user before logon, so the mark can only
 * come from the server's list. The test then checks that mark in the user list and on the card,
 * and unblocks from the card. The seeded set is the server's own entry, so its becoming empty
 * shows that the server got the unblock.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** A user blocked before the logon: the server's list marks the user list row and the card, whose button unblocks the user. */
@RunWith(RobolectricTestRunner.class)
public class CardBlockedTest {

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
    public void blockedUserIsUnblockedFromTheCard() throws Exception {
        // A concurrent set, because the test thread polls it while the server side changes it.
        Set<String> blocked = ConcurrentHashMap.newKeySet();
        blocked.add("bernd");
        servers.chat.blocked.put("anna", blocked); // anna blocked bernd in an earlier session
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("anna", "anna123");
        View root = main.get().getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> CardDriver.row(root, "bernd") != null));
        assertEquals(View.VISIBLE, CardDriver.row(root, "bernd").findViewById(R.id.userlist_entry_blocked).getVisibility()); // marked in the user list
        // Tapping the row's image opens the card screen.
        CardDriver.row(root, "bernd").findViewById(R.id.userlist_entry_vkimage).performClick();
        ReadCardActivity card = AppDriver.follow(main.get(), ReadCardActivity.class).get();
        View unblock = card.findViewById(R.id.readcard_removeFromBlockedListButton);
        // The unblock button appears only once the card's data has loaded.
        assertTrue(AppDriver.waitFor(() -> unblock.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, card.findViewById(R.id.userlist_entry_blocked).getVisibility());

        unblock.performClick();
        // The button hides at once on the click; the server's removal is awaited separately on the
        // next line.
        assertEquals(View.GONE, unblock.getVisibility());
        assertTrue(AppDriver.waitFor(blocked::isEmpty));
    }
}
