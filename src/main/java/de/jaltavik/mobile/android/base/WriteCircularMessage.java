/*
 * Lets the user write a message to all users, first choosing one of three target tabs, each with
 * its own price. Every tab change highlights one button, stores selectedIndex and rebuilds the
 * header and the price description. send checks the text and the user's total balance. It sends
 * the user to payment selection with the missing amount when the balance is too low; otherwise it
 * maps the tab to an id, trims long text, sends the message and closes the screen.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class WriteCircularMessage extends Activity {
	private static final String TAG = WriteCircularMessage.class.getName();
	/**
	 * Indexed by tab, in the same order as selectButtons and the description array; each price is
	 * formatted for display and compared with getTotalCount in send.
	 */
	private int[] prices = {
		400,
		400,
		800
	};

	private TextView headerView;
	private TextView descriptionView;
	private Button[] selectButtons = new Button[3];
	private String[] descriptions;
	private int selectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_circular_message);

		headerView = (TextView)findViewById(R.id.circular_message_header);
		descriptionView = (TextView)findViewById(R.id.circular_message_description);
		descriptions = getResources().getStringArray(R.array.circular_message_selector_description);
		selectButtons[0] = (Button)findViewById(R.id.circular_message_select0);
		selectButtons[1] = (Button)findViewById(R.id.circular_message_select1);
		selectButtons[2] = (Button)findViewById(R.id.circular_message_select2);
		selectTab(0);
	}

	public void select(View v) {
		// The view tag must be the digit string of a tab index from 0 to 2; a non-numeric tag
		// throws NumberFormatException.
		int templateIndex = Integer.parseInt((String)v.getTag());
		selectTab(templateIndex);
	}

	private void selectTab(int index) {
		// All three backgrounds are reset before one is set to pressed, so the previously selected
		// tab loses its highlight.
		selectButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		selectButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
		selectButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright);

		switch (index) {
			case 0: selectButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed); break;
			case 1: selectButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed); break;
			case 2: selectButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed); break;
		}

		selectedIndex = index;
		updateLabels();
	}

	private void updateLabels() {
		// The header reuses the selected button's own label as the recipient description.
		headerView.setText(getString(R.string.circular_message_to, selectButtons[selectedIndex].getText().toString()));
		descriptionView.setText(getString(R.string.circular_message_description, ChatManager.getInstance().formatMoneyEuro(prices[selectedIndex]), descriptions[selectedIndex]));		
	}

	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		}		
		else if( ChatManager.getInstance().isSpecialHidden() ){
			ChatManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		// Labels are rebuilt on every resume, so the formatted price is computed again.
		updateLabels();
		super.onResume();
	}


	public void send(View v) {
		String message = ((EditText)findViewById(R.id.circular_message_text_edit)).getText().toString().trim();

		if (message.length() == 0) {
			Toast.makeText(this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
			return;
		}

		// Example: price 800 with a total of 300 opens payment selection with a shortfall of 500,
		// passed both formatted as "needed" and as plain text in "value".
		if( prices[selectedIndex] > ChatManager.getInstance().getTotalCount() ){
			Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
			intent.putExtra("needed", ChatManager.getInstance().formatMoneyEuro(prices[selectedIndex] - ChatManager.getInstance().getTotalCount() ));
			intent.putExtra("value", ""+(prices[selectedIndex] - ChatManager.getInstance().getTotalCount()));
			startActivity(intent);
			return;			
		}

		// Tab 1 maps to id 1, tab 0 to id 2, and tab 2 keeps -1.
		int id = -1;
		if (selectedIndex == 1) {
			id = 1;
		} else if (selectedIndex == 0) {
			id = 2;
		}

		// Example: a 1200-character message becomes its first 1000 characters followed by " ..",
		// 1003 characters in total.
		if (message.length() > 1000) {
			message = message.substring(0, 1000) + " ..";
		}

		ConnectionService.getInstance().keepAliveSender.sendMessageToAll(message, id);
		EditText editText = (EditText)findViewById(R.id.circular_message_text_edit);
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		finish();
	}

	@Override
	public void onStart(){
		((MainApplication)getApplication()).sendScreenView("WriteCircularMessageActivity");
		super.onStart();
	}		
	
}
