package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The sign-out row ends the session and leads back to the logon screen (name remembered), where another user logs on. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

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
    public void signOutAndLogOnAsAnother() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_sign_out);
        LogonActivity logon = AppDriver.follow(drawer, LogonActivity.class).get();
        assertTrue(AppDriver.waitFor(() -> !ChatManager.getInstance().loggedOn));
        TextView name = (TextView) logon.findViewById(R.id.enterName);
        assertEquals("anna", name.getText().toString());

        name.setText("");
        AppDriver.type(name, "bernd");
        final TextView password = (TextView) logon.findViewById(R.id.enterPassword);
        assertTrue(AppDriver.waitFor(() -> password.getVisibility() == View.VISIBLE));
        password.setText("bernd123");
        logon.findViewById(R.id.buttonLogon).performClick();
        assertTrue(AppDriver.waitFor(logon::isFinishing));
        assertNotNull(AppDriver.follow(logon, MainDrawerActivity.class));
        assertEquals("bernd", ChatManager.getInstance().myNickname);

        ChatPeer carla = new ChatPeer("carla", "");
        carla.sendMessage("bernd", 1, -1, -1, "Hallo bernd");
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().messageHistories.size() == 1));
        carla.close();
    }
}
