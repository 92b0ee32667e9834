/*
 * Displays the automatic skat table that the shared client is currently in: three seats, each with
 * a name, score badge and picture, plus join and leave buttons. onCreate takes the client from
 * ChatManager and reads its current round, and it closes the screen when that round is not
 * automatic. From onResume to onStop the activity is registered as observer and connection
 * listener. The client then calls onRequestHandled after seat changes and connectionBroken after a
 * drop, and both redraw through updatePlayers. join and leave set the leaving flag and open a
 * progress dialog before they send the request, and onRequestHandled closes that dialog once the
 * client state matches the action.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class SkatDetailAutomaticTableActivity extends Activity implements SkatClient.ConnectionListener, SkatClient.ObserverCallback {
	private ProgressDialog progressDialog;
	private static final String TAG = SkatDetailAutomaticTableActivity.class.getName();
	/**
	 * The round read once in onCreate from the shared client. updatePlayers reads the seats
	 * straight from it on every redraw.
	 */
	private GameTable table;
	/**
	 * The shared client from ChatManager. Join and leave requests, state queries and observer
	 * registration all go through it.
	 */
	private SkatClient tableManager;
	/**
	 * True while a leave request is in progress and false after a join. onRequestHandled uses it to
	 * decide whether the latest seat change finishes the pending action and can close the progress
	 * dialog.
	 */
	private boolean leaving;
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private ImageButton player1Image;
	private ImageButton player2Image;
	private ImageButton player3Image;
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;
	private Button joinButton;
	private Button leaveButton;
	private TextView playerCountText;
	private TextView headerText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skat_detail_automatic_table);
		headerText = (TextView) findViewById(R.id.skat_detail_automatic_table_header);
		playerCountText = (TextView) findViewById(R.id.skat_detail_automatic_table_playernumber);
		player1Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_player1);
		player2Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_player2);
		player3Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_player3);
		ranking1Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_ranking1);
		ranking2Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_ranking2);
		ranking3Button = (Button) this.findViewById(R.id.skat_detail_automatic_table_ranking3);
		player1Image = (ImageButton) this.findViewById(R.id.skat_detail_automatic_table_player1_image);
		player2Image = (ImageButton) this.findViewById(R.id.skat_detail_automatic_table_player2_image);
		player3Image = (ImageButton) this.findViewById(R.id.skat_detail_automatic_table_player3_image);
		player1ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_automatic_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_automatic_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_automatic_table_player3_image_border);
		joinButton = (Button) this.findViewById(R.id.skat_detail_automatic_table_button_join);
		leaveButton = (Button) this.findViewById(R.id.skat_detail_automatic_table_leave);
		tableManager = ChatManager.getInstance().skatGame;
		table = tableManager.tableRound;
		// A round that is not automatic closes the screen. Because finish is called inside
		// onCreate, Android goes straight to onDestroy without running onStart or onResume.
		if (table != null && table.isAutomatic == false) {
			this.finish();
		}
	}

	/**
	 * Opens the player card for the profile that updatePlayers stored in the clicked view's tag.
	 * Empty seats carry a null tag, so clicks on them do nothing.
	 */
	public void showVK(View v) {
		Profile p = (Profile) v.getTag();
		if (p != null) {
			Intent i = new Intent(this, ReadCardActivity.class);
			i.putExtra("username", p.name);
			ChatManager.getInstance().myUser = p;
			if (!ChatManager.getInstance().isHidden()) {
				i.putExtra("disable_write_button", "disable_write_button");
			}
			startActivity(i);
		}
	}

	/**
	 * Requests an automatic seat. leaving is cleared first so that onRequestHandled treats the
	 * next isJoiningTable state as the end of this request.
	 */
	public void join(View v) {
		try {
			leaving = false;
			// The dialog stays open until onRequestHandled sees the user seated with leaving false.
			// An exception thrown by the join call is swallowed, which can leave the dialog
			// showing.
			progressDialog = ProgressDialog.show(this,"", getString(R.string.status_automatic_assign), true);
			tableManager.sendJoinAutomaticTable(getWindow());
		} catch (Exception exjoin) {
		}
	}

	public void back(View v) {
		this.finish();
	}

	public void leave(View v) {
		try {
			// Set before sending so that onRequestHandled closes the dialog once the client
			// reports isLeaving.
			leaving = true;
			progressDialog = ProgressDialog.show(this,"", getString(R.string.status_leaving_table), true);
			tableManager.sendLeaveTable();
		} catch (Exception exleavetable) {
		}
	}

	// ********************************************************* override ******************************************************************
	@Override
	protected void onResume() {
		// The checks run in order: forced logon, then the payment screen, then observer
		// registration. In the first two cases nothing is registered, so no callbacks arrive until
		// a later resume.
		ChatManager.getInstance().currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		} else if (table != null) {
			// A round that has already ended closes the screen instead of being observed.
			if (table.isFinal == true) {
				this.finish();
			} else {
				this.tableManager.addObserver(this);
				this.tableManager.addConnectionListener(this);
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).sendScreenView("SkatDetailAutomaticTableActivity");
		// Draws the seats before onResume registers the callbacks, so the first frame shows the
		// state as it was at start.
		updatePlayers();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Removal happens in onStop although registration happens in onResume, so a pause without
		// a stop keeps both registrations.
		tableManager.removeObserver(this);
		tableManager.removeConnectionListener(this);
		super.onStop();
	}

	/**
	 * Shows the seated players and the join and leave buttons for the current state.
	 */
	private void updatePlayers() {
		// Slot n shows players[n-1] only when countPlayers exceeds n-1, so the seated players are
		// read from the front of the array.
		playerCountText.setText("" + table.countPlayers() + "/3 " + getString(R.string.player));
		if (table.countPlayers() > 0) {
			player1Button.setText(table.players[0].name);
			player1Button.setTextColor(table.players[0].getTextColor());
			int score = table.players[0].points;
			if (score != 0) {
				// Negative scores give the red crown, 1 to 499 the plain crown with the number as
				// text, 500 to 999 the 500 crown and 1000 or more the 1000 crown, both without
				// text. For example, 750 picks icon_crown500 with an empty label.
				ranking1Button.setBackgroundResource((score < 0) ? R.drawable.icon_crownred : ((score < 500) ? R.drawable.icon_crown : ((score < 1000) ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking1Button.setText((score < 500) ? score + "" : "");
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				// A score of exactly zero shows the play icon instead of a crown.
				ranking1Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			Profile p = table.players[0].user;
			loadPlayerImage(player1Image, p, player1ImageBorder);
			// The picture, name and badge all hold the profile that showVK reads. Empty seats
			// reset these tags to null below.
			player1Image.setTag(p);
			player1Button.setTag(p);
			ranking1Button.setTag(p);
		} else {
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1Image.setImageBitmap(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.INVISIBLE);
		}
		if (table.countPlayers() > 1) {
			player2Button.setText(table.players[1].name );
			player2Button.setTextColor(table.players[1].getTextColor());
			int score = table.players[1].points;
			if (score != 0) {
				ranking2Button.setBackgroundResource((score < 0) ? R.drawable.icon_crownred : ((score < 500) ? R.drawable.icon_crown : ((score < 1000) ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking2Button.setText((score < 500) ? score + "" : "");
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking2Button.setVisibility(View.VISIBLE);
			}
			Profile p = table.players[1].user;
			loadPlayerImage(player2Image, p, player2ImageBorder);
			player2Image.setTag(p);
			player2Button.setTag(p);
			ranking2Button.setTag(p);
		} else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2Image.setImageBitmap(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.INVISIBLE);
		}


		if (table.countPlayers() > 2) {
			player3Button.setText(table.players[2].name );
			player3Button.setTextColor(table.players[2].getTextColor());
			int score = table.players[2].points;
			if (score != 0) {
				ranking3Button.setBackgroundResource((score < 0) ? R.drawable.icon_crownred : ((score < 500) ? R.drawable.icon_crown : ((score < 1000) ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking3Button.setText((score < 500) ? score + "" : "");
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
				ranking3Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking3Button.setVisibility(View.VISIBLE);
			}
			Profile p = table.players[2].user;
			loadPlayerImage(player3Image, p, player3ImageBorder);
			player3Image.setTag(p);
			player3Button.setTag(p);
			ranking3Button.setTag(p);
		} else {
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3Image.setImageBitmap(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.INVISIBLE);
		}
		// Join is shown only while the client reports isLeaving. Leave is shown only while
		// isJoiningTable is true and fewer than three players sit, so a full table hides it.
		joinButton.setVisibility((tableManager.isLeaving() == true) ? View.VISIBLE : View.GONE);
		leaveButton.setVisibility((tableManager.isJoiningTable() == true && table.countPlayers() < 3) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Load the profile into an ImageButton used to show the mugshot of a player. If the profile is not set or does not exist, the image is removed.
	 *
	 * @param b
	 *            The ImageButton will receive the image
	 * @param p
	 *            The profile, that should have an avatar
	 * @param vImageBorder
	 *            an image to frame the mugshot
	 */
	private static void loadPlayerImage(ImageButton b, Profile p, RelativeLayout vImageBorder) {
		// Only owner profiles get a picture and a visible frame. Other profiles and null get a
		// blank image with the frame hidden.
		if (p != null) {
			b.setTag(p);
			if (p.isOwner()) {
				// A cached avatar bitmap is shown directly. Otherwise a placeholder appears while
				// ImageLoader fetches the image for the URL-encoded user name.
				if (p.avatar != null) {
					b.setImageBitmap(p.avatar);
				} else {
					b.setImageResource(R.drawable.app_imageloader01);
					// The absolute value of a random int is appended, so the request URL differs
					// on each call.
					String imgurl = "http://gallery.example/upload/skins/get_image.php?gallery=main&android=1&user_name="
							+ ChatManager.getInstance().urlEncode(p.name) + "&g=1&thumb50=true&random="
							+ java.lang.Math.abs(ChatManager.getInstance().random.nextInt());
					new ImageLoader(b).load(imgurl);
				}
				vImageBorder.setVisibility(View.VISIBLE);
			} else {
				b.setImageBitmap(null);
				vImageBorder.setVisibility(View.INVISIBLE);
			}
		} else {
			b.setImageBitmap(null);
			vImageBorder.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onRequestHandled(int seat) {
		// A table with no players closes the screen.
		if (table.countPlayers() == 0) {
			this.finish();
		} else {
			// The dialog closes only when the client state matches the pending action: a leave
			// waiting for isLeaving, or a join waiting for isJoiningTable. A seat change that
			// leaves the state unchanged keeps the dialog open.
			if ((tableManager.isLeaving() && leaving) || (tableManager.isJoiningTable() && !leaving)) {
				try {
					// progressDialog stays null until join or leave has run. The catch also covers
					// a callback that arrives before then.
					progressDialog.dismiss();
				} catch (Exception exdismissdialog) {
				}
			}
			updatePlayers();
		}
	}

	@Override
	public final void connectionBroken() {
		// After a dropped connection, seats and buttons are redrawn from whatever state the client
		// now reports.
		updatePlayers();
	}
}
