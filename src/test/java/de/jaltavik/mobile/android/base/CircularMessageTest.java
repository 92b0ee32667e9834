/*
 * Logs bernd on as a second socket user, then has anna send a circular message from
 * WriteCircularMessage three times. The first try has no text, the second costs more than her
 * credit, and the third fits her credit exactly. The checks follow the credit from the grant to
 * the app's total and on to zero after booking, and they read bernd's socket to confirm the
 * message arrived.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * A circular message needs text, and credit for its price: without it the payment choice opens for
 * the missing sum; with it the message reaches the users online and its price is booked.
 */
@RunWith(RobolectricTestRunner.class)
public class CircularMessageTest {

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
    public void aCircularMessageNeedsTextAndCreditForItsPrice() throws Exception {
        servers.chat.grantCredit("anna", 400);
        ChatPeer bernd = new ChatPeer("bernd", "bernd123");
        assertNotNull(bernd.await(10009));
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // The message screen is opened only after the granted 400 shows up in the app's total, so
        // the price checks below start from a known credit.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 400));
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> ChatDialogTest.shown(drawer) instanceof MessageListFragment));
        drawer.findViewById(R.id.send_invitation_button).performClick();
        WriteCircularMessage write = AppDriver.follow(drawer, WriteCircularMessage.class).get();

        InvitationTest.withText(write.getWindow().getDecorView(), "Send").performClick();
        // With no text, Send only shows a toast and the screen stays open.
        assertEquals(write.getString(R.string.no_message_text), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        write.findViewById(R.id.circular_message_select2).performClick(); // to all: 8,00
        ((EditText) write.findViewById(R.id.circular_message_text_edit)).setText("Hallo alle");
        InvitationTest.withText(write.getWindow().getDecorView(), "Send").performClick();
        Intent pay = shadowOf(write).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals(SelectPaymentProviderActivity.class.getName(), pay.getComponent().getClassName());
        // The price for all users is 800 and the credit is 400, so the payment choice is asked for
        // the missing 400.
        assertEquals("400", pay.getStringExtra("value"));
        assertFalse(write.isFinishing());

        write.findViewById(R.id.circular_message_select0).performClick(); // to the users online: 4,00
        InvitationTest.withText(write.getWindow().getDecorView(), "Send").performClick();
        // The price for online users is 400, which the credit covers exactly, so the message is
        // sent and the screen finishes.
        assertTrue(write.isFinishing());
        DataInputStream in = bernd.await(13006).in();
        // The first 8 bytes of the 13006 body come before the type, which arrives as 16.
        in.skipBytes(8);
        assertEquals(16, in.readInt());
        // Once the 400 price has been booked against the 400 credit, the app's total drops to 0.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 0));
        bernd.close();
    }
}
