/*
 * Shows the table held in the shared game controller's autoTable: four seats, each with a name, a
 * ranking badge and an avatar, plus join and leave buttons. While the activity is started it
 * listens to both the controller's status and the table's changes, and each callback rebuilds
 * every seat through refreshPlayers. Join and leave each send a request, show a blocking progress
 * dialog and record their direction in leaving. onStatusChanged dismisses that dialog once the
 * controller reports the matching status. Both callbacks close the screen when the participant
 * list becomes empty.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class MauMauDetailAutomaticTableActivity extends Activity implements
		GameServiceClient.StatusListener, PhoenixTable.TableListener {

	private static final String logTag = MauMauDetailAutomaticTableActivity.class
			.getName();
	/**
	 * Shared controller taken from ChatManager; it supplies the table and the status values that
	 * decide which buttons are visible.
	 */
	private GameServiceClient tableController;

	private TextView playerCountView;
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button player4Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private Button ranking4Button;

	private ImageButton player1ImageButton;
	private ImageButton player2ImageButton;
	private ImageButton player3ImageButton;
	private ImageButton player4ImageButton;

	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;
	private RelativeLayout player4ImageBorder;
	private Button joinButton;
	/**
	 * Dialog of the pending join or leave request; it is set to null after dismissal so later
	 * callbacks skip it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Captured once in onCreate and may be null; in that case onStart skips listener registration
	 * and the first refresh.
	 */
	private PhoenixTable table;
	/**
	 * Direction of the pending request, set before sending; onStatusChanged reads it to choose
	 * which controller status ends the progress dialog.
	 */
	private boolean leaving;
	private Button leaveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maumau_detail_automatic_table);

		playerCountView = (TextView) findViewById(R.id.maumau_detail_automatic_table_playernumber);

		player1Button = (Button) findViewById(R.id.maumau_detail_automatic_table_player1);
		player2Button = (Button) findViewById(R.id.maumau_detail_automatic_table_player2);
		player3Button = (Button) findViewById(R.id.maumau_detail_automatic_table_player3);
		player4Button = (Button) findViewById(R.id.maumau_detail_automatic_table_player4);

		ranking1Button = (Button) findViewById(R.id.maumau_detail_automatic_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.maumau_detail_automatic_table_ranking2);
		ranking3Button = (Button) findViewById(R.id.maumau_detail_automatic_table_ranking3);
		ranking4Button = (Button) findViewById(R.id.maumau_detail_automatic_table_ranking4);

		player1ImageButton = (ImageButton) findViewById(R.id.maumau_detail_automatic_table_player1_image);
		player2ImageButton = (ImageButton) findViewById(R.id.maumau_detail_automatic_table_player2_image);
		player3ImageButton = (ImageButton) findViewById(R.id.maumau_detail_automatic_table_player3_image);
		player4ImageButton = (ImageButton) findViewById(R.id.maumau_detail_automatic_table_player4_image);

		player1ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_automatic_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_automatic_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_automatic_table_player3_image_border);
		player4ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_automatic_table_player4_image_border);

		joinButton = (Button) findViewById(R.id.maumau_detail_automatic_table_button_join);
		leaveButton = (Button) findViewById(R.id.maumau_detail_automatic_table_leave);

		// When finish() is called inside onCreate, Android goes straight to onDestroy, so onStart
		// never registers listeners for an unlocked table.
		tableController = ChatManager.getInstance().mauMauGame;
		table = tableController.autoTable;
		if (table != null && !table.locked) {
			finish();
		}

	}

	/**
	 * Each seat view's tag holds the Profile set by refreshPlayers, and empty seats carry a null
	 * tag, so tapping an empty seat does nothing. The profile is stored as ChatManager.myUser
	 * before ReadCardActivity starts. The disable_write_button extra is added only when isHidden()
	 * is false.
	 */
	public void showVK(View imagebuttonpressed) {
		Profile profile = (Profile) imagebuttonpressed.getTag();
		if (profile != null) {
			Intent moveToProfile = new Intent(this, ReadCardActivity.class);
			moveToProfile.putExtra("username", profile.name);

			ChatManager.getInstance().myUser = profile;
			if (!ChatManager.getInstance().isHidden()) {
				moveToProfile.putExtra("disable_write_button",
						"disable_write_button");
			}
			startActivity(moveToProfile);
		}
	}

	public void join(View senderView) {
		try {
			// Cleared before sending, so a reply carrying status 12 closes the dialog and a reply
			// carrying 5 does not.
			leaving = false;
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.status_automatic_assign), true);
			tableController.sendKnockRandom();
		} catch (Exception e) {
			// nothing
		}
	}

	public void back(View senderView) {
		finish();
	}

	public void leave(View senderView) {
		try {
			// Set before sending, so only a reply carrying status 5 closes the dialog.
			leaving = true;
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.status_leaving_table), true);
			tableController.sendLeaveRandomList();
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	protected void onResume() {
		// Registered as the current activity before the checks; a forced logon takes precedence
		// over the payment screen.
		ChatManager.getInstance().currentActivity = this;

		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else {
			if (ChatManager.getInstance().isSpecialHidden()) {
				ChatManager.getInstance().showPaymentActivity(this);
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication())
				.sendScreenView("MauMauDetailAutomaticTableActivity");

		// Listeners are added here and removed in onStop, so no updates arrive while stopped; the
		// immediate refresh picks up any changes missed in that time.
		tableController.addStatusListener(this);

		if (table != null) {
			table.addListener(this);
			refreshPlayers();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		tableController.removeStatusListener(this);

		if (table != null) {
			table.removeListener(this);
		}

		super.onStop();
	}

	private void refreshPlayers() {
		// With 2 participants and a player count of 4, this reads "2/4 " followed by the player
		// string.
		playerCountView.setText(table.participants.size() + "/"
				+ table.getPlayerCount()+" "+getString(R.string.player));

		// Seat 1 uses participant index 0. Seats 2–4 repeat the same steps for indices 1–3.
		if (table.participants.size() > 0) {
			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor((table.participants.elementAt(0)
					.getTextColor()));
			int fieldRanking = table.participants.elementAt(0).ranking;
			if (fieldRanking != 0) {

				// The badge follows the ranking: -3 gives the red crown with "-3", 250 gives the
				// plain crown with "250", 700 gives crown500 with no text, and 1500 gives
				// crown1000 with no text.
				ranking1Button
						.setBackgroundResource((fieldRanking < 0 ? R.drawable.icon_crownred
								: fieldRanking < 500 ? R.drawable.icon_crown
										: fieldRanking < 1000 ? R.drawable.icon_crown500
												: R.drawable.icon_crown1000));
				ranking1Button.setText(fieldRanking < 500 ? fieldRanking + ""
						: "");
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				// A ranking of exactly 0 shows the play icon instead of a crown.
				ranking1Button
						.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking1Button.setVisibility(View.VISIBLE);
			}

			// The profile may be null, in which case showPlayerImage hides the border. All three
			// views get the same tag, so tapping any of them opens the same profile.
			Profile profile = table.participants.elementAt(0).profile;
			showPlayerImage(player1ImageButton, profile, player1ImageBorder);
			player1ImageButton.setTag(profile);
			player1Button.setTag(profile);
			ranking1Button.setTag(profile);
		} else {
			player1ImageButton.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.GONE);
		}
		// Seat 2, participant index 1.
		if (table.participants.size() > 1) {
			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor((table.participants.elementAt(1)
					.getTextColor()));
			int fieldRanking = table.participants.elementAt(1).ranking;
			if (fieldRanking != 0) {
				ranking2Button
						.setBackgroundResource((fieldRanking < 0 ? R.drawable.icon_crownred
								: fieldRanking < 500 ? R.drawable.icon_crown
										: fieldRanking < 1000 ? R.drawable.icon_crown500
												: R.drawable.icon_crown1000));
				ranking2Button.setText(fieldRanking < 500 ? fieldRanking + ""
						: "");
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button
						.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking2Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(1).profile;
			showPlayerImage(player2ImageButton, profile, player2ImageBorder);
			player2ImageButton.setTag(profile);
			player2Button.setTag(profile);
			ranking2Button.setTag(profile);
		} else {
			player2ImageButton.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.GONE);
		}
		// Seat 3, participant index 2.
		if (table.participants.size() > 2) {
			player3Button.setText(table.participants.elementAt(2).name);
			player3Button.setTextColor((table.participants.elementAt(2)
					.getTextColor()));
			int fieldRanking = table.participants.elementAt(2).ranking;
			if (fieldRanking != 0) {
				ranking3Button
						.setBackgroundResource((fieldRanking < 0 ? R.drawable.icon_crownred
								: fieldRanking < 500 ? R.drawable.icon_crown
										: fieldRanking < 1000 ? R.drawable.icon_crown500
												: R.drawable.icon_crown1000));
				ranking3Button.setText(fieldRanking < 500 ? fieldRanking + ""
						: "");
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
				ranking3Button
						.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking3Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(2).profile;
			showPlayerImage(player3ImageButton, profile, player3ImageBorder);
			player3ImageButton.setTag(profile);
			player3Button.setTag(profile);
			ranking3Button.setTag(profile);
		} else {
			player3ImageButton.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.GONE);
		}
		// Seat 4, participant index 3.
		if (table.participants.size() > 3) {
			player4Button.setText(table.participants.elementAt(3).name);
			player4Button.setTextColor((table.participants.elementAt(3)
					.getTextColor()));
			int fieldRanking = table.participants.elementAt(3).ranking;
			if (fieldRanking != 0) {
				ranking4Button
						.setBackgroundResource((fieldRanking < 0 ? R.drawable.icon_crownred
								: fieldRanking < 500 ? R.drawable.icon_crown
										: fieldRanking < 1000 ? R.drawable.icon_crown500
												: R.drawable.icon_crown1000));
				ranking4Button.setText(fieldRanking < 500 ? fieldRanking + ""
						: "");
				ranking4Button.setVisibility(View.VISIBLE);
			} else {
				ranking4Button
						.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking4Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(3).profile;
			showPlayerImage(player4ImageButton, profile, player4ImageBorder);
			player4ImageButton.setTag(profile);
			player4Button.setTag(profile);
			ranking4Button.setTag(profile);
		} else {
			player4ImageButton.setTag(null);
			player4Button.setTag(null);
			ranking4Button.setTag(null);
			player4ImageBorder.setVisibility(View.INVISIBLE);
			player4Button.setText("");
			ranking4Button.setVisibility(View.GONE);
		}

		// Join shows only at controller status 5. Leave shows only at status 12 while a seat is
		// still free, for example 3 of 4 taken.
		joinButton.setVisibility(tableController.status == 5 ? View.VISIBLE
				: View.GONE);
		leaveButton
				.setVisibility(tableController.status == 12
						&& table.participants.size() < table.getPlayerCount() ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Only profiles whose isOwner() returns true get an image and a visible border. A loaded
	 * avatar bitmap is used directly; otherwise a placeholder is shown and the image is fetched
	 * asynchronously. Null or non-owner profiles clear the image and hide the border.
	 */
	private static void showPlayerImage(ImageButton imageButton,
			Profile profile, RelativeLayout border) {
		if (profile != null) {
			// refreshPlayers sets this same tag again after the call.
			imageButton.setTag(profile);
			if (profile.isOwner()) {
				Bitmap avatar = profile.avatar;
				if (avatar != null) {
					imageButton.setImageBitmap(avatar);
				} else {
					imageButton
							.setImageResource(R.drawable.app_imageloader01);
					ChatManager ch = ChatManager.getInstance();
					// The request carries the URL-encoded name plus a random number, so each
					// request URL differs.
					String url = "http://gallery.cardgames.example/upload/skins/"
							+ "get_image.php?" + "gallery=eden&android=1&"
							+ "user_name=" + ChatManager.urlEncode(profile.name)
							+ "&g=1&thumb50=true" + "&random="
							+ Math.abs(ChatManager.getInstance().random.nextInt());

					// The loader is given the button as its target, so the fetched image replaces
					// the placeholder set above.
					new ImageLoader(imageButton).load(url);
				}
				border.setVisibility(View.VISIBLE);
			} else {
				imageButton.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		} else {
			imageButton.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The seats are refreshed first. Then an empty participant list dismisses any dialog and
	 * closes the screen.
	 */
	@Override
	public final void dataChanged() {
		refreshPlayers();
		if (table.participants.size() == 0) {
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// nothing
			}
			finish();
		}
	}

	@Override
	public final void onStatusChanged(int status) {
		// Either an empty participant list or a table status of 0 dismisses the dialog and closes
		// the screen.
		if (table.participants.size() == 0) {
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// nothing
			}
			finish();
		} else if (table.status == 0) {
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// nothing
			}
			finish();

		} else {
			// A leave is started from status 12 and completes at 5; a join is started from 5 and
			// completes at 12. The dialog closes only on the status matching the recorded
			// direction.
			if (((tableController.status == 5) && leaving)
					|| ((tableController.status == 12) && !leaving))
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					// nothing
				}

			// Runs whether or not the dialog was closed, so the button visibility follows every
			// status change.
			refreshPlayers();
		}
	}

}
