/*
 * Walks the settings screen from logon. A second user publishes a location so that the country
 * segment of the user list has someone to show. The logged-on user turns the country off and the
 * peer is told, then sets show-as-visitor and dating and signs out. After a second logon from the
 * logon screen, a new MainDrawerActivity still has both boxes checked. openDrawerRow is the shared
 * step that picks a drawer row by its title and waits for a view of the screen it opens.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * The settings job, from the start: logon, the drawer's settings row; the server keeps what is set
 * and tells the others what they see of the user.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Picks the drawer row of that title and waits for the view the row's screen shows. */
    static void openDrawerRow(MainDrawerActivity drawer, int title, int shownId) throws Exception {
        // left_drawer is the list of drawer rows; its rows stand in the order of
        // side_menu_entries.
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        String[] entries = drawer.getResources().getStringArray(R.array.side_menu_entries);
        // The row's position is the index of the title's text in side_menu_entries, so the array
        // and the list rows must keep the same order.
        int position = java.util.Arrays.asList(entries).indexOf(drawer.getString(title));
        // performItemClick with a null view runs the list's item click listener just as a tap on
        // that row would.
        rows.performItemClick(null, position, position);
        // A shownId of 0 skips the wait, for rows such as sign-out that leave this activity
        // instead of showing a view in it.
        if (shownId != 0) assertTrue(AppDriver.waitFor(() -> drawer.findViewById(shownId) != null));
    }

    @Test
    public void showAsVisitorAndDatingAreKeptByTheServerForTheNextLogon() throws Exception {
        // carla logs on with an empty password, as the users file allows for her.
        ChatPeer carla = new ChatPeer("carla", "");
        assertNotNull(carla.await(10009));
        DataOutputStream out = carla.start(10950); // carla publishes her location: Basel, Switzerland
        out.writeInt(1);
        out.writeInt(47560000);
        out.writeInt(7590000);
        out.writeUTF("ch");
        out.writeUTF("Basel");
        out.flush();
        // dieter logs on only after carla's location has been sent, so that his country segment
        // already holds her.
        MainDrawerActivity drawer = AppDriver.logOn("dieter", "dieter123").get();
        openDrawerRow(drawer, R.string.sidebar_settings, R.id.settings_anonym_checkBox);
        // the country row of a user outside Germany (the server places dieter in Switzerland) is on: the user
        // list's segment of his country shows the users there
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.settings_showLocationLayout).getVisibility());
        // The box must be both shown and checked: the layout around it is VISIBLE only for a user
        // outside Germany.
        CheckBox country = (CheckBox) drawer.findViewById(R.id.settings_show_location_checkBox);
        assertTrue(country.isShown());
        assertTrue(country.isChecked());
        // The user list's select5 button must be visible before it is clicked; its list then holds
        // carla and dieter, in that order.
        openDrawerRow(drawer, R.string.sidebar_userlist, R.id.userlist_select5);
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.userlist_select5).getVisibility() == View.VISIBLE));
        drawer.findViewById(R.id.userlist_select5).performClick();
        assertEquals(Arrays.asList("carla", "dieter"), UserListTest.names(((UserListFragment) ChatDialogTest.shown(drawer)).getListAdapter()));
        // turned off, the others see his record without a country
        openDrawerRow(drawer, R.string.sidebar_settings, R.id.settings_anonym_checkBox);
        // Clicking the box sends the change at once; carla's connection gets a record with an int,
        // the name and then an empty country string.
        drawer.findViewById(R.id.settings_show_location_checkBox).performClick();
        DataInputStream in = carla.await(12132).in();
        in.readInt();
        assertEquals("dieter", in.readUTF());
        assertEquals("", in.readUTF());
        // carla is closed before the next part, which needs no peer.
        carla.close();

        CheckBox anonym = (CheckBox) drawer.findViewById(R.id.settings_anonym_checkBox);
        // The screenshot records the settings screen before either box is clicked.
        AppDriver.screenshot(drawer, "v4-settings");
        CheckBox dating = (CheckBox) drawer.findViewById(R.id.settings_dating_checkBox);
        // Both boxes start unchecked for dieter; each click below flips one of them.
        assertFalse(anonym.isChecked() || dating.isChecked());
        anonym.performClick();
        dating.performClick();
        // "show as visitor" takes effect when the server confirms it
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().isTestUser));

        // signed out, the logon screen keeps name and password: Logon again
        openDrawerRow(drawer, R.string.sidebar_sign_out, 0);
        // Sign-out starts the logon screen from the application context, so the intent is read off
        // the application's shadow, not the drawer's.
        Intent toLogon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the logon screen through create, start and resume with that intent, as the
        // system would.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, toLogon).setup().get();
        // Logon is pressed without typing anything, so it uses the name and password the logon
        // screen kept.
        logon.findViewById(R.id.buttonLogon).performClick();
        assertTrue(AppDriver.waitFor(logon::isFinishing));
        // follow gives the drawer that the logon started; it is a new instance, so its boxes are
        // drawn from the settings loaded at this logon.
        MainDrawerActivity again = AppDriver.follow(logon, MainDrawerActivity.class).get();
        openDrawerRow(again, R.string.sidebar_settings, R.id.settings_anonym_checkBox);
        assertTrue(((CheckBox) again.findViewById(R.id.settings_anonym_checkBox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.settings_dating_checkBox)).isChecked());
    }
}
