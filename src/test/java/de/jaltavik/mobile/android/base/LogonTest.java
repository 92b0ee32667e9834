package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import standin.StandInServers;

/** The logon job: LogonActivity, ConnectionService and the chat-server stand-in; after a dropped socket the app logs on again. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {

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
    public void wrongPasswordIsRefusedAndTheRightOneReachesTheUserList() throws Exception {
        final LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        final EditText name = (EditText) logon.findViewById(R.id.enterName);
        final EditText password = (EditText) logon.findViewById(R.id.enterPassword);

        // typing a known name with a password asks the server and shows the password field
        AppDriver.type(name, "anna");
        assertTrue(AppDriver.waitFor(() -> password.getVisibility() == View.VISIBLE));

        password.setText("wrong");
        logon.findViewById(R.id.buttonLogon).performClick();
        assertTrue(AppDriver.waitFor(() -> "Wrong name or password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(logon.isFinishing());

        password.setText("anna123");
        logon.findViewById(R.id.buttonLogon).performClick();
        assertTrue(AppDriver.waitFor(logon::isFinishing));
        ActivityController<MainDrawerActivity> main = AppDriver.follow(logon, MainDrawerActivity.class);
        assertNotNull(main);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.get().getWindow().getDecorView()).contains("bernd")));
                assertFalse(AppDriver.texts(main.get().getWindow().getDecorView()).contains("dieter")); // known, not online

        // the socket drops: the app connects again and, told the server version (10050), logs on again by itself
        ChatPeer carla = new ChatPeer("carla", "");
        assertNotNull(carla.await(23154));
        carla.received.clear();
        ConnectionService.getInstance().closeSocket();
        assertTrue(AppDriver.waitFor(() -> carla.received.stream().anyMatch(p -> p.id == 11012))); // anna is back
        carla.sendMessage("anna", 1, -1, -1, "Hallo anna");
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().messageHistories.size() == 1));
        carla.close();

        for (int game : new int[] {R.string.sidebar_skat, R.string.sidebar_knobel, R.string.sidebar_canasta, R.string.sidebar_backgammon, R.string.sidebar_maumau})
            MoneyDriver.pick(main.get(), game); // each game's table list, left for the next
        main.recreate(); // a turn of the device: one user list, not two over each other
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserListFragment).count());
        assertTrue("no screen left behind listens to the user list", ChatManager.getInstance().eventBus.userListListeners.stream()
                .noneMatch(listener -> listener instanceof Fragment && !((Fragment) listener).isAdded()));
    }
}
