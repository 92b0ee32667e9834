/*
 * Shows the pending tournament header from findPendingHeader: its name, the jackpot from
 * knobelJackpots[0], a player count taken from table.bet, and up to ten place amounts taken from
 * table.dice. Joining uses the same fee check as the table detail screen but with table.limit.
 * After that, a user whose profile role is not negative sends a lobby request under a progress
 * dialog, with the activity registered as a status listener. Status 11 closes the screen, statuses
 * other than 6 refresh it, and it is also refreshed on every resume.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

public class BackgammonDetailTournamentActivity extends Activity implements GameServiceClient.StatusListener
{

    private PhoenixTable table;
    private GameServiceClient tableManager;
    private ProgressDialog progressDialog;

    private static final String TAG = BackgammonDetailTournamentActivity.class.getName();

    private TextView headerText;
    private TextView jackpotText;
    private TextView playerCountText;
    private TextView player1Text;
    private TextView player2Text;
    private TextView player3Text;
    private TextView player4Text;
    private TextView player5Text;
    private TextView player6Text;
    private TextView player7Text;
    private TextView player8Text;
    private TextView player9Text;
    private TextView player10Text;
    private Button joinButton;


    @Override
    public void onCreate(Bundle state)
	{
		super.onCreate(state);

		setContentView(R.layout.backgammon_detail_tournament);

        tableManager = ChatManager.getInstance().backgammonGame;

        // With no pending header the activity finishes before any view is bound, so refreshViews
        // relies on the forced-logon or payment branches not being skipped in that case.
        table = tableManager.findPendingHeader();

        if ( table == null )
        	finish();
        else
        {
        	headerText = (TextView) findViewById(R.id.backgammon_detail_tournament_header);
        	jackpotText = (TextView) findViewById(R.id.backgammon_detail_tournament_jackpot);
        	playerCountText = (TextView) findViewById(R.id.backgammon_detail_tournament_playernumber);
        	player1Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player1);
        	player2Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player2);
        	player3Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player3);
        	player4Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player4);
        	player5Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player5);
        	player6Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player6);
        	player7Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player7);
        	player8Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player8);
        	player9Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player9);
        	player10Text = (TextView) findViewById(R.id.backgammon_detail_tournament_player10);
        	joinButton = (Button) findViewById(R.id.backgammon_detail_tournament_button_join);
        }
	}

	@Override
	protected void onResume()
	{
        ChatManager.getInstance().currentActivity = this;
        // Same order as the table screen: forced logon, then payment, and otherwise a refresh so
        // the join button follows the current client status.
        if ( ConnectionService.getInstance().shouldForceLogon() )
            ChatManager.getInstance().openLogon();
        else if ( ChatManager.getInstance().isSpecialHidden() )
            ChatManager.getInstance().showPaymentActivity(this);
        else
	        refreshViews();

		super.onResume();
    }

	public void join(View v)
	{
		int fee = table.limit;

		boolean hasGoldOrVip = true;

		if ( ChatManager.getInstance().isHidden() )
		{
			// Hidden users with too little balance are sent to payment with the shortfall: fee
			// 1000 and total 400 pass 600 both formatted and as plain text. Any nonzero fee blocks
			// users who are not hidden and shows the advantages screen.
			if ( fee != 0 && fee > ChatManager.getInstance().getTotalCount() )
			{
				hasGoldOrVip = false;
    			Intent i = new Intent ( this, SelectPaymentProviderActivity.class );
    	    	i.putExtra ( "needed", ChatManager.formatMoneyCr ( fee - ChatManager.getInstance().getTotalCount() ) );
    	    	i.putExtra ( "value", ""+(fee - ChatManager.getInstance().getTotalCount()) );
    	    	startActivity(i);
			}
		}
		else
        {
        	if ( fee != 0 )
    		{
				hasGoldOrVip = false;
				ChatManager.getInstance().showAdvantages( R.string.Advantage_LiveBackgammon, this);
			}
		}

		if ( hasGoldOrVip )
		{
    		Profile myProfile = ChatManager.getInstance().getMyUser();

    		// Without a profile, or with a negative role, the tap does nothing and shows no
    		// message.
    		if ( myProfile != null && myProfile.role >= 0 )
    		{
		        try
    			{
		        	progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
		            // The listener is added before the request is sent so that the resulting
		            // status change is not missed.
		            tableManager.addStatusListener(this);
		            tableManager.sendLobbyRequest();
		        }
		        catch ( Exception ex ) {}
    		}
		}
	}

	public void back(View v)
	{
		finish();
    }

	@Override
	public void onStatusChanged(int status)
	{
		// Status 6 keeps waiting. Status 11 closes this screen, and any other status refreshes it
		// after the dialog is dismissed and the listener removed.
		if ( status != 6 )
		{
	    	try
			{
	            progressDialog.dismiss();
			}
			catch ( Exception ex ) {}

	        tableManager.removeStatusListener(this);

	        if ( status == 11 )
		    	finish();
	        else
	        	refreshViews();
	    }
	}

	private void refreshViews()
	{
		// INVISIBLE rather than GONE, so the layout does not shift when the client leaves status
		// 5.
		joinButton.setVisibility(tableManager.status == 5 ? View.VISIBLE : View.INVISIBLE);

    	String placeString = getString(R.string.place);

    	headerText.setText(table.name);
    	jackpotText.setText(getString(R.string.tournament_jackpot, ChatManager.formatMoneyCr(tableManager.knobelJackpots [ 0 ])));
    	playerCountText.setText(table.bet + " " + getString(R.string.player));

    	// Row n is filled only when table.dice has more than n-1 entries: with three entries, rows
    	// 1 to 3 show amounts and rows 4 to 10 are empty. The tenth label drops the leading space
    	// so that its two-digit number lines up with the others.
    	player1Text.setText(table.dice.length > 0 ? " 1. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[0] ) : "" );
    	player2Text.setText(table.dice.length > 1 ? " 2. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[1] ) : "" );
    	player3Text.setText(table.dice.length > 2 ? " 3. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[2] ) : "" );
    	player4Text.setText(table.dice.length > 3 ? " 4. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[3] ) : "" );
    	player5Text.setText(table.dice.length > 4 ? " 5. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[4] ) : "" );
    	player6Text.setText(table.dice.length > 5 ? " 6. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[5] ) : "" );
    	player7Text.setText(table.dice.length > 6 ? " 7. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[6] ) : "" );
    	player8Text.setText(table.dice.length > 7 ? " 8. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[7] ) : "" );
    	player9Text.setText(table.dice.length > 8 ? " 9. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[8] ) : "" );
    	player10Text.setText(table.dice.length > 9 ? "10. " + placeString + "       " + ChatManager.formatMoneyCr ( table.dice[9] ) : "" );
	}

	@Override
	protected void onStart() {
		((MainApplication)getApplication()).sendScreenView("BackgammonDetailTournamentActivity");
		super.onStart();
	};

}
