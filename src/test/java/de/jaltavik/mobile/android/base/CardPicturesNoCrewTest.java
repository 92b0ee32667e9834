/*
 * Checks the guard that runs before any picture source is offered. No crew member is brought
 * online here, so tapping the first picture slot of anna's card must show a hint and open no
 * picture-source dialog. The latest dialog is recorded before the tap and compared after it, which
 * proves that nothing new was shown.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import de.jaltavik.mobile.android.base.modifycard.ManageImagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** New pictures need a crew member online to check them: with none online no picture source is offered. */
@RunWith(RobolectricTestRunner.class)
public class CardPicturesNoCrewTest {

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
    public void withoutCrewOnlineNoPictureIsTaken() throws Exception {
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_visiting_card);
        View root = drawer.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));
        drawer.findViewById(R.id.modify_card_imagesLayout).performClick();
        // The picture management screen is reached through the images row of the card.
        Activity manage = AppDriver.follow(drawer, ManageImagesActivity.class).get();

        Dialog before = ShadowDialog.getLatestDialog();
        manage.findViewById(R.id.manage_images_imageButton0).performClick();
        assertEquals("No crew member is online to check your image. Try again later.", ShadowToast.getTextOfLatestToast());
        // assertSame compares identity: a source dialog opened by the tap would be a new object,
        // and a null taken before the tap stays null only if no dialog opened.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
