/*
 * Logs on the guest bernd and taps the distance and favourites segments of the user list. Each tap
 * must start the advantages screen for its own advantage and leave the list's row count as it was.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** A guest's distance and favourites segments show the advantages of inhabitants, and the list stays on all users. */
@RunWith(RobolectricTestRunner.class)
public class GuestUserListTest {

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
    public void distanceAndFavouritesAreForInhabitants() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("bernd", "bernd123").get();
        UserListFragment users = (UserListFragment) ChatDialogTest.shown(drawer);
        // The row count is taken only once anna is listed, so it reflects the full list of all
        // users.
        assertTrue(AppDriver.waitFor(() -> UserListTest.names(users.getListAdapter()).contains("anna")));
        int all = users.getListAdapter().getCount();

        drawer.findViewById(R.id.userlist_select3).performClick();
        Intent advantages = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AdvantagesActivity.class.getName(), advantages.getComponent().getClassName());
        // The extra holds the resource id as a decimal string, not the text it points to.
        assertEquals(String.valueOf(R.string.Advantage_RadiusSearch), advantages.getStringExtra("advantage"));
        // The list keeps the same rows, so it still shows all users.
        assertEquals(all, users.getListAdapter().getCount());

        drawer.findViewById(R.id.userlist_select4).performClick();
        advantages = shadowOf(drawer).getNextStartedActivity();
        assertEquals(String.valueOf(R.string.Advantage_Favorites), advantages.getStringExtra("advantage"));
        assertEquals(all, users.getListAdapter().getCount());
    }
}
