/*
 * Lets the player configure and open a table of one of three kinds, or ask for automatic seating,
 * through the shared SkatClient. Segment buttons store kind, pubAmount and amount as indices 0–2
 * and playerNumber as 0–1; they highlight the chosen button, and for kind they also show the
 * matching option panel. open checks access, works out the fee for kinds 1 and 2 against the
 * balance, and sends request 700 or 707 with a small payload. The opening flag blocks repeated
 * taps. The activity observes the client between onResume and onStop and finishes once a reply
 * arrives while the client is no longer leaving.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * This activity lets the player open a new table or request an automatic
 * assignment.
 * 
 *
 */
public class SkatOpenTableActivity extends Activity implements SkatClient.ObserverCallback {
	private static final String	tag			= SkatOpenTableActivity.class.getName();
	
	private SkatClient			tournamentController;
	private int					kind, pubAmount, amount, playerNumber;
	/**
	 * Array sizes match the segment buttons in the layout: three each for kind and both amounts,
	 * two for player number.
	 */
	private Button[]			kindButtons			= new Button[3];
	private Button[]			pubAmountButtons	= new Button[3];
	private Button[]			amountButtons		= new Button[3];
	private Button[]			playerNumberButtons	= new Button[2];
	private LinearLayout		pubLayout, dskvLayout;
	private ProgressDialog		progressDialog;
	/**
	 * Set when open or automatic starts a request; this class never clears it, so each instance
	 * starts at most one request.
	 */
	private boolean				opening;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.skat_open_table);
		
		tournamentController = ChatManager.getInstance().skatGame;
		
		pubLayout = (LinearLayout) findViewById(R.id.skat_open_table_select_pub_layout);
		dskvLayout = (LinearLayout) findViewById(R.id.skat_open_table_select_dskv_layout);
		
		kindButtons[0] = (Button) findViewById(R.id.skat_open_table_select_kind0);
		kindButtons[1] = (Button) findViewById(R.id.skat_open_table_select_kind1);
		kindButtons[2] = (Button) findViewById(R.id.skat_open_table_select_kind2);
		
		pubAmountButtons[0] = (Button) findViewById(R.id.skat_open_table_select_pub_amount0);
		pubAmountButtons[1] = (Button) findViewById(R.id.skat_open_table_select_pub_amount1);
		pubAmountButtons[2] = (Button) findViewById(R.id.skat_open_table_select_pub_amount2);
		amountButtons[0] = (Button) findViewById(R.id.skat_open_table_select_amount0);
		amountButtons[1] = (Button) findViewById(R.id.skat_open_table_select_amount1);
		amountButtons[2] = (Button) findViewById(R.id.skat_open_table_select_amount2);
		
		playerNumberButtons[0] = (Button) findViewById(R.id.skat_open_table_select_playerNumber0);
		playerNumberButtons[1] = (Button) findViewById(R.id.skat_open_table_select_playerNumber1);
		
		// Every selection starts at index 0; kind 0 hides both option panels.
		updateKindSelection(0);
		updatePubAmountSelection(0);
		updateAmountSelection(0);
		updatePlayerNumberSelection(0);
		
		opening = false;
	}
	
	@Override
	protected void onStart() {
	    ((MainApplication)getApplication()).sendScreenView("SkatOpenTableActivity"); 
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
		tournamentController.removeObserver(this);
		
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon(); // not connected to server
		else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		} else {
			// The observer is added only on the normal path, and onStop removes it again.
			tournamentController.addObserver(this);
		}
		
		super.onResume();
	}
	
	public void selectPlayerNumber(View caller) {
		// Each button's tag must hold an integer string such as "1"; any other tag makes
		// Integer.parseInt throw.
		updatePlayerNumberSelection(Integer.parseInt((String) caller.getTag()));
	}
	
	public void selectAmount(View caller) {
		updateAmountSelection(Integer.parseInt((String) caller.getTag()));
	}
	
	public void selectKind(View caller) {
		updateKindSelection(Integer.parseInt((String) caller.getTag()));
	}
	
	public void selectPubAmount(View caller) {
		updatePubAmountSelection(Integer.parseInt((String) caller.getTag()));
	}
	
	/**
	 * All three buttons are reset to their plain backgrounds before one is pressed. A value
	 * outside 0–2 leaves none pressed and the panels unchanged, but it is still stored in kind.
	 */
	private void updateKindSelection(final int newKind) {
		kindButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		kindButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		kindButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		
		// Kind 1 shows the pub amount panel, kind 2 the DSKV panel, and kind 0 neither.
		switch (newKind) {
			case 0 :
				kindButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
				pubLayout.setVisibility(View.GONE);
				dskvLayout.setVisibility(View.GONE);
				break;
			case 1 :
				kindButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
				pubLayout.setVisibility(View.VISIBLE);
				dskvLayout.setVisibility(View.GONE);
				break;
			case 2 :
				kindButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
				pubLayout.setVisibility(View.GONE);
				dskvLayout.setVisibility(View.VISIBLE);
				break;
		}
		
		kind = newKind;
	}
	
	private void updatePubAmountSelection(final int newPubAmount) {
		pubAmountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		pubAmountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		pubAmountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		
		switch (newPubAmount) {
			case 0 :
				pubAmountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
				break;
			case 1 :
				pubAmountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
				break;
			case 2 :
				pubAmountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
				break;
		}
		
		pubAmount = newPubAmount;
	}
	
	private void updateAmountSelection(final int newAmount) {
		amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		
		switch (newAmount) {
			case 0 :
				amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
				break;
			case 1 :
				amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
				break;
			case 2 :
				amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
				break;
		}
		
		amount = newAmount;
	}
	
	/**
	 * Two-button variant of the same pattern, with left and right backgrounds only.
	 */
	private void updatePlayerNumberSelection(final int newPlayerNumber) {
		playerNumberButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		playerNumberButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		
		switch (newPlayerNumber) {
			case 0 :
				playerNumberButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
				break;
			case 1 :
				playerNumberButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
				break;
		}
		
		playerNumber = newPlayerNumber;
	}
	
	public void open(View caller) {
		if (!opening) {
			boolean proceed = false;
			
			// Access is granted when isHidden is true, or when isLimited is true and kind is 0;
			// every other case shows the advantages screen and sends nothing.
			if (ChatManager.getInstance().isHidden() || (ChatManager.getInstance().isLimited() && kind == 0))
				proceed = true;
			else
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveSkat, this);
			
			if (proceed) {
				// Kind 0 skips the fee check and sends request 700 with option 0.
				if (kind == 0) {
					opening = true;
					
					try {
						progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
					}
					catch (Exception e) {}
					Window window = getWindow();
					// The request goes out only while isLeaving is true.
					if (tournamentController.isLeaving()) {
						// Before sending, the request sender is reset, currentRound is cleared,
						// the screen is kept on, and the status is set to playing; the same
						// sequence is used for the other two kinds.
						SkatClient.resetRequestSender();
						tournamentController.currentRound = null;
						tournamentController.keepScreenOn(window);
						tournamentController.setStatus(SkatClient.STATE_PLAYING);
						tournamentController.buffer.reset();
						SkatClient.sendSkatRequest(700, 0, tournamentController.buffer);
					} else {
						new StringBuilder("Error: sendOpenfalsermalTableWithKind called with status ")
								.append(tournamentController.status);
					}
				} else {
					int fees = 0;
					// Pub fees come from fixed values by pubAmount (1000, 2000, 4000). DSKV fees
					// come from getTimeoutValue with 0, 1 or 6, the same index mapping used for
					// gameType below.
					if (kind == 1) {
						switch (pubAmount) {
							case 0 :
								fees = 1000;
								break;
							case 1 :
								fees = 2000;
								break;
							default :
								fees = 4000;
								break;
						}
					} else {
						switch (amount) {
							case 0 :
								fees = tournamentController.getTimeoutValue(0);
								break;
							case 1 :
								fees = tournamentController.getTimeoutValue(1);
								break;
							default :
								fees = tournamentController.getTimeoutValue(6);
								break;
						}
					}
					
					// After subtracting the balance, a positive result is the shortfall. A fee of
					// 2000 with a balance of 1500 leaves 500 and opens the payment screen; a
					// balance of 2500 gives -500 and proceeds.
					fees -= ChatManager.getInstance().getTotalCount();
					if (fees <= 0) {
						opening = true;
						
						try {
							progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
						}
						catch (Exception e) {}
						
						if (kind == 1) {
							// Pub amount indices 0, 1 and 2 become kinds 3, 4 and 5.
							int pubKind = pubAmount + 3;
							Window window = getWindow();
							if (tournamentController.isLeaving()) {
								SkatClient.resetRequestSender();
								tournamentController.currentRound = null;
								tournamentController.keepScreenOn(window);
								tournamentController.setStatus(SkatClient.STATE_PLAYING);
								try {
									tournamentController.buffer.reset();
									// Payload is pubKind, 1 and 0, sent as request 707 with
									// optionFirst.
									tournamentController.output.writeInt(pubKind);
									tournamentController.output.writeInt(1);
									tournamentController.output.writeInt(0);
									SkatClient.sendSkatRequest(707, SkatConstants.optionFirst, tournamentController.buffer);
								}
								catch (Exception e) {}
							} else {
								new StringBuilder("Error: sendOpenKneipeTableWithKind called with status ")
										.append(tournamentController.status);
							}
						} else {
							int gameType;
							if (amount == 0)
								gameType = 0;
							else if (amount == 1)
								gameType = 1;
							else
								gameType = 6;
							
							// Player-number index 0 gives 6 seats; any other index gives 15.
							int seats = playerNumber == 0 ? 6 : 15;
							Window window = getWindow();
							if (tournamentController.isLeaving()) {
								SkatClient.resetRequestSender();
								tournamentController.currentRound = null;
								tournamentController.keepScreenOn(window);
								tournamentController.setStatus(SkatClient.STATE_PLAYING);
								try {
									tournamentController.buffer.reset();
									// Payload is gameType, seats and 0, sent as request 707 with
									// optionThird.
									tournamentController.output.writeInt(gameType);
									tournamentController.output.writeInt(seats);
									tournamentController.output.writeInt(0);
									SkatClient.sendSkatRequest(707, SkatConstants.optionThird, tournamentController.buffer);
								}
								catch (Exception e) {}
							} else {
								new StringBuilder("Error: sendOpenDSVTableWithKind called with status ")
										.append(tournamentController.status);
							}
						}
					} else {
						// Need to add more money, show payment activity:
						Intent i = new Intent(this, SelectPaymentProviderActivity.class);
						// "needed" holds the formatted shortfall and "value" the raw number, the
						// same extras the tournament screen passes.
						i.putExtra("needed", ChatManager.formatMoneyCr(fees));
						i.putExtra("value", String.valueOf(fees));
						startActivity(i);
					}
				}
			}
		}
	}
	
	/**
	 * Automatic seating skips the access and fee checks and passes the window to
	 * sendJoinAutomaticTable.
	 */
	public void automatic(View caller) {
		if (!opening) {
			opening = true;
			try {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
				tournamentController.sendJoinAutomaticTable(getWindow());
			}
			catch (Exception e) {}
		}
	}
	
	public void back(View caller) {
		finish();
	}
	
	@Override
	public final void onRequestHandled(final int updateInfo) {
		// Any update code is accepted; the screen closes only once the client reports it is no
		// longer leaving.
		if (!tournamentController.isLeaving()) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
			
			finish();
		}
	}
}
