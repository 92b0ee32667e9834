/*
 * Tries two limits on anna's own card and checks both the hint and that nothing was stored. An age
 * of 15 confirmed in the age dialog must bring the range hint and leave the age empty. In the
 * hobby list, six taps in a row must stop at five with a hint, and once one is undone a sixth
 * fits. The stored hobbies are read back from the app's user record as a bit mask.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.modifycard.SelectMultiValuesInListActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The own card's limits: an age outside 16-99 and a sixth hobby are refused with a hint and not saved. */
@RunWith(RobolectricTestRunner.class)
public class CardRangesTest {

    /**
     * Started before and stopped after each test.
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
    public void ageOutsideItsRangeAndASixthHobbyAreRefused() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_visiting_card);
        View root = drawer.getWindow().getDecorView();
        // Waiting for a field filled from the server makes sure the card has loaded before the age
        // row is tapped.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));

        drawer.findViewById(R.id.modify_card_ageLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.editView)).setText("15");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button message
        assertEquals("Enter a value between 16 and 99.", ShadowToast.getTextOfLatestToast());
        // The refused value is not written, so the age field stays empty.
        assertEquals("", ((TextView) drawer.findViewById(R.id.modify_card_ageValue)).getText().toString());

        drawer.findViewById(R.id.modify_card_hobbiesLayout).performClick();
        ActivityController<SelectMultiValuesInListActivity> hobbies = AppDriver.follow(drawer, SelectMultiValuesInListActivity.class);
        // Taps items 0 to 5: the first five are taken, and the sixth is refused with the hint
        // checked next.
        for (int i = 0; i < 6; i++) hobbies.get().getListView().performItemClick(null, i, i);
        assertEquals("Choose at most five hobbies.", ShadowToast.getTextOfLatestToast());
        hobbies.get().getListView().performItemClick(null, 0, 0); // one less: now the sixth fits
        hobbies.get().getListView().performItemClick(null, 5, 5);
        // Destroying the list screen stores the choice, which then shows in anna's user record.
        hobbies.pause().stop().destroy();
        // Items 1 to 5 are selected after item 0 was undone; the sum reads as one bit 1<<i for
        // each selected item i, giving 2+4+8+16+32 = 62 with bit 0 clear.
        assertEquals(2 + 4 + 8 + 16 + 32, ChatManager.getInstance().findUserByName("anna").anchorIndex);
    }
}
