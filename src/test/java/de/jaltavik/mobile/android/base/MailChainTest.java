/*
 * Checks the order and counting of mails in the inbox across a logon and a later mail. bernd logs
 * on before each test as a second client and writes mails to anna through MailTest.writeMail.
 * inbox() reads ChatManager's message histories, so the order of threads is checked straight from
 * the app's own state. The drawer's counter must match the number of threads.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * How mails land in the inbox: those waiting at logon are fetched one by one, newest first, until the
 * server has no more; a later mail is fetched alone and goes on top; the counter counts the threads.
 */
@RunWith(RobolectricTestRunner.class)
public class MailChainTest {

    /**
     * Started before and stopped after each test, so no mails from earlier tests remain on the
     * server.
     */
    private StandInServers servers;
    /**
     * bernd is the sender of every mail and must be closed before the servers stop.
     */
    private ChatPeer bernd;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        bernd = new ChatPeer("bernd", "bernd123");
        // bernd may send only after his client has received a 10009 packet.
        assertNotNull(bernd.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        bernd.close();
        servers.stop();
    }

    /**
     * Takes the description of the last entry in each thread, one per thread and in the order of
     * the histories; for two threads from "erste" and "zweite" fetched newest first it gives
     * [zweite, erste].
     */
    static List<String> inbox() {
        List<String> texts = new ArrayList<String>();
        for (ArrayList<Category> thread : ChatManager.getInstance().messageHistories) texts.add(thread.get(thread.size() - 1).description);
        return texts;
    }

    @Test
    public void waitingMailsComeNewestFirstAndALaterOneGoesOnTop() throws Exception {
        MailTest.writeMail(bernd, "anna", "erste");
        MailTest.writeMail(bernd, "anna", "zweite");
        // Both mails must be held on the server before anna logs on, so they are the ones waiting
        // at logon.
        assertTrue(AppDriver.waitFor(() -> servers.chat.mails.size() == 2));

        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 2));
        assertEquals("[zweite, erste]", inbox().toString());

        MailTest.writeMail(bernd, "anna", "dritte");
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 3));
        // The result is ignored; the wait only gives a second fetch of the same mail time to show
        // up before the exact check below.
        AppDriver.waitFor(() -> inbox().size() > 3); // nothing fetched twice
        assertEquals("[dritte, zweite, erste]", inbox().toString());

        View counter = drawer.findViewById(R.id.side_menu_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // Three threads give the counter text "3".
        assertEquals("3", ((TextView) drawer.findViewById(R.id.side_menu_counter_text)).getText().toString());
    }
}
