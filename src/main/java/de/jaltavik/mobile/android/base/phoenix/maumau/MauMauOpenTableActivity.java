/*
 * Lets the user set up a new table by choosing a player-number option, an amount and, for non-zero
 * amounts, a kind, then asks the shared GameServiceClient to open it. It can instead request
 * automatic placement. Each highlight method resets its row of buttons, marks the chosen one and
 * stores the index that open later reads. The opening flag blocks a second request. The first
 * status change after a request dismisses the dialog, removes the listener and finishes the
 * screen.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;

public class MauMauOpenTableActivity extends Activity implements GameServiceClient.StatusListener {
    private static final String TAG = MauMauOpenTableActivity.class.getName();
    
    // Helpers
	private GameServiceClient tableManager;
	private ProgressDialog progressDialog;
	/**
	 * Set to true once a request goes out and never cleared here, because any status change then
	 * finishes the activity.
	 */
	private boolean opening;
	// Kind buttons
	private Button pointsButton, kindButton1;
	/**
	 * Three buttons per row, chosen by an index parsed from each button's string tag.
	 */
	private Button[] amountButtons = new Button[3];
	private Button[] playerNumberButtons = new Button[3];
	private LinearLayout kindLayout;
	
	// States
	private int amountIndex;
	private int playerNumberIndex;
	private int kindIndex;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maumau_open_table);
        
        tableManager = ChatManager.getInstance().mauMauGame;
        
        amountButtons[0] = (Button) findViewById(R.id.maumau_open_table_select_amount0);
        amountButtons[1] = (Button) findViewById(R.id.maumau_open_table_select_amount1);
        amountButtons[2] = (Button) findViewById(R.id.maumau_open_table_select_amount2);
        
        playerNumberButtons[0] = (Button) findViewById(R.id.maumau_open_table_select_playerNumber0);
        playerNumberButtons[1] = (Button) findViewById(R.id.maumau_open_table_select_playerNumber1);
        playerNumberButtons[2] = (Button) findViewById(R.id.maumau_open_table_select_playerNumber2);
        
        kindLayout = (LinearLayout) findViewById(R.id.maumau_open_table_select_kind_layout);
        // The kind row starts hidden because amount index 0 is selected first.
        kindLayout.setVisibility(View.GONE);
        
        pointsButton = (Button) findViewById(R.id.maumau_open_table_select_kind0);
        // Starts at 10 points to match player-number index 0, the initial selection.
        pointsButton.setText(MauMauOpenTableActivity.this.getString(R.string.maumau_game_points, 10));
        
        kindButton1 = (Button) findViewById(R.id.maumau_open_table_select_kind1);
      	
        highlightAmount(0);
        highlightPlayerNumber(0);
        highlightKind(0);
        
        opening = false;
    }

	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
        if(ConnectionService.getInstance().shouldForceLogon()) {
      		ChatManager.getInstance().openLogon();
        } else {
	        if(ChatManager.getInstance().isSpecialHidden()) {
	    		ChatManager.getInstance().showPaymentActivity(this);
	        }
        }
        super.onResume();
	}
	/**
	 * Expects the view tag to be a numeric string. Index 0 shows 10 points, 1 shows 17, and any
	 * other value shows 25.
	 */
	public void selectPlayerNumber(View view) {
		int index = Integer.parseInt((String) view.getTag());
		highlightPlayerNumber(index);
		int points;
		if(index == 0) {
			points = 10;
		} else if(index == 1) {
			points = 17;
		} else {
			points = 25;
		}
		pointsButton.setText(MauMauOpenTableActivity.this.getString(R.string.maumau_game_points, points));
	}
	
	public void selectAmount(View view) {
		int index = Integer.parseInt((String) view.getTag());
		highlightAmount(index);
		// The kind row is visible only for a non-zero amount; kindIndex keeps its last value even
		// when the row is hidden.
		kindLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
	}
	
	public void selectKind(View view) {
		int index = Integer.parseInt((String) view.getTag());
		highlightKind(index);
	}
	
	/**
	 * Resets both kind buttons and then marks one; an index other than 0 or 1 marks none but is
	 * still stored.
	 */
	private void highlightKind(int index) {
		pointsButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		kindButton1.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);
		
		switch (index) {
			case 0:
				pointsButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			case 1:
				kindButton1.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			default:
				break;
		}
		kindIndex = index;
	}
	
	private void highlightAmount(int index) {
		amountButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		amountButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
		amountButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);
		
		switch (index) {
			case 0:
				amountButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			case 1:
				amountButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
				break;
			case 2:
				amountButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			default:
				break;
		}
		amountIndex = index;
	}
	
	private void highlightPlayerNumber(int index) {
		playerNumberButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		playerNumberButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
		playerNumberButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);
		
		switch (index) {
			case 0:
				playerNumberButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			case 1:
				playerNumberButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
				break;
			case 2:
				playerNumberButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			default:
				break;
		}
		playerNumberIndex = index;
	}
	
	/**
	 * Only users for whom isHidden() is true may open any table; users for whom isLimited() is
	 * true may open only amount 0. Everyone else gets the advantages screen. Amount 0 sends
	 * playerNumberIndex + 1 (1 to 3) and ignores kindIndex. Amounts 1 and 2 cost 250 and 500; if
	 * the total count falls short, the payment screen opens with the missing sum. For example, a
	 * total of 180 at amount 1 sends 70.
	 */
	public void open(View view) {
		if(!opening) {
			if(ChatManager.getInstance().isHidden() || (ChatManager.getInstance().isLimited() && amountIndex == 0)) {
				if(amountIndex == 0) {
					opening = true;
					try {
						progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
					} catch (Exception e) {
			    	}
					tableManager.addStatusListener(MauMauOpenTableActivity.this);
					tableManager.sendLeaveTable(playerNumberIndex+1);
				} else {
					int cost = 0;
					if(amountIndex == 1) { cost = 250; }
					else { cost = 500; }
					int missing = cost-ChatManager.getInstance().getTotalCount();
					if (missing <= 0) { // user has enough money
						opening = true;
						try {
							progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
						} catch (Exception e) {
				    	}
						tableManager.addStatusListener(MauMauOpenTableActivity.this);
						// Encodes the paid options as 4 + playerNumberIndex, plus 3 for amount 2,
						// plus 6 for kind 1, giving 4 to 15. For example, amount 2, player index 1
						// and kind 1 give 4+1+3+6 = 14.
						int field = 4 + playerNumberIndex + (amountIndex == 2  ? 3 : 0);
						field += this.kindIndex == 1 ? 6 : 0;
						tableManager.sendLeaveTable(field);
					} else {
						Intent intent = new Intent(MauMauOpenTableActivity.this, SelectPaymentProviderActivity.class);
				       	intent.putExtra("needed", ChatManager.formatMoneyCr(missing));
				       	intent.putExtra("value", String.valueOf(missing));
				       	startActivity(intent);
					}
				}
			} else {
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveMauMau, this);
			}
		}
	}
	
	/**
	 * Automatic placement skips the payment and advantage checks that open applies.
	 */
	public void automatic(View view) {
		if(!opening) {
			opening = true;
			try {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
				tableManager.addStatusListener(MauMauOpenTableActivity.this);
				tableManager.sendKnockRandom();
			} catch (Exception e) {
			}
		}
	}
	
	public void back(View view) {
		finish();
	}

	/**
	 * Any status value ends the pending request and closes this screen; the value is not
	 * inspected.
	 */
	@Override
	public final void onStatusChanged(int newStatus) {
		try { progressDialog.dismiss(); } catch (Exception e) { }
		tableManager.removeStatusListener(this);
		finish();
	}
	
	/**
	 * Reports the screen view before the normal start.
	 */
	@Override
    protected void onStart() {                                                                                                                                                                                                                                                     
        MainApplication application = (MainApplication) getApplication();
        application.sendScreenView("MauMauOpenTableActivity");
		super.onStart();
    }
}
