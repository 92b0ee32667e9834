/*
 * Logs anna and carla on as socket users and bernd on in the app. Anna writes to bernd, and bernd
 * ignores her from the chat dialog. After that, a second message from anna and one from carla are
 * sent, and only carla's may reach the app.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** A guest ignores anna from her chat: her later messages are dropped, those of others still arrive. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreTest {

    private StandInServers servers;
    private ChatPeer anna;
    private ChatPeer carla;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        anna = new ChatPeer("anna", "anna123");
        carla = new ChatPeer("carla", "");
        assertNotNull(anna.await(10009));
        // Both peers must have the 10009 packet before bernd logs on in the app.
        assertNotNull(carla.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        anna.close();
        carla.close();
        servers.stop();
    }

    @Test
    public void messagesOfAnIgnoredUserAreDropped() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("bernd", "bernd123").get();
        anna.sendMessage("bernd", 1, -1, -1, "Hallo bernd");
        InvitationTest.openThread(drawer, "anna");
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        dialog.findViewById(R.id.dialog_ignore_button).performClick();
        // After ignoring, the dialog shows the button that lifts the ignore.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_remove_ignore_button).getVisibility());
        assertTrue(ChatManager.getInstance().ignoredNames.contains("anna"));

        // Old packets are cleared so that the await below matches only the acknowledgement of the
        // next message.
        anna.received.clear();
        anna.sendMessage("bernd", 1, -1, -1, "Noch einmal");
        assertNotNull(anna.await(13005)); // passed on to bernd before this acknowledgement
        carla.sendMessage("bernd", 1, -1, -1, "Hallo von carla");
        // Two threads are expected, anna's first and carla's.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().messageHistories.size() == 2));
        // Anna's thread still ends at Hallo bernd, so Noch einmal was dropped rather than added to
        // it.
        assertEquals("[Hallo von carla, Hallo bernd]", MailChainTest.inbox().toString());
    }
}
