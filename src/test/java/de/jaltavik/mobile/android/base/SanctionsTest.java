/*
 * Checks the short sanctions path: from a user list row, the dialog's Ignore opens the sanctions
 * screen headed with the other user's name, and its own Ignore finishes that screen and blocks
 * him. The block is checked twice, in the client's ignoredNames and in the server's blocked map,
 * keyed by the user who blocks.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** An inhabitant's Ignore in a chat opens the sanctions; ignoring there blocks the user on the server. */
@RunWith(RobolectricTestRunner.class)
public class SanctionsTest {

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
    public void ignoreFromTheSanctions() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // The user list row is found in the drawer's android.R.id.list as shown after logon, so no
        // drawer row is picked first.
        ChatDialogTest.row((ListView) drawer.findViewById(android.R.id.list), "bernd").performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        dialog.findViewById(R.id.dialog_ignore_button).performClick();
        SanctionsActivity sanctions = AppDriver.follow(dialog, SanctionsActivity.class).get();
        assertEquals(sanctions.getString(R.string.sanctions_header, "bernd"),
                ((TextView) sanctions.findViewById(R.id.sanctions_header)).getText().toString());

        InvitationTest.withText(sanctions.getWindow().getDecorView(), "Ignore").performClick();
        assertTrue(sanctions.isFinishing());
        assertTrue(ChatManager.getInstance().ignoredNames.contains("bernd"));
        // containsKey comes first because get gives null for a user who has no blocks yet; waitFor
        // repeats the check until the server has handled the block.
        assertTrue(AppDriver.waitFor(() -> servers.chat.blocked.containsKey("anna") && servers.chat.blocked.get("anna").contains("bernd")));
    }
}
