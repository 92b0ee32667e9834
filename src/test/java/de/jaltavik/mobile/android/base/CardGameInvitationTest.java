/*
 * Before each test, a second chat connection logs on as the other user and waits for a packet with
 * code 10009. The test opens an own Knobel table, turns away the first knock and invites the other
 * user from his card, then accepts a later knock to start the game. It then repeats the invitation
 * for a Canasta table. The invitation is read from the peer's received packets field by field, in
 * a fixed order.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.io.DataInputStream;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.canasta.CanastaOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelGameActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelOpenTableActivity;
import standin.StandInServers;

/** While the own Knobel or Canasta table waits, another user's card offers to invite him to it. */
@RunWith(RobolectricTestRunner.class)
public class CardGameInvitationTest {

    private StandInServers servers;
    /**
     * A separate client connection for the other user; the test reads the packets it receives.
     */
    private ChatPeer bernd;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        bernd = new ChatPeer("bernd", "bernd123");
        // Setup fails unless that packet arrives.
        assertNotNull(bernd.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        bernd.close();
        servers.stop();
    }

    @Test
    public void theCardInvitesToTheOwnWaitingTable() throws Exception {
        PhoenixDriver.sounds();
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_knobel);
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.knobel_tablelist_openTable))));
        drawer.findViewById(R.id.knobel_tablelist_openTable).performClick();
        PhoenixDriver.byText(PhoenixDriver.await(drawer, KnobelOpenTableActivity.class), "Open").performClick();
        // 4 is the game id expected in the invitation. The table id is read through a supplier
        // because the table only exists after Open, and the supplier is evaluated only when
        // compared.
        inviteFromCard(drawer, R.id.readcard_knobelInvitationButton, 4, () -> ChatManager.getInstance().knobelGame.currentTable.tableId);
        // the next knock is let in: the Knobel game starts, and no more knocks come
        assertTrue(AppDriver.waitFor(() -> knock() != null));
        knock().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(PhoenixDriver.await(drawer, KnobelGameActivity.class));

        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_canasta);
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.button(drawer, "Open a table") != null));
        CanastaDriver.button(drawer, "Open a table").performClick();
        CanastaOpenTableActivity open = AppDriver.follow(drawer, CanastaOpenTableActivity.class).get();
        CanastaDriver.button(open, "Open").performClick();
        // The same invitation for Canasta, expecting game id 3 and the client's current table id.
        inviteFromCard(drawer, R.id.readcard_canastaInvitationButton, 3, () -> CanastaDriver.client().currentTable.tableId);
    }

    /**
     * The first knock on the new table is turned away, so that it waits for a few seconds; then
     * bernd's card from the user list invites him, and he gets the game and the table.
     */
    private void inviteFromCard(MainDrawerActivity drawer, int button, int game, IntSupplier table) throws Exception {
        // Turning away this first knock keeps the table waiting, so the card offers the
        // invitation.
        assertTrue(AppDriver.waitFor(() -> knock() != null));
        knock().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_userlist);
        View root = drawer.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> CardDriver.row(root, "bernd") != null));
        // Clearing the peer's packets makes sure the awaited packet was sent after the invite
        // click.
        bernd.received.clear();
        CardDriver.row(root, "bernd").findViewById(R.id.userlist_entry_vkimage).performClick();
        ReadCardActivity card = AppDriver.follow(drawer, ReadCardActivity.class).get();
        View invite = card.findViewById(button);
        assertTrue(AppDriver.waitFor(invite::isShown));
        invite.performClick();

        // The result can be null, which fails the test when no such packet came.
        ChatPeer.Packet message = bernd.await(13006);
        assertNotNull(message);
        // Fields are read in a fixed order, and the unchecked reads only step over values.
        // Removing any read would shift every later field.
        DataInputStream in = message.in();
        in.readInt();
        in.readInt();
        assertEquals(5, in.readInt()); // a game invitation
        for (int i = 0; i < 3; i++) in.readInt();
        // The sender's name is the logged-on user.
        assertEquals("anna", in.readUTF());
        in.readUTF();
        in.readInt();
        assertEquals(game, in.readInt());
        // The supplier is evaluated only now, after the table exists.
        assertEquals(table.getAsInt(), in.readInt());
        // Finishing the card returns to the drawer for the next step.
        card.finish();
    }

    /** The knock dialog showing now; null if none. */
    private static AlertDialog knock() {
        // The latest dialog may not be a knock, or may already be closed; both cases give null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // A knock is recognised by any text in the dialog that ends with the knock phrase.
        return AppDriver.texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("knocks at your table.")) ? (AlertDialog) dialog : null;
    }
}
