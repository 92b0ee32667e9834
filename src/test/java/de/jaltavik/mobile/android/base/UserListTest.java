/*
 * Checks the user list against a live peer session and the user's logon. The peer connects first,
 * so the list must show online users and leave out known offline ones. The segment buttons filter
 * by gender and by distance, and the search selects the first matching row. The peer then sends
 * its position, after which the distance segment includes it and leaves out a user farther away.
 * Last, the side-menu button must slide the drawer fully open once enough frames are run.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.Profile;
import standin.StandInServers;

/** The user list: its segments, the search, the side menu, and users coming and going. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /**
     * Collects the name of each adapter item in order, so positions match the list's. Every item
     * must be a Profile or the cast fails.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Profile) adapter.getItem(i)).name);
        return names;
    }

    @Test
    public void segmentsSearchAndSideMenu() throws Exception {
        ChatPeer carla = new ChatPeer("carla", "");
        // The peer must get a non-null reply to that awaited value before the user logs on, so it
        // is already online when the list loads.
        assertNotNull(carla.await(10009));
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        UserListFragment users = (UserListFragment) ChatDialogTest.shown(drawer);
        assertTrue(AppDriver.waitFor(() -> names(users.getListAdapter()).containsAll(Arrays.asList("anna", "bernd", "carla"))));
        assertFalse(names(users.getListAdapter()).contains("dieter")); // known, offline

        // the women, the men
        drawer.findViewById(R.id.userlist_select1).performClick();
        assertTrue(names(users.getListAdapter()).containsAll(Arrays.asList("anna", "carla")));
        assertFalse(names(users.getListAdapter()).contains("bernd"));
        drawer.findViewById(R.id.userlist_select2).performClick();
        assertTrue(names(users.getListAdapter()).contains("bernd"));
        assertFalse(names(users.getListAdapter()).contains("carla"));

        // the search is offered on the whole list: it moves the list to the first name that matches
        drawer.findViewById(R.id.userlist_select0).performClick();
        ((EditText) drawer.findViewById(R.id.userlist_searchEdit)).setText("CAR");
        drawer.findViewById(R.id.userlist_searchButton).performClick();
        assertEquals(names(users.getListAdapter()).indexOf("carla"), users.getListView().getSelectedItemPosition());

        // distance: the users within 500 km of her own position (Berlin): carla once she published hers (Potsdam)
        DataOutputStream out = carla.start(10950);
        out.writeInt(1);
        out.writeInt(52400000);
        out.writeInt(13060000);
        out.writeUTF("de");
        out.writeUTF("Potsdam");
        out.flush();
        // The distance segment is clicked again on each poll so the list is refiltered once the
        // server has the peer's position.
        assertTrue(AppDriver.waitFor(() -> {
            drawer.findViewById(R.id.userlist_select3).performClick();
            return names(users.getListAdapter()).contains("carla");
        }));
        assertFalse(names(users.getListAdapter()).contains("bernd")); // Munich
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame is drawn
        AppDriver.screenshot(drawer, "v4-userlist");
        // More than half the layout's height goes to the list, which must sit below the segment
        // bar and not be squeezed by it.
        assertTrue(users.getListView().getHeight() > drawer.findViewById(R.id.userlist_mainLayout).getHeight() / 2); // the list below the segment bar

        // the side menu button slides the drawer open (frames drawn as the system draws them)
        DrawerLayout drawerLayout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        View drawerList = drawer.findViewById(R.id.left_drawer);
        assertFalse(drawerLayout.isDrawerOpen(drawerList));
        drawer.findViewById(R.id.side_menu_button).performClick();
        // Forty steps of 50 ms give the slide two seconds of looper time. computeScroll advances
        // the drawer's scroller each step, without which the drawer would not reach its open
        // state.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(drawerList));

        // The peer's connection is closed so it does not outlive the servers stopped after the
        // test.
        carla.close();
    }
}
