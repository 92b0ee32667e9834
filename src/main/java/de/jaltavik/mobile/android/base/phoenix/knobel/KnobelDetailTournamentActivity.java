/*
 * Shows the pending tournament returned by the game client: its name, the first jackpot,
 * secondName with the player label, and up to ten prize places read from tournament.dice. Join
 * applies the same limit and total-count rule as the table screen, then sends a lobby request with
 * a progress dialog only for a known user whose role is 0 or higher. onStatusChanged closes the
 * dialog and unregisters on any status but 6, then finishes on 11 or redraws otherwise. onResume
 * runs the logon and payment checks before redrawing.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient.StatusListener;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

public class KnobelDetailTournamentActivity extends Activity implements StatusListener
{
	private static final String TAG = KnobelDetailTournamentActivity.class.getName();

	private GameServiceClient manager;
	/**
	 * Header from findPendingHeader, read once in onCreate; when it is null the views are never
	 * looked up and the screen closes.
	 */
	private PhoenixTable tournament;
	private ProgressDialog progressDialog;

	private TextView headerText;
	private TextView player1Text, 
			player2Text, 
			player3Text,
			player4Text,
			player5Text,
			player6Text,
			player7Text,
			player8Text,
			player9Text,
			player10Text;
	private Button joinButton;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.knobel_detail_tournament);
				
		manager = ChatManager.getInstance().knobelGame;
		tournament = manager.findPendingHeader();
		if (tournament == null) {
			finish();
		}else
		{
			headerText = (TextView) findViewById(R.id.knobel_detail_tournament_header);
			player1Text = (TextView) findViewById(R.id.knobel_detail_tournament_player1);
			player2Text = (TextView) findViewById(R.id.knobel_detail_tournament_player2);
			player3Text = (TextView) findViewById(R.id.knobel_detail_tournament_player3);
			player4Text = (TextView) findViewById(R.id.knobel_detail_tournament_player4);
			player5Text = (TextView) findViewById(R.id.knobel_detail_tournament_player5);
			player6Text = (TextView) findViewById(R.id.knobel_detail_tournament_player6);
			player7Text = (TextView) findViewById(R.id.knobel_detail_tournament_player7);
			player8Text = (TextView) findViewById(R.id.knobel_detail_tournament_player8);
			player9Text = (TextView) findViewById(R.id.knobel_detail_tournament_player9);
			player10Text = (TextView) findViewById(R.id.knobel_detail_tournament_player10);
			joinButton = (Button) findViewById(R.id.knobel_detail_tournament_button_join);
		}

	}

	@Override
	protected void onResume() 
	{
		ChatManager.getInstance().currentActivity = this;
		// A forced logon wins over the payment screen; the view is redrawn only when neither
		// applies.
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else if (ChatManager.getInstance().isSpecialHidden())
			ChatManager.getInstance().showPaymentActivity(this);
		else 
			updateView();
		super.onResume();
	}

	public void join(View view) 
	{
		boolean doJoin = false;
		// Hidden users join when the limit is 0 or covered by their total count; otherwise the
		// payment screen gets the shortfall, e.g. limit 50 and total 20 pass "30" as "value".
		if (ChatManager.getInstance().isHidden()){
			
			if (tournament.limit == 0 || tournament.limit <= ChatManager.getInstance().getTotalCount()){
				doJoin = true;
			}else{
				Intent i = new Intent(this, SelectPaymentProviderActivity.class);
				i.putExtra("needed", ChatManager.getInstance().formatMoneyCr(tournament.limit - ChatManager.getInstance().getTotalCount()));
				i.putExtra("value", ((tournament.limit - ChatManager.getInstance().getTotalCount()) + ""));
				startActivity(i);
			}
		}else {
			// Other users may join only a free tournament; a priced one opens the advantages
			// screen.
			if (tournament.limit == 0){
				doJoin = true;
			}else{
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveKnobel, this);
			}
		}
		if (doJoin){
			Profile me = ChatManager.getInstance().getMyUser();
			// A null user or a negative role sends nothing and shows no dialog.
			if (me != null && me.role >= 0) 
			{
				try 
				{
					progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
					// The listener is registered before the lobby request so the resulting status
					// change reaches onStatusChanged.
					manager.addStatusListener(this);
					manager.sendLobbyRequest();
				}
				catch (Exception e) {}
			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public final void onStatusChanged(int status) 
	{
		// Status 6 keeps the dialog and the listener; every other status ends the wait.
		if (status != 6) 
		{
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
			manager.removeStatusListener(this);
			// Status 11 closes this screen; any other final status redraws it, which also updates
			// the join button.
			if (status == 11)
				finish();
			else updateView();
		}
	}

	private void updateView()
	{
		// Join is offered only at manager.status 5; INVISIBLE keeps its layout space when hidden.
		joinButton.setVisibility(manager.status == 5 ? View.VISIBLE : View.INVISIBLE);
		String place = getString(R.string.place);
		// Three header lines: tournament name, jackpot formatted from knobelJackpots[0], and
		// secondName followed by the player label.
		headerText.setText(tournament.name + "\n" + getString(R.string.tournament_jackpot, ChatManager.getInstance().formatMoneyCr(manager.knobelJackpots[0])) + "\n" + 
				tournament.secondName + " " + getString(R.string.player));
		// Row n shows place n with dice[n-1] formatted as money; rows past dice.length stay empty,
		// so a three-entry array fills rows 1 to 3 and blanks 4 to 10; the leading space pads the
		// one-digit places to match "10.".
		player1Text.setText(tournament.dice.length > 0 ? 
				" 1. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[0]) : "");
		player2Text.setText(tournament.dice.length > 1 ? 
				" 2. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[1]) : "");
		player3Text.setText(tournament.dice.length > 2 ? 
				" 3. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[2]) : "");
		player4Text.setText(tournament.dice.length > 3 ? 
				" 4. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[3]) : "");
		player5Text.setText(tournament.dice.length > 4 ? 
				" 5. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[4]) : "");
		player6Text.setText(tournament.dice.length > 5 ? 
				" 6. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[5]) : "");
		player7Text.setText(tournament.dice.length > 6 ? 
				" 7. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[6]) : "");
		player8Text.setText(tournament.dice.length > 7 ? 
				" 8. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[7]) : "");
		player9Text.setText(tournament.dice.length > 8 ? 
				" 9. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[8]) : "");
		player10Text.setText(tournament.dice.length > 9 ?
				"10. " + place + "       " + ChatManager.getInstance().formatMoneyCr(tournament.dice[9]) : "");
	}
	
	@Override
	protected void onStart() {
		((MainApplication) getApplication()).sendScreenView("KnobelDetailTournamentActivity");
		super.onStart();
	}
}
