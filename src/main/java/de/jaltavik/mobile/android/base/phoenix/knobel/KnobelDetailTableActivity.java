/*
 * Shows one game table, picked by the int extra "tableid" from the shared game client's open
 * tables, as up to four seats (name, text colour, ranking badge, avatar) plus buttons whose
 * visibility depends on manager.status and the table's state. Join, leave and close each show a
 * progress dialog, register this activity as a status listener and then send a request through the
 * GameServiceClient held by ChatManager. onStatusChanged closes the dialog, redraws and
 * unregisters once a status other than 6 or 9 arrives. While the activity is started it also
 * listens to the table itself, and dataChanged redraws on each change. A table status of 0 closes
 * the screen, both on resume and on any status callback.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient.StatusListener;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class KnobelDetailTableActivity extends Activity implements StatusListener, PhoenixTable.TableListener
{
	private static final String TAG = KnobelDetailTableActivity.class.getName();

	/**
	 * Shared client taken from ChatManager; its status and currentTable decide which action
	 * buttons updateTable shows.
	 */
	private GameServiceClient manager;
	/**
	 * Resolved once in onCreate from the intent's table id; stays null only when no open table
	 * matches.
	 */
	private PhoenixTable table;
	/**
	 * Replaced by each join, leave or close call and dismissed in onStatusChanged once a final
	 * status arrives.
	 */
	private ProgressDialog progressDialog;

	private TextView headerText;
	private TextView playerCountText;
	/**
	 * Seat n (1 to 4) shows participants element n-1; the player, ranking and image views of a
	 * seat carry that participant's Profile as tag for showVK.
	 */
	private Button player1Button, 
			player2Button,
			player3Button,
			player4Button, 
			ranking1Button,
			ranking2Button,
			ranking3Button,
			ranking4Button, 
			joinButton,
			showGameTableButton,
			leaveButton,
			closeButton;
	private ImageButton player1Image,
			player2Image,
			player3Image,
			player4Image;

	/**
	 * Each border is visible only while its seat shows an avatar of a profile that reports
	 * isOwner().
	 */
	private RelativeLayout player1ImageBorder,
			player2ImageBorder,
			player3ImageBorder,            
			player4ImageBorder;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.knobel_detail_table);
				
		headerText = (TextView) findViewById(R.id.knobel_detail_table_header);
		
		playerCountText = (TextView) findViewById(R.id.knobel_detail_table_playernumber);
		player1Button = (Button) findViewById(R.id.knobel_detail_table_player1);
		player2Button = (Button) findViewById(R.id.knobel_detail_table_player2);
		player3Button = (Button) findViewById(R.id.knobel_detail_table_player3);
		player4Button = (Button) findViewById(R.id.knobel_detail_table_player4);
		
		ranking1Button = (Button) findViewById(R.id.knobel_detail_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.knobel_detail_table_ranking2);
		ranking3Button = (Button) findViewById(R.id.knobel_detail_table_ranking3);
		ranking4Button = (Button) findViewById(R.id.knobel_detail_table_ranking4);
		player1Image = (ImageButton) findViewById(R.id.knobel_detail_table_player1_image);
		player2Image = (ImageButton) findViewById(R.id.knobel_detail_table_player2_image);
		player3Image = (ImageButton) findViewById(R.id.knobel_detail_table_player3_image);
		player4Image = (ImageButton) findViewById(R.id.knobel_detail_table_player4_image);
		
		player1ImageBorder = (RelativeLayout) findViewById(R.id.knobel_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.knobel_detail_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) findViewById(R.id.knobel_detail_table_player3_image_border);
		player4ImageBorder = (RelativeLayout) findViewById(R.id.knobel_detail_table_player4_image_border);
		
		joinButton = (Button) findViewById(R.id.knobel_detail_table_button_join);
		showGameTableButton = (Button) findViewById(R.id.knobel_detail_show_game_table);
		leaveButton = (Button) findViewById(R.id.knobel_detail_table_leave);
		closeButton = (Button) findViewById(R.id.knobel_detail_table_close);

		// -1 is the fallback when the intent carries no "tableid" extra.
		int tableId = getIntent().getIntExtra("tableid", -1);

		manager = ChatManager.getInstance().knobelGame;
		// Only manager.openTables is searched, so a table id that is not in that collection closes
		// the screen.
		table = manager.findTableById(tableId, manager.openTables);
		// With no matching table the screen closes; onStart and onResume check table for null
		// before using it.
		if (table == null) {
			finish();
		}
	}

	public void join(View view) 
	{
		boolean doJoin = false;
		// Hidden users may join a free table (limit 0) or one whose limit their total count
		// covers; otherwise the payment provider screen opens with the shortfall, e.g. limit 100
		// and total 40 pass "60" as "value" and formatted 60 as "needed".
		if (ChatManager.getInstance().isHidden()){
			
			if (table.limit == 0 || table.limit <= ChatManager.getInstance().getTotalCount()){
				doJoin = true;
				
			}else{
				Intent i = new Intent(this, SelectPaymentProviderActivity.class);
				i.putExtra("needed", ChatManager.getInstance().formatMoneyCr(table.limit - ChatManager.getInstance().getTotalCount()));
				i.putExtra("value", ((table.limit - ChatManager.getInstance().getTotalCount()) + ""));
				startActivity(i);
			}
		}else {
			// Other users may join only free tables; a priced table opens the advantages screen
			// instead and nothing is sent.
			if (table.limit == 0){
				doJoin = true;
				
			}else{
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveKnobel, this);
			}
			
			
		}
		if (doJoin){
			try 
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.status_knocking));
				// Back cannot dismiss the dialog, so its cancel button is the only way out before
				// a status arrives.
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) 
				{
					// Cancel acts only while manager.status is 9: it sends the stop-knock request
					// for this table and dismisses the dialog; in any other status the handler
					// sends nothing.
					if (manager.status == 9){
						manager.sendStopKnock(table);
						dialog.dismiss();
					}
				} });
				progressDialog.show();
				// The listener is registered before the request goes out, so a status change
				// caused by the request reaches onStatusChanged.
				manager.addStatusListener(this);
				manager.sendKnockOnTable(table);
			}
			catch (Exception e) {}
		}
	}

	public void back(View view) {
		finish();
	}

	public void leaveTable(View view) 
	{
		try 
		{
			// The indeterminate dialog stays up until onStatusChanged sees a status other than 6
			// or 9.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			manager.addStatusListener(this);
			manager.sendLeaveCurrentTable();
		}
		catch (Exception e) {}
	}

	public void closeTable(View view) 
	{
		try 
		{
			// Sends the same leave-current-table request as leaveTable; only the dialog text
			// differs.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_closing_table), true);
			manager.addStatusListener(this);
			manager.sendLeaveCurrentTable();
		}
		catch (Exception e) {}
	}

	@Override
	protected void onResume() 
	{
		// Registers this screen as ChatManager's current activity before any of the checks below.
		ChatManager.getInstance().currentActivity = this;
		// The checks run in priority order: a forced logon first, then the payment screen, and
		// only otherwise the check that closes the screen when the table's status is 0.
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else if (ChatManager.getInstance().isSpecialHidden())
			ChatManager.getInstance().showPaymentActivity(this);
		else {
			if (table != null && table.status == 0)
				finish();
		}
		super.onResume();
	}


	@Override
	protected void onStart() {
		((MainApplication) getApplication()).sendScreenView("KnobelDetailTableActivity");
		if (table != null) {
			// Listening only between onStart and onStop means table changes redraw through
			// dataChanged only while the screen is started.
			table.addListener(this);
			// Redrawn on each start so that changes made while the screen was stopped become
			// visible.
			updateTable();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Pairs with addListener in onStart.
		table.removeListener(this);
		super.onStop();
	}

	/**
	 * Fills the four seats with the same steps for indexes 0 to 3: a seat is filled when
	 * participants.size() is greater than its index and cleared otherwise, then the action buttons
	 * are shown or hidden.
	 */
	private void updateTable()
	{
		headerText.setText(table.limit > 0 ? getString(R.string.game_price) : getString(R.string.game_normal));
		playerCountText.setText(table.participants.size() + "/" + table.getPlayerCount() + " " + getString(R.string.player));
		if (table.participants.size() > 0){
			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor(table.participants.elementAt(0).getTextColor());
			int ranking = table.participants.elementAt(0).ranking;
			// Badge choice: 0 shows the play icon, below 0 the red crown, 1 to 499 a crown with
			// the number on it, 500 to 999 crown500 and 1000 or more crown1000 with empty text;
			// e.g. 750 gives crown500 and no text.
			if (ranking != 0){
				int d;
				if (ranking < 0) d = R.drawable.icon_crownred;
				else if (ranking < 500) d = R.drawable.icon_crown;
				else if (ranking < 1000) d = R.drawable.icon_crown500;
				else d = R.drawable.icon_crown1000;

				ranking1Button.setBackgroundResource(d);
				ranking1Button.setText((ranking < 500) ? ranking + "" : "");
				ranking1Button.setVisibility(View.VISIBLE);
			}else{
				ranking1Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			// The same Profile is set as tag on the image, name and ranking button, so tapping any
			// of them opens that player's card in showVK.
			Profile myUser = table.participants.elementAt(0).profile;
			loadPlayerImage(player1Image, myUser, player1ImageBorder);
			player1Image.setTag(myUser);
			player1Button.setTag(myUser);
			ranking1Button.setTag(myUser);

		}else{
			// Clearing the tags makes showVK ignore taps on an empty seat; the border and ranking
			// badge are hidden and the name emptied.
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.INVISIBLE);
		}
		if (table.participants.size() > 1) {
			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor(table.participants.elementAt(1).getTextColor());
			int ranking = table.participants.elementAt(1).ranking;
			if (ranking != 0){
				int d;
				if (ranking < 0) d = R.drawable.icon_crownred;
				else if (ranking < 500) d = R.drawable.icon_crown;
				else if (ranking < 1000) d = R.drawable.icon_crown500;
				else d = R.drawable.icon_crown1000;

				ranking2Button.setBackgroundResource(d);
				ranking2Button.setText((ranking < 500) ? ranking + "" : "");
				ranking2Button.setVisibility(View.VISIBLE);
			}else{
				ranking2Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking2Button.setVisibility(View.VISIBLE);
			}
			Profile myUser = table.participants.elementAt(1).profile;
			loadPlayerImage(player2Image, myUser, player2ImageBorder);
			player2Image.setTag(myUser);
			player2Button.setTag(myUser);
			ranking2Button.setTag(myUser);
			
		}else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.INVISIBLE);

		}
		if (table.participants.size() > 2) {
			player3Button.setText(table.participants.elementAt(2).name);
			player3Button.setTextColor(table.participants.elementAt(2).getTextColor());
			int ranking = table.participants.elementAt(2).ranking;
			if (ranking != 0){
				int d;
				if (ranking < 0) d = R.drawable.icon_crownred;
				else if (ranking < 500) d = R.drawable.icon_crown;
				else if (ranking < 1000) d = R.drawable.icon_crown500;
				else d = R.drawable.icon_crown1000;

				ranking3Button.setBackgroundResource(d);
				ranking3Button.setText((ranking < 500) ? ranking + "" : "");
				ranking3Button.setVisibility(View.VISIBLE);
			}else{
				ranking3Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking3Button.setVisibility(View.VISIBLE);
			}
			Profile myUser = table.participants.elementAt(2).profile;
			loadPlayerImage(player3Image, myUser, player3ImageBorder);
			player3Image.setTag(myUser);
			player3Button.setTag(myUser);
			ranking3Button.setTag(myUser);
			
			
		}else {
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.INVISIBLE);

		}
		if (table.participants.size() > 3) {
			player4Button.setText(table.participants.elementAt(3).name);
			player4Button.setTextColor(table.participants.elementAt(3).getTextColor());
			int ranking = table.participants.elementAt(3).ranking;
			if (ranking != 0){
				int d;
				if (ranking < 0) d = R.drawable.icon_crownred;
				else if (ranking < 500) d = R.drawable.icon_crown;
				else if (ranking < 1000) d = R.drawable.icon_crown500;
				else d = R.drawable.icon_crown1000;

				ranking4Button.setBackgroundResource(d);
				ranking4Button.setText((ranking < 500) ? ranking + "" : "");
				ranking4Button.setVisibility(View.VISIBLE);
			}
			else{
				ranking4Button.setBackgroundResource(R.drawable.icon_playknobel);
				ranking4Button.setVisibility(View.VISIBLE);
			}
			Profile myUser = table.participants.elementAt(3).profile;
			loadPlayerImage(player4Image, myUser, player4ImageBorder);
			player4Image.setTag(myUser);
			player4Button.setTag(myUser);
			ranking4Button.setTag(myUser);
			
		}else {
			player4Image.setTag(null);
			player4Button.setTag(null);
			ranking4Button.setTag(null);
			player4ImageBorder.setVisibility(View.INVISIBLE);
			player4Button.setText("");
			ranking4Button.setVisibility(View.INVISIBLE);

		}
		// Join needs a free seat, manager.status 5, table.isFull true and table.status 1 all
		// together; leave and close need a free seat and this table as manager.currentTable with
		// status 8 and 7 respectively; the game-table button ignores seat count and needs status
		// 11 with this table current.
		joinButton.setVisibility(table.participants.size() < table.getPlayerCount() && manager.status == 5 && table.isFull && table.status == 1 ? View.VISIBLE : View.GONE);
		leaveButton.setVisibility(table.participants.size() < table.getPlayerCount() && manager.status == 8 && manager.currentTable == table ? View.VISIBLE : View.GONE);
		closeButton.setVisibility(table.participants.size() < table.getPlayerCount() && manager.status == 7 && manager.currentTable == table ? View.VISIBLE : View.GONE);
		showGameTableButton.setVisibility(manager.status == 11 && manager.currentTable == table ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows an avatar only for a profile whose isOwner() is true: a cached avatar bitmap is shown
	 * at once, otherwise a placeholder is set and ImageLoader fetches a thumbnail by URL-encoded
	 * user name with a random number appended to the query.
	 */
	private static void loadPlayerImage(ImageButton image, Profile profile, RelativeLayout imageBorder)
	{
		if (profile != null) 
		{
			image.setTag(profile);
			if (profile.isOwner()){
				Bitmap avatar = profile.avatar;
				if (avatar != null) {
					image.setImageBitmap(avatar);
				} else{
					image.setImageResource(R.drawable.app_imageloader01);
					String image_url = "http://gallery.chatportal.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
							+ ChatManager.urlEncode(profile.name) + "&g=1&thumb50=true&random="
							+ Math.abs(ChatManager.getInstance().random.nextInt());
					ImageLoader imgld = new ImageLoader(image);
					imgld.load(image_url);
				}
				imageBorder.setVisibility(View.VISIBLE);
			}else {
				// A profile that does not report isOwner(), or a null one, gets an empty image and
				// a hidden border.
				image.setImageBitmap(null);
				imageBorder.setVisibility(View.INVISIBLE);
			}
		}else{
			image.setImageBitmap(null);
			imageBorder.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Called by the table while this activity is registered as its listener between onStart and
	 * onStop.
	 */
	@Override
	public final void dataChanged() 
	{
		updateTable();
	}

	@Override
	public final void onStatusChanged(int status) 
	{
		// Statuses 6 and 9 keep the dialog open and the listener registered; any other status
		// dismisses the dialog, redraws the seats and buttons and stops listening.
		if (status != 6 && status != 9) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
			updateTable();
			manager.removeStatusListener(this);
		}
		// Checked on every callback, including 6 and 9, so a table that drops to status 0 closes
		// the screen at once.
		if (table.status == 0)
			finish();
	}

	public void showGameTable(View view) {
		// Only opens the game at status 11; REORDER_TO_FRONT brings an existing KnobelGameActivity
		// in the task forward instead of stacking a new one.
		if (manager.status == 11) {
			Intent intent = new Intent(this, KnobelGameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	public void showVK(View view) {
		// The tag is the Profile set in updateTable, or null for an empty seat, in which case the
		// tap does nothing.
		Profile owner = (Profile)view.getTag();
		if (owner != null) {
			Intent i = new Intent(this, ReadCardActivity.class);
			i.putExtra("username", owner.name);
			// ChatManager.myUser is set to the viewed player before the card screen starts; users
			// who are not hidden also get the disable_write_button extra.
			ChatManager.getInstance().myUser = owner;
			if (!ChatManager.getInstance().isHidden()){
				i.putExtra("disable_write_button", "disable_write_button");
			}
			startActivity(i);
		}
	}
}
