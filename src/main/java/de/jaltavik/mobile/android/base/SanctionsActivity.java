/*
 * Lets the user ignore, disconnect or terminate the profile held in ChatManager.myUser, and shows
 * the prices of the paid actions. onCreate stores that profile and a message type taken from the
 * "msgtype" extra for the button handlers. Paid actions are sent only for hidden users whose
 * getTotalCount reaches the price. A hidden user short of funds is sent to the payment provider
 * screen with the shortfall; a non-hidden user gets the advantages screen instead. Every action
 * closes the activity afterwards.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SanctionsActivity extends Activity {

	private static final String logTag = SanctionsActivity.class.getName();
	/**
	 * The profile the actions apply to. If ChatManager holds none, onCreate ends the activity.
	 */
	private Profile sanction;
	/**
	 * Message type forwarded to sendBlockUser. It is 0 when the extra is missing or not an
	 * integer.
	 */
	private int msgType;
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanctions);
		// Get the user to sanction.
		sanction = ChatManager.getInstance().myUser;
		if( null == sanction )
		{ finish(); }
		else {
			String type = getIntent().getStringExtra("msgtype");
			if (type == null)
				msgType = 0;
			else {
				try {
					// Any parse failure, for example "abc", falls back to 0 rather than aborting
					// the screen.
					msgType = Integer.parseInt(type);
				}
				catch (Exception e) {
					msgType = 0;
				}
			}
	
			// Initialize texts.
			TextView headerText = (TextView)findViewById( R.id.sanctions_header );
			headerText.setText( getString(R.string.sanctions_header, sanction.name) );
	
			TextView priceRemove = (TextView)findViewById( R.id.sanctions_remove_price_description );
			// Prices are shown through formatMoneyEuro, which also formats the shortfall passed to
			// the payment screen.
			priceRemove.setText( getString(R.string.this_service_costs, ChatManager.formatMoneyEuro(ChatManager.getInstance().disconnectPrice)) );
	
			TextView priceTerminate = (TextView)findViewById( R.id.sanctions_terminate_price_description );
			priceTerminate.setText( getString(R.string.this_service_costs, ChatManager.formatMoneyEuro(ChatManager.getInstance().terminatePrice)) );
		}
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		if( ConnectionService.getInstance().shouldForceLogon() )
			 ChatManager.getInstance().openLogon();
		else if (ChatManager.getInstance().isSpecialHidden())
			ChatManager.getInstance().showPaymentActivity(this);
		
		LinearLayout layout = (LinearLayout)findViewById( R.id.linearLayout1);
		layout.setBackgroundDrawable( ChatManager.getInstance().getBackdrop(getResources()) );
		super.onResume();
	}
	
	@Override
	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("SanctionsActivity");
		
	    super.onStart();
	  }
	
	public void ignore(View v) {
		String lowerName = sanction.lowerName;
		if( !ChatManager.getInstance().ignoredNames.contains(lowerName) )
			ChatManager.getInstance().ignoredNames.add(lowerName);
		// verified doubles as the ignored flag, matching how ReadMessageActivity toggles its
		// ignore buttons.
		sanction.verified = true;
		
		ConnectionService.getInstance().keepAliveSender.sendBlockUser(sanction.name, sanction.balance, msgType);
		finish();
	}
	
	public void remove(View v) {
		Intent intent = null;
		
		// Only hidden users can buy the disconnect. The price check is inclusive, so a total
		// exactly equal to the price is enough.
		if (ChatManager.getInstance().isHidden()) {
			// Does the user have the required amount of funds?
			if (ChatManager.getInstance().disconnectPrice <= ChatManager.getInstance().getTotalCount()) {
				// Tell the server to disconnect the user.
				ConnectionService.getInstance().keepAliveSender.sendUserSanctionRemove(sanction);
				// Add user to ignored list.
				String lowerName = sanction.lowerName;
				if( !ChatManager.getInstance().ignoredNames.contains(lowerName) )
					ChatManager.getInstance().ignoredNames.add(lowerName);
				sanction.verified = true;
			}
			else {
				// User has not the required amount of funds. Display the payment provider selection activity.
				int neededCredit = ChatManager.getInstance().disconnectPrice - ChatManager.getInstance().getTotalCount();
				// The shortfall is passed both formatted for display and as a plain integer
				// string. With a price of 500 and a total of 200, "value" is "300".
				intent = new Intent(this, SelectPaymentProviderActivity.class);					
				intent.putExtra("needed", ChatManager.formatMoneyEuro(neededCredit));
				intent.putExtra("value", String.valueOf(neededCredit));
			}
		} else {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_DisconnectAndTerminate, this);
		}
		if (intent != null)
			startActivity(intent);
		// finish runs in every branch, so this screen is left after any choice, including when the
		// advantages screen is shown.
		finish();
	}
	
	public void terminate(View v) {
		Intent intent = null;
		// Same flow as remove(), using terminatePrice and sendUserSanctionTerminate, with the same
		// inclusive price check and shortfall handling.
		if (ChatManager.getInstance().isHidden()) {
		
			// Does the user have the required amount of funds?
			if (ChatManager.getInstance().terminatePrice <= ChatManager.getInstance().getTotalCount()) {
				// Tell the server to terminate the user.
				ConnectionService.getInstance().keepAliveSender.sendUserSanctionTerminate(sanction);
				// Add user to ignored list.
				String lowerName = sanction.lowerName;
				if( !ChatManager.getInstance().ignoredNames.contains(lowerName) )
					ChatManager.getInstance().ignoredNames.add(lowerName);
				sanction.verified = true;
			}
			else {
				// User has not the required amount of funds. Display the payment provider selection activity.
				int neededCredit = ChatManager.getInstance().terminatePrice - ChatManager.getInstance().getTotalCount();
				intent = new Intent(this, SelectPaymentProviderActivity.class);
				intent.putExtra("needed", ChatManager.formatMoneyEuro(neededCredit));
				intent.putExtra("value", String.valueOf(neededCredit));
			}
		} else {
			ChatManager.getInstance().showAdvantages(R.string.Advantage_DisconnectAndTerminate, this);
		}
		if (intent != null)
			startActivity(intent);
		finish();
	}
}
