package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** Dating: the kind of dates, a yes to a proposal, a mutual yes in the dates list, the date deleted on the card. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app singleton outlives a test: the mutual yes comes first, on a new app's empty date lists
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DatingTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        if (ChatManager.getInstance().getContext() != null) { // the app singleton outlives a test: its saved logon name goes
            // Commit writes the cleared preferences at once, before the next logon reads them.
            ChatManager.getInstance().getContext().getSharedPreferences("logonsettings", 0).edit().clear().commit();
        }
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void mutualYesBecomesADateThatTheCardDeletes() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_dating);
        View root = drawer.getWindow().getDecorView();
        assertTrue(drawer.findViewById(R.id.dating_greeting_button).isShown()); // no kind chosen yet: the greeting
        AppDriver.screenshot(drawer, "v4-dating-greeting");
        // With no kind chosen yet, picking men and tapping the greeting loads bernd as the first
        // candidate.
        drawer.findViewById(R.id.dating_gender_select1).performClick(); // men
        drawer.findViewById(R.id.dating_greeting_button).performClick();
        TextView candidate = (TextView) drawer.findViewById(R.id.dating_main_username);
        assertTrue(AppDriver.waitFor(() -> "bernd".equals(candidate.getText().toString())));
        assertTrue(candidate.isShown() && !drawer.findViewById(R.id.dating_greeting_button).isShown());

        drawer.findViewById(R.id.dating_date_button).performClick();
        // A yes moves the card on to the next candidate, dieter. Once dieter shows, the yes for
        // bernd has been sent.
        assertTrue(AppDriver.waitFor(() -> "dieter".equals(candidate.getText().toString())));
        servers.chat.decideDate("bernd", "anna", 1); // bernd says yes too

        drawer.findViewById(R.id.dating_select1).performClick(); // the dates
        // Bernd shows up in the dates list only after both sides have said yes.
        assertTrue(AppDriver.waitFor(() -> CardDriver.row(root, "bernd") != null));
        CardDriver.row(root, "bernd").performClick();
        ActivityController<ReadCardActivity> card = AppDriver.follow(drawer, ReadCardActivity.class);
        View deleteDate = card.get().findViewById(R.id.readcard_deleteDateButton);
        // The delete button becomes visible only once the card has loaded the date, so it is
        // waited for before being tapped.
        assertTrue(AppDriver.waitFor(() -> deleteDate.getVisibility() == View.VISIBLE));
        deleteDate.performClick();
        // Deleting the date from the card brings the server's status for anna and bernd back to
        // -1.
        assertTrue(AppDriver.waitFor(() -> servers.chat.dateStatus("anna", "bernd") == -1));
    }

    @Test
    public void requestOfBerndIsAcceptedOnHisCard() throws Exception {
        servers.chat.decideDate("bernd", "anna", 1); // bernd asks anna for a date
        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "bernd");
        View root = card.getWindow().getDecorView();
        // Until the card shows his data, the date row may not reflect the server yet.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Male"))); // his card is loaded
        assertEquals("the accept and reject row shows", View.VISIBLE, card.findViewById(R.id.readcard_date_layout).getVisibility());
        CardDriver.byText(root, "Accept date").performClick();
        // Accepting on the card leaves the server status at 0. In the other test, deleting the
        // date brings it to -1.
        assertTrue("the server has the date", AppDriver.waitFor(() -> servers.chat.dateStatus("anna", "bernd") == 0));
    }
}
