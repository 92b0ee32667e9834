/*
 * Shows one tournament, chosen by the "tournamentid" intent extra, from the shared SkatClient's
 * tournament list, and lets the player register for it. onCreate looks up the matching
 * ResultRecord and closes the screen if there is none. While resumed, the activity observes the
 * client and fills a four-line header plus up to ten ranking rows through refreshViews. join
 * checks the player's balance or access, then sends tournament request 140 carrying the table id.
 * onRequestHandled closes the progress dialog when the 140 reply arrives and redraws on codes 140
 * and 130.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.bidding.ResultRecord;

/**
 * This class shows the details of a tournament and lets the player
 * join it.
 * 
 *
 */
public class SkatDetailTournamentActivity extends Activity implements SkatClient.ObserverCallback {
	private static final String	tag	= SkatDetailTournamentActivity.class.getName();
	
	private TextView			header, player1, player2, player3, player4, player5, player6, player7, player8,
								player9, player10;
	private Button				joinButton;
	private ProgressDialog		progressDialog;
	private SkatClient			tournamentController;
	private ResultRecord		tournament;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.skat_detail_tournament);
		
		// Defaults to -1 when the extra is absent, so the search below only matches if some
		// tournament carries that id.
		int tableId = getIntent().getIntExtra("tournamentid", -1);
		
		tournamentController = ChatManager.getInstance().skatGame;
		tournament = null;
		// Linear scan of the controller's list; the first record whose tableId matches wins.
		for (int i = 0; i < tournamentController.tournaments.size(); i++) {
			ResultRecord t = tournamentController.tournaments.get(i);
			if (t.tableId == tableId) {
				tournament = t;
				break;
			}
		}
		
		// With no match the activity finishes at once and the view fields are never looked up.
		if (tournament == null) {
			finish();
		} else {
			header = (TextView) findViewById(R.id.skat_detail_tournament_header);
			player1 = (TextView) findViewById(R.id.skat_detail_tournament_player1);
			player2 = (TextView) findViewById(R.id.skat_detail_tournament_player2);
			player3 = (TextView) findViewById(R.id.skat_detail_tournament_player3);
			player4 = (TextView) findViewById(R.id.skat_detail_tournament_player4);
			player5 = (TextView) findViewById(R.id.skat_detail_tournament_player5);
			player6 = (TextView) findViewById(R.id.skat_detail_tournament_player6);
			player7 = (TextView) findViewById(R.id.skat_detail_tournament_player7);
			player8 = (TextView) findViewById(R.id.skat_detail_tournament_player8);
			player9 = (TextView) findViewById(R.id.skat_detail_tournament_player9);
			player10 = (TextView) findViewById(R.id.skat_detail_tournament_player10);
			joinButton = (Button) findViewById(R.id.skat_detail_tournament_button_join);
		}
	}
	
	@Override
	protected void onStart() {
	    ((MainApplication)getApplication()).sendScreenView("SkatDetailTournamentActivity"); 
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
		tournamentController.removeObserver(this);
		
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Registered as the current activity before the checks below, so the logon or payment
		// screens can be opened from it.
		ChatManager.getInstance().currentActivity = this;
		
		// Only the last branch adds the observer and fills the views, so server updates reach this
		// screen only after both checks pass.
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon(); // not connected to server
		else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		} else {
			tournamentController.addObserver(this);
			refreshViews();
		}
		
		super.onResume();
	}
	
	public void join(View caller) {
		boolean proceed = false;
		
		// When isHidden is true, a nonzero variant larger than the total count opens the payment
		// screen for the difference; for example, variant 3000 and total 1000 ask for 2000.
		// Otherwise only variant 0 may join, and any other variant shows the advantages screen
		// instead.
		if (ChatManager.getInstance().isHidden()) {
			if (tournament.variant != 0 && tournament.variant > ChatManager.getInstance().getTotalCount()) {
                // Need to add more money, show payment activity:
                Intent i = new Intent(this, SelectPaymentProviderActivity.class);
                // "needed" carries the shortfall formatted as money and "value" the same shortfall
                // as a plain number string.
                i.putExtra("needed", ChatManager.formatMoneyCr(tournament.variant
                        - ChatManager.getInstance().getTotalCount()));
                i.putExtra("value", String.valueOf(tournament.variant
                        - ChatManager.getInstance().getTotalCount()));
                startActivity(i);
            } else
                proceed = true;
		} else {
			if (tournament.variant == 0)
				proceed = true;
			else
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveSkat, this);
		}
		
		if (proceed) {
            Profile p = ChatManager.getInstance().getMyUser();
            // Registration requires a known profile with a non-negative role; otherwise the tap
            // does nothing.
            if (p != null && p.role >= 0) {
                try {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
                    // The shared buffer is cleared before the table id is written, and the buffer
                    // is then passed with request code 140, the same code onRequestHandled waits
                    // for.
                    tournamentController.buffer.reset();
                    tournamentController.output.writeInt(tournament.tableId);
                    SkatClient.sendTournamentRequest(140, tournamentController.buffer);
                }
                catch (Exception e) {}
            }
		}
	}
	
	public void back(View caller) {
		finish();
	}
	
	private void refreshViews() {
		// The join button shows only for an unfinished tournament whose score is at most 2; a
		// score of 3 hides it.
		int visibility = View.INVISIBLE;
		if (!tournament.finished && tournament.score <= 2)
			visibility = View.VISIBLE;
		
		joinButton.setVisibility(visibility);
		
		String place = getString(R.string.place);
		
		// Header lines are the name, the start description, the jackpot taken from
		// tournamentRanks[0], and the player count.
		header.setText(tournament.name + "\n" + getString(R.string.tournament_start, tournament.formatDescription()) + "\n"
				+ getString(R.string.twothousend_jackpot, ChatManager.formatMoneyCr(tournamentController.tournamentRanks[0])) + "\n"
				+ tournament.count + " " + getString(R.string.player));
		
		// Each row is filled from the entry at its index or cleared when the list is shorter; with
		// 3 entries, rows 1–3 show labels and rows 4–10 are blank.
		player1.setText(tournament.entries.size() > 0 ? " 1. " + place + "       " + tournament.entries.get(0).label : "");
		player2.setText(tournament.entries.size() > 1 ? " 2. " + place + "       " + tournament.entries.get(1).label : "");
		player3.setText(tournament.entries.size() > 2 ? " 3. " + place + "       " + tournament.entries.get(2).label : "");
		player4.setText(tournament.entries.size() > 3 ? " 4. " + place + "       " + tournament.entries.get(3).label : "");
		player5.setText(tournament.entries.size() > 4 ? " 5. " + place + "       " + tournament.entries.get(4).label : "");
		player6.setText(tournament.entries.size() > 5 ? " 6. " + place + "       " + tournament.entries.get(5).label : "");
		player7.setText(tournament.entries.size() > 6 ? " 7. " + place + "       " + tournament.entries.get(6).label : "");
		player8.setText(tournament.entries.size() > 7 ? " 8. " + place + "       " + tournament.entries.get(7).label : "");
		player9.setText(tournament.entries.size() > 8 ? " 9. " + place + "       " + tournament.entries.get(8).label : "");
		player10.setText(tournament.entries.size() > 9 ? "10. " + place + "       " + tournament.entries.get(9).label : "");
	}
	
	@Override
	public final void onRequestHandled(final int updateInfo) {
		// progressDialog is only assigned in join, so the dismiss sits in a try block; codes other
		// than 140 and 130 are ignored.
		if (updateInfo == 140) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
			
			refreshViews();
			
		} else if (updateInfo == 130) {
			refreshViews();
		}
	}
}
