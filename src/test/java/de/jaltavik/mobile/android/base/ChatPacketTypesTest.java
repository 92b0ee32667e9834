/*
 * Drives the app logged on as anna while carla, a second user on her own socket, sends one message
 * of each kind, then checks where each one landed by reading the inbox, the stored histories and
 * the latest alert dialog.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * How incoming chat packets land by type: a circular message (sent as 15, arriving as 16) is stored,
 * type 7 only pops up, a type the client does not know is dropped, and each new thread goes on top.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPacketTypesTest {

    private StandInServers servers;
    private ChatPeer carla;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        carla = new ChatPeer("carla", "");
        // Setup stops here unless carla's socket gets a 10009 packet within ten seconds, so every
        // later send goes out on a session the server has already answered.
        assertNotNull(carla.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        carla.close();
        // The peer's socket is closed before the servers stop.
        servers.stop();
    }

    @Test
    public void circularMessagesAreStoredNoticesPopUpAndUnknownTypesAreDropped() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        servers.chat.grantCredit("carla", 800); // the price of a circular message to all users
        DataOutputStream out = carla.start(13005); // to all, as WriteCircularMessage sends it
        // The fields follow the same order as sendMessage: a leading -1, an empty recipient, type
        // 15, the sender and receiver thread references as -1, then the text.
        out.writeInt(-1);
        out.writeUTF("");
        out.writeInt(15);
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeUTF("An alle");
        out.flush();
        carla.sendMessage("anna", 7, -1, -1, "Ein Hinweis");
        carla.sendMessage("anna", 2, -1, -1, "Unbekannt");
        // Ende goes out last on carla's single socket, so the checks below count on the three
        // earlier packets having been handled by the time it shows up.
        carla.sendMessage("anna", 1, -1, -1, "Ende");

        assertTrue(AppDriver.waitFor(() -> MailChainTest.inbox().contains("Ende")));
        // The newest thread is first. Ende sits above An alle, and neither the type 7 nor the type
        // 2 message made a thread of its own.
        assertEquals("[Ende, An alle]", MailChainTest.inbox().toString());
        // The circular thread comes second in the histories, and its first message holds 16 in
        // parentId.
        assertEquals(16, ChatManager.getInstance().messageHistories.get(1).get(0).parentId);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ein Hinweis", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
