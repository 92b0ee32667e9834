package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The settings job, from the start: logon, the drawer's settings row; the server keeps what is set. */
@RunWith(RobolectricTestRunner.class)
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
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        String[] entries = drawer.getResources().getStringArray(R.array.side_menu_entries);
        int position = java.util.Arrays.asList(entries).indexOf(drawer.getString(title));
        rows.performItemClick(null, position, position);
        if (shownId != 0) assertTrue(AppDriver.waitFor(() -> drawer.findViewById(shownId) != null));
    }

    @Test
    public void showAsVisitorAndDatingAreKeptByTheServerForTheNextLogon() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        openDrawerRow(drawer, R.string.sidebar_settings, R.id.settings_anonym_checkBox);
        CheckBox anonym = (CheckBox) drawer.findViewById(R.id.settings_anonym_checkBox);
        CheckBox dating = (CheckBox) drawer.findViewById(R.id.settings_dating_checkBox);
        assertFalse(anonym.isChecked() || dating.isChecked());
        anonym.performClick();
        dating.performClick();
        // "show as visitor" takes effect when the server confirms it
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().isTestUser));

        // signed out, the logon screen keeps name and password: Logon again
        openDrawerRow(drawer, R.string.sidebar_sign_out, 0);
        Intent toLogon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, toLogon).setup().get();
        logon.findViewById(R.id.buttonLogon).performClick();
        assertTrue(AppDriver.waitFor(logon::isFinishing));
        MainDrawerActivity again = AppDriver.follow(logon, MainDrawerActivity.class).get();
        openDrawerRow(again, R.string.sidebar_settings, R.id.settings_anonym_checkBox);
        assertTrue(((CheckBox) again.findViewById(R.id.settings_anonym_checkBox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.settings_dating_checkBox)).isChecked());
    }
}
