/*
 * Composes a mail to one user named in the launching intent, with an optional image attachment
 * that is uploaded before the mail is sent. onCreate resolves the recipient through ChatManager
 * and closes at once if none is found. send passes the text and the current attachmentId to the
 * connection's keep-alive sender. Picking an image leads to onActivityResult, which compresses the
 * image, posts it as a multipart form on a background thread and stores the server's first reply
 * line in attachmentId; deleteUploadedAttachment removes it again. attachmentId is the shared
 * state: an empty value means no attachment, and onPause deletes any nonempty one left unsent.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class WriteMailActivity extends Activity {
    static final String TAG = WriteMailActivity.class.getName();
    /**
     * Recipient resolved in onCreate; its name goes to sendMail and its lowerName into the upload
     * form.
     */
    Profile contact;
    Button addButton;
    Button deleteButton;
    ImageView attachmentView;

    private Category account;
    /**
     * Set once in onCreate and passed unchanged to sendMail.
     */
    private boolean isPremium;
    /**
     * Id returned by the upload script, or empty when nothing is attached. It is written from
     * background threads and read on the UI thread.
     */
    String attachmentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_mail);
        account = ChatManager.getInstance().currentMessage;
        // True only when ChatManager's current message has a children list and that list's last
        // child has parentId 100.
        isPremium = account != null && (account.children != null && account.children.get(account.children.size() - 1).parentId == 100);

        // Starts empty so that onPause and deleteAttachement see no attachment until an upload has
        // returned an id.
        attachmentId = "";

    	Intent i = this.getIntent();
        final String username = i.getStringExtra("username");

        contact = ChatManager.getInstance().findUserByName(username);

        // An unknown username ends the activity before any view is looked up, so the button and
        // preview fields stay null.
        if (contact == null) {
        	finish();
        } else {

	        TextView label = (TextView)findViewById(R.id.write_message_header);
	        label.setText(this.getString(R.string.mailto));
	        label = (TextView)findViewById(R.id.write_message_name);
	        label.setText(contact.name);
	        // Under the "eden" app type the state color is used as it is. Otherwise a black state
	        // color is shown as gray and any other color is left unchanged.
	        label.setTextColor(this.getString(R.string.app_typ).equalsIgnoreCase("eden") ? contact.getStateColor() : contact.getStateColor() != Color.BLACK ? contact.getStateColor() : Color.GRAY);

	        // Initial state: add button shown, delete button and preview hidden. The favorite and
	        // invitation buttons of the layout are hidden on this screen.
	        addButton = (Button)findViewById(R.id.write_message_addAttachement);
	        addButton.setVisibility(View.VISIBLE);
	        deleteButton = (Button)findViewById(R.id.write_message_deleteAttachement);
	        deleteButton.setVisibility(View.GONE);
	        attachmentView = (ImageView)findViewById(R.id.write_message_imageAttachement);
	        attachmentView.setVisibility(View.GONE);
	        View favoriteButton = findViewById(R.id.write_message_addFavoriteButton);
	        favoriteButton.setVisibility(View.GONE);
	        favoriteButton = findViewById(R.id.write_message_deleteFavoriteButton);
	        favoriteButton.setVisibility(View.GONE);
	        favoriteButton = findViewById(R.id.write_message_sendInvitationButton);
	        favoriteButton.setVisibility(View.GONE);

	        EditText text = (EditText) findViewById(R.id.write_message_text);
	        text.requestFocus();
        }
    }

    @Override
	protected void onResume() {
        // Registers this screen as ChatManager's current activity before checking the session. A
        // forced logon takes priority; the payment screen opens only when no logon is forced and
        // isSpecialHidden is true.
        ChatManager.getInstance().currentActivity = this;
        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else if (ChatManager.getInstance().isSpecialHidden())ChatManager.getInstance().showPaymentActivity(this);

        ScrollView su = (ScrollView) findViewById(R.id.scrollView1);
        // The backdrop is fetched from ChatManager again on every resume.
        su.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(this.getResources()));

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen with an uploaded but unsent attachment deletes it from the server
        // quietly, without a progress dialog.
        if (attachmentId != null && attachmentId.length() > 0) {
        	deleteUploadedAttachment(false);
        }
    	super.onPause();
    }

    public void send (View v) {
        EditText text = (EditText) findViewById(R.id.write_message_text);
        String text2 = text.getText().toString().trim();

        // Text that is empty after trimming is refused with a toast, and the screen stays open.
        if (text2.length() > 0) {
        	// Longer texts are cut to 1000 characters and marked with " ..", so 1200 characters
        	// become 1003.
        	if (text2.length() > 1000) {
        		text2 = text2.substring(0, 1000) + " ..";
        	}

            ConnectionService.getInstance().keepAliveSender.sendMail(contact.name, attachmentId, text2, isPremium);
            // Cleared before finish so that the onPause which follows does not delete the
            // attachment that was just sent.
            attachmentId = "";

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        	finish();
        } else {
            Toast.makeText(this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
        }
    }

    public void addAttachement (View v) {
        // Opens the image picker; request code 100 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }
    
    public void deleteAttachement (View v) {
    	if (attachmentId != null && attachmentId.length() > 0) {
    		deleteUploadedAttachment(true);
    	}
    }
    
    @Override
    protected void onActivityResult (int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 with RESULT_OK is handled, so a cancelled pick changes nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                	try {
                		// The dialog is shown on the UI thread before the worker starts. The
                		// worker dismisses it through runOnUiThread.
                		final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.loading), true);
            	        // Decoding, compression and the network request all run off the UI thread.
            	        new Thread(new Runnable() {
            	            public void run() {
                				byte[] data;
            	            	try {
                    				Uri selectedImage = intent.getData();
                    				// A stream that does not decode to a bitmap skips the upload
                    				// and goes straight to dismissing the dialog.
                    				final Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    				if (bitmap != null) {
                    					try {
                    		            // Any earlier id is dropped before the new upload begins.
                    		            attachmentId = "";

                    					DataOutputStream dos;
                    					final int bufferSize = 1024 * 4;

                    					ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    					// The image is compressed as JPEG at quality 80 and held
                    					// fully in memory; the byte array is later written in 4 KB
                    					// slices.
                    					bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, bao);
                    					data = bao.toByteArray();

                        				String lineEnd = "\r\n";
                        				String twoHyphens = "--";
                        				// The boundary is a fixed run of '=' followed by the
                        				// current time in hex; for example, 255 ms gives the
                        				// suffix "ff".
                        				String boundary =  "====================" + Long.toString(System.currentTimeMillis(), 16);

                                		HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL("https://media.example/upload_mail_attachement.php").openConnection();
                                		httpUrlConnection.setRequestMethod("POST");
                                		httpUrlConnection.setDoInput(true);
                                		httpUrlConnection.setDoOutput(true);
                                		// The boundary is quoted as a header parameter, while the
                                		// body delimiters below use it bare.
                                		httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
                                		dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                                	    
                                		// Each form field is written as a delimiter line, a
                                		// Content-Disposition header, a blank line, the value and
                                		// a line end. The fields are type (2), cid, download,
                                		// sessionID, username, receiver and mobile.
                                		String param = Integer.toString(2);
                        			    dos.writeBytes(twoHyphens + boundary + lineEnd);
                        			    dos.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd + lineEnd);
                        			    dos.writeBytes(param);
                        			    dos.writeBytes(lineEnd);
                                	    
                        			    dos.writeBytes(twoHyphens + boundary + lineEnd);
                        			    dos.writeBytes("Content-Disposition: form-data; name=\"cid\"" + lineEnd + lineEnd);
                                		param = ChatManager.getInstance().getDeviceHash();
                        			    dos.writeBytes(param);
                        			    dos.writeBytes(lineEnd);

                        			    dos.writeBytes(twoHyphens + boundary + lineEnd);
                        			    dos.writeBytes("Content-Disposition: form-data; name=\"download\"" + lineEnd + lineEnd);
                                		param = "yes";
                        			    dos.writeBytes(param);
                        			    dos.writeBytes(lineEnd);

                        			    dos.writeBytes(twoHyphens + boundary + lineEnd);
                        			    dos.writeBytes("Content-Disposition: form-data; name=\"sessionID\"" + lineEnd + lineEnd);
                                		param = Integer.toString(ChatManager.getInstance().sessionId);
                        			    dos.writeBytes(param);
                        			    dos.writeBytes(lineEnd);

                        			    dos.writeBytes(twoHyphens + boundary + lineEnd);
                        			    dos.writeBytes("Content-Disposition: form-data; name=\"username\"" + lineEnd + lineEnd);
                                		// The nickname is lower-cased with German locale rules and
                                		// URL-encoded, the same as in the delete request.
                                		param = ChatManager.getInstance().urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
                        			    dos.writeBytes(param);
                        			    dos.writeBytes(lineEnd);

                                		dos.writeBytes(twoHyphens + boundary + lineEnd);
                                	    dos.writeBytes("Content-Disposition: form-data; name=\"receiver\"" + lineEnd + lineEnd);
                                		param = ChatManager.getInstance().urlEncode(contact.lowerName);
                                	    dos.writeBytes(param);
                                	    dos.writeBytes(lineEnd);

                                	    dos.writeBytes(twoHyphens + boundary + lineEnd);
                                	    dos.writeBytes("Content-Disposition: form-data; name=\"mobile\"" + lineEnd + lineEnd);
                                		param = "yes";
                                	    dos.writeBytes(param);
                                	    dos.writeBytes(lineEnd);

                                		dos.writeBytes(twoHyphens + boundary + lineEnd);
                                	    // The file part carries no Content-Type header; the blank
                                	    // line that follows ends its headers.
                                	    dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"mobile.jpg\"" + lineEnd);
                                	    dos.writeBytes(lineEnd);

                                    	// With 10000 bytes the slices are 4096, 4096 and 1808. At
                                    	// offset 8192, 4096 + 8192 exceeds 10000, so the length is
                                    	// 10000 - 8192.
                                    	for (int offset = 0; offset < data.length; offset += bufferSize) {
                                        	int length = bufferSize + offset > data.length ? data.length - offset : bufferSize;
                                    		dos.write(data, offset, length);
                                    	}

                                    	dos.writeBytes(lineEnd);
                                    	// The trailing hyphens mark the closing delimiter that
                                    	// ends the multipart body.
                                    	dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                                    	// Closing the output stream finishes the request body
                                    	// before the reply is read.
                                    	dos.close();

                    					InputStreamReader is = new InputStreamReader(httpUrlConnection.getInputStream());
                    					BufferedReader reader = new BufferedReader(is, 8 * 1024);
                    					// Only the first reply line is kept; a reply with no line
                    					// gives an empty response.
                    					String line = reader.readLine();
                    					String response = line != null ? line : "";
                    					httpUrlConnection.getInputStream().close();
                                	    
                                		// The reply is stored whatever it says. The preview is
                                		// shown only when the reply is not blank and does not
                                		// start with "ERROR".
                                		attachmentId = response;
                                		
                                		if (response.trim().length() > 0 && !response.startsWith("ERROR")) {
	                            			runOnUiThread(new Runnable() {
	                            				public void run() {
	                            	    			// The preview is capped at 200 pixels on its longer
	                            	    			// side. A 1000x500 bitmap gives factor 0.2 and a
	                            	    			// 200x100 preview, while a 150x100 bitmap is shown
	                            	    			// as it is.
	                            	    			if (200 / (double)(Math.max(bitmap.getWidth(), bitmap.getHeight())) < 1.0) {
	                            	    				double factor = 200 / (double)(Math.max(bitmap.getWidth(), bitmap.getHeight()));
	                            	    				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * factor), (int)(bitmap.getHeight() * factor), true);
	                            	    				attachmentView.setImageBitmap(resizedBitmap);
	                            	    			} else {
	                            						attachmentView.setImageBitmap(bitmap);
	                            	    			}
	                            					attachmentView.setVisibility(View.VISIBLE);
                                            		// Add is swapped for delete, so only one attachment
                                            		// is offered at a time.
                                            		addButton.setVisibility(View.GONE);
                                            		deleteButton.setVisibility(View.VISIBLE);
	                            				}
	                            			});
                                		}
                    					} catch (Exception e1) {}
                    				}
                    				// Reached after a successful upload, after a failed upload
                    				// whose exception was caught above, and for an image that
                    				// could not be decoded.
                    				runOnUiThread(new Runnable() {
        	                            public void run() {
        	                        		try {
        	                                    progressDialog.dismiss();
        	                        		} catch (Exception e1) {}
        	                            }
        	                        });
            	            	} catch (Exception e2) {
            	            	}
            	            }
            	        }).start();
                	} catch (Exception e) {}
                }
        }
    }

	/**
	 * Both branches send the same GET request on a worker thread. After a reply line is read, they
	 * clear attachmentId and restore the add button; showProgress only adds a dialog around this.
	 */
	private void deleteUploadedAttachment(final boolean showProgress) {
		// Callers check for a nonempty id; this method itself checks only for null.
		if (attachmentId != null) {
	    	if (showProgress) {
	    		try {
	        		final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.loading), true);
	    	        new Thread(new Runnable() {
	    	            public void run() {
	        	            try {
	        					// The first character of the id is a numeric type and the rest is
	        					// the id proper, so "512ab" splits into type 5 and id "12ab". A
	        					// non-digit first character throws NumberFormatException, which is
	        					// caught below, so the request is not sent.
	        					int type = Integer.valueOf(attachmentId.substring(0, 1));
	        					String id = attachmentId.substring(1);
	        					String username = ChatManager.getInstance().urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
	        			    	String url = "https://media.example/delete_mail_attachement.php?type=" + type + "&id=" + id + "&sessionID=" + ChatManager.getInstance().sessionId + "&username=" + username;
	        			    	URLConnection c = (new URL(url)).openConnection();
	        			    	c.connect();
	        					BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()), 8 * 1024);
	        					// the server's reply is read but not evaluated
	        					reader.readLine();
	        					reader.close();
	        					// Cleared on the worker thread once a reply line has been read.
	        					attachmentId = "";
	        	    			runOnUiThread(new Runnable() {
	        	                    public void run() {
	        	                		try {
	        	                            progressDialog.dismiss();
	        	                		} catch (Exception e1) {}
	        							attachmentView.setVisibility(View.GONE);
	        							addButton.setVisibility(View.VISIBLE);
	        							deleteButton.setVisibility(View.GONE);
	        	                    }
	        	                });
	        	            } catch (Exception e) {
	        	            }
	    	            }
	    	        }).start();
	    		} catch (Exception e) {}
	    	} else {
	    		// The quiet path used by onPause sends the same request without a dialog, and it
	    		// still resets the views afterwards.
	    		try {
    	            new Thread(new Runnable() {
    	                public void run() {
    	            		try {
    	        				int type = Integer.valueOf(attachmentId.substring(0, 1));
    	        				String id = attachmentId.substring(1);
    	        				String username = ChatManager.getInstance().urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
    	        		    	String url = "https://media.example/delete_mail_attachement.php?type=" + type + "&id=" + id + "&sessionID=" + ChatManager.getInstance().sessionId + "&username=" + username;
    	        		    	URLConnection c = (new URL(url)).openConnection();
    	        		    	c.connect();
    	        				BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()), 8 * 1024);
    	        				// the server's reply is read but not evaluated
    	        				reader.readLine();
    	        				reader.close();
    	        				attachmentId = "";
    	        	    		runOnUiThread(new Runnable() {
    	        	                public void run() {
    	        						attachmentView.setVisibility(View.GONE);
    	        						addButton.setVisibility(View.VISIBLE);
    	        						deleteButton.setVisibility(View.GONE);
    	        	                }
    	        	            });
    	            		} catch (Exception e) {
    	            		}
    	                }
    	            }).start();
	    		} catch (Exception e) {}
	    	}
		}
	}

    @Override
	public void onStart()
	{
        MainApplication application = (MainApplication) getApplication();
        // Reports this screen's name through MainApplication on every start, before the
        // framework's own onStart.
        application.sendScreenView("WriteMailActivity");
		super.onStart();
	}
}
