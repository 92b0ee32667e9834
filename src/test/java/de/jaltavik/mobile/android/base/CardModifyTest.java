/*
 * Edits three fields of anna's own card, each with its own kind of editor: a dialog with a text
 * field for the age, a single-choice list for eye colour and a text screen for about-me. It then
 * opens the read-only card to see the saved values come back. Each editor is confirmed or closed
 * before the next row is tapped, because leaving a screen is what stores its value. Native
 * graphics mode makes the screenshot in between render real pixels.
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

import de.jaltavik.mobile.android.base.modifycard.EnterCardActivity;
import de.jaltavik.mobile.android.base.modifycard.SelectSingleValueInListActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** Editing the own card: a typed age, a value picked from a list and the about-me text are saved and come back on the own card. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CardModifyTest {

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
    public void ageEyeColourAndAboutMeSavedComeBackOnTheOwnCard() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_visiting_card);
        View root = drawer.getWindow().getDecorView();
        // The gender text is filled from the server, so waiting for it makes sure the card has
        // loaded before its rows are tapped.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));

        drawer.findViewById(R.id.modify_card_ageLayout).performClick();
        // The age row opens an AlertDialog, and the shadow returns the most recent one so the test
        // can reach its edit field and its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.editView)).setText("42");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button message
        // The confirmed value shows at once in the age row, without a reload.
        assertEquals("42", ((TextView) drawer.findViewById(R.id.modify_card_ageValue)).getText().toString());
        assertTrue(AppDriver.texts(drawer.findViewById(R.id.modify_card_ageLayout)).contains(drawer.getString(R.string.age))); // the caption beside the value
        AppDriver.screenshot(drawer, "v4-modify-card");

        drawer.findViewById(R.id.modify_card_eyecolorLayout).performClick();
        ActivityController<SelectSingleValueInListActivity> select = AppDriver.follow(drawer, SelectSingleValueInListActivity.class);
        // Item position 2 is the list's third entry, labelled Green, which the read card must show
        // later.
        select.get().getListView().performItemClick(null, 2, 2); // Green
        // Destroying the list screen returns to the drawer the way the back key would, so the
        // choice is stored before the about-me row is tapped.
        select.pause().stop().destroy();

        drawer.findViewById(R.id.modify_card_aboutmeLayout).performClick();
        ActivityController<EnterCardActivity> about = AppDriver.follow(drawer, EnterCardActivity.class);
        ((TextView) about.get().findViewById(R.id.enter_text_editText)).setText("  Likes long walks.  ");
        about.pause().stop().destroy(); // leaving the screen saves the text

        drawer.findViewById(R.id.modify_card_vkbutton).performClick();
        ActivityController<ReadCardActivity> card = AppDriver.follow(drawer, ReadCardActivity.class);
        View cardRoot = card.get().getWindow().getDecorView();
        // Waiting for the age makes sure the card has loaded, so the other two values can be
        // checked without waiting.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cardRoot).contains("42")));
        assertTrue(AppDriver.texts(cardRoot).contains("Green"));
        assertTrue(AppDriver.texts(cardRoot).contains("Likes long walks."));
        // On her own card anna gets no button for writing a message.
        assertEquals(View.GONE, card.get().findViewById(R.id.readcard_witeMessageButton).getVisibility());
    }
}
