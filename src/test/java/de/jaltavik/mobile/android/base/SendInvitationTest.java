/*
 * Runs the invitation twice from one dialog. First, with 150 credit, the invitation screen sends
 * the text, the peer reads the record off its connection field by field, and the credit drops to
 * 0. Then, with no credit left, Invite starts the payment choice for the same 150 instead of the
 * invitation screen. The byte skips below follow the field order given in the comment at the read.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * Invite from a chat: with credit for the day price (1,50) the day invitation is sent and its price
 * booked; an invitation costs at least that price, so without credit the payment choice opens for
 * that sum instead of the invitation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SendInvitationTest {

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
    public void aDayInvitationIsPaidFromTheCreditAndWithoutCreditInviteOpensThePaymentChoice() throws Exception {
        servers.chat.grantCredit("anna", 150);
        ChatPeer bernd = new ChatPeer("bernd", "bernd123");
        assertNotNull(bernd.await(10009));
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // Waiting until the granted 150 shows as credit means the later drop to 0 can only come
        // from the invitation.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 150));
        ChatDialogTest.row((ListView) drawer.findViewById(android.R.id.list), "bernd").performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        InvitationTest.withText(dialog.getWindow().getDecorView(), "Invite").performClick();
        SendInvitationActivity invite = AppDriver.follow(dialog, SendInvitationActivity.class).get();
        ((EditText) invite.findViewById(R.id.send_invitation_edit)).setText("Ein Tag fuer dich");
        InvitationTest.withText(invite.getWindow().getDecorView(), "Invite").performClick();
        assertTrue(invite.isFinishing());
        DataInputStream in = bernd.await(13006).in(); // id, sender, kind 17, refs, receiver, name, text, time, amount
        // The 8 bytes are the two int fields id and sender, which leaves the kind next.
        in.skipBytes(8);
        assertEquals(17, in.readInt());
        // These 12 bytes lie between the kind and the name; readUTF then passes the name and
        // leaves the text.
        in.skipBytes(12);
        in.readUTF();
        assertEquals("Ein Tag fuer dich", in.readUTF());
        // The time is read and dropped; the amount that follows must be the day price of 150.
        in.readInt();
        assertEquals(150, in.readInt());
        // 150 credit minus the 150 booked leaves 0.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 0));
        bernd.close();

        // The same dialog is used again; with 0 credit the click starts the payment choice, not
        // SendInvitationActivity.
        InvitationTest.withText(dialog.getWindow().getDecorView(), "Invite").performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectPaymentProviderActivity.class.getName(), next.getComponent().getClassName());
        // The payment is asked for as the least an invitation costs, the day price of "150" in
        // cents.
        assertEquals("150", next.getStringExtra("value"));
    }
}
