/*
 * Shows the details of one open backgammon table, found by the "tableid" intent extra among the
 * game client's open tables. For up to two participants it shows name, text colour, rank badge and
 * avatar, and it shows the join, leave, close and show-game buttons according to the client's
 * status and the table's state. Join, leave and close each register the activity as a status
 * listener and show a progress dialog; onStatusChanged closes the dialog and unregisters once the
 * status is neither 6 nor 9. While started, the activity also listens to the table itself,
 * refreshes on every change, and finishes when the table status becomes 0.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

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
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class BackgammonDetailTableActivity extends Activity implements GameServiceClient.StatusListener, PhoenixTable.TableListener
{

    /**
     * Resolved once in onCreate from the open-table list; when no table matches, the activity
     * finishes instead of showing anything.
     */
    private PhoenixTable table;
    /**
     * Shared game client from ChatManager; its status and currentTable fields decide which action
     * buttons refreshViews shows.
     */
    private GameServiceClient tableManager;
    private ProgressDialog progressDialog;

    private static final String TAG = BackgammonDetailTableActivity.class.getName();

    private TextView headerText;
    private TextView kindText;
    private Button player1Button;
    private Button player2Button;
    private Button ranking1Button;
    private Button ranking2Button;
    private Button joinButton;
    private Button showGameButton;
    private Button leaveButton;
    private Button closeButton;

	private ImageButton player1Image;
	private ImageButton player2Image;

	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;

    @Override
    public void onCreate(Bundle state)
	{
		super.onCreate(state);

		setContentView(R.layout.backgammon_detail_table);

		headerText = (TextView) findViewById(R.id.backgammon_detail_table_header);
		kindText = (TextView) findViewById(R.id.backgammon_detail_table_kind);
		player1Button = (Button) findViewById(R.id.backgammon_detail_table_player1);
		player2Button = (Button) findViewById(R.id.backgammon_detail_table_player2);
		ranking1Button = (Button) findViewById(R.id.backgammon_detail_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.backgammon_detail_table_ranking2);
		player1Image = (ImageButton) findViewById(R.id.backgammon_detail_table_player1_image);
		player2Image = (ImageButton) findViewById(R.id.backgammon_detail_table_player2_image);
		player1ImageBorder = (RelativeLayout) findViewById(R.id.backgammon_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.backgammon_detail_table_player2_image_border);
		joinButton = (Button) findViewById(R.id.backgammon_detail_table_button_join);
		showGameButton = (Button) findViewById(R.id.backgammon_detail_show_game_table);
		leaveButton = (Button) findViewById(R.id.backgammon_detail_table_leave);
		closeButton = (Button) findViewById(R.id.backgammon_detail_table_close);

        // -1 is used when the launching intent carries no "tableid" extra.
        int tableid = getIntent().getIntExtra("tableid", -1);

        tableManager = ChatManager.getInstance().backgammonGame;

        table = tableManager.findTableById(tableid, tableManager.openTables);

        if (table == null)
        {
	        finish();
        }
	}

	public void join(View v) {
		boolean allowed = true;
		// The fee comes from the table's tournament limit, while the header in refreshViews is
		// chosen from table.limit.
		int fee = table.tournament.limit;
		// Hidden users are blocked only when a nonzero fee exceeds their balance, and are sent to
		// payment with the shortfall: fee 500 and total 200 give "needed" as 300 formatted as
		// money and "value" as "300". Other users are blocked by any nonzero fee and see the
		// advantages screen instead.
		if (ChatManager.getInstance().isHidden()) {
			if (fee != 0 && fee > ChatManager.getInstance().getTotalCount()) {
				Intent i = new Intent(this, SelectPaymentProviderActivity.class);
				i.putExtra("needed", ChatManager.formatMoneyCr(fee - ChatManager.getInstance().getTotalCount()));
				i.putExtra("value", "" + (fee - ChatManager.getInstance().getTotalCount()));
				startActivity(i);
				allowed = false;
			}
		} else {
			if (fee != 0) {
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveBackgammon, this);
				allowed = false;
			}
		}

		if (allowed) {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.status_knocking));
				// Not cancelable by the back key, so the negative button is the only way to
				// withdraw the knock from the dialog.
				progressDialog.setCancelable(false);

				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the knock can only be withdrawn while the client is still in status 9
								if (tableManager.status == 9) {
									tableManager.sendStopKnock(table);
									dialog.dismiss();
								}
							}
						});

				progressDialog.show();

				// Registered before the knock is sent so that the status change the knock causes
				// reaches onStatusChanged, which unregisters again.
				tableManager.addStatusListener(this);

				tableManager.sendKnockOnTable(table);

			} catch (Exception e) {
			}
		}
	}

	public void back(View v) {
 		finish();
    }

	/**
	 * Sends the same leave request as closeTable and differs only in the dialog text; refreshViews
	 * offers leave at client status 8 and close at status 7.
	 */
	public void leaveTable(View v) {
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			tableManager.addStatusListener(this);

			tableManager.sendLeaveCurrentTable();

		} catch (Exception e) {
		}
    }

	public void closeTable(View v) {
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_closing_table), true);
			tableManager.addStatusListener(this);

			tableManager.sendLeaveCurrentTable();

		} catch (Exception e) {
		}
	}


    @Override
    protected void onResume()
	{
        // Set before the checks below so that ChatManager's logon or payment screens are opened
        // over this activity.
        ChatManager.getInstance().currentActivity = this;
        // Checked in order: forced logon first, then the payment screen, and only then a table
        // whose status has dropped to 0 closes this screen.
        if ( ConnectionService.getInstance().shouldForceLogon() )
            ChatManager.getInstance().openLogon();
        else if ( ChatManager.getInstance().isSpecialHidden() )
            ChatManager.getInstance().showPaymentActivity(this);
        else if ( table != null && table.status == 0 )
        	finish();

		super.onResume();
    }

    @Override
	protected void onStart() {
		((MainApplication)getApplication()).sendScreenView("BackgammonDetailTableActivity");
		// The table listener is added here and removed in onStop, so dataChanged refreshes the
		// views only while the activity is started.
		if ( table != null ) {
			table.addListener ( this );
			refreshViews();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		table.removeListener( this );
    	super.onStop();
	}

	/**
	 * Avatars are shown only for profiles where isOwner() is true: a cached bitmap is used
	 * directly, or else a placeholder is shown while ImageLoader fetches a 50-pixel thumbnail by
	 * user name. The random query value makes every request URL different. A null profile or a
	 * non-owner profile clears the image and hides its border layout.
	 */
	private static void loadPlayerImage ( ImageButton imgView, Profile user, RelativeLayout layout )
	{
		if ( user != null )
		{
			imgView.setTag ( user );
			if ( user.isOwner() )
			{
				Bitmap avatar = user.avatar;
				if ( avatar != null )
					imgView.setImageBitmap(avatar);
				else
				{
					imgView.setImageResource(R.drawable.app_imageloader01);
					String url = "http://gallery.example/upload/skins/get_image.php?gallery=main&android=1&user_name=" + ChatManager.urlEncode(user.name) +
							"&g=1&thumb50=true&random=" + java.lang.Math.abs ( ChatManager.getInstance().random.nextInt() );
					new ImageLoader ( imgView ).load(url);
				}
				layout.setVisibility(View.VISIBLE);
			}
			else
			{
				imgView.setImageBitmap(null);
				layout.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			imgView.setImageBitmap(null);
			layout.setVisibility(View.INVISIBLE);
		}
	}

    private void refreshViews()
	{
        // Headertext aus Tischpreis
        headerText.setText( (table.limit > 0 ? getString(R.string.game_price) : getString(R.string.game_normal)) );


        // Kindtext aus Tischbeschreibung
        String kindText = table.getDescription( true );
        // getDescription(true) may give null, and then the kind line is hidden but still keeps its
        // space in the layout.
        if  (kindText!=null)
        {
        	this.kindText.setText(kindText);
        	this.kindText.setVisibility(View.VISIBLE);
        }
        else
        {
			this.kindText.setVisibility(View.INVISIBLE);
        }


		// Slot one is filled from participant 0. With no participants the tags are cleared, so
		// showVK ignores taps, and the rank badge is GONE.
		if (table.participants.size() > 0) {

			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor(table.participants.elementAt(0).getTextColor());

			// Rangquadrat
			int ranking = table.participants.elementAt(0).ranking;
			// Rank badge tiers: a negative rank gives the red crown, 1 to 499 the plain crown with
			// the number, 500 to 999 crown500 and 1000 or more crown1000, both without text. For
			// example, 320 shows icon_crown labelled "320", and 750 shows icon_crown500 with no
			// label. Rank 0 shows the plain backgammon icon.
			if (ranking != 0) {
				int resource;
				if (ranking < 0)
					resource = R.drawable.icon_crownred;
				else if (ranking < 500)
					resource = R.drawable.icon_crown;
				else if (ranking < 1000)
					resource = R.drawable.icon_crown500;
				else
					resource = R.drawable.icon_crown1000;
				ranking1Button.setBackgroundResource(resource);
				ranking1Button.setText("" + (ranking < 500 ? ranking : ""));
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				ranking1Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
				ranking1Button.setVisibility(View.VISIBLE);
			}

			Profile user = table.participants.elementAt(0).profile;

			loadPlayerImage(player1Image, user, player1ImageBorder);

			// These tags are what showVK reads to open the player's card from the image, name or
			// rank button.
			player1Image.setTag(user);
			player1Button.setTag(user);
			ranking1Button.setTag(user);

		}
		else {

			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);

			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.GONE);

		}

		// Slot two mirrors slot one for participant 1 and needs at least two participants.
		if (table.participants.size() > 1) {

			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor(table.participants.elementAt(1).getTextColor());

			// Rangquadrat
			int ranking = table.participants.elementAt(1).ranking;
			if (ranking != 0) {
				int resource;
				if (ranking < 0)
					resource = R.drawable.icon_crownred;
				else if (ranking < 500)
					resource = R.drawable.icon_crown;
				else if (ranking < 1000)
					resource = R.drawable.icon_crown500;
				else
					resource = R.drawable.icon_crown1000;
				ranking2Button.setBackgroundResource(resource);
				ranking2Button.setText("" + (ranking < 500 ? ranking : ""));
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
				ranking2Button.setVisibility(View.VISIBLE);
			}

			Profile user = table.participants.elementAt(1).profile;

			loadPlayerImage(player2Image, user, player2ImageBorder);

			player2Image.setTag(user);
			player2Button.setTag(user);
			ranking2Button.setTag(user);

		}
		else {

			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);

			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.GONE);

		}


		// All four conditions must hold for join: a free seat, client status 5, table.isFull set
		// and table status 1. Leave and close also need a free seat plus this table being the
		// client's current table. Show-game appears only at status 11 on the current table.
		joinButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 5 && table.isFull && table.status == 1 ? View.VISIBLE : View.GONE );
		leaveButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 8 && tableManager.currentTable == table ? View.VISIBLE : View.GONE);
		closeButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 7 && tableManager.currentTable == table ? View.VISIBLE : View.GONE);
		showGameButton.setVisibility(tableManager.status != 11 || tableManager.currentTable != table ? View.GONE : View.VISIBLE );

	}

	@Override
	public void onStatusChanged(int status)
	{
		// Statuses 6 and 9 leave the dialog and listener in place. Any other status ends the
		// pending request, and a dismiss failure, for example when no dialog was created, is
		// swallowed.
		if ( status != 6 && status != 9 )
		{
	    	try
			{
	            progressDialog.dismiss();
			}
			catch ( Exception ex ) {}

	    	refreshViews();
	        tableManager.removeStatusListener(this);
		}
	}

	@Override
	public void dataChanged () {
		refreshViews();

		// Status 0 closes the screen after the final refresh.
		if ( table.status == 0 )
			finish();
	}

	public void showGameTable(View v) {
    	// Checked again because the button may be tapped after the status has moved away from 11;
    	// REORDER_TO_FRONT brings an existing game activity forward.
    	if (tableManager.status == 11) {
			Intent i = new Intent(this, BackgammonGameActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
        }
    }

	public void showVK(View v) {
		Profile p = (Profile) v.getTag();
		if (p != null) {
			Intent i = new Intent(this, ReadCardActivity.class);
			i.putExtra("username", p.name);
			// The tapped profile is stored in ChatManager.myUser before ReadCardActivity starts.
			// For users who are not hidden, the card is opened with its write button disabled.
			ChatManager.getInstance().myUser = p;
			if (!ChatManager.getInstance().isHidden()) {
				i.putExtra("disable_write_button", "disable_write_button");
			}
			startActivity(i);
		}
	}

}
