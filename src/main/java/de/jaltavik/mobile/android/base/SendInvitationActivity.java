/*
 * Composes an invitation to another user with one of two options, chosen through a pair of
 * buttons, and sends it through ChatManager. onCreate looks up the invitee from the 'username'
 * extra and closes if none is found. showOption keeps the button highlight, the selected option
 * and the header and description texts in step. onResume can lock the screen to option 1. invite
 * sends the trimmed message as a Category built with 21 for option 0 or 17 otherwise.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SendInvitationActivity extends Activity {

	private static final String TAG = SendInvitationActivity.class.getName();
	private Profile invitee;

	private Button[] optionButtons = new Button[2];

	private TextView headerText;
	private TextView descriptionText;

	/**
	 * 0 or 1 in normal use; invite reads it to choose which Category is sent.
	 */
	private int selectedOption;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.send_invitation);

		// fill values to view
		String username = getIntent().getStringExtra("username");
		invitee = ChatManager.getInstance().findUserByName(username);

		if (invitee == null) {
			finish();
		}
		else {
			optionButtons[0] = (Button)findViewById(R.id.send_invitation_select0);
			optionButtons[1] = (Button)findViewById(R.id.send_invitation_select1);

			headerText = (TextView)findViewById(R.id.send_invitation_header);
			descriptionText = (TextView)findViewById(R.id.send_invitation_description);

			showOption(0);
		}
	}

	/**
	 * Click handler for both buttons. Each button's tag must be a numeric string: '1' selects
	 * option 1, while a non-numeric tag throws NumberFormatException.
	 */
	public void select(View view) {
		showOption(Integer.parseInt((String)view.getTag()));
	}

	private void showOption(int option) {
		optionButtons[1].getVisibility();
		// Both buttons are reset first so only the chosen one shows the pressed drawable; an
		// option other than 0 or 1 leaves neither pressed.
		optionButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		optionButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttonright);

		switch (option)
		{
			case 0:
				optionButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
				break;

			case 1:
				optionButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
				break;

			default:
				break;
		}

		selectedOption = option;

		// Any value other than 0, including out-of-range ones, shows the day texts.
		if (selectedOption == 0) {
			headerText.setText(getString(R.string.send_month_invitation_header, invitee.name));
			descriptionText.setText(getString(R.string.send_month_invitation_description, ChatManager.formatMoneyEuro(ChatManager.getInstance().maxResults)));
		} else {
			headerText.setText(getString(R.string.send_day_invitation_header, invitee.name));
			descriptionText.setText(getString(R.string.send_day_invitation_description, ChatManager.formatMoneyEuro(ChatManager.getInstance().maxDistance)));
		}
	}

	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity((Activity) this);

		LinearLayout LL = (LinearLayout) findViewById(R.id.linearLayout1);
		LL.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

		// When maxResults exceeds getTotalCount, for example 10 against 4, only option 1 remains.
		// It is selected, its button gets the centered pressed drawable and button 0 is hidden.
		// This runs on every resume and overrides any earlier choice.
		if (ChatManager.getInstance().maxResults - ChatManager.getInstance().getTotalCount() > 0) {
			showOption(1);
			optionButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
			optionButtons[0].setVisibility(View.GONE);
		}

		super.onResume();
	}

	public void invite(View view) {

		// Trimmed, so a message made only of spaces counts as empty and shows the toast instead of
		// being sent.
		String message = ((EditText)findViewById(R.id.send_invitation_edit)).getText().toString().trim();

		// sending
		if(message.length() > 0) {

			// send invitation for one month
			if(selectedOption == 0) {
				// Sender id, a fresh message reference, nickname, text and invitee are the same in
				// both branches; only 21 here versus 17 below differs.
				Category m = new Category(ChatManager.getInstance().myId, 21, -1, ChatManager.getInstance().nextMessageRef(), ChatManager.getInstance().myNickname, message, invitee, null);
				ChatManager.getInstance().sendMessage(m, true);
			}
			// send day invitation
			else {
				Category m = new Category(ChatManager.getInstance().myId, 17, -1, ChatManager.getInstance().nextMessageRef(), ChatManager.getInstance().myNickname, message, invitee, null);
				ChatManager.getInstance().sendMessage(m, true);
			}

			// Cleared only after sendMessage returns, just before the activity closes.
			ChatManager.getInstance().currentMessage = null;
			finish();
		} else {
			Toast.makeText(this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
		}
	}

	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("SendInvitationActivity");
		super.onStart();
	}

}
