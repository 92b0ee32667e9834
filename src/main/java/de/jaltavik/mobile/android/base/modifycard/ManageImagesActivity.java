/*
 * Lets the signed-in user manage ten numbered gallery picture slots and a separate review image.
 * Tapping a slot either offers replace or delete (when the slot number is in the profile's
 * favouriteIds) or offers a picture source (when it is not). The chosen source comes back through
 * onActivityResult, which decodes a Bitmap, compresses it to JPEG on a worker thread and passes it
 * to uploadPicture. uploadPicture posts the multipart form built by writeUploadBody, sends a
 * second confirm form for normal slots, then updates favouriteIds and reloads that slot's image.
 * The field selectedIndex links the tap, the result callback and the upload, and the value 99
 * marks the review-image flow.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectAlbumFromFacebookActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lifecycle: onCreate - onStart - onResume - onPause - onStop - onDestroy
 */
public class ManageImagesActivity extends Activity implements Dispatcher.ToggleListener {
    static final String TAG = ManageImagesActivity.class.getName();
    /**
     * Profile of the current user, looked up by nickname. Its favouriteIds lists the occupied slot
     * numbers, and the delete and upload paths change that list in place.
     */
    Profile card;
    /**
     * Slot buttons indexed by slot number. The array index is the same number sent as "num" to the
     * server and stored in favouriteIds.
     */
    ImageButton pictureButtons[] = new ImageButton[10];
    /**
     * Slot chosen by the last tap, or 99 for the review image. It is set on the UI thread, and the
     * upload threads read it again after their network calls.
     */
    int selectedIndex;

    /**
     * Three panels: the slot grid, the upload prompt and the uploaded-review preview. showMainView
     * and showReviewView make exactly one of them visible.
     */
    private LinearLayout mainLayout, uploadLayout, uploadedLayout;

    // upload params
    private Bitmap pictureBitmap;
    /**
     * Set to a timestamped string whenever a picked bitmap decodes. It is only ever checked for
     * being non-null.
     */
    private String uploadToken;
    /**
     * Set to 1 when an upload starts. uploadPicture resets it to 0 in every outcome except one:
     * the first post answers "ok" and the confirm post does not.
     */
    private int uploadStep;
    /**
     * Byte position in the picture during the chunked write in writeUploadBody. The field itself
     * serves as the loop counter.
     */
    private int writeOffset;

    /**
     * File the camera app is told to write to. It is kept in a field because the request-300
     * result reads the image back from this Uri, not from the returned intent.
     */
    private Uri cameraImageUri;


    /**
     * Closes the screen at once if the own profile or its favouriteIds is missing, because every
     * later method reads card.favouriteIds without a null check. It then binds the slot buttons
     * and panels and starts on the grid panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_images);

        card = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
        if (card == null || card.favouriteIds == null) {
            finish();
            return;
        }

        // The order of these lookups fixes which button is which slot number (0 to 9) for server
        // requests and for favouriteIds.
        pictureButtons[0] = (ImageButton) findViewById(R.id.manage_images_imageButton0);
        pictureButtons[1] = (ImageButton) findViewById(R.id.manage_images_imageButton1);
        pictureButtons[2] = (ImageButton) findViewById(R.id.manage_images_imageButton2);
        pictureButtons[3] = (ImageButton) findViewById(R.id.manage_images_imageButton3);
        pictureButtons[4] = (ImageButton) findViewById(R.id.manage_images_imageButton4);
        pictureButtons[5] = (ImageButton) findViewById(R.id.manage_images_imageButton5);
        pictureButtons[6] = (ImageButton) findViewById(R.id.manage_images_imageButton6);
        pictureButtons[7] = (ImageButton) findViewById(R.id.manage_images_imageButton7);
        pictureButtons[8] = (ImageButton) findViewById(R.id.manage_images_imageButton8);
        pictureButtons[9] = (ImageButton) findViewById(R.id.manage_images_imageButton9);

        this.mainLayout = (LinearLayout) findViewById(R.id.manage_images_main_Layout);
        this.uploadLayout = (LinearLayout) findViewById(R.id.manage_images_upload_Layout);
        this.uploadedLayout = (LinearLayout) findViewById(R.id.manage_images_uploaded_Layout);

        showMainView();
    }

    /**
     * Runs on every resume. It registers this screen as the current activity, then takes one of
     * three paths: open logon when a logon is forced, show the payment screen when
     * isSpecialHidden, or otherwise reload all slot images. The images must be reloaded here
     * because onStop clears the button bitmaps.
     */
    @Override
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;

