package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The last visitors of the own card: the drawer row lists who read it, with their pictures, and leads to their cards. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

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
    public void lastVisitorsListWhoReadTheCardAndLeadToTheirCards() throws Exception {
        // Visit and picture are set up before anna logs on, so the list loaded when the row opens
        // already has to contain them.
        servers.chat.recordVisit("bernd", "anna"); // bernd looked at anna's card
        CardDriver.uploadPicture("bernd", "stubs/facebook/pictures/photo1.png");
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_last_visitor);
        View root = drawer.getWindow().getDecorView();
        // The row is looked up by name in the whole window, and waitFor polls until the server's
        // answer has filled the list.
        assertTrue(AppDriver.waitFor(() -> CardDriver.row(root, "bernd") != null));
        assertTrue(AppDriver.texts(CardDriver.row(root, "bernd")).contains("Right now"));
        // his record says he has pictures: the row shows his picture, loaded from the gallery
        assertEquals(View.VISIBLE, CardDriver.row(root, "bernd").findViewById(R.id.userlist_entry_image_border).getVisibility());
        // The picture arrives after the row, so the wait is on the avatar of the user record
        // ChatManager holds, not on the view.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().findUserByName("bernd").avatar != null));

        CardDriver.row(root, "bernd").findViewById(R.id.userlist_entry_vkimage).performClick();
        // follow hands back the controller of the ReadCardActivity the click started, so its
        // window can be searched for the card's text.
        ActivityController<ReadCardActivity> card = AppDriver.follow(drawer, ReadCardActivity.class);
        assertNotNull(card);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card.get().getWindow().getDecorView()).contains("Male")));

        // the list shown again through another drawer row, and laid out before the server's new reply
        // (laid out only: a measure would read the adapter's count afresh)
        MoneyDriver.pick(drawer, R.string.sidebar_userlist);
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_last_visitor);
        // Runs the fragment switch at once, so the list view found next belongs to the visitors
        // fragment just shown.
        drawer.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) drawer.findViewById(android.R.id.list);
        list.layout(0, 0, 480, 2000);
        assertNotNull("bernd is listed again", ChatDialogTest.row(list, "bernd"));
    }
}
