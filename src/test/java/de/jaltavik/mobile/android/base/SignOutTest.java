/*
 * Covers two ways back to the logon screen. A sign-out chosen from the drawer clears loggedOn,
 * keeps the name in the field, and lets another user log on, whose user lists come fresh from the
 * server. A removal that another user pays for forces a logout, after which the connection comes
 * back by itself and the same user logs on again. logOnAs is the shared logon step, and listed
 * looks a name up in the client's user lists.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import standin.StandInServers;

/**
 * The sign-out row ends the session and leads back to the logon screen (name remembered), where another user logs on
 * and gets the users online now;
 * a forced logout leads to the logon screen too, where the user logs on again.
 */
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
        ChatPeer erik = new ChatPeer("erik", "erik123");
        assertNotNull(erik.await(10009));
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // erik must be in both allUsers and teamUsers before sign-out, so that his later absence
        // shows both lists were rebuilt for bernd.
        assertTrue(AppDriver.waitFor(() -> listed("erik", ChatManager.getInstance().allUsers) && listed("erik", ChatManager.getInstance().teamUsers)));
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_sign_out);
        LogonActivity logon = AppDriver.follow(drawer, LogonActivity.class).get();
        // Sign-out is asynchronous: the logon screen can be up before loggedOn turns false.
        assertTrue(AppDriver.waitFor(() -> !ChatManager.getInstance().loggedOn));
        TextView name = (TextView) logon.findViewById(R.id.enterName);
        assertEquals("anna", name.getText().toString());
        erik.close(); // erik leaves while nobody is logged on here

        // logOnAs types over the remembered "anna" and checks that myNickname then reads "bernd".
        MainDrawerActivity berndDrawer = logOnAs(logon, "bernd", "bernd123");
        // bernd's user list is the server's: erik is gone from it and from its country segment
        assertTrue(AppDriver.waitFor(() -> !listed("erik", ChatManager.getInstance().allUsers) && !listed("erik", ChatManager.getInstance().teamUsers)));

        ChatPeer carla = new ChatPeer("carla", "");
        carla.sendMessage("bernd", 1, -1, -1, "Hallo bernd");
        // One history entry means carla's message reached bernd's new session.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().messageHistories.size() == 1));

        // carla removes bernd from the chat (22006, paid): he is logged out (22007) and the logon screen stays
        servers.chat.grantCredit("carla", 200);
        // The target of the removal is bernd's own id, read from the client's ChatManager.
        DataOutputStream out = carla.start(22006);
        out.writeInt(ChatManager.getInstance().myId);
        out.flush();
        // logged out first: the logon screen asked for at the first connect is still among the started ones
        assertTrue(AppDriver.waitFor(() -> !ChatManager.getInstance().loggedOn));
        // A one-element array lets the lambda hand out the controller it found; follow returns
        // null until a LogonActivity has been started.
        ActivityController<?>[] next = new ActivityController<?>[1];
        assertTrue(AppDriver.waitFor(() -> (next[0] = AppDriver.follow(berndDrawer, LogonActivity.class)) != null));
        logon = (LogonActivity) next[0].get();
        // The logon screen must stay open and wait for input, not finish on its own.
        assertFalse(logon.isFinishing());
        Thread.sleep(6000); // the connection tries anew five seconds after its socket was closed
        // The logon is tried only once the connection service reports LOGGED_IN again after its
        // reconnect.
        assertTrue(AppDriver.waitFor(() -> ConnectionService.getInstance().status == ConnectionService.getInstance().LOGGED_IN));
        logOnAs(logon, "bernd", "bernd123");
        carla.close();
    }

    /** Whether the list holds a user of that name. */
    private static boolean listed(String name, List<Profile> users) {
        // Matches by exact name; an empty list gives false.
        return users.stream().anyMatch(u -> u.name.equals(name));
    }

    /** The user's name typed over the shown one, the password once asked for, and Logon pressed. */
    private static MainDrawerActivity logOnAs(LogonActivity logon, String user, String secret) throws Exception {
        TextView name = (TextView) logon.findViewById(R.id.enterName);
        // The remembered name is cleared first, so typing replaces it rather than appending to it.
        name.setText("");
        AppDriver.type(name, user);
        final TextView password = (TextView) logon.findViewById(R.id.enterPassword);
        // The password is asked for once a name is in, so the test waits for the field to show
        // before setting it.
        assertTrue(AppDriver.waitFor(() -> password.getVisibility() == View.VISIBLE));
        password.setText(secret);
        logon.findViewById(R.id.buttonLogon).performClick();
        // Logon finishes this screen; follow then gives the drawer it started, and the test fails
        // if there is none.
        assertTrue(AppDriver.waitFor(logon::isFinishing));
        ActivityController<MainDrawerActivity> main = AppDriver.follow(logon, MainDrawerActivity.class);
        assertNotNull(main);
        assertEquals(user, ChatManager.getInstance().myNickname);
        return main.get();
    }
}
