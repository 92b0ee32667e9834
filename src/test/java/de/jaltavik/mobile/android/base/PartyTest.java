package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatResources;
import standin.StandInServers;

/** The party chat: a line sent reaches the chat page, and the member list shows who is in the party. */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {

    /**
     * Set by startServers and stopped by stopServers around each test.
     */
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
    public void lineReachesTheChatAndTheMemberListShowsTheParty() throws Exception {
        // Logs on with name and password and leaves the drawer on the party screen.
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_party);
        EditText edit = (EditText) drawer.findViewById(R.id.party_message_edit);
        edit.setText("Hello party");
        // Sending goes through the editor's send action, as a keyboard would trigger it, not
        // through a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppDriver.waitFor(() -> CardDriver.chatPage(drawer).contains("Hello party")));
        edit.setText("/h\u00fcpfen"); // an action, typed as it is spoken
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppDriver.waitFor(() -> CardDriver.chatPage(drawer).contains("anna h\u00fcpft")));

        drawer.findViewById(R.id.party_user_button).performClick();
        // Follows the activity started by the member button so its views can be read.
        ActivityController<PartyUserActivity> users = AppDriver.follow(drawer, PartyUserActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(users.get().getWindow().getDecorView()).contains("anna")));

        MoneyDriver.pick(drawer, R.string.sidebar_userlist);
        MoneyDriver.pick(drawer, R.string.sidebar_party); // the party screen a second time, with its own views
        // Views are looked up again after the screen is rebuilt, since edit belongs to the first
        // one.
        EditText again = (EditText) drawer.findViewById(R.id.party_message_edit);
        GridView smileys = (GridView) drawer.findViewById(R.id.party_smiley_view);
        // Each row of emoticonImages is one emoticon, and its first entry is the code that ends up
        // between colons in the line.
        int count = ChatResources.emoticonImages.length;
        assertEquals("one smiley per emoticon", count, smileys.getAdapter().getCount());
        drawer.findViewById(R.id.party_smiley_button).performClick();
        // Position count - 1 picks the last emoticon of the grid.
        smileys.performItemClick(null, smileys.getAdapter().getCount() - 1, 0); // the last smiley of the grid
        assertTrue("the last smiley is in the line", again.getText().toString().contains(":" + ChatResources.emoticonImages[count - 1][0] + ":"));

        again.setText("Hallo");
        // Start 0 and end 5 cover all of "Hallo".
        again.setSelection(0, 5); // the whole word selected: the smiley replaces it
        drawer.findViewById(R.id.party_smiley_button).performClick();
        smileys.performItemClick(null, 0, 0);
        // The inserted code has one space on each side, so the replaced text is exactly this
        // string.
        String smiley = " :" + ChatResources.emoticonImages[0][0] + ": ";
        assertEquals("the smiley replaced the selection", smiley, again.getText().toString());
        // The cursor lands at the end of the insert, at the code length plus four for two colons
        // and two spaces.
        assertEquals("the cursor stands after the smiley", smiley.length(), again.getSelectionStart());
    }
}
