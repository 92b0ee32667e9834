/*
 * Has a second chat client, dieter, ask anna for friendship over the chat connection and checks
 * the whole answer path: the request becomes a message thread, the thread opens the invitation
 * screen, accepting closes it, and the friendship then holds in the app's ChatManager and in the
 * chat server's friend map.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** A friend invitation: another user asks for friendship (23130, as the card's favourite button sends it); the invitation arrives in the messages and is accepted. */
@RunWith(RobolectricTestRunner.class)
public class BuddyInvitationTest {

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
    public void anInvitationIsAcceptedAndTheFriendshipKept() throws Exception {
        // anna logs on first, so the request has a recipient online.
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        ChatPeer dieter = new ChatPeer("dieter", "dieter123");
        // The wait for 10009 on dieter's connection must return something before his request is
        // written.
        assertNotNull(dieter.await(10009));
        // The request's strings follow in this order, anna as the invited name, then Eden and an
        // empty string; flush sends them together.
        DataOutputStream out = dieter.start(23130);
        out.writeUTF("anna");
        out.writeUTF("Eden");
        out.writeUTF("");
        out.flush();

        // Exactly one message history must exist, the one the request created.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().messageHistories.size() == 1));
        InvitationTest.openThread(drawer, "dieter");
        ReadBuddyInvitationActivity invitation = AppDriver.follow(drawer, ReadBuddyInvitationActivity.class).get();
        assertTrue(AppDriver.texts(invitation.getWindow().getDecorView()).contains(invitation.getString(R.string.friend_invitation_text, "dieter")));
        invitation.findViewById(R.id.received_invitation_accept_button).performClick();
        // Accepting closes the invitation screen at once, without a wait.
        assertTrue(invitation.isFinishing());

        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().friendNames.contains("dieter")));
        // The server must list anna among dieter's friends, so the acceptance reached it.
        assertTrue(servers.chat.friends.get("dieter").contains("anna"));
        dieter.close();
    }
}
