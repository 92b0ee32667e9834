/*
 * Shows one tournament, looked up by the "tournamentid" intent extra, in a one-row list, and lets
 * the user register for it or knock on a team. onCreate takes the tournament from the shared
 * CanastaClient; onResume adds this activity as a server event listener unless the logon or
 * payment screen takes over, and onStop removes it. join either registers, opens the
 * payment-provider screen for the shortfall, or shows advantages, and onEvent dismisses the
 * progress dialog when certain server events arrive. The adapter calls knock with a team owner
 * name, which joinTeam later sends.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.canasta.model.Tournament;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class CanastaDetailTournamentActivity extends Activity implements CanastaClient.ServerEventListener, CanastaTournamentAdapter.KnockListener
{
	private static final String	TAG	= CanastaDetailTournamentActivity.class.getName();
	
	private CanastaClient		client;
	private Tournament			tournament;
	private ProgressDialog		progressDialog;
	private ListView			listView;
	private CanastaTournamentAdapter adapter;
	
	private Button				joinButton;
	private Button				joinTeamButton;

	/**
	 * Team owner name from the last knock call; joinTeam and its cancel button send it, so it
	 * stays null until the adapter has called knock.
	 */
	private String				owner;

	@Override
    public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.canasta_detail_tournament);
		// A missing extra gives -1; if no tournament is found the activity finishes without
		// building any views.
		int tableId = getIntent().getIntExtra("tournamentid", -1);
		client = ChatManager.getInstance().canastaGame;
		tournament = client.findTournamentById(tableId);
		if(tournament == null)
		{
			finish();
		}
		else
		{
			// The adapter takes a list, so the single tournament is wrapped in a one-element
			// Vector.
			Vector<Tournament> tables = new Vector<Tournament>();
			tables.add(tournament);
			
			listView = (ListView)findViewById(R.id.canasta_tournament_listView);
			adapter = new CanastaTournamentAdapter(this, R.layout.canasta_tournamentlist_entry, false, tables);
			// Routes team-knock callbacks from the list row to knock below.
			adapter.knockListener = this;
			listView.setAdapter(adapter);
			
			joinButton = (Button)findViewById(R.id.canasta_detail_tournament_button_join);
			joinTeamButton = (Button)findViewById(R.id.canasta_detail_tournament_button_join_team);
		}
    }
	
	@Override
	public void onStart()
	{
		((MainApplication) getApplication()).sendScreenView("CanastaDetailTournamentActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{	
		client.removeListener(this);
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		ChatManager.getInstance().currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon())
		{
			ChatManager.getInstance().openLogon();
		}
		else if (ChatManager.getInstance().isSpecialHidden())
		{
			ChatManager.getInstance().showPaymentActivity(this);
		}
		else
		{
			// The listener is added and the buttons refreshed only when neither the forced logon
			// nor the payment screen is opened.
			client.addListener(this);
			updateButtons();
		}
		super.onResume();
	}

	public void join(View view)
	{
		boolean register = false;
		if (ChatManager.getInstance().isHidden())
		{
			// Example: entryFee 300 with a total count of 120 is short by 180, so the payment
			// screen gets "180" as value and its formatted form as needed; an entryFee of 0
			// registers whatever the count.
			if(tournament.entryFee == 0 || (tournament.entryFee <= ChatManager.getInstance().getTotalCount()))
			{
				register = true;
			}
			else
			{
				Intent myIntent = new Intent(this, SelectPaymentProviderActivity.class);
				myIntent.putExtra("needed", ChatManager.formatMoneyCr(tournament.entryFee - ChatManager.getInstance().getTotalCount()));
				myIntent.putExtra("value", "" + (tournament.entryFee - ChatManager.getInstance().getTotalCount()));
				startActivity(myIntent);
			}
		}
		else if(tournament.entryFee == 0)
		{
			// When isHidden is false, only a free tournament registers; any fee leads to the
			// advantages screen instead.
			register = true;
		}
		else
		{
			ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveCanasta, this);
		}
		if(register)
		{
			Profile myUser = ChatManager.getInstance().getMyUser();
			// The join request goes out only for a known user with a non-negative role; otherwise
			// the tap has no visible effect.
			if ((myUser != null) && (myUser.role >= 0))
			{
				try
				{
					// This dialog stays up until onEvent receives event 640 or 760.
					progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
					client.sendJoinTournament(tournament);
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	public void back(View view)
	{
		finish();
	}
	
	private void updateButtons()
	{
		// Example: open false and capacity 1 shows the join button; capacity 2 or an open
		// tournament hides it.
		joinButton.setVisibility((!tournament.open && (tournament.capacity<=1)) ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onEvent(int eventType)
	{
		// Events 640 and 760 dismiss the progress dialog and refresh, 620 only refreshes, and
		// every event, known or not, still runs the finalized check and the adapter refresh below.
		if (eventType==640)
		{
			// progressDialog is null until join or joinTeam has created one; the catch absorbs
			// that case.
			try{ progressDialog.dismiss(); } catch (Exception e) {}
			updateButtons();
		}
		else if (eventType==620)
		{
			updateButtons();
		}
		else if (eventType==760)
		{
			try{ progressDialog.dismiss(); } catch (Exception e) {}
			updateButtons();
		}
		// A finalized tournament hides team joining, whatever the event type.
		if(tournament.finalized)
		{
			joinTeamButton.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	public void joinTeam(View view)
	{
		// Hidden at once so a second knock cannot be sent while this one is pending.
		joinTeamButton.setVisibility(View.GONE);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.status_knocking));
		// Back cannot close the dialog; only the Cancel button does, and it sends a stop-knock
		// unless the tournament has been finalized meanwhile.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				if(!tournament.finalized)
				{
					client.sendStopKnockOnTeam(tournament, owner);
				}
				dialog.dismiss();
			}
		});
		progressDialog.show();
		
		// Sent after the dialog is shown; the dialog closes on Cancel or when onEvent dismisses
		// it.
		client.sendKnockOnTeam(tournament, owner);
	}

	@Override
	public final void knock(String teamOwnerName)
	{
		// Team joining is offered only while open, kind is 2, and not finalized.
		joinTeamButton.setVisibility(tournament.open && tournament.kind == 2 && !tournament.finalized ? View.VISIBLE : View.GONE);
		joinTeamButton.setText(getString(R.string.participate_team, teamOwnerName));
		// Stored for joinTeam and its cancel handler.
		owner = teamOwnerName;
	}
}
