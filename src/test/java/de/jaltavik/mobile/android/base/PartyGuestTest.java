/*
 * Checks the party chat's wait between two lines for a paying guest. The first line, sent with the
 * keyboard's send action, appears on the chat page; a second line sent at once is refused with a
 * toast and left in the edit field.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The party chat for a paying guest: a second line within thirty seconds is held back. */
@RunWith(RobolectricTestRunner.class)
public class PartyGuestTest {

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
    public void secondLineWithinThirtySecondsWaits() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("bernd", "bernd123", R.string.sidebar_party);
        EditText edit = (EditText) drawer.findViewById(R.id.party_message_edit);
        edit.setText("First line");
        // onEditorAction with IME_ACTION_SEND goes the same way as the keyboard's send key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The first line must show on the page before the second try, so the second try falls
        // inside the wait after an accepted line.
        assertTrue(AppDriver.waitFor(() -> CardDriver.chatPage(drawer).contains("First line")));

        edit.setText("Second line");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wait "));
        // The refused line stays in the field, so it can be sent once the wait is over.
        assertEquals("Second line", edit.getText().toString());
        assertFalse(CardDriver.chatPage(drawer).contains("Second line"));
    }
}
