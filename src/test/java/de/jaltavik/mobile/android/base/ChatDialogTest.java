package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The chat dialog: a message from the user list reaches another logged-on user, and the answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogTest {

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

    /** The row of the list showing that text, found among the rows the list has laid out. */
    static View row(ListView list, String text) throws Exception {
        AppDriver.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(text)) return true;
            }
            return false;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Selects the drawer row with that title, as a tap on it does. */
    static void selectDrawerRow(MainDrawerActivity drawer, int titleId) {
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MainDrawerActivity.DrawerItem) rows.getAdapter().getItem(i)).titleIds[0] == titleId) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + drawer.getString(titleId));
    }

    /** The fragment the drawer shows. */
    static Fragment shown(MainDrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void messageFromTheUserListReachesBerndAndHisAnswerOpensInTheSameThread() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        View berndRow = row((ListView) drawer.findViewById(android.R.id.list), "bernd");
        berndRow.performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("bernd"));
        AppDriver.type((EditText) dialog.findViewById(R.id.dialog_message_edit), "Hallo bernd");
        dialog.findViewById(R.id.dialog_send_button).performClick();
        assertTrue(dialog.isFinishing());

        // bernd gets it as a 13006 chat message from anna
        ChatPeer.Packet message = bernd.await(13006);
        assertNotNull(message);
        DataInputStream in = message.in();
        in.readInt();
        in.readInt();
        assertEquals(1, in.readInt());
        int receiverRef = in.readInt();
        int senderRef = in.readInt();
        in.readInt();
        assertEquals("anna", in.readUTF());
        assertEquals("Hallo bernd", in.readUTF());

        // he answers within anna's thread; she finds it in her messages and opens the whole thread
        bernd.sendMessage("anna", 1, senderRef, receiverRef, "Hallo anna");
        selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> shown(drawer) instanceof MessageListFragment));
        View thread = row(((MessageListFragment) shown(drawer)).getListView(), "bernd");
        assertNotNull(thread);
        thread.performClick();
        DialogActivity answer = AppDriver.follow(drawer, DialogActivity.class).get();
        String page = shadowOf((WebView) answer.findViewById(R.id.dialog_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.indexOf("Hallo bernd") > 0 && page.indexOf("Hallo anna") > page.indexOf("Hallo bernd"));
    }
}
