/*
 * Shows one automatically assigned game table with up to four seats, and lets the user join it,
 * leave it or open a seated player's profile. onCreate takes the shared game controller and its
 * autoTable from ChatManager, and closes the screen at once if that table is not locked. Between
 * onStart and onStop the activity listens to both the controller and the table. Each callback
 * redraws the seats through updateViews, and it closes the screen when the table empties. join and
 * leave show a progress dialog and send a request; onStatusChanged dismisses the dialog once the
 * controller reaches the status that matches the pending request.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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

/**
 * Implements both listener interfaces so that controller status changes and table data changes
 * reach this screen. It is registered for them only while started.
 */
public class KnobelDetailAutomaticTableActivity extends Activity implements GameServiceClient.StatusListener, PhoenixTable.TableListener {
	@SuppressWarnings("unused")
	private static final String logTag = KnobelDetailAutomaticTableActivity.class.getName();

	/**
	 * Read once from controller.autoTable in onCreate and never reassigned here. It may be null,
	 * which onStart and onStop check before use.
	 */
	private PhoenixTable table;
	private GameServiceClient controller;
	/**
	 * Set by join and leave. The callbacks set it back to null after dismissing it, so a later
	 * callback does not dismiss it again.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Seat slots 1 to 4 show participants at index 0 to 3 of table.participants. The ranking,
	 * image and border fields below follow the same numbering.
	 */
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button player4Button;

	private TextView playerCountLabel;

	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private Button ranking4Button;

	private ImageButton player1Image;
	private ImageButton player2Image;
	private ImageButton player3Image;
	private ImageButton player4Image;
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;
	private RelativeLayout player4ImageBorder;

