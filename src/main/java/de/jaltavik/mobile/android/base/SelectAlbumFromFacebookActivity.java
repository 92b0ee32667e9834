/*
 * Shows the user's Facebook photo albums in a list, after making sure a Facebook session exists.
 * onCreate binds the adapter to the albums list. It then either reuses a token saved in this
 * activity's private preferences or runs the authorization dialog, whose success saves the new
 * token; both paths end in loadAlbums. loadAlbums fetches and parses the albums on a worker thread
 * and hands the result to the UI thread. The final choice comes back through onActivityResult,
 * which relays the result of a child started with request code 200.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.ImageInfo;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAlbumFromFacebookActivity extends Activity {

	static final String TAG = SelectAlbumFromFacebookActivity.class.getName();

	private AlbumListAdapter albumAdapter;
	private ListView albumListView;

	/**
	 * Permission asked for in the authorization dialog started from onCreate.
	 */
	private static final String[] permissions = { "user_photos" };

	/**
	 * Backing list of the adapter; loadAlbums only appends to it on the UI thread, with album
	 * fields stored in ImageInfo slots as mapped there.
	 */
	private ArrayList<ImageInfo> albums = new ArrayList<ImageInfo>();

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.select_facebook_album);

		albumListView = (ListView) findViewById(R.id.select_facebook_image_album_listView);

		albumAdapter = new AlbumListAdapter(this, R.layout.userlist_entry, albums);
		albumListView.setAdapter(albumAdapter);

		Facebook facebook = ChatManager.getInstance().getFacebook();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String access_name = prefs.getString("facebook_access_name", null);
		String access_token = null;
		long access_expires = 1;

		boolean flag_complete_authorize = false;

		// A saved token is reused only when it was stored for the nickname now in use, compared
		// ignoring case, so a saved 'ABC' matches 'abc'. Otherwise flag_complete_authorize stays
		// false, and that alone forces the dialog below.
		if (access_name != null && access_name.equalsIgnoreCase(ChatManager.getInstance().myNickname)) {
			access_token = prefs.getString("facebook_access_token", null);
			access_expires = prefs.getLong("facebook_access_expires", 0);
			flag_complete_authorize = true;
		}

		// Both branches write the shared Facebook object, so a token stored for another nickname
		// is replaced by null before the validity check.
		facebook.setAccessToken(access_token);
		facebook.setAccessExpires(access_expires);

		boolean flag_authorize = false;

		// The dialog is skipped only when the saved token belongs to this nickname and the SDK
		// still reports the session as valid.
		flag_authorize = facebook.isSessionValid() && flag_complete_authorize;

		if (!flag_authorize) {
			// The error and cancel callbacks do nothing, so in those cases no request is made and
			// the list stays empty.
			ChatManager.getInstance().getFacebook().authorize(this, permissions, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

				public final void onFacebookError(FacebookError e) {
				}

				public final void onError(DialogError e) {
				}

				public final void onComplete(Bundle v) {
					Facebook facebook = ChatManager.getInstance().getFacebook();

					SharedPreferences prefs = SelectAlbumFromFacebookActivity.this.getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = prefs.edit();

					// Name, token and expiry are stored together so that the next onCreate can
					// match the nickname and restore the session without the dialog.
					prefsEditor.putString("facebook_access_name", ChatManager.getInstance().myNickname);
					prefsEditor.putString("facebook_access_token", facebook.getAccessToken());
					prefsEditor.putLong("facebook_access_expires", facebook.getAccessExpires());
					prefsEditor.commit();

					// Loading starts only after the SDK holds the new token, which the request in
					// loadAlbums relies on.
					SelectAlbumFromFacebookActivity.this.loadAlbums();
				}

				public final void onCancel() {
				}
			});
		} else {
			loadAlbums();
		}
	}

	@Override
	protected void onResume() {
		// A forced logon takes precedence over the payment screen, and the backdrop is reapplied
		// on every resume.
		ChatManager.getInstance().currentActivity = this;

		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity((Activity) this);

		LinearLayout LL = (LinearLayout) findViewById(R.id.linearLayout1);
		LL.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

		super.onResume();
	}

	/**
	 * Runs the request off the UI thread; a failure in the request or in parsing the response
	 * leaves the list unchanged.
	 */
	final void loadAlbums() {
		Runnable runnable = new Runnable() {
			public final void run() {
				try {
					Bundle params = new Bundle();

					// Asks for only one photo per album, whose picture becomes the album's
					// preview.
					params.putString("fields", "id,name,count,type,photos.limit(1).fields(picture)");
					String response = ChatManager.getInstance().getFacebook().request("me/albums", params);

					JSONObject jResponse = Util.parseJson(response);
					JSONArray jAlbumData = jResponse.getJSONArray("data");
					final ArrayList<ImageInfo> loaded = new ArrayList<ImageInfo>();

					for (int i = 0; i < jAlbumData.length(); ++i) {
						JSONObject album = jAlbumData.getJSONObject(i);

						ImageInfo info = new ImageInfo();

						try {
							album.toString(5);

							// ImageInfo fields are reused: name goes to title, id to url, type to
							// date, count to subtitle, and the first photo's picture URL to
							// description. A missing key drops only this album.
							info.title = album.getString("name");
							info.url = album.getString("id");
							info.date = album.getString("type");
							info.subtitle = album.getString("count");
							info.description = album.getJSONObject("photos").getJSONArray("data").getJSONObject(0).getString("picture");

							// Albums are collected on the worker thread and handed to the adapter's
							// list on the UI thread after the whole list is read.
							loaded.add(info);
						} catch (Exception innerException) {
							// albums without a preview picture are skipped
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							albums.addAll(loaded);
							albumAdapter.notifyDataSetChanged();
						}
					});

				} catch (Exception outerException) {
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 200 with RESULT_OK is relayed: the child's data becomes this
		// activity's result and the activity closes, so the selection reaches whoever started it.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports the screen view under this class name each time the activity starts.
	 */
	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("SelectAlbumFromFacebookActivity");
		super.onStart();
	}
}
