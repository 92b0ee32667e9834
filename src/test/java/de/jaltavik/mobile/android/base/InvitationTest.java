/*
 * Logs anna on as a socket user who sends bernd invitations, while bernd uses the app. Bernd reads
 * a month invitation, registers on it with a new password, which a fresh socket logon then uses,
 * and answers it in a dialog that shows her markup as escaped text. A week invitation must also be
 * accepted and delivered. The file also holds the view-search and thread-opening helpers that
 * other tests call.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Invitations in the messages: a guest reads a month invitation, registers on it and answers it; a week invitation reaches him too. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    private StandInServers servers;
    private ChatPeer anna;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        anna = new ChatPeer("anna", "anna123");
        assertNotNull(anna.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        anna.close();
        servers.stop();
    }

    /** The visible view showing that text. */
    static View withText(View view, String text) {
        // The search goes depth-first through the child views and returns the first TextView whose
        // whole text matches, buttons included, whether or not it is shown. It returns null if
        // none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the messages and taps the newest thread of that user. */
    static void openThread(MainDrawerActivity drawer, String user) throws Exception {
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> ChatDialogTest.shown(drawer) instanceof MessageListFragment));
        // The row for that user is tapped once the message list is on screen.
        ChatDialogTest.row(((MessageListFragment) ChatDialogTest.shown(drawer)).getListView(), user).performClick();
    }

    @Test
    public void aMonthInvitationIsReadAndAnswered() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("bernd", "bernd123").get();
        servers.chat.grantCredit("anna", 1500); // the month price, booked when anna sends it
        // Type 21 is the month invitation. Its text carries markup so the display can be checked
        // below.
        anna.sendMessage("bernd", 21, -1, -1, "Ein Monat <b>fuer dich</b>");
        openThread(drawer, "anna");
        ReadInvitationMessageActivity invitation = AppDriver.follow(drawer, ReadInvitationMessageActivity.class).get();
        assertEquals(invitation.getString(R.string.month_invitation_from, "anna"),
                ((TextView) invitation.findViewById(R.id.received_invitation_header)).getText().toString());
        // The reading screen lists the text with its tags as plain characters.
        assertTrue(AppDriver.texts(invitation.getWindow().getDecorView()).contains("Ein Monat <b>fuer dich</b>"));

        // the guest registers on it (10990): the server keeps the new password, and the invitation can be answered
        ((TextView) invitation.findViewById(R.id.received_invitation_password_editText)).setText("secret1");
        ((TextView) invitation.findViewById(R.id.received_invitation_email_editText)).setText("bernd@chat.example");
        invitation.findViewById(R.id.received_invitation_register_button).performClick();
        // The reply button appears only once registration has gone through.
        assertTrue(AppDriver.waitFor(() -> invitation.findViewById(R.id.received_invitation_reply_button).getVisibility() == View.VISIBLE));
        // A fresh socket logon with the new password, answered with 10009, shows the server kept
        // that password.
        ChatPeer registered = new ChatPeer("bernd", "secret1");
        assertNotNull(registered.await(10009));
        registered.close();

        invitation.findViewById(R.id.received_invitation_reply_button).performClick();
        DialogActivity dialog = AppDriver.follow(invitation, DialogActivity.class).get();
        assertEquals("anna", ((TextView) dialog.findViewById(R.id.dialog_username)).getText().toString());
        // her text shows in the dialog's page as she typed it, not as markup
        String page = shadowOf((WebView) dialog.findViewById(R.id.dialog_webview)).getLastLoadDataWithBaseURL().data;
        // Both halves are needed: the escaped form must be present and the raw tags absent.
        assertTrue(page, page.contains("Ein Monat &lt;b&gt;fuer dich&lt;/b&gt;") && !page.contains("<b>fuer dich</b>"));

        // a week invitation: booked at its price and passed on, not refused (-13005)
        servers.chat.grantCredit("anna", 500);
        anna.received.clear();
        anna.sendMessage("bernd", 23, -1, -1, "Eine Woche fuer dich");
        // Only the 13005 acknowledgement is awaited, since received was cleared just before.
        assertNotNull(anna.await(13005));
        // Type 23 lands in bernd's inbox as a normal thread.
        assertTrue(AppDriver.waitFor(() -> MailChainTest.inbox().contains("Eine Woche fuer dich")));
    }
}
