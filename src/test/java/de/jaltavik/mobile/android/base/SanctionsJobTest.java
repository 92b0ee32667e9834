/*
 * Drives a whole sanction through the screens against servers started fresh for each test. A peer
 * connection sends a message, the logged-on user opens that thread and presses Ignore, and on the
 * sanctions screen she first tries Terminate and then Remove. The credit granted beforehand
 * decides that Terminate goes to the payment choice while Remove goes through. The checks read
 * both the client's ChatManager singleton and what the peer's connection receives back.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** Sanctions, from the start: a member ignores the writer of a message and has him removed from the chat; her credit does not pay a termination. */
@RunWith(RobolectricTestRunner.class)
public class SanctionsJobTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        // Each test gets its own servers, and the After method stops them, so no server outlives
        // its test.
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aMemberHasTheWriterOfAMessageRemovedFromTheChat() throws Exception {
        ChatPeer bernd = new ChatPeer("bernd", "bernd123");
        // await must return something for message code 10009 before the test goes on;
        // assertNotNull fails the test if nothing came.
        assertNotNull(bernd.await(10009));
        servers.chat.grantCredit("anna", 200); // the price of a removal (prices.txt), not enough to terminate
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        bernd.sendMessage("anna", 1, 0, 0, "Pay me or else");

        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> ChatDialogTest.shown(drawer) instanceof MessageListFragment));
        // The cast holds because the wait above saw a MessageListFragment; the thread row is found
        // by the sender's name among that list's rows.
        View thread = ChatDialogTest.row(((MessageListFragment) ChatDialogTest.shown(drawer)).getListView(), "bernd");
        thread.performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        dialog.findViewById(R.id.dialog_ignore_button).performClick();
        SanctionsActivity sanctions = AppDriver.follow(dialog, SanctionsActivity.class).get();
        assertTrue(AppDriver.texts(sanctions.getWindow().getDecorView()).contains(sanctions.getString(R.string.sanctions_header, "bernd")));
        // the prices the server configuration (10051) names; terminating (5,- €) asks for the 3,- € missing
        assertTrue(AppDriver.texts(sanctions.getWindow().getDecorView()).contains(sanctions.getString(R.string.this_service_costs, "5,- \u20AC")));
        // Terminate does not finish the screen: the credit is short of the price, so the app
        // starts the payment choice instead.
        ReportProblemJobTest.button(sanctions.getWindow().getDecorView(), "Terminate").performClick();
        // getNextStartedActivity consumes the started intent, so the later follow calls see only
        // activities started after this one.
        android.content.Intent pay = org.robolectric.Shadows.shadowOf(sanctions).getNextStartedActivity();
        assertEquals(SelectPaymentProviderActivity.class.getName(), pay.getComponent().getClassName());
        // The value extra is a string in cents: the 500 price minus the 200 credit gives "300".
        assertEquals("300", pay.getStringExtra("value"));
        // Ignore is pressed again on the same dialog, because the first sanctions screen led off
        // to the payment choice; follow then gives a new sanctions screen.
        dialog.findViewById(R.id.dialog_ignore_button).performClick();
        sanctions = AppDriver.follow(dialog, SanctionsActivity.class).get();

        ReportProblemJobTest.button(sanctions.getWindow().getDecorView(), "Remove").performClick();
        // Remove finishes the sanctions screen and puts the writer on the client's ignore list.
        assertTrue(sanctions.isFinishing());
        assertTrue(ChatManager.getInstance().ignoredNames.contains("bernd"));
        // bernd is logged out by the server and leaves anna's user list
        assertNotNull(bernd.await(22007));
        // waitFor polls until no entry of allUsers bears the name, because the server's logout
        // reaches the client later.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().allUsers.stream().noneMatch(user -> "bernd".equals(user.name))));
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 0)); // the removal was booked
        // The peer connection is closed here; the After method only stops the servers.
        bernd.close();
    }
}
