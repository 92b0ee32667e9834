/*
 * Runs anna's app against the servers AppDriver starts, with bernd as a second client on the chat
 * server through a ChatPeer that records every packet it receives and can send messages back. Each
 * test logs anna on and opens a dialog with bernd from the user list. It then sends a voice
 * message, a picture, a photo or text, and decodes the matching packet bernd received, either with
 * mediaIdReceived or by hand. Media ids are fetched from the media host with download so the bytes
 * can be compared. Bernd's answers carry the two thread refs of anna's message swapped, so they
 * land in her thread, which is opened from the message list to check the page the dialog's WebView
 * loaded.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import standin.StandInServers;

/** The chat dialog: a message from the user list reaches another logged-on user, and the answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogTest {

    private StandInServers servers;
    /**
     * The second user, connected anew before each test and closed after it.
     */
    private ChatPeer bernd;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
        if (ChatManager.getInstance().getContext() != null) { // the app singleton outlives a test: its saved logon name goes
            ChatManager.getInstance().getContext().getSharedPreferences("logonsettings", 0).edit().clear().commit();
        }
        bernd = new ChatPeer("bernd", "bernd123");
        // Setup fails unless bernd's peer receives a packet with id 10009 after connecting, so
        // every test starts with his session in place.
        assertNotNull(bernd.await(10009));
    }

    @After
    public void stopServers() throws Exception {
        // Bernd is closed first, so his connection ends while the servers still run.
        bernd.close();
        servers.stop();
    }

    /** The row of the list showing that text, found among the rows the list has laid out. */
    static View row(ListView list, String text) throws Exception {
        // The result of the wait is ignored: if the text never shows, the search below returns
        // null and the caller fails there.
        AppDriver.waitFor(() -> {
            // A ListView creates row views only when it is laid out, and nothing else lays out
            // views here, so each poll measures it and lays it out in a 480 by 2000 box; rows
            // below that height are never created and cannot be found.
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(text)) return true;
            }
            return false;
        });
        // A second pass over the same children is needed because the lambda can only report
        // whether some row matched, not which one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Selects the drawer row with that title, as a tap on it does. */
    static void selectDrawerRow(MainDrawerActivity drawer, int titleId) {
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Only the first title id of each drawer item is compared.
            if (((MainDrawerActivity.DrawerItem) rows.getAdapter().getItem(i)).titleIds[0] == titleId) {
                // performItemClick goes through the list's item-click listener, as a tap on the
                // row would.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // If no row matches, the test fails with the title's text in the message.
        throw new AssertionError("no drawer row " + drawer.getString(titleId));
    }

    /** The fragment the drawer shows. */
    static Fragment shown(MainDrawerActivity drawer) {
        // The drawer's content frame holds the fragment of the selected drawer row.
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The dialog with bernd, opened from the user list. */
    static DialogActivity dialogWithBernd(MainDrawerActivity drawer) throws Exception {
        // row waits until bernd appears in the user list before the row is tapped.
        row((ListView) drawer.findViewById(android.R.id.list), "bernd").performClick();
        return AppDriver.follow(drawer, DialogActivity.class).get();
    }

    /** The media id that the n-th message bernd got from anna carries, once it came with that type; its thread refs into refs. */
    private String mediaIdReceived(int n, int type, int[] refs) throws Exception {
        // Only messages with id 13006 count, and the wait ends once bernd holds at least n of
        // them, in order of arrival.
        assertTrue(AppDriver.waitFor(() -> bernd.received.stream().filter(p -> p.id == 13006).count() >= n));
        // skip(n - 1) picks the n-th such message, so n = 2 skips the first one.
        DataInputStream in = bernd.received.stream().filter(p -> p.id == 13006).skip(n - 1).findFirst().get().in();
        in.readInt();
        in.readInt();
        // The fields are read in order: two ints left unchecked, the message type, the two thread
        // refs, one more int, the sender's name, a text, an int and last the media id.
        assertEquals(type, in.readInt());
        // The first ref is the receiver's and the second is the sender's, as the text test reads
        // them.
        refs[0] = in.readInt();
        refs[1] = in.readInt();
        in.readInt();
        assertEquals("anna", in.readUTF());
        in.readUTF();
        in.readInt();
        return in.readUTF();
    }

    /** The client version in a user record (11012) of anna; 0 for another user's. */
    private static int versionOfAnna(ChatPeer.Packet record) {
        try {
            DataInputStream in = record.in();
            // Seven bytes come before the user name in the record, and the version is an unsigned
            // short six bytes after the second string.
            in.skipBytes(7);
            if (!"anna".equals(in.readUTF())) return 0;
            in.readUTF();
            in.skipBytes(6);
            return in.readUnsignedShort();
        } catch (Exception e) {
            // The checked exception is wrapped because this method runs inside a stream predicate,
            // which may not throw one.
            throw new AssertionError(e);
        }
    }

    /** What the media host serves under that link. */
    static byte[] download(String link) throws Exception {
        // try-with-resources closes the stream even when reading fails; readAllBytes needs Java 9
        // or later.
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void voiceMessageIsRecordedUploadedSentAndPlayed() throws Exception {
        // Every media source the player opens reports a duration of 1000 ms and no preparation
        // delay, so playback can start without a real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // the app names its version in its client info: bernd's client gets it with anna's record and offers voice (3190 on)
        assertTrue(AppDriver.waitFor(() -> bernd.received.stream().anyMatch(p -> p.id == 11012 && versionOfAnna(p) >= 3190)));
        row((ListView) drawer.findViewById(android.R.id.list), "bernd").performClick();
        ActivityController<DialogActivity> controller = AppDriver.follow(drawer, DialogActivity.class);
        DialogActivity dialog = controller.get();
        View voice = dialog.findViewById(R.id.dialog_voice_button);
        assertEquals(View.VISIBLE, voice.getVisibility());
        ShadowView.setUseRealViewAnimations(true); // the record image blinks as long as it records, frame by frame

        // a recording cut off by the dialog leaving the foreground ends there: the dialog is idle again, and nothing is sent
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Three seconds of main-looper time pass, so the recording's timers and the blinking
        // frames run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Different bytes go into this take's file, so a later check can tell the cut-off take
        // from the real one.
        Files.write(Paths.get(dialog.audioFilePath), "cut off".getBytes());
        // Pausing and resuming the screen is what ends this recording.
        controller.pause().resume();
        assertEquals("message field back after the pause", View.VISIBLE, dialog.findViewById(R.id.dialog_message_edit).getVisibility());
        assertEquals("countdown gone after the pause", View.GONE, dialog.findViewById(R.id.dialog_countdown_view).getVisibility());
        // The late ACTION_UP after the pause must not send the cut-off file; the download below
        // shows that only the second take reached bernd.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));

        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // held for three seconds
        byte[] recording = "recorded voice".getBytes(); // the recorder shadow writes no file: the microphone's part
        Files.write(Paths.get(dialog.audioFilePath), recording);
        // Releasing after three seconds ends the recording, which is then uploaded and sent.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));

        // bernd gets the audio id (before the line with the duration); his client's link serves the recording, not the cut-off one
        int[] refs = new int[2];
        // Bernd's packet must carry type 41, and its media field holds the id followed by a line
        // break and the duration, so only the part before the first line break is kept.
        String audioId = mediaIdReceived(1, 41, refs).split("\n")[0];
        // The bytes served for that id must equal the second take.
        assertArrayEquals(recording, download("http://files.messenger.example/download_audio_msg.php?type=mp4&mediaID=" + audioId + "&username=bernd"));

        // he answers in her thread; she opens it and plays the voice message: the player gets the file from the media host
        bernd.sendMessage("anna", 1, refs[1], refs[0], "Hallo anna");
        selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> shown(drawer) instanceof MessageListFragment));
        row(((MessageListFragment) shown(drawer)).getListView(), "bernd").performClick();
        WebView page = (WebView) AppDriver.follow(drawer, DialogActivity.class).get().findViewById(R.id.dialog_webview);
        // The thread page loaded into the WebView must start the voice message with its id.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("start('" + audioId + "'"));
        // The WebView client is called with the play link, as if the page's play button had been
        // tapped.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "btn://play/" + audioId);
        // The app reports playback to the page by loading a JavaScript call that animates the
        // message with that id, and that call is waited for as the last loaded URL.
        assertTrue(AppDriver.waitFor(() -> ("javascript:animate(\"" + audioId + "\")").equals(shadowOf(page).getLastLoadedUrl())));
        // The played file lies in external storage, named after the audio id with the mp4
        // extension, and must hold the recording.
        assertArrayEquals(recording, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), audioId + ".mp4").toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the real BitmapFactory reads the camera's file, as when the app runs
    public void pictureFromTheGalleryAndPhotoFromTheCameraReachBernd() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        // A camera activity registered for ACTION_IMAGE_CAPTURE on the shadow package manager
        // means the capture intent resolves to an app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // a picked file that is no picture: the loading dialog goes away and the error shows
        DialogActivity failed = dialogWithBernd(drawer);
        failed.findViewById(R.id.dialog_option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_popup_picture).performClick();
        Uri noPicture = Uri.parse("content://media/internal/images/media/2");
        // The content URI serves bytes that no image decoder can read.
        shadowOf(failed.getContentResolver()).registerInputStream(noPicture, new ByteArrayInputStream("no picture".getBytes()));
        // The pick intent the dialog started is answered with that URI as its data.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(noPicture));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("loading dialog dismissed", AppDriver.waitFor(() -> !loading.isShowing()));
        assertNotNull("error shown", ShadowToast.getTextOfLatestToast());
        // Back closes the failed dialog; nothing was sent from it, so the gallery picture below is
        // bernd's first 13006 message.
        failed.onBackPressed();

        // Two passes through the same flow, the gallery picture first and the camera photo second;
        // the order matters, because the passes read bernd's first and second messages.
        for (int button : new int[] { R.id.dialog_message_popup_picture, R.id.dialog_message_popup_photo }) {
            DialogActivity dialog = dialogWithBernd(drawer);
            dialog.findViewById(R.id.dialog_option_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            Intent asked = shadowOf(dialog).getNextStartedActivityForResult().intent;
            // The camera pass answers with an empty intent, because the photo is in the file the
            // app named and not in the result.
            Intent result = new Intent();
            if (button == R.id.dialog_message_popup_picture) { // picked in the phone's gallery
                Uri picture = Uri.parse("content://media/internal/images/media/1");
                shadowOf(dialog.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/facebook/pictures/photo1.png"));
                result.setData(picture);
            } else { // taken by the camera into the file the dialog named
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
                // Files.copy fails if the target already exists, so this copy may run only once
                // per test.
                Files.copy(Paths.get("stubs/facebook/pictures/photo2.png"), new File(dialog.getExternalFilesDir(null), "PhotoFile.jpg").toPath());
            }
            shadowOf(dialog).receiveResult(asked, Activity.RESULT_OK, result);
            // The attachment button shows once the picture is loaded and ready to send.
            assertTrue(AppDriver.waitFor(() -> dialog.attachmentButton.getVisibility() == View.VISIBLE));
            dialog.findViewById(R.id.dialog_send_button).performClick();

            // bernd's client loads the picture under the link it builds from the attachment id
            String attachment = mediaIdReceived(button == R.id.dialog_message_popup_picture ? 1 : 2, 27, new int[2]);
            // The link uses the id without its first character.
            byte[] picture = download("http://files.messenger.example/download_media.php?type=2&id=" + attachment.substring(1) + "&username=bernd&android=1");
            // Decoded with the real BitmapFactory, the served picture must be 320 pixels wide for
            // both sources.
            assertEquals(320, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
        }

        // a smiley picked over selected text takes its place, and the cursor follows it
        DialogActivity dialog = dialogWithBernd(drawer);
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_message_edit);
        AppDriver.type(edit, "Hallo bernd");
        // With the whole text selected, the smiley replaces it instead of being inserted.
        edit.setSelection(0, edit.length());
        dialog.findViewById(R.id.dialog_option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_popup_smiley).performClick();
        GridView smileys = (GridView) dialog.findViewById(R.id.dialog_smiley_view);
        assertEquals("smiley grid shown", View.VISIBLE, smileys.getVisibility());
        // Taps the first smiley in the grid.
        smileys.performItemClick(null, 0, 0);
        assertEquals("selection replaced by the first smiley", " :u1f604: ", edit.getText().toString());
        assertEquals("cursor right after the smiley", edit.length(), edit.getSelectionStart());
        assertEquals("cursor right after the smiley", edit.length(), edit.getSelectionEnd());
    }

    @Test
    public void messageFromTheUserListReachesBerndAndHisAnswerOpensInTheSameThread() throws Exception {
        // The picture is uploaded for bernd before anna logs on, so his user image shows in the
        // dialog.
        CardDriver.uploadPicture("bernd", "stubs/facebook/pictures/photo1.png");
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        View berndRow = row((ListView) drawer.findViewById(android.R.id.list), "bernd");
        berndRow.performClick();
        DialogActivity dialog = AppDriver.follow(drawer, DialogActivity.class).get();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("bernd"));
        // bernd has pictures: his picture is the button to his card
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_user_image).getVisibility());
        dialog.findViewById(R.id.dialog_user_image).performClick();
        // The card opens on top, and the test goes on typing in the dialog.
        assertNotNull(AppDriver.follow(dialog, ReadCardActivity.class));
        AppDriver.type((EditText) dialog.findViewById(R.id.dialog_message_edit), "Hallo bernd");
        dialog.findViewById(R.id.dialog_send_button).performClick();
        // Sending from a dialog opened in the user list closes that dialog.
        assertTrue(dialog.isFinishing());

        // bernd gets it as a 13006 chat message from anna
        ChatPeer.Packet message = bernd.await(13006);
        assertNotNull(message);
        DataInputStream in = message.in();
        in.readInt();
        in.readInt();
        // The message type must be 1, the same type bernd answers with below.
        assertEquals(1, in.readInt());
        // The receiver's ref comes first and the sender's second; the answer passes them the other
        // way round.
        int receiverRef = in.readInt();
        int senderRef = in.readInt();
        in.readInt();
        assertEquals("anna", in.readUTF());
        assertEquals("Hallo bernd", in.readUTF());

        // he answers within anna's thread; she finds it in her messages and opens the whole thread
        bernd.sendMessage("anna", 1, senderRef, receiverRef, "Hallo anna");
        selectDrawerRow(drawer, R.string.sidebar_messages);
        assertTrue(AppDriver.waitFor(() -> shown(drawer) instanceof MessageListFragment));
        View thread = row(((MessageListFragment) shown(drawer)).getListView(), "bernd");
        assertNotNull(thread);
        thread.performClick();
        DialogActivity answer = AppDriver.follow(drawer, DialogActivity.class).get();
        // The dialog shows the thread as HTML data with a base URL, and the shadow keeps the last
        // data that was loaded.
        String page = shadowOf((WebView) answer.findViewById(R.id.dialog_webview)).getLastLoadDataWithBaseURL().data;
        // Both texts must appear, anna's after the start of the page and bernd's answer after
        // hers, so the thread is shown in the order sent; the page text is the failure message.
        assertTrue(page, page.indexOf("Hallo bernd") > 0 && page.indexOf("Hallo anna") > page.indexOf("Hallo bernd"));
    }
}
