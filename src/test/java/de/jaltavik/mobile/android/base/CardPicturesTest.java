/*
 * Uploads two pictures to anna's gallery, one through the phone's pick intent and one through the
 * album and photo screens, deletes the first, and then follows the review-picture upload and the
 * read card. Results between screens are handed on by hand with receiveResult, since the shadows
 * do not pass them on by themselves. The steps depend on their order, because each one expects the
 * slot state the one before it left. The gallery server's slot list is read after each step, so a
 * failed upload shows up at the step where it happened.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.modifycard.ManageImagesActivity;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/**
 * The own pictures: one from the phone, one from a Facebook album, uploaded to the gallery; one
 * deleted; the own card counts the rest and its gallery shows them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CardPicturesTest {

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

    /** Taps the picture slot and, in the dialog it opens, the button. */
    private static void choose(Activity manage, int slot, int button) {
        manage.findViewById(slot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void picturesFromThePhoneAndFacebookReachTheGalleryAndTheCard() throws Exception {
        servers.chat.comeOnline("erik"); // a crew member is online to check new pictures
        MainDrawerActivity drawer = CardDriver.open("anna", "anna123", R.string.sidebar_visiting_card);
        View root = drawer.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Female")));
        drawer.findViewById(R.id.modify_card_imagesLayout).performClick();
        Activity manage = AppDriver.follow(drawer, ManageImagesActivity.class).get();

        // slot 0: a picture picked in the gallery app of the phone
        choose(manage, R.id.manage_images_imageButton0, R.id.select_picture_selection_dialog_local_images);
        // The pick intent is read back from the shadow as an activity started for a result, and
        // its action must be ACTION_PICK for the phone's gallery app to answer it.
        Intent pick = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/internal/images/media/1");
        // Registering a stream under the content URI makes the content resolver serve the PNG
        // file's bytes when the app opens that URI.
        shadowOf(manage.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/facebook/pictures/photo1.png"));
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Right after the result, the latest dialog is the upload progress, and its closing marks
        // the end of the upload.
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.waitFor(() -> !upload.isShowing()));
        // Only slot 0 is on the gallery server at this point.
        assertEquals(Collections.singletonList(0), servers.gallery.slots("anna"));

        // slot 1: the second photo of a Facebook album
        choose(manage, R.id.manage_images_imageButton1, R.id.select_picture_selection_dialog_facebook_images);
        ActivityController<SelectAlbumFromFacebookActivity> albums = AppDriver.follow(manage, SelectAlbumFromFacebookActivity.class);
        View albumList = albums.get().getWindow().getDecorView();
        // The album list fills after a load, so the row is waited for before it is tapped; the
        // lookup returns null while the row is missing.
        assertTrue(AppDriver.waitFor(() -> CardDriver.row(albumList, "Profile Pictures") != null));
        CardDriver.row(albumList, "Profile Pictures").performClick();
        ActivityController<SelectImageFromFacebookActivity> photos = AppDriver.follow(albums.get(), SelectImageFromFacebookActivity.class);
        GridView grid = (GridView) photos.get().findViewById(R.id.gridview);
        // The album holds three photos, and position 1 is the second of them.
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3));
        grid.performItemClick(null, 1, 1);
        // The photo screen's result goes to the album screen first, which then finishes with a
        // result of its own, and that result goes to the management screen, so these two
        // receiveResult calls must stay in this order.
        shadowOf(albums.get()).receiveResult(photos.get().getIntent(), shadowOf(photos.get()).getResultCode(), shadowOf(photos.get()).getResultIntent());
        assertTrue(albums.get().isFinishing());
        shadowOf(manage).receiveResult(albums.get().getIntent(), shadowOf(albums.get()).getResultCode(), shadowOf(albums.get()).getResultIntent());
        Dialog facebookUpload = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.waitFor(() -> !facebookUpload.isShowing()));
        // Both slots are now on the gallery server, in slot order.
        assertEquals(Arrays.asList(0, 1), servers.gallery.slots("anna"));

        // slot 0 deleted
        choose(manage, R.id.manage_images_imageButton0, R.id.select_picture_action_dialog_delete);
        // The delete is waited for on the server side: only slot 1 may remain.
        assertTrue(AppDriver.waitFor(() -> servers.gallery.slots("anna").equals(Collections.singletonList(1))));

        // the review picture: its button shows the upload view; a picture picked there is uploaded and shown for review
        CardDriver.byText(manage.getWindow().getDecorView(), "Review picture").performClick();
        // The review button swaps the slot buttons for the upload view, so the upload layout shows
        // and the button of slot 1 is hidden.
        assertTrue(manage.findViewById(R.id.manage_images_upload_Layout).isShown() && !manage.findViewById(R.id.manage_images_imageButton1).isShown());
        manage.findViewById(R.id.manage_images_upload_Layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_picture_selection_dialog_local_images).performClick();
        Intent pickReview = shadowOf(manage).getNextStartedActivityForResult().intent;
        // A second content URI gives the review picture a stream of its own.
        Uri review = Uri.parse("content://media/internal/images/media/2");
        shadowOf(manage.getContentResolver()).registerInputStream(review, new FileInputStream("stubs/facebook/pictures/photo1.png"));
        shadowOf(manage).receiveResult(pickReview, Activity.RESULT_OK, new Intent().setData(review));
        // The review picture shows in its own image view once its upload is done.
        assertTrue(AppDriver.waitFor(() -> manage.findViewById(R.id.manage_images_uploaded_ImageView).isShown()));
        AppDriver.screenshot(manage, "v4-review-picture");

        // the own card counts one picture; its gallery loads it from the gallery server
        drawer.findViewById(R.id.modify_card_vkbutton).performClick();
        ReadCardActivity card = AppDriver.follow(drawer, ReadCardActivity.class).get();
        // One picture remains after the delete, so the card's count reads "1 Image".
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card.getWindow().getDecorView()).contains("1 Image")));
        ImageView thumbnail = (ImageView) card.findViewById(R.id.readcard_image); // the first picture, asked for without a number
        // The exact class BitmapDrawable is required, so a drawable of any other class in the view
        // does not pass as the loaded picture.
        assertTrue(AppDriver.waitFor(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getClass() == BitmapDrawable.class));
        AppDriver.screenshot(card, "v2-card-first-picture");
        CardDriver.byText(card.getWindow().getDecorView(), "Show images").performClick();
        assertNotNull(AppDriver.follow(card, GalleryActivity.class));
        // The remaining picture sits in slot 1, so the gallery has loaded once anna's bitmap cache
        // holds an entry under key 1.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().findUserByName("anna").bitmapCache.get(1) != null));
    }
}