	private Button joinButton;
	private Button leaveButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.knobel_detail_automatic_table);

		this.playerCountLabel = (TextView)findViewById(R.id.knobel_detail_automatic_table_playernumber);
		this.player1Button = (Button)findViewById(R.id.knobel_detail_automatic_table_player1);
		this.player2Button = (Button)findViewById(R.id.knobel_detail_automatic_table_player2);
		this.player3Button = (Button)findViewById(R.id.knobel_detail_automatic_table_player3);
		this.player4Button = (Button)findViewById(R.id.knobel_detail_automatic_table_player4);

		this.ranking1Button = (Button)findViewById(R.id.knobel_detail_automatic_table_ranking1);
		this.ranking2Button = (Button)findViewById(R.id.knobel_detail_automatic_table_ranking2);
		this.ranking3Button = (Button)findViewById(R.id.knobel_detail_automatic_table_ranking3);
		this.ranking4Button = (Button)findViewById(R.id.knobel_detail_automatic_table_ranking4);

		this.player1Image = (ImageButton) findViewById(R.id.knobel_detail_automatic_table_player1_image);
		this.player2Image = (ImageButton) findViewById(R.id.knobel_detail_automatic_table_player2_image);
		this.player3Image = (ImageButton) findViewById(R.id.knobel_detail_automatic_table_player3_image);
		this.player4Image = (ImageButton) findViewById(R.id.knobel_detail_automatic_table_player4_image);
		this.player1ImageBorder = (RelativeLayout)findViewById(R.id.knobel_detail_automatic_table_player1_image_border);
		this.player2ImageBorder = (RelativeLayout)findViewById(R.id.knobel_detail_automatic_table_player2_image_border);
		this.player3ImageBorder = (RelativeLayout)findViewById(R.id.knobel_detail_automatic_table_player3_image_border);
		this.player4ImageBorder = (RelativeLayout)findViewById(R.id.knobel_detail_automatic_table_player4_image_border);

		this.joinButton = (Button)findViewById(R.id.knobel_detail_automatic_table_button_join);
		this.leaveButton = (Button)findViewById(R.id.knobel_detail_automatic_table_leave);

		// Shared game state held by the ChatManager singleton, so other screens see the same
		// controller and table.
		controller = ChatManager.getInstance().knobelGame;
		table = controller.autoTable;

		// if not locked, close

		if (table != null) {
			// Only a locked table keeps the screen open. With a null table the screen stays open,
			// but onStart skips updateViews, so the seats are never filled.
			if (table.locked) {
				// nothing to do
			} else {
				finish();
			}
		}
	}

	/**
	 * Click handler for the seat views. The Profile comes from the view tag that updateViews sets,
	 * so tapping an empty seat (tag null) does nothing.
	 */
	public void showVK(View source) {
		Profile p = (Profile)source.getTag();
		if (p != null) {
			String userName = p.name;

			Intent detailIntent = new Intent(this, ReadCardActivity.class);
			detailIntent.putExtra("username", userName);

			// Stores the tapped profile in the shared ChatManager before the profile card starts.
			ChatManager.getInstance().myUser = p;
			// The disable_write_button extra is added only when isHidden() returns false.
			if (!ChatManager.getInstance().isHidden()) {
				detailIntent.putExtra("disable_write_button", "disable_write_button");
			}

			this.startActivity(detailIntent);
		}
	}

	/**
	 * Records which request is pending. After leave, controller status 5 ends the progress dialog;
	 * after join, status 12 ends it.
	 */
	private boolean leaving;

	public void join(View source) {
		try {
			leaving = false;
			// The indeterminate dialog is shown before the request goes out. A later callback
			// dismisses it.
			progressDialog = ProgressDialog.show(this, "", this.getString(R.string.status_automatic_assign), true);
			controller.sendKnockRandom();
		} catch (Exception e) {
			// should not happen
		}
	}

	public void back(View source) {
		finish();
	}

	public void leave(View source) {
		try {
			leaving = true;
			progressDialog = ProgressDialog.show(this, "", this.getString(R.string.status_leaving_table), true);
			controller.sendLeaveRandomList();
		} catch (Exception e) {
			// should not happen
		}
	}

	@Override
	protected void onResume() {
		// Registers this screen as the current activity before deciding whether to redirect.
		ChatManager.getInstance().currentActivity = this;
		// A forced logon takes precedence; the payment screen is considered only when no logon is
		// needed.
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

		((MainApplication) getApplication()).sendScreenView("KnobelDetailAutomaticTableActivity");

		// Registered here and removed in onStop, so callbacks reach the screen only while it is
		// started.
		controller.addStatusListener(this);

		if (table != null) {
			table.addListener(this);
		}

		if (table != null) {
			// The first render happens after registering, so later table changes arrive as
			// callbacks instead of being missed.
			updateViews();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		controller.removeStatusListener(this);
		if (table != null) {
			table.removeListener(this);
		}
		super.onStop();
	}

	/**
	 * Requires a non-null table. The label reads participants over capacity; for example, 2 seated
	 * at a four-player table gives "2/4" followed by the player string. The join button shows only
	 * at controller status 5. The leave button shows only at status 12 while the table still has a
	 * free seat.
	 */
	private void updateViews() {
		// table
		playerCountLabel.setText(table.participants.size() + "/" + table.getPlayerCount() + " " + this.getString(R.string.player));

		// Seat 1 is filled when at least one participant exists. Otherwise its tags are cleared,
		// so showVK ignores taps, and its ranking button is removed from the layout.
		if (table.participants.size() > 0) {
			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor(table.participants.elementAt(0).getTextColor());

			// ranking

			int rank = table.participants.elementAt(0).ranking;

			if (rank != 0) {
				// Picks the crown by rank. A negative rank gives the red crown, 1 to 499 the plain
				// crown, 500 to 999 crown500, and 1000 or more crown1000. Rank 0 takes the else
				// branch and shows the play icon.
				ranking1Button.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred
						: (rank < 500 ? R.drawable.icon_crown
						: (rank < 1000 ? R.drawable.icon_crown500
						: R.drawable.icon_crown1000)));
				// The number appears only below 500. For example, 250 shows "250", -3 shows "-3"
				// on the red crown, and 750 shows an empty label.
				ranking1Button.setText("" + (rank < 500 ? rank : ""));
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				ranking1Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking1Button.setVisibility(View.VISIBLE);
			}

			// show vk image and border

			Profile p = table.participants.elementAt(0).profile;
			showPlayerImage(player1Image, p, player1ImageBorder);
			// The same profile is tagged on the image, name and ranking views, so tapping any of
			// them opens the same card.
			player1Image.setTag(p);
			player1Button.setTag(p);
			ranking1Button.setTag(p);
		} else {
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.GONE);
		}

		// Seat 2 follows the same steps for participant index 1.
		if (table.participants.size() > 1) {
			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor(table.participants.elementAt(1).getTextColor());

			// ranking

			int rank = table.participants.elementAt(1).ranking;

			if (rank != 0) {
				ranking2Button.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred
						: (rank < 500 ? R.drawable.icon_crown
						: (rank < 1000 ? R.drawable.icon_crown500
						: R.drawable.icon_crown1000)));
				ranking2Button.setText(""+ (rank < 500 ? rank : ""));
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking2Button.setVisibility(View.VISIBLE);
			}

			// show vk image and border

			Profile p = table.participants.elementAt(1).profile;
			showPlayerImage(player2Image, p, player2ImageBorder);
			player2Image.setTag(p);
			player2Button.setTag(p);
			ranking2Button.setTag(p);
		} else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.GONE);
		}

		// Seat 3 follows the same steps for participant index 2.
		if (table.participants.size() > 2) {
			player3Button.setText(table.participants.elementAt(2).name);
			player3Button.setTextColor(table.participants.elementAt(2).getTextColor());

			// ranking

			int rank = table.participants.elementAt(2).ranking;

			if (rank != 0) {
				ranking3Button.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred
						: (rank < 500 ? R.drawable.icon_crown
						: (rank < 1000 ? R.drawable.icon_crown500
						: R.drawable.icon_crown1000)));
				ranking3Button.setText(""+(rank < 500 ? rank : ""));
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
				ranking3Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking3Button.setVisibility(View.VISIBLE);
			}

			// show vk image and border

			Profile p = table.participants.elementAt(2).profile;
			showPlayerImage(player3Image, p, player3ImageBorder);
			player3Image.setTag(p);
			player3Button.setTag(p);
			ranking3Button.setTag(p);
		} else {
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.GONE);
		}

		// Seat 4 follows the same steps for participant index 3.
		if (table.participants.size() > 3) {
			player4Button.setText(table.participants.elementAt(3).name);
			player4Button.setTextColor(table.participants.elementAt(3).getTextColor());

			// ranking

			int rank = table.participants.elementAt(3).ranking;

			if (rank != 0) {
				ranking4Button.setBackgroundResource(rank < 0 ? R.drawable.icon_crownred
						: (rank < 500 ? R.drawable.icon_crown
						: (rank < 1000 ? R.drawable.icon_crown500
						: R.drawable.icon_crown1000)));
				ranking4Button.setText(""+(rank < 500 ? rank : ""));
				ranking4Button.setVisibility(View.VISIBLE);
			} else {
				ranking4Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking4Button.setVisibility(View.VISIBLE);
			}

			// show vk image and border

			Profile p = table.participants.elementAt(3).profile;
			showPlayerImage(player4Image, p, player4ImageBorder);
			player4Image.setTag(p);
			player4Button.setTag(p);
			ranking4Button.setTag(p);
		} else {
			player4Image.setTag(null);
			player4Button.setTag(null);
			ranking4Button.setTag(null);
			player4ImageBorder.setVisibility(View.INVISIBLE);
			player4Button.setText("");
			ranking4Button.setVisibility(View.GONE);
		}

		// join button
		this.joinButton.setVisibility(controller.status == 5 ? View.VISIBLE : View.GONE);
		// leave button
		this.leaveButton.setVisibility((controller.status == 12 && table.participants.size() < table.getPlayerCount()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows a picture and border only for profiles whose isOwner() is true. Null or other profiles
	 * get no bitmap and a hidden border, the same as an empty seat.
	 */
	private static void showPlayerImage(ImageButton image, Profile p, RelativeLayout border) {
		if (p != null) {
			image.setTag(p);
			if (p.isOwner()) {
				// only show dummy image if profile is vk
				if(p.avatar != null) {
					// Uses the avatar bitmap already held on the profile, so no download is
					// needed.
					image.setImageBitmap(p.avatar);
				} else {
					// The placeholder stays visible until the ImageLoader replaces it with the
					// downloaded image.
					image.setImageResource(R.drawable.app_imageloader01);
					ChatManager cm = ChatManager.getInstance();
					// The user name is URL-encoded, and a new random query value is added for each
					// request, so every URL differs.
					String imageUrl = "http://gallery.chatportal.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
							+ ChatManager.urlEncode(p.name) + "&g=1&thumb50=true&random=" + Math.abs(cm.random.nextInt());
					ImageLoader il = new ImageLoader(image);
					il.load(imageUrl);
				}
				border.setVisibility(View.VISIBLE);
			} else {
				image.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		} else {
			image.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Redraws first, then closes the screen if the table has emptied. The dialog is dismissed
	 * before finish so that it does not outlive the activity's window.
	 */
	@Override
	public final void dataChanged() {
		new StringBuilder("KnobelDetailAutomaticTableActivity: dataChanged, table status is ").append(table.status);
		updateViews();

		if (table.participants.size() == 0) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception e) {
				// should not happen
			}
			finish();
		}
	}

	/**
	 * An empty table, or a table status of 0, closes the screen just as in dataChanged.
	 */
	@Override
	public final void onStatusChanged(int status) {
		new StringBuilder("KnobelDetailAutomaticTableActivity: statusChanged: ").append(status).append(", table status is ")
				.append(table.status);
		if (table.participants.size() == 0 || table.status == 0) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception e) {
				// should not happen
			}
			finish();
		} else {
			// The dialog ends only when the controller status matches the pending request: 5 after
			// leave, 12 after join. Any other status keeps it showing, and the seats are redrawn
			// in every case.
			if ((controller.status == 5 && leaving) || (controller.status == 12 && !leaving)) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					// should not happen
				}
			}
			updateViews();
		}
	}
}
