/*
 * Shows one skat table chosen by the "tableid" intent extra: its title, stake and three seats,
 * plus the actions allowed for the user's current state. onCreate looks the round up through the
 * shared client and closes the screen when the lookup returns null. join uses the stake and
 * getTotalCount to decide whether to knock, open payment selection or show the advantages screen.
 * leaveTable and closeTable send the same leave request and differ only in their status text. The
 * activity observes the client from onResume to onStop, and onRequestHandled closes the progress
 * dialog once no knock is pending, then finishes on a final round or redraws through updateTable.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class SkatDetailTableActivity extends Activity implements SkatClient.ObserverCallback {
	private ProgressDialog progressDialog;
	private static final String TAG = SkatDetailTableActivity.class.getName();
	/**
	 * The round shown here, found by table id. The button rules compare it by reference with the
	 * client's currentRound.
	 */
	private GameTable table;
	/**
	 * The shared client from ChatManager, used for the lookup, all requests and state queries.
	 */
	private SkatClient tableManager;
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
	private Button showGameTableButton;
	private Button leaveButton;
	private Button closeButton;
	private TextView playerCountText;
	private TextView stakeText;
	private TextView headerText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skat_detail_table);
		headerText = (TextView) findViewById(R.id.skat_detail_table_header);
		stakeText = (TextView) findViewById(R.id.skat_detail_table_stake);
		playerCountText = (TextView) findViewById(R.id.skat_detail_table_playernumber);
		player1Button = (Button) this.findViewById(R.id.skat_detail_table_player1);
		player2Button = (Button) this.findViewById(R.id.skat_detail_table_player2);
		player3Button = (Button) this.findViewById(R.id.skat_detail_table_player3);
		ranking1Button = (Button) this.findViewById(R.id.skat_detail_table_ranking1);
		ranking2Button = (Button) this.findViewById(R.id.skat_detail_table_ranking2);
		ranking3Button = (Button) this.findViewById(R.id.skat_detail_table_ranking3);
		player1Image = (ImageButton) this.findViewById(R.id.skat_detail_table_player1_image);
		player2Image = (ImageButton) this.findViewById(R.id.skat_detail_table_player2_image);
		player3Image = (ImageButton) this.findViewById(R.id.skat_detail_table_player3_image);
		player1ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) this.findViewById(R.id.skat_detail_table_player3_image_border);
		joinButton = (Button) this.findViewById(R.id.skat_detail_table_button_join);
		showGameTableButton = (Button) this.findViewById(R.id.skat_detail_show_game_table);
		leaveButton = (Button) this.findViewById(R.id.skat_detail_table_leave);
		closeButton = (Button) this.findViewById(R.id.skat_detail_table_close);

		// A missing extra gives -1. If findRound returns null, finish inside onCreate sends
		// Android straight to onDestroy, skipping onStart and onResume.
		int tablekey = getIntent().getIntExtra("tableid", -1);
		tableManager = ChatManager.getInstance().skatGame;
		table = this.tableManager.findRound(tablekey, false);
		if (table == null) {
			this.finish();
		}
	}

	/**
	 * Opens the card of the player stored in the tag of the clicked view.
	 *
	 * @param v The clicked view, tagged with a profile.
	 */
	public void showVK(View v) {
		// Empty seats carry a null tag, so clicks on them open nothing.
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
	 * Hidden users with a stake of zero, or a stake at most getTotalCount, knock. A shortfall
	 * instead opens payment selection for the difference. All other users knock only when the
	 * stake is zero and see the advantages screen otherwise.
	 */
	public void join(View v) {
		boolean knocking;

		if (ChatManager.getInstance().isHidden()) {
			if (table.computeStake() != 0) {
				if (table.computeStake() <= ChatManager.getInstance().getTotalCount()) {
					knocking = true;
				} else {
					Intent i = new Intent(this, SelectPaymentProviderActivity.class);
					// The difference is passed both formatted and as plain text. For example, a
					// stake of 100 with a total of 40 sends "value" 60 and the formatted 60 as
					// "needed".
					i.putExtra("needed", ChatManager.getInstance().formatMoneyCr(table.computeStake() - ChatManager.getInstance().getTotalCount()));
					i.putExtra("value", "" + (table.computeStake() - ChatManager.getInstance().getTotalCount()));
					startActivity(i);
					knocking = false;
				}
			} else {
				knocking = true;
			}
		} else if (table.computeStake() == 0) {
			knocking = true;
		} else {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveSkat, this);
			knocking = false;
		}
		// Only the knock path opens the dialog and contacts the client. The payment and advantages
		// paths return without sending anything.
		if (knocking) {
			try {
				// progressDialog is assigned before the access request is sent, so
				// onRequestHandled can dismiss it after any reply.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.status_knocking));
				// The dialog cannot be dismissed with back. It ends only through Cancel or through
				// onRequestHandled once the knock is no longer pending.
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int j) {
						// Cancel only withdraws a knock that is still pending. If the knock has
						// already resolved, the click does nothing and the dialog waits for
						// onRequestHandled.
						if (tableManager.isTableWait() == true) {
							tableManager.sendLeaveTable();
							dialogInterface.dismiss();
						}
					}
				});
				progressDialog.show();
				tableManager.sendAccessTable(table, getWindow());
			} catch (Exception exw) {
			}
		}
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Sends the leave request under the leaving status text. onRequestHandled closes the dialog
	 * once isTableWait is false.
	 */
	public void leaveTable(View v) {
		try {
			progressDialog = ProgressDialog.show(this,"", getString(R.string.status_leaving_table), true);
			tableManager.sendLeaveTable();
		} catch (Exception exw) {
		}
	}

	/**
	 * Sends the same request as leaveTable with the closing status text. updateTable shows this
	 * button only while playing at this table with a free seat.
	 */
	public void closeTable(View v) {
		try {
			progressDialog = ProgressDialog.show(this,"", getString(R.string.status_closing_table), true);
			tableManager.sendLeaveTable();
		} catch (Exception exw) {
		}
	}

	// ********************************************************* override ******************************************************************
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		// Checked in order: forced logon, then the payment screen, then observer registration. In
		// the first two cases no observer is added.
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		} else if (table != null) {
			// A round that is already final closes the screen.
			if (table.isFinal == true) {
				this.finish();
			} else {
				// Only the observer is registered, since this screen has no connection listener.
				this.tableManager.addObserver(this);
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).sendScreenView("SkatDetailTableActivity");
		// Draws the table before onResume registers the observer.
		updateTable();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Removed in onStop while added in onResume, so a pause alone keeps the observer
		// registered.
		tableManager.removeObserver(this);
		super.onStop();
	}

	/**
	 * Shows title, stake and seated players of the table and the buttons allowed in the current state.
	 */
	private void updateTable() {
		headerText.setText(table.getTableTitle());
		stakeText.setText(getString(R.string.stake) + ": " + table.formatValue());
		// The stake line appears only for a positive stake.
		stakeText.setVisibility((table.computeStake() > 0) ? View.VISIBLE : View.GONE);
		playerCountText.setText("" + table.countPlayers() + "/3 " + getString(R.string.player));
		// The count text is filled in but then always hidden.
		playerCountText.setVisibility(View.GONE);
		// Slot n shows players[n-1] only when countPlayers exceeds n-1.
		if (table.countPlayers() > 0) {
			player1Button.setText(table.players[0].name );
			player1Button.setTextColor(table.players[0].getTextColor());
			int score = table.players[0].points;
			if (score != 0) {
				// Negative scores give the red crown, below 500 the plain crown with the number as
				// text, below 1000 the 500 crown, and anything higher the 1000 crown. A score of
				// zero shows the play icon instead.
				ranking1Button.setBackgroundResource((score < 0) ? R.drawable.icon_crownred : ((score < 500) ? R.drawable.icon_crown : ((score < 1000) ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking1Button.setText((score < 500) ? score + "" : "");
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				ranking1Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			Profile p = table.players[0].user;
			loadPlayerImage(player1Image, p, player1ImageBorder);
			// The picture, name and badge all hold the profile that showVK opens. Empty seats
			// reset them to null.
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
			player2Button.setText(table.players[1].name);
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
			player3Button.setText(table.players[2].name);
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
		// Join needs a free seat, the isLeaving state and a table whose isSpecial is false.
		joinButton.setVisibility((table.countPlayers() < 3 && tableManager.isLeaving() == true && !table.isSpecial) ? View.VISIBLE : View.GONE);
		// Leave needs a free seat, a pending wait or invitation, and this table being the client's
		// currentRound. Close needs a free seat, the playing state and the same current round.
		leaveButton.setVisibility((table.countPlayers() < 3 && (tableManager.isTableWait() || tableManager.isInvited()) && tableManager.currentRound == table) ? View.VISIBLE : View.GONE);
		closeButton.setVisibility((table.countPlayers() < 3 && tableManager.isPlaying() == true && tableManager.currentRound == table) ? View.VISIBLE : View.GONE);
		// The game table button ignores the seat count and shows whenever the client is playing at
		// this table.
		showGameTableButton.setVisibility((tableManager.isPlaying() == true && tableManager.currentRound == table) ? View.VISIBLE : View.GONE);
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
		// Only owner profiles get a picture and frame. A cached avatar is used directly. Otherwise
		// a placeholder appears while ImageLoader fetches by user name, with a random value
		// appended to the URL.
		if (p != null) {
			b.setTag(p);
			if (p.isOwner()) {
				if (p.avatar != null) {
					b.setImageBitmap(p.avatar);
				} else {
					b.setImageResource(R.drawable.app_imageloader01);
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
	public void showGameTable(View v) {
		if (tableManager.isPlaying() == true) {
			Intent intentGameTable = new Intent(this, SkatGameActivity.class);
			// REORDER_TO_FRONT brings a running SkatGameActivity forward instead of starting a
			// second one.
			intentGameTable.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentGameTable);
		}
	}

	@Override
	public final void onRequestHandled(int seat) {
		// The dialog closes whenever no knock is pending, which also ends leave and close
		// requests. progressDialog is null until a request has run, and the catch covers that
		// case.
		if (tableManager.isTableWait() == false) {
			try {
				progressDialog.dismiss();
			} catch (Exception dismissException) {
			}
		}
		// A final round closes the screen; otherwise buttons and seats are redrawn for the new
		// state.
		if (table.isFinal == true) {
			this.finish();
		} else {
			updateTable();
		}
	}
}
