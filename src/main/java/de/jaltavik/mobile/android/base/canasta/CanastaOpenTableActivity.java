/*
 * Lets the user choose a player count and a stake from two rows of three buttons, then open a
 * table or ask for automatic assignment through the shared CanastaClient. Each button's tag gives
 * a selection index, kept in selectedPlayers and selectedAmount, and the highlight is redrawn on
 * every pick. open maps the two indexes to one table type number, checks the total count against
 * the stake, and uses the opening flag so only one request goes out. onTableReady, heard between
 * onResume and onStop, dismisses the progress dialog and finishes the activity.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class CanastaOpenTableActivity extends Activity implements CanastaClient.ServiceRefreshListener
{
	private static final String	TAG	= CanastaOpenTableActivity.class.getName();

	private CanastaClient		client;
	private ProgressDialog		progressDialog;
	/**
	 * Index 0–2 of the chosen player-count button, not the count itself.
	 */
	private int selectedPlayers;
	/**
	 * Index 0–2 of the stake button: 0 needs no count check, 1 and 2 need a total count of 250 and
	 * 500 in open.
	 */
	private int selectedAmount;
	/**
	 * Set when a request goes out and reset only in onCreate, so open and automatic ignore further
	 * taps for the rest of this activity.
	 */
	private boolean opening;
	private Button[] amountButtons = new Button[3];
	private Button[] playerButtons = new Button[3];

	@Override
    public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.canasta_open_table);
		client = ChatManager.getInstance().canastaGame;
		amountButtons[0] = (Button) findViewById(R.id.canasta_open_table_select_amount0);
		amountButtons[1] = (Button) findViewById(R.id.canasta_open_table_select_amount1);
		amountButtons[2] = (Button) findViewById(R.id.canasta_open_table_select_amount2);
		playerButtons[0] = (Button) findViewById(R.id.canasta_open_table_select_playerNumber0);
		playerButtons[1] = (Button) findViewById(R.id.canasta_open_table_select_playerNumber1);
		playerButtons[2] = (Button) findViewById(R.id.canasta_open_table_select_playerNumber2);
		// Both rows start on their first button.
		highlightAmount(0);
		highlightPlayerNumber(0);
		opening = false;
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
		else client.addListener(this);
		super.onResume();
	}

	public void selectPlayerNumber(View source)
	{
		// The tag must hold a decimal string; parseInt throws on anything else.
		int playerNumber = Integer.parseInt((String)source.getTag());
		highlightPlayerNumber(playerNumber);
	}
	
	public void selectAmount(View source)
	{
		int amount = Integer.parseInt((String)source.getTag());
		highlightAmount(amount);
	}

	private void highlightAmount(int amount)
	{
		// All three backgrounds are reset first so only one button looks pressed; an index outside
		// 0–2 leaves none pressed but is still stored.
		amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		switch (amount)
		{
			case 0: amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed); break;
			case 1: amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed); break;
			case 2: amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed); break;
		}
		selectedAmount = amount;
	}

	private void highlightPlayerNumber(int playerNumber)
	{
		playerButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		playerButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		playerButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		switch (playerNumber)
		{
			case 0: playerButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed); break;
			case 1: playerButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed); break;
			case 2: playerButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed); break;
		}
		selectedPlayers = playerNumber;
	}

	public void open(View view)
	{
		if(!opening)
		{
			// Opening is allowed when isHidden is true, or when isLimited is true and the stake
			// index is 0; every other case shows the advantages screen.
			if(ChatManager.getInstance().isHidden() || (ChatManager.getInstance().isLimited() && (selectedAmount == 0)))
			{
				if(selectedAmount == 0)
				{
					opening = true;
					try
					{
						progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
					}
					catch (Exception e)
					{}
					// Free table types are the player index plus 1, giving 1, 2 or 3.
					client.openTable(selectedPlayers+1);
				}
				else
				{
					// Example: stake index 1 costs 250; with a total count of 100, needed is 150
					// and the payment screen opens instead of a table.
					int value = (selectedAmount==1 ? 250 : 500);
					int needed = value - ChatManager.getInstance().getTotalCount();
					if(needed <= 0)
					{
						opening = true;
						try
						{
							progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
						}
						catch (Exception e)
						{}
						// Paid types run 4–6 for stake index 1 and 7–9 for index 2, e.g. player
						// index 2 at stake index 2 gives 2+4+3 = 9.
						client.openTable(selectedPlayers+4+(selectedAmount==2 ? 3 : 0));
					}
					else
					{
						Intent myIntent = new Intent(this, SelectPaymentProviderActivity.class);
						myIntent.putExtra("needed", ChatManager.formatMoneyCr(needed));
						myIntent.putExtra("value", "" + needed);
						startActivity(myIntent);
					}
				}
			}
			else ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveCanasta, this);
		}
	}
	
	public void automatic(View view)
	{
		if(!opening)
		{
			opening = true;
			try
			{
				progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
				// Unlike open, no stake or count checks apply to automatic assignment.
				client.startAutoAssign();
			}
			catch (Exception e)
			{}
		}
	}

	public void back(View view)
	{
		finish();
	}

	@Override
	public final void onTableReady()
	{
		try
		{
			// progressDialog is null if no request was made from this screen; the catch covers
			// that.
			progressDialog.dismiss();
		}
		catch (Exception e)
		{}
		finish();
	}

	@Override
	public void onStart()
	{
		((MainApplication) getApplication()).sendScreenView("CanastaOpenTableActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{	
		// Paired with the addListener call in onResume.
		client.removeListener(this);
		super.onStop();
	}
}
