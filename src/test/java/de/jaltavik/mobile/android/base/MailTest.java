/*
 * Sends a mail from bernd to anna, reads it in anna's message list and answers it, then reads the
 * answer as bernd. bernd is a second client that logs on before each test. writeMail writes the
 * mail packet by hand and is reused by MailChainTest. The end of the test reads the 13006 notice
 * and 17005 answer field by field, so the order of the reads must match the packets' layout.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** Mail: a mail to anna lands in her messages; she answers it by mail, and the answer reaches bernd. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Started before and stopped after each test, so the mail store starts from the servers'
     * initial data.
     */
    private StandInServers servers;
    /**
     * The second client; it must be closed before the servers stop.
     */
    private ChatPeer bernd;

    /**
     * bernd's client must receive a 10009 packet before the test sends as him.
     */
    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        bernd = new ChatPeer("bernd", "bernd123");
        assertNotNull(bernd.await(10009));
    }

    /**
     * Closes bernd's client first, then the servers.
     */
    @After
    public void stopServers() throws Exception {
        bernd.close();
        servers.stop();
    }

    /** 17008: a mail as the client writes it. */
    static void writeMail(ChatPeer from, String to, String text) throws Exception {
        DataOutputStream out = from.start(17008);
        out.writeUTF(to);
        out.writeUTF("");
        out.writeUTF("");
        out.writeUTF(text);
        out.writeInt(0);
        out.flush();
    }

    @Test
    public void aMailIsReadAndAnsweredByMail() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // The mail is written after anna has logged on, so it reaches a running app.
        writeMail(bernd, "anna", "Post fuer anna");

        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> ChatDialogTest.shown(drawer) instanceof MessageListFragment));
        ChatDialogTest.row(((MessageListFragment) ChatDialogTest.shown(drawer)).getListView(), "bernd").performClick();
        DialogActivity mail = AppDriver.follow(drawer, DialogActivity.class).get();
        // The mail text is read from the last HTML loaded into the dialog's WebView, since the
        // page is shown only there.
        String page = shadowOf((WebView) mail.findViewById(R.id.dialog_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Post fuer anna"));

        AppDriver.type((EditText) mail.findViewById(R.id.dialog_message_edit), "Danke fuer die Post");
        mail.findViewById(R.id.dialog_send_button).performClick();
        // Sending the answer must finish the mail screen at once, without waiting.
        assertTrue(mail.isFinishing());
        // The inbox must be empty right after sending, without waiting.
        assertTrue(ChatManager.getInstance().messageHistories.isEmpty()); // the answered mail leaves the inbox

        // bernd is told of a new mail (13006 type 6) and reads it
        ChatPeer.Packet notice = bernd.await(13006);
        assertNotNull(notice);
        DataInputStream in = notice.in();
        // The first two ints of the notice are skipped; only the third, the type, is checked.
        in.readInt();
        in.readInt();
        assertEquals(6, in.readInt());
        // Asks for bernd's mails with the ints -1 and 0, and the 17005 reply carries them.
        DataOutputStream out = bernd.start(17004);
        out.writeInt(-1);
        out.writeInt(0);
        out.flush();
        ChatPeer.Packet answer = bernd.await(17005);
        assertNotNull(answer);
        in = answer.in();
        // The answer reads an int 0 and the sender anna, then two strings that are skipped, and
        // then the mail text.
        assertEquals(0, in.readInt());
        assertEquals("anna", in.readUTF());
        in.readUTF();
        in.readUTF();
        assertEquals("Danke fuer die Post", in.readUTF());
        // One mail left on the server, the answer, shows that the mail anna answered was removed.
        assertTrue(AppDriver.waitFor(() -> servers.chat.mails.size() == 1)); // anna's mail was deleted on the server
    }
}
