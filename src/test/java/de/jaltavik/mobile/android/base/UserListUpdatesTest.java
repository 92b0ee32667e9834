package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** User list updates: a user who logs on is inserted into the lists, and taken out of all of them when he leaves. */
@RunWith(RobolectricTestRunner.class)
public class UserListUpdatesTest {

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
    public void aUserWhoLogsOnIsListedUntilHeLeaves() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        UserListFragment users = (UserListFragment) ChatDialogTest.shown(drawer);
        final TextView count = (TextView) drawer.findViewById(R.id.userlist_header2);
        assertTrue(AppDriver.waitFor(() -> UserListTest.names(users.getListAdapter()).contains("bernd")));
        // The count with bernd listed is the baseline: dieter's arrival must raise the header's
        // number to online + 1, so with 5 rows listed the header text must contain 6.
        int online = users.getListAdapter().getCount();
        String before = count.getText().toString();

        ChatPeer dieter = new ChatPeer("dieter", "dieter123");
        // Dieter's logon reaches this client only through the server, so waitFor polls the adapter
        // until his name shows up.
        assertTrue(AppDriver.waitFor(() -> UserListTest.names(users.getListAdapter()).contains("dieter")));
        assertTrue(count.getText().toString(), count.getText().toString().contains(String.valueOf(online + 1)));
        // After a click on the userlist_select2 view, dieter is still expected in the list.
        drawer.findViewById(R.id.userlist_select2).performClick();
        assertTrue(UserListTest.names(users.getListAdapter()).contains("dieter"));

        dieter.close();
        // Closing the peer's connection must make the server drop dieter, while bernd stays
        // listed.
        assertTrue(AppDriver.waitFor(() -> !UserListTest.names(users.getListAdapter()).contains("dieter")));
        assertTrue(UserListTest.names(users.getListAdapter()).contains("bernd"));
        // Back through userlist_select0, both the row count and the header text must equal the
        // values taken before dieter came.
        drawer.findViewById(R.id.userlist_select0).performClick();
        assertEquals(online, users.getListAdapter().getCount());
        assertEquals(before, count.getText().toString());
    }
}
