/*
 * Shows one Canasta table, found through the shared client by the "tableid" intent extra. From
 * here the user can join it by knocking, leave or close it, or open the running game. The activity
 * registers itself both in the table's listener field and as a client listener; onStart
 * re-registers and redraws, and onStop detaches both. join, leaveTable and closeTable each open a
 * progress dialog and send a request to the client. onChanged or onTableReady later closes the
 * dialog once no knock is pending, and whenever table.ranking is 1 the screen finishes.
 */
package de.jaltavik.mobile.android.base.canasta;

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
import de.jaltavik.mobile.android.base.canasta.model.Table;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class CanastaDetailTableActivity extends Activity implements Table.Listener, CanastaClient.ServiceRefreshListener {

	private static final String	TAG	= CanastaDetailTableActivity.class.getName();

	private ProgressDialog		progressDialog;
	private Table				table;
	private CanastaClient		client;

	private TextView						headerView, playerNumberView;
	private Button							player1View, player2View, player3View, player4View;
	private Button							ranking1View, ranking2View, ranking3View, ranking4View;
	private Button							joinButton, showGameButton, leaveButton, closeButton;
	private ImageButton						player1Image, player2Image, player3Image, player4Image;
	private RelativeLayout					player1Border, player2Border, player3Border, player4Border;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.canasta_detail_table);

		this.headerView = (TextView) findViewById(R.id.canasta_detail_table_header);
		this.playerNumberView = (TextView) findViewById(R.id.canasta_detail_table_playernumber);

		this.player1View = (Button) findViewById(R.id.canasta_detail_table_player1);
		this.player2View = (Button) findViewById(R.id.canasta_detail_table_player2);
		this.player3View = (Button) findViewById(R.id.canasta_detail_table_player3);
		this.player4View = (Button) findViewById(R.id.canasta_detail_table_player4);
		this.ranking1View = (Button) findViewById(R.id.canasta_detail_table_ranking1);
		this.ranking2View = (Button) findViewById(R.id.canasta_detail_table_ranking2);
		this.ranking3View = (Button) findViewById(R.id.canasta_detail_table_ranking3);
		this.ranking4View = (Button) findViewById(R.id.canasta_detail_table_ranking4);

		this.player1Image = (ImageButton) findViewById(R.id.canasta_detail_table_player1_image);
		this.player2Image = (ImageButton) findViewById(R.id.canasta_detail_table_player2_image);
		this.player3Image = (ImageButton) findViewById(R.id.canasta_detail_table_player3_image);
		this.player4Image = (ImageButton) findViewById(R.id.canasta_detail_table_player4_image);

		this.player1Border = (RelativeLayout) findViewById(R.id.canasta_detail_table_player1_image_border);
		this.player2Border = (RelativeLayout) findViewById(R.id.canasta_detail_table_player2_image_border);
		this.player3Border = (RelativeLayout) findViewById(R.id.canasta_detail_table_player3_image_border);
		this.player4Border = (RelativeLayout) findViewById(R.id.canasta_detail_table_player4_image_border);

		this.joinButton = (Button) findViewById(R.id.canasta_detail_table_button_join);
		this.showGameButton = (Button) findViewById(R.id.canasta_detail_show_game_table);
		this.leaveButton = (Button) findViewById(R.id.canasta_detail_table_leave);
		this.closeButton = (Button) findViewById(R.id.canasta_detail_table_close);

		// A missing extra yields -1, which is passed to findTable like any other id. A null result
		// closes the screen before it is shown.
		int tableid = this.getIntent().getIntExtra("tableid", -1);
		this.client = ChatManager.getInstance().canastaGame;
		this.table = this.client.findTable(tableid);

		if (this.table == null) {
			this.finish();
		} else {
			// table.listener is a single field, so setting it replaces whatever listener the table
			// had before.
			this.table.listener = CanastaDetailTableActivity.this;
			this.client.addListener(CanastaDetailTableActivity.this);
		}
	}

	/**
	 * Decides whether the user may knock. A hidden user may join a free table or one whose fee
	 * getTotalCount() covers. Otherwise the payment screen opens with the shortfall: for example,
	 * a fee of 50 against a total of 30 passes "20" as value and its formatted form as needed. A
	 * user who is not hidden gets the advantages screen for any table with a fee and joins only
	 * free tables.
	 */
	public void join(View view) {
		boolean join = false;
		if (ChatManager.getInstance().isHidden()) {
			if (this.table.getFee() == 0 || this.table.getFee() <= ChatManager.getInstance().getTotalCount()) {
				join = true;
			} else {
				Intent i = new Intent(this, SelectPaymentProviderActivity.class);

				i.putExtra("needed", ChatManager.formatMoneyCr(this.table.getFee() - ChatManager.getInstance().getTotalCount()));
				i.putExtra("value", "" + (this.table.getFee() - ChatManager.getInstance().getTotalCount()));
				this.startActivity(i);

			}
		} else if (this.table.getFee() != 0) {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveCanasta, this);
		} else {
			join = true;
		}

		if (join) {
			try {
				// The dialog is built step by step so the back key cannot close it and only the
				// cancel button below can.
				this.progressDialog = new ProgressDialog(CanastaDetailTableActivity.this);
					this.progressDialog.setMessage(this.getString(R.string.status_knocking));
					this.progressDialog.setCancelable(false);
					// Cancel only dismisses while a knock is still pending. Once the knock has
					// been answered, the dialog is closed by onChanged or onTableReady instead.
					this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									if (CanastaDetailTableActivity.this.client.isKnocking()) {
										CanastaDetailTableActivity.this.client.cancelKnock(CanastaDetailTableActivity.this.table.tableId);
										dialog.dismiss();
									}
								}
							});
					// The dialog is shown before the knock is sent, so a reply handled in
					// onChanged or onTableReady always finds a dialog to close.
					this.progressDialog.show();
					this.client.knock(this.table.tableId);
			} catch (Exception ex) {
			}
		}
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * leaveTable and closeTable send the same client.leaveTable request and differ only in the
	 * dialog text. refreshPlayers decides which button is offered, through canLeave() and
	 * canClose().
	 */
	public void leaveTable(View view) {
		try {
			this.progressDialog = ProgressDialog.show(CanastaDetailTableActivity.this, "", this.getString(R.string.status_leaving_table), true);
			this.client.leaveTable(this.table.tableId);
		} catch (Exception ex) {
		}
	}

	public void closeTable(View view) {
		try {
			this.progressDialog = ProgressDialog.show(CanastaDetailTableActivity.this, "", this.getString(R.string.status_closing_table), true);
			this.client.leaveTable(this.table.tableId);
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = CanastaDetailTableActivity.this;
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(CanastaDetailTableActivity.this);
		} else {
			// A table whose ranking is 1 when the screen returns closes it, just as onChanged and
			// onTableReady do while it is visible.
			if (this.table != null && this.table.ranking == 1) {
				this.finish();
			}
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		((MainApplication) this.getApplication()).sendScreenView(CanastaDetailTableActivity.class.getSimpleName());
		// table.listener is set again because onStop clears it. Removing before adding keeps the
		// client from holding this activity twice after onCreate has already registered it.
		if (this.table != null) {
			this.table.listener = CanastaDetailTableActivity.this;
			this.client.removeListener(CanastaDetailTableActivity.this);
			this.client.addListener(CanastaDetailTableActivity.this);
			this.refreshPlayers();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// With both registrations cleared, changes made while the screen is stopped are seen only
		// in the redraw at the next onStart.
		this.table.listener = null;
		this.client.removeListener(CanastaDetailTableActivity.this);
		super.onStop();
	}

	/**
	 * Redraws the header, the player count and the four fixed slots from table.players in order. A
	 * slot without a player is blanked and its tags are set to null so showVK ignores it. The
	 * action buttons are then shown or hidden from the table and client state.
	 */
	private void refreshPlayers() {
		// Any positive fee shows the price header; a fee of 0 or below shows the normal one.
		this.headerView.setText(this.table.getFee() > 0 ? getString(R.string.game_price) : getString(R.string.game_normal));
		this.playerNumberView.setText("" + this.table.players.size() + "/" + this.table.capacity + " " + getString(R.string.player));

		if (this.table.players.size() > 0) {
			this.player1View.setText(this.table.players.elementAt(0).name);
			this.player1View.setTextColor(this.table.players.elementAt(0).getColor());

			// The badge is picked by crowns. Negative gives the red crown and 1 to 499 the plain
			// crown, both with the number. 500 to 999 and 1000 or more give the larger crowns
			// without text. So 120 shows "120" and 1500 shows the bare 1000 crown, while 0 shows
			// the play icon.
			int rank = this.table.players.elementAt(0).getCrowns();
			if (rank != 0) {
				this.ranking1View.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred : rank < 500 ? R.drawable.icon_crown : rank < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking1View.setText("" + (rank < 500 ? rank : ""));
				this.ranking1View.setVisibility(View.VISIBLE);
			} else {
				this.ranking1View.setBackgroundResource(R.drawable.icon_playcanasta);
				this.ranking1View.setVisibility(View.VISIBLE);
			}

			// One profile is tagged on the image, the name and the badge, so a tap on any of them
			// opens the same card in showVK.
			Profile p = this.table.players.elementAt(0).profile;
			loadPlayerImage(this.player1Image, p, this.player1Border);
			this.player1Image.setTag(p);
			this.player1View.setTag(p);
			this.ranking1View.setTag(p);
		} else {
			this.player1Image.setTag(null);
			this.player1View.setTag(null);
			this.ranking1View.setTag(null);

			// The border is hidden here since loadPlayerImage is skipped for an empty slot.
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

		new StringBuilder()
				.append("serviceClient.status: ")
				.append(this.client.status)
				.append(", table.status: ")
				.append(this.table.ranking);

		// Join needs a free seat (for example 3 of capacity 4), canJoin(), an inactive table and a
		// ranking other than 1. Leave and close need a free seat, their own client permission, and
		// that client.currentTable is this very object. The game button needs a running game on
		// this table and ignores seat counts.
		this.joinButton.setVisibility(this.table.players.size() < this.table.capacity && this.client.canJoin() && !this.table.active && this.table.ranking != 1 ? View.VISIBLE : View.GONE);
		this.leaveButton.setVisibility(this.table.players.size() < this.table.capacity && this.client.canLeave() && this.client.currentTable == this.table ? View.VISIBLE : View.GONE);
		this.closeButton.setVisibility(this.table.players.size() < this.table.capacity && this.client.canClose() && this.client.currentTable == this.table ? View.VISIBLE : View.GONE);
		this.showGameButton.setVisibility(this.client.isGameRunning() && this.client.currentTable == this.table ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only a profile whose isOwner() is true gets an image and a visible border. Its avatar bitmap
	 * is used if present; otherwise a placeholder shows while ImageLoader fetches the picture by
	 * the encoded user name.
	 */
	private static void loadPlayerImage(ImageButton player, Profile p, RelativeLayout border) {
		if (p != null) {
			player.setTag(p);
			if (p.isOwner()) {
				if (p.avatar != null) {
					player.setImageBitmap(p.avatar);
				} else {
					player.setImageResource(R.drawable.app_imageloader01);
					// The random value makes every request URL distinct.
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

	@Override
	public final void onChanged() {
		new StringBuilder("KnobelDetailTableActivity: table status is ").append(this.table.ranking);
		if (!this.client.isKnocking()) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex) {
			}
			this.refreshPlayers();
		}
		if (this.table.ranking == 1) {
			this.finish();
		}
	}

	@Override
	public final void onTableReady() {
		if (!this.client.isKnocking()) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex) {
			}
			this.refreshPlayers();
		}
		if (this.table.ranking == 1) {
			this.finish();
		}
	}

	/**
	 * Nothing happens unless the client reports a running game. REORDER_TO_FRONT brings an
	 * existing CanastaGameActivity forward instead of stacking a new one.
	 */
	public void showGameTable(View view) {
		if (this.client.isGameRunning()) {
			Intent intent = new Intent(CanastaDetailTableActivity.this, CanastaGameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		}
	}

	/**
	 * Opens ReadCardActivity for the Profile tagged on the tapped seat view; empty seats have a
	 * null tag and are ignored. The profile is stored in ChatManager.myUser first, and writing is
	 * disabled by the extra whenever the user is not hidden.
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
	
}
