/*
 * Logs bernd on as a second socket user. He sends anna a game invitation as a frame written by
 * hand, and anna opens it from her messages. Leaving the invitation for the game table must switch
 * the drawer to that game's table list, which is checked once the main activity comes back to the
 * front.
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
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.canasta.CanastaTableListFragment;
import standin.StandInServers;

/** A game invitation in the messages leads to the drawer row of its game's tables. */
@RunWith(RobolectricTestRunner.class)
public class GameInvitationTest {

    private StandInServers servers;
    private ChatPeer bernd;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        bernd = new ChatPeer("bernd", "bernd123");
        assertNotNull(bernd.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        bernd.close();
        servers.stop();
    }

    @Test
    public void aGameInvitationLeadsToTheTablesOfItsGame() throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("anna", "anna123");
        MainDrawerActivity drawer = main.get();
        DataOutputStream out = bernd.start(13005); // as ReadCardActivity invites: type 5, game 3 (canasta), table 12
        // sendMessage cannot write the two ints that follow the text, game and table, so the whole
        // body is written here in the same field order.
        out.writeInt(-1);
        out.writeUTF("anna");
        out.writeInt(5);
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeUTF("bernd invites you to canasta");
        out.writeInt(3);
        out.writeInt(12);
        out.flush();
        InvitationTest.openThread(drawer, "bernd");
        // The main activity is paused and stopped the way Android would do it when the invitation
        // screen covers it.
        main.pause().stop();
        ActivityController<ReadGameInvitationMessageActivity> invitation = AppDriver.follow(drawer, ReadGameInvitationMessageActivity.class);
        assertTrue(AppDriver.texts(invitation.get().getWindow().getDecorView()).contains("bernd invites you to canasta"));

        InvitationTest.withText(invitation.get().getWindow().getDecorView(), "To game table").performClick();
        // Tapping the button finishes the invitation screen itself.
        assertTrue(invitation.get().isFinishing());
        invitation.pause().stop().destroy();
        // The invitation is destroyed before main restarts, so the drawer comes back to the front
        // on its own.
        main.restart().resume();
        // The switch to the Canasta tables is checked only after main has resumed.
        assertTrue(AppDriver.waitFor(() -> ChatDialogTest.shown(drawer) instanceof CanastaTableListFragment));
    }
}
