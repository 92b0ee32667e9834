/*
 * Walks the problem report from logon through the drawer's help row to the report screen and the
 * support server. Each press of Send is checked in order. Empty text is refused with a too-short
 * toast, and text without an email with a no-email toast. Only with both does the screen close and
 * the server receive one report naming the user, the email and the text.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** Info and "report a problem", from the start: logon, the drawer's help row, the report sent to the support. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemJobTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** The button showing that text (for buttons the layout gives no id). */
    static Button button(View view, String text) {
        // Depth-first search for the first Button whose text equals the given text exactly, or
        // null when none matches; unlike PhoenixDriver.byText it does not skip hidden views.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aReportNeedsTextAndEmailAndReachesTheSupportWithTheSender() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // The report button's id is passed so that the help screen is open with that button in
        // place before it is clicked.
        SettingsJobsTest.openDrawerRow(drawer, R.string.sidebar_help, R.id.info_reportProblemButton);
        drawer.findViewById(R.id.info_reportProblemButton).performClick();
        ReportProblemActivity report = AppDriver.follow(drawer, ReportProblemActivity.class).get();
        // The Send button has no id, so it is found by its label; a changed label in the resources
        // would leave send null.
        Button send = button(report.getWindow().getDecorView(), "Send");

        send.performClick();
        assertEquals(report.getString(R.string.error_text_to_short), ShadowToast.getTextOfLatestToast());
        AppDriver.type((EditText) report.findViewById(R.id.report_problem_text), "The map stays grey");
        send.performClick();
        assertEquals(report.getString(R.string.error_no_email), ShadowToast.getTextOfLatestToast());
        // A refused report keeps the screen open with what was typed.
        assertFalse(report.isFinishing());

        AppDriver.type((EditText) report.findViewById(R.id.report_problem_email), "anna@mail.example");
        send.performClick();
        assertTrue(report.isFinishing());
        // The report reaches the server asynchronously after the screen closes, so the test waits
        // for the list to fill.
        assertTrue(AppDriver.waitFor(() -> servers.chat.problemReports.size() == 1));
        String mail = servers.chat.problemReports.get(0);
        // The mail must start with the user's name and end with the email line, a blank line and
        // the text; the mail itself is the assert's message, so a failure shows it.
        assertTrue(mail, mail.startsWith("User: anna, ") && mail.endsWith("\nEmail: anna@mail.example\n\nThe map stays grey"));
    }
}