        if (!ConnectionService.getInstance().shouldForceLogon()) {
            if (ChatManager.getInstance().isSpecialHidden()) {
                ChatManager.getInstance().showPaymentActivity(this);
            } else {
                loadAllImages();
            }
        } else {
            ChatManager.getInstance().openLogon();
        }

        // set background
        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout1);
        // The background is applied on every resume, whichever of the three paths above was taken.
        ll.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

        super.onResume();
    }

    /**
     * Handles a tap on a slot button. A view not found in pictureButtons leaves index at 0, so it
     * is treated as slot 0.
     */
    public void buttonClicked(View view) { // onClickListener
        int index = 0;

        for (int i = 0; i < pictureButtons.length; ++i) {
            if (view == pictureButtons[i]) {
                index = i;
                break;
            }
        }

        // A slot counts as occupied when its number appears in favouriteIds. For example, with
        // favouriteIds [0, 3], tapping button 3 sets isFav and opens the replace/delete dialog,
        // while button 5 goes straight to the source dialog.
        boolean isFav = false;
        for (int i : card.favouriteIds) {
            if (i == index) {
                isFav = true;
                break;
            }
        }
        selectedIndex = index; // save index for subsequent picture uploading after user picture selection

        if (isFav) {
            // ask delete or replace
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View selectPictureActionDialog = getLayoutInflater().inflate(R.layout.select_picture_action_dialog, null);
            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();

            Button replace = (Button) selectPictureActionDialog.findViewById(R.id.select_picture_action_dialog_replace);
            replace.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Replacing is offered only while hasOnlineUsers is true; otherwise a toast is
                    // shown instead.
                    if (ChatManager.getInstance().hasOnlineUsers()) {
                        final int index = selectedIndex; // snapshot for use in the thread below
                        new Thread(new Runnable() {
                            public void run() {
                                boolean isReplaceable = false;
                                try {
                                    // The status query runs on its own thread because it is
                                    // blocking network I/O. Only the first line of the reply is
                                    // read.
                                    String iurl = "http://gallery.sample-chat.example/upload/skins/get_image_status.php?gallery=eden&user_name=" + ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)) + "&android=1&num=" + index;
                                    URL aURL = new URL(iurl);
                                    URLConnection conn = aURL.openConnection();
                                    conn.setUseCaches(false);
                                    conn.setRequestProperty("Content-Type", "text/html");
                                    BufferedReader isr = new BufferedReader(new InputStreamReader(conn.getInputStream()), 128);
                                    String result = isr.readLine();

                                    if (result == null)
                                        result = "";
                                    result = result.trim();

                                    conn.getInputStream().close();
                                    // Any reply other than "yesuser" (trimmed, case-insensitive)
                                    // allows replacement, and an empty reply counts as allowed. An
                                    // exception leaves isReplaceable false, so the not-deleteable
                                    // toast appears.
                                    isReplaceable = !result.equalsIgnoreCase("yesuser");
                                } catch (Exception e) {
                                }

                                // update UIs
                                if (isReplaceable) {
                                    // Dialogs and toasts must be created on the UI thread, so the
                                    // result is posted back there. Any exception from the post is
                                    // swallowed.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                showPictureSourceDialog(true);
                                            } catch (Exception e) {}
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                Toast.makeText(ManageImagesActivity.this, R.string.image_not_deleteable, Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {}
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(ManageImagesActivity.this, R.string.no_crew_online, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {}
                            }
                        });
                    }
                    // The action dialog closes immediately, without waiting for the status reply.
                    dialog.cancel();
                }
            });
            Button delete = (Button) selectPictureActionDialog.findViewById(R.id.select_picture_action_dialog_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This worker thread only posts back to the UI thread. So the delete request,
                    // the placeholder image and the favouriteIds change all run on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // update UI
                                        ConnectionService.getInstance().keepAliveSender.deleteGalleryPicture(selectedIndex);
                                        pictureButtons[selectedIndex].setImageResource(R.drawable.app_icon_fotodummy);

                                        // update CardDetails
                                        for (int i = 0; i < card.favouriteIds.size(); ++i) {
                                            // Comparing the stored element with the int
                                            // selectedIndex compares numeric values. remove(i),
                                            // called with the int position i, removes by position,
                                            // and only the first match is removed.
                                            if (card.favouriteIds.get(i) == selectedIndex) {
                                                card.favouriteIds.remove(i);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {}
                                }
                            });
                        }
                    }).start();
                    dialog.cancel();
                }
            });
            Button cancel = (Button) selectPictureActionDialog.findViewById(R.id.select_picture_action_dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // The inflated layout is attached only after the dialog is built, and with zero
            // spacing on all sides. This is why the button listeners can refer to the final
            // dialog.
            dialog.setView(selectPictureActionDialog, 0, 0, 0, 0);
            dialog.show();
        } else { // is empty
            // ask camera or local or facebook
            if (ChatManager.getInstance().hasOnlineUsers())
                showPictureSourceDialog(true);
            else {
                // An empty slot follows the same online-users gate as replace, then opens the
                // source dialog with the album option shown.
                Toast.makeText(ManageImagesActivity.this, R.string.no_crew_online, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each source starts an activity for result with its own request code: 100 for the gallery,
     * 300 for the camera, 200 for the album picker. onActivityResult switches on these codes.
     * Passing false hides the album button; only the review-image upload does that.
     */
    final void showPictureSourceDialog(boolean isFacebookAvailable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View selectPictureSourceDialog = getLayoutInflater().inflate(R.layout.select_picture_selection_dialog, null);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        Button local = (Button) selectPictureSourceDialog.findViewById(R.id.select_picture_selection_dialog_local_images);
        local.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(android.content.Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                dialog.cancel();
            }
        });

        Button take = (Button) selectPictureSourceDialog.findViewById(R.id.select_picture_selection_dialog_take_picture);
        take.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera's output file goes in a subfolder of the public pictures directory.
                // Its name is IMG_ plus a timestamp to the second, plus .jpg. If the folder
                // neither exists nor can be created, the dialog closes without starting the
                // camera.
                File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
                File image = null;
                if (imagesFolder.exists() || imagesFolder.mkdirs()) {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    image = new File(imagesFolder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                }
                if (image == null) {
                    dialog.cancel();
                    return;
                }
                // The Uri is saved before the camera starts, because the result callback only
                // reads it back from this field.
                cameraImageUri = Uri.fromFile(image);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, 300);
                dialog.cancel();
            }
        });

        Button facebook = (Button) selectPictureSourceDialog.findViewById(R.id.select_picture_selection_dialog_facebook_images);
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(ManageImagesActivity.this, SelectAlbumFromFacebookActivity.class), 200);
                dialog.cancel();
            }
        });
        facebook.setVisibility(isFacebookAvailable ? View.VISIBLE : View.GONE);

        Button cancel = (Button) selectPictureSourceDialog.findViewById(R.id.select_picture_selection_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setView(selectPictureSourceDialog, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Every case does nothing unless resultCode is RESULT_OK. The gallery case decodes the bitmap
     * on the UI thread and uploads on a worker thread. The album and camera cases do both the
     * decoding and the upload on the worker thread. All three upload to selectedIndex as it stands
     * when the worker runs.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    pictureBitmap = null;
                    try {
                        Uri selectedImageUri = intent.getData();
                        // If the picked image fails to open or decode, pictureBitmap stays null.
                        // Then neither the progress dialog nor an upload starts.
                        pictureBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
                    } catch (Exception e) {
                        pictureBitmap = null;
                    }

                    if (pictureBitmap != null) {
                        // The token and step are set only when a bitmap exists, so the following
                        // check amounts to pictureBitmap != null.
                        uploadToken = "====================" + Long.toString(System.currentTimeMillis());
                        uploadStep = 1;
                    }

                    if (pictureBitmap != null && uploadToken != null && uploadStep == 1) {
                        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading), true);

                        new Thread(new Runnable() {
                            public void run() {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The image is compressed as JPEG at quality 75. The file name
                                // sent is the slot number plus ".png": slot 4 sends "4.png", and
                                // the review image sends "99.png".
                                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                                byte[] gallaryp = bos.toByteArray();

                                // The boolean returned by uploadPicture is not used. Success shows
                                // up only in favouriteIds, the reloaded slot image or the review
                                // panel.
                                uploadPicture(gallaryp, selectedIndex, selectedIndex + ".png");

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            progress.dismiss();
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    pictureBitmap = null;

                    // The progress dialog is shown on the UI thread before the worker starts. The
                    // worker dismisses it in every outcome, including a failed download.
                    final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading), true);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                ImageLoader loader = new ImageLoader();
                                // The picker returns the image address in the "image" extra, and
                                // ImageLoader downloads it on this worker thread.
                                pictureBitmap = loader.downloadBitmap(intent.getStringExtra("image"));
                            } catch (Exception e) {
                                pictureBitmap = null;
                            }

                            if (pictureBitmap != null) {
                                uploadToken = "====================" + Long.toString(System.currentTimeMillis());
                                uploadStep = 1;

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                                byte[] gallaryp = bos.toByteArray();

                                uploadPicture(gallaryp, selectedIndex, selectedIndex + ".png");
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        progress.dismiss();
                                    } catch (Exception e) {}
                                }
                            });
                        }
                    }).start();
                }
                break;
            case 300:
                if (resultCode == RESULT_OK) {
                    pictureBitmap = null;

                    final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading), true);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The camera wrote its picture to cameraImageUri, so that file is
                                // read back here. The result intent is not consulted.
                                InputStream input = getContentResolver().openInputStream(cameraImageUri);
                                pictureBitmap = BitmapFactory.decodeStream(input);
                            } catch (Exception e) {
                                pictureBitmap = null;
                            }

                            if (pictureBitmap != null) {
                                uploadToken = "====================" + Long.toString(System.currentTimeMillis());
                                uploadStep = 1;

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                                byte[] gallaryp = bos.toByteArray();

                                uploadPicture(gallaryp, selectedIndex, selectedIndex + ".png");
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        progress.dismiss();
                                    } catch (Exception e) {}
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Writes a multipart/form-data body. Each part is the boundary line, a Content-Disposition
     * header, a blank line, the value and CRLF, and the body ends with the closing boundary
     * (boundary plus "--"). writeBytes keeps only the low byte of each char, so the text parts
     * depend on ASCII content, and the nickname goes through urlEncode first. Passing a null
     * picture leaves out the file part, which is how the confirm request reuses this method.
     */
    private void writeUploadBody(HttpURLConnection conn, String boundary, byte[] picture, int index, String fileName) throws Exception {
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"user_name\"\r\n\r\n");
        dos.writeBytes(ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)));
        dos.writeBytes("\r\n");
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"sess_id\"\r\n\r\n");
        dos.writeBytes(Integer.toString(ChatManager.getInstance().sessionId));
        dos.writeBytes("\r\n");
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"gallery\"\r\n\r\neden\r\n");
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"skin\"\r\n\r\neden_new_layout\r\n");
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"num\"\r\n\r\n");
        dos.writeBytes(Integer.toString(index));
        dos.writeBytes("\r\n");
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"download\"\r\n\r\n");
        dos.writeBytes("yes");
        dos.writeBytes("\r\n");

        // Sends "inhabitant" as 1 when isHidden, or as 2 when only hasPremiumFlags is true, and
        // leaves it out otherwise. When both hold, isHidden wins.
        if (ChatManager.getInstance().isHidden()) {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"inhabitant\"\r\n\r\n");
            dos.writeBytes("1");
            dos.writeBytes("\r\n");
        } else if (ChatManager.getInstance().hasPremiumFlags()) {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"inhabitant\"\r\n\r\n");
            dos.writeBytes("2");
            dos.writeBytes("\r\n");
        }

        if (picture != null) {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"" + fileName + "\"\r\n");
            dos.writeBytes("\r\n");
            // Writes the picture in chunks of at most 4096 bytes. A 10000-byte picture, for
            // example, is written as 4096, 4096 and 1808, and the last block is trimmed by the
            // check below.
            for (writeOffset = 0; writeOffset < picture.length; ) {
                int blockSize = 4096;
                if (writeOffset + blockSize > picture.length)
                    blockSize = picture.length - writeOffset;
                dos.write(picture, writeOffset, blockSize);
                writeOffset += blockSize;
            }
            dos.writeBytes("\r\n");
        }

        dos.writeBytes("--" + boundary + "--\r\n");
        // Closing the stream completes the request body, which must happen before the caller reads
        // the response.
        dos.close();
    }

    /**
     * Uploads in two steps: first the upload form with the picture, then, for normal slots, a
     * confirm form with the same fields and no file. The response is judged only by its first line
     * equalling "ok". Any exception is printed and ends the upload with uploadStep back at 0.
     */
    private boolean uploadPicture(byte picture[], int index, String fileName) {
        try {
            // The boundary is a run of '=' characters followed by the current time in hex (for
            // example, 255 milliseconds would give "ff"). The same boundary is reused for the
            // confirm request.
            String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
            URL url = new URL("http", "gallery.sample-chat.example", 80, "/upload/skins/upload_image.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The header quotes the boundary, while the body writes it unquoted; multipart accepts
            // a quoted boundary parameter.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
            writeUploadBody(conn, boundary, picture, index, fileName);
            BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
            String response = r.readLine();
            if (response == null)
                response = "";
            conn.getInputStream().close();
            if (response.equalsIgnoreCase("ok")) {
                // confirm instantly unless this is the review image
                if (selectedIndex != 99) {
	                // Confirming only needs the same form fields without the picture, so
	                // writeUploadBody is called with null for both the picture and the file name.
	                url = new URL("http", "gallery.sample-chat.example", 80, "/upload/skins/confirm_image.php");
	                conn = (HttpURLConnection) url.openConnection();
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
	                writeUploadBody(conn, boundary, null, index, null);
	                r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
	                response = r.readLine();
	                if (response == null)
	                    response = "";
	                conn.getInputStream().close();
                }

                // For the review image no confirm is sent, so this check sees the "ok" from the
                // first post again.
                if (response.equalsIgnoreCase("ok")) {
                	if (selectedIndex != 99) {
                        // The slot number is added only if absent, so replacing a picture in an
                        // occupied slot does not add a second entry to favouriteIds.
                        boolean isNew = true;
                        for (int i : card.favouriteIds) {
                            if (i == selectedIndex) {
                                isNew = false;
                                break;
                            }
                        }
	
                        if (isNew)
                            card.favouriteIds.add(selectedIndex);
	
	                    // The random non-negative number makes each image request address
	                    // different, so the freshly uploaded picture is fetched instead of an
	                    // earlier copy.
	                    String url1 = "http://gallery.sample-chat.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(card.name) + "&num=" + selectedIndex + "&language=" + ChatManager.getInstance().getCountryCode() + "&mobile=yes&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
	                    new ImageLoader(pictureButtons[selectedIndex], ManageImagesActivity.this).load(url1);
                    } else {
                        // Shrinks the review image so its longer side is at most 300 pixels,
                        // keeping the aspect ratio. For example, 1200x800 gives zradj 0.25 and a
                        // 300x200 result, while an image whose longer side is 300 or less is left
                        // unchanged.
                        int maxSide = Math.max(pictureBitmap.getWidth(), pictureBitmap.getHeight());
                        double maxExtension = 300.0;
                        double zradj = maxExtension / maxSide;

                        if (zradj < 1.0) {
	                        pictureBitmap = Bitmap.createScaledBitmap(pictureBitmap, (int) (zradj * pictureBitmap.getWidth()), (int) (zradj * pictureBitmap.getHeight()), true);
                        }

                        // show it
                        ChatManager.getInstance().reviewBitmap = pictureBitmap;
                        // The bitmap is stored in ChatManager first, and showReviewView reads it
                        // from there. The panel switch is posted because uploadPicture runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    showReviewView(null);
                                } catch (Exception e) {}
                            }
                        });
                    }

                    // uploadStep returns to 0 only after both posts answered "ok" (or, for the
                    // review image, the single post).
                    uploadStep = 0; // done
                }
            } else
                uploadStep = 0; // done
        } catch (Exception e) {
            e.printStackTrace();
            uploadStep = 0; // done
        }
        return false;
    }

    /**
     * Registers for toggle events while the screen is started. onStop clears the registration, so
     * hidden instances receive none.
     */
    @Override
    protected void onStart() {
        ((MainApplication) getApplication()).sendScreenView("ManageImagesActivity");

        ChatManager.getInstance().eventBus.toggleListener = this;

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Drops the slot bitmaps while the screen is not visible. onResume reloads them through
        // loadAllImages.
        for (int i = 0; i < pictureButtons.length; ++i)
            pictureButtons[i].setImageBitmap(null);

        ChatManager.getInstance().eventBus.toggleListener = null;

        super.onStop();
    }

    /**
     * First sets every slot to the placeholder, so emptied slots do not keep old pictures. Then it
     * starts one ImageLoader for each slot number in favouriteIds.
     */
    private void loadAllImages() {
        for (int x = 0; x < 10; ++x)
            pictureButtons[x].setImageResource(R.drawable.app_icon_fotodummy);  // set dummy foto

        // start loading
        String encodedName = ChatManager.urlEncode(card.name);
        for (int index : card.favouriteIds) {
            String url1 = "http://gallery.sample-chat.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + encodedName + "&num=" + index + "&language=" + ChatManager.getInstance().getCountryCode() + "&mobile=yes&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
            new ImageLoader(pictureButtons[index], this).load(url1);
        }
    }

    @Override
    public final void onToggle(final int index, boolean isActive) {
        if (index >= 0 && index < 10) {
            if (isActive) {
                String url1 = "http://gallery.sample-chat.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(card.name) + "&num=" + index + "&language=" + ChatManager.getInstance().getCountryCode() + "&mobile=yes&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
                new ImageLoader(pictureButtons[index], this).load(url1);
            } else
                pictureButtons[index].setImageResource(R.drawable.app_icon_fotodummy);
        }
    }

    private void showMainView() {
        this.mainLayout.setVisibility(View.VISIBLE);
        this.uploadLayout.setVisibility(View.GONE);
        this.uploadedLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the uploaded panel with the stored review bitmap when one exists, and the upload
     * prompt panel otherwise. uploadPicture calls it with a null view after a review upload.
     */
    public void showReviewView(View view) {
        if (ChatManager.getInstance().reviewBitmap != null) {
            ImageView reviewImage = (ImageView)findViewById(R.id.manage_images_uploaded_ImageView);
            reviewImage.setImageBitmap(ChatManager.getInstance().reviewBitmap);

            this.mainLayout.setVisibility(View.GONE);
            this.uploadLayout.setVisibility(View.GONE);
            this.uploadedLayout.setVisibility(View.VISIBLE);
        } else {
            this.mainLayout.setVisibility(View.GONE);
            this.uploadLayout.setVisibility(View.VISIBLE);
            this.uploadedLayout.setVisibility(View.GONE);
        }
    }

    public void backToMainView(View view) {
        showMainView();
    }

    /**
     * Setting 99 makes uploadPicture send num 99, skip the confirm post and leave favouriteIds
     * untouched, and then scale the image and show it for review. The album source is hidden for
     * this upload.
     */
    public void uploadReviewImage(View view) {
        // show upload options
        selectedIndex = 99; // marks the review image upload
        showPictureSourceDialog(false);
    }
}
