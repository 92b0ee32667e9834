/*
 * Shows the seats of the automatically assigned Canasta table held in the shared client's output,
 * and lets the user start or stop automatic seat assignment. The client comes from the ChatManager
 * singleton in onCreate. onResume registers the activity as a listener on the client and onStop
 * unregisters it, so server events reach this screen only while it is visible. join and leave open
 * a progress dialog and record in leaving which request is pending. onEvent uses that flag to
 * decide when the dialog may close, and every event or table update redraws the four seats through
 * refreshPlayers.
 */
package de.jaltavik.mobile.android.base.canasta;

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
import de.jaltavik.mobile.android.base.canasta.model.Table;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class CanastaDetailAutomaticTableActivity extends Activity implements CanastaClient.ServiceListener, CanastaClient.ServerEventListener {

	private static final String				TAG	= CanastaDetailAutomaticTableActivity.class.getName();

	/**
	 * Names the request the open dialog belongs to: true after leave, false after join. onEvent
	 * reads it to choose which client state ends the wait.
	 */
	private boolean							leaving;
	private ProgressDialog					progressDialog;
	private Table							table;
	private CanastaClient					client;

	private TextView	playerNumberView;
	private Button		player1View, player2View, player3View, player4View;
	private Button		ranking1View, ranking2View, ranking3View, ranking4View;
	private Button		joinButton, leaveButton;
	private ImageButton	player1Image, player2Image, player3Image, player4Image;
	private RelativeLayout player1Border, player2Border, player3Border, player4Border;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.canasta_detail_automatic_table);

		this.playerNumberView = (TextView) findViewById(R.id.canasta_detail_automatic_table_playernumber);
		this.player1View = (Button) findViewById(R.id.canasta_detail_automatic_table_player1);
		this.player2View = (Button) findViewById(R.id.canasta_detail_automatic_table_player2);
		this.player3View = (Button) findViewById(R.id.canasta_detail_automatic_table_player3);
		this.player4View = (Button) findViewById(R.id.canasta_detail_automatic_table_player4);
		this.ranking1View = (Button) findViewById(R.id.canasta_detail_automatic_table_ranking1);
		this.ranking2View = (Button) findViewById(R.id.canasta_detail_automatic_table_ranking2);
		this.ranking3View = (Button) findViewById(R.id.canasta_detail_automatic_table_ranking3);
		this.ranking4View = (Button) findViewById(R.id.canasta_detail_automatic_table_ranking4);

		this.player1Image = (ImageButton) findViewById(R.id.canasta_detail_automatic_table_player1_image);
		this.player2Image = (ImageButton) findViewById(R.id.canasta_detail_automatic_table_player2_image);
		this.player3Image = (ImageButton) findViewById(R.id.canasta_detail_automatic_table_player3_image);
		this.player4Image = (ImageButton) findViewById(R.id.canasta_detail_automatic_table_player4_image);

		this.player1Border = (RelativeLayout) findViewById(R.id.canasta_detail_automatic_table_player1_image_border);
		this.player2Border = (RelativeLayout) findViewById(R.id.canasta_detail_automatic_table_player2_image_border);
		this.player3Border = (RelativeLayout) findViewById(R.id.canasta_detail_automatic_table_player3_image_border);
		this.player4Border = (RelativeLayout) findViewById(R.id.canasta_detail_automatic_table_player4_image_border);

		this.joinButton = (Button) findViewById(R.id.canasta_detail_automatic_table_button_join);
		this.leaveButton = (Button) findViewById(R.id.canasta_detail_automatic_table_leave);

		// Both the client and the table come from the ChatManager singleton. The table is read
		// once here and reused by every later redraw.
		this.client = ChatManager.getInstance().canastaGame;
		this.table = this.client.output;

		// A table that is not automatic closes the screen at once. Calling finish() inside
		// onCreate makes Android skip onStart and onResume, so refreshPlayers never runs for that
		// table.
		if (this.table != null && !this.table.automatic) {
			this.finish();
		}
	}

	/**
	 * Opens ReadCardActivity for the Profile that refreshPlayers stored as the tag of the tapped
	 * seat view; empty seats carry a null tag and do nothing. The profile is also put into
	 * ChatManager.myUser before the start, and the extra that disables writing is added whenever
	 * the user is not hidden.
	 */
	public void showVK(View v) {
		Profile xx = (Profile) v.getTag();
		if (xx != null) {
			Intent i = new Intent(this, ReadCardActivity.class);
			i.putExtra("username", xx.name);
			ChatManager.getInstance().myUser = xx;
			if (!ChatManager.getInstance().isHidden()) {
				i.putExtra("disable_write_button", "disable_write_button");
			}
			this.startActivity(i);
		}
	}

	/**
	 * The dialog stays up until onEvent sees the client seated; any exception is
	 * swallowed, so a failed join leaves the dialog showing.
	 */
	public void join(View view) {
		try {
			// The flag is set before the request goes out, so any event the request triggers is
			// judged in onEvent as a join.
			this.leaving = false;
			this.progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
			this.client.startAutoAssign();
		} catch (Exception ex) {
		}
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * The dialog stays up until onEvent sees that the client can join again, which
	 * means it has left its seat.
	 */
	public void leave(View view) {
		try {
			// The flag is set before stopAutoAssign, as in join, so onEvent already treats the
			// next events as a leave.
			this.leaving = true;
			this.progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			this.client.stopAutoAssign();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {
		// This is recorded before the branches, so it is set even when the logon or payment screen
		// takes over.
		ChatManager.getInstance().currentActivity = CanastaDetailAutomaticTableActivity.this;
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(CanastaDetailAutomaticTableActivity.this);
		} else {
			// Listeners are attached only on this normal path, so after a forced logon or the
			// payment screen no events arrive until a later resume. tableListeners is checked
			// first so that repeated resumes do not add this activity twice.
			if (this.table != null) {
				this.client.addListener(this);
				if (!this.client.tableListeners.contains(this)) {
					this.client.tableListeners.add(this);
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) this.getApplication()).sendScreenView(CanastaDetailAutomaticTableActivity.class.getSimpleName());
		// The seats are drawn here, before onResume attaches listeners, so the screen is filled
		// even on the paths that attach none.
		this.refreshPlayers();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Both registrations are dropped in every case, including when onResume added none.
		this.client.removeListener(this);
		this.client.tableListeners.remove(this);
		super.onStop();
	}

	/**
	 * Fills the four fixed slots from table.players in order: slot n shows player n-1 when the
	 * vector is long enough. Otherwise the slot is blanked and its tags are set to null so showVK
	 * ignores it. Players beyond the fourth are counted in the header but not shown. The join and
	 * leave buttons follow the client state last.
	 */
	private void refreshPlayers() {
		// Reads like "3/4 " plus the player label when three of four seats are taken.
		this.playerNumberView.setText("" + this.table.players.size() + "/" + this.table.capacity + " " + getString(R.string.player));

		if (this.table.players.size() > 0) {
			this.player1View.setText(this.table.players.elementAt(0).name);
			this.player1View.setTextColor(this.table.players.elementAt(0).getColor());

			// Crowns choose the badge. Below 0 gives the red crown and 1 to 499 the plain crown,
			// both with the number written on them. 500 to 999 gives the 500 crown and 1000 or
			// more the 1000 crown, both without text. For example, -3 shows "-3" on red, 250 shows
			// "250", and 750 shows the blank 500 crown. Zero shows the play icon instead.
			int rank = this.table.players.elementAt(0).getCrowns();
			if (rank != 0) {
				this.ranking1View.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred : rank < 500 ? R.drawable.icon_crown : rank < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking1View.setText("" + (rank < 500 ? rank : ""));
				this.ranking1View.setVisibility(View.VISIBLE);
			} else {
				this.ranking1View.setBackgroundResource(R.drawable.icon_playcanasta);
				this.ranking1View.setVisibility(View.VISIBLE);
			}

			// The same profile is tagged on the image, name and badge, so tapping any of the three
			// reaches showVK with this player.
			Profile p = this.table.players.elementAt(0).profile;
			loadPlayerImage(this.player1Image, p, this.player1Border);
			this.player1Image.setTag(p);
			this.player1View.setTag(p);
			this.ranking1View.setTag(p);
		} else {
			this.player1Image.setTag(null);
			this.player1View.setTag(null);
			this.ranking1View.setTag(null);

			// The border is hidden here because loadPlayerImage is not called for an empty seat.
			this.player1Border.setVisibility(RelativeLayout.INVISIBLE);
			this.player1View.setText("");
			this.ranking1View.setVisibility(Button.GONE);
		}
		if (this.table.players.size() > 1) {
			this.player2View.setText(this.table.players.elementAt(1).name);
			this.player2View.setTextColor(this.table.players.elementAt(1).getColor());

			int rank = this.table.players.elementAt(1).getCrowns();
			if (rank != 0) {
				this.ranking2View.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred : rank < 500 ? R.drawable.icon_crown : rank < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking2View.setText("" + (rank < 500 ? rank : ""));
				this.ranking2View.setVisibility(View.VISIBLE);
			} else {
				this.ranking2View.setBackgroundResource(R.drawable.icon_playcanasta);
				this.ranking2View.setVisibility(View.VISIBLE);
			}

			Profile p = this.table.players.elementAt(1).profile;
			loadPlayerImage(this.player2Image, p, this.player2Border);
			this.player2Image.setTag(p);
			this.player2View.setTag(p);
			this.ranking2View.setTag(p);
		} else {
			this.player2Image.setTag(null);
			this.player2View.setTag(null);
			this.ranking2View.setTag(null);

			this.player2Border.setVisibility(RelativeLayout.INVISIBLE);
			this.player2View.setText("");
			this.ranking2View.setVisibility(Button.GONE);
		}
		if (this.table.players.size() > 2) {
			this.player3View.setText(this.table.players.elementAt(2).name);
			this.player3View.setTextColor(this.table.players.elementAt(2).getColor());

			int rank = this.table.players.elementAt(2).getCrowns();
			if (rank != 0) {
				this.ranking3View.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred : rank < 500 ? R.drawable.icon_crown : rank < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking3View.setText("" + (rank < 500 ? rank : ""));
				this.ranking3View.setVisibility(View.VISIBLE);
			} else {
				this.ranking3View.setBackgroundResource(R.drawable.icon_playcanasta);
				this.ranking3View.setVisibility(View.VISIBLE);
			}

			Profile p = this.table.players.elementAt(2).profile;
			loadPlayerImage(this.player3Image, p, this.player3Border);
			this.player3Image.setTag(p);
			this.player3View.setTag(p);
			this.ranking3View.setTag(p);
		} else {
			this.player3Image.setTag(null);
			this.player3View.setTag(null);
			this.ranking3View.setTag(null);

			this.player3Border.setVisibility(RelativeLayout.INVISIBLE);
			this.player3View.setText("");
			this.ranking3View.setVisibility(Button.GONE);
		}
		if (this.table.players.size() > 3) {
			this.player4View.setText(this.table.players.elementAt(3).name);
			this.player4View.setTextColor(this.table.players.elementAt(3).getColor());

			int rank = this.table.players.elementAt(3).getCrowns();
			if (rank != 0) {
				this.ranking4View.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred : rank < 500 ? R.drawable.icon_crown : rank < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking4View.setText("" + (rank < 500 ? rank : ""));
				this.ranking4View.setVisibility(View.VISIBLE);
			} else {
				this.ranking4View.setBackgroundResource(R.drawable.icon_playcanasta);
				this.ranking4View.setVisibility(View.VISIBLE);
			}

			Profile p = this.table.players.elementAt(3).profile;
			loadPlayerImage(this.player4Image, p, this.player4Border);
			this.player4Image.setTag(p);
			this.player4View.setTag(p);
			this.ranking4View.setTag(p);
		} else {
			this.player4Image.setTag(null);
			this.player4View.setTag(null);
			this.ranking4View.setTag(null);

			this.player4Border.setVisibility(RelativeLayout.INVISIBLE);
			this.player4View.setText("");
			this.ranking4View.setVisibility(Button.GONE);
		}

		// Join follows canJoin() alone. Leave needs automatic assignment running and roundNumber
		// below 3, so round 2 shows it and round 3 hides it.
		this.joinButton.setVisibility(this.client.canJoin() ? View.VISIBLE : View.GONE);
		this.leaveButton.setVisibility(this.client.isAutoAssigning() && (this.table.roundNumber < 3) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only profiles whose isOwner() is true get a picture and a visible border. A cached avatar
	 * bitmap is used directly; without one, a placeholder is set and ImageLoader fetches an image
	 * by the URL-encoded user name. Null profiles and all other profiles get an empty image and a
	 * hidden border.
	 */
	private static void loadPlayerImage(ImageButton player, Profile p, RelativeLayout border) {
		if (p != null) {
			player.setTag(p);
			if (p.isOwner()) {
				if (p.avatar != null) {
					player.setImageBitmap(p.avatar);
				} else {
					player.setImageResource(R.drawable.app_imageloader01);
					// The random parameter makes each request URL differ from the last.
					String url = "http://gallery.example/upload/skins/get_image.php?"
							+ "gallery=main"
							+ "&android=1"
							+ "&user_name=" + ChatManager.urlEncode(p.name)
							+ "&g=1"
							+ "&thumb50=true"
							+ "&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
					new ImageLoader(player).load(url);
				}
				border.setVisibility(RelativeLayout.VISIBLE);
			} else {
				player.setImageBitmap(null);
				border.setVisibility(RelativeLayout.INVISIBLE);
			}
		} else {
			player.setImageBitmap(null);
			border.setVisibility(RelativeLayout.INVISIBLE);
		}
	}

	/**
	 * A roundNumber of 0 closes the screen. Otherwise the dialog closes once the client reaches
	 * the state the pending request aimed at. Because && binds tighter than ||, that means either
	 * able to join again after a leave, or auto-assigning after a join. Any other event only
	 * redraws the seats, and the catch also absorbs a dismiss when no dialog was ever created.
	 */
	@Override
	public final void onEvent(int requestId) {
		if (this.table.roundNumber == 0) {
			this.finish();
		} else {
			if (this.client.canJoin() && this.leaving || this.client.isAutoAssigning() && !this.leaving) {
				try {
					this.progressDialog.dismiss();
				} catch (Exception ex) {
				}
			}
			this.refreshPlayers();
		}
	}

	@Override
	public final void onTableUpdated() {
		this.refreshPlayers();
	}

}
