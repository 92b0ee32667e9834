/*
 * Lets the user rate another player, found through ChatManager by the "username" intent extra, and
 * closes at once if no such profile exists. Three segment buttons hold a rating index from 0 to 2,
 * which is the player's ranking plus one. Index 0 shows a radio group of preset status texts,
 * while 1 and 2 show a free text field. onCreate loads the stored ranking and status into these
 * controls, and selectRating and updateSelection track the user's choice. ratePlayer then sends
 * the ranking, its change and the status through the connection service, copies them into the
 * profile and finishes.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class CanastaRatePlayerActivity extends Activity {

	private static final String TAG = CanastaRatePlayerActivity.class.getName();
	private Profile player;
	private Button[] selectButtons = new Button[3];
	private RadioButton[] radioButtons = new RadioButton[3];
	/**
	 * Index of the pressed segment button; the ranking sent and stored is this value minus one, so
	 * the handled values 0, 1 and 2 map to -1, 0 and 1.
	 */
	private int selectedRating;
	private RadioGroup radioGroup;
	private LinearLayout selectLayout;
	private LinearLayout enterLayout;
	private EditText enterText;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				
		setContentView(R.layout.canasta_rate_player);
		
		String username = getIntent().getStringExtra("username");
		
		player = ChatManager.getInstance().findUserByName(username);
		
		if(player != null) {
			((TextView)findViewById(R.id.canasta_rate_player_header)).setText(getString(R.string.rate_player, player.name));
			
			selectButtons[0] = (Button)findViewById(R.id.canasta_rate_player_select0); 
			selectButtons[1] = (Button)findViewById(R.id.canasta_rate_player_select1); 
			selectButtons[2] = (Button)findViewById(R.id.canasta_rate_player_select2); 
			selectLayout = (LinearLayout)findViewById(R.id.canasta_rate_player_select_layout); 
			enterLayout = (LinearLayout)findViewById(R.id.canasta_rate_player_enter_layout); 
			enterText = (EditText)findViewById(R.id.canasta_rate_player_enter_text); 
			radioButtons[0] = (RadioButton)findViewById(R.id.canasta_rate_player_radioButton1);
			radioButtons[1] = (RadioButton)findViewById(R.id.canasta_rate_player_radioButton2); 
			radioButtons[2] = (RadioButton)findViewById(R.id.canasta_rate_player_radioButton3); 
			radioGroup = (RadioGroup)findViewById(R.id.canasta_rate_player_radioGroup); 
			
			// The text field starts with the stored status, so ratings 1 and 2 send it again
			// unchanged unless the user edits it.
			enterText.setText(player.getStatusText());
			
			// The middle preset is the default; the loop below replaces it only when a preset's
			// label matches the stored status, ignoring case.
			radioGroup.check(R.id.canasta_rate_player_radioButton2);

			for(int i = 0; i < radioButtons.length; i++) {
				if(radioButtons[i].getText().toString().equalsIgnoreCase(player.getStatusText())){
					// Maps the loop index back to a radio id, since the three ids are separate
					// resources rather than an array.
					radioGroup.check(i == 0 ? R.id.canasta_rate_player_radioButton1 : (i == 1 ? R.id.canasta_rate_player_radioButton2 : R.id.canasta_rate_player_radioButton3));
					break;
				}
			}

			// An oldRanking of -1, 0 or 1 selects button 0, 1 or 2; any other value leaves every
			// button unpressed and both layouts at their current visibility, while still storing
			// the value.
			updateSelection(player.oldRanking + 1);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		// Registers this screen as the current activity before the logon and payment checks below
		// run.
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
	
	public void selectRating(View view) {
		// Each segment button's tag must be a numeric string; a missing or non-numeric tag makes
		// parseInt throw NumberFormatException.
		updateSelection(Integer.parseInt((String)view.getTag()));
	}
	
	private void updateSelection(int aRating) {
		// All three buttons are reset to their unpressed backgrounds first, so only the chosen one
		// ends up pressed.
		selectButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		selectButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		selectButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		switch(aRating) {
		case 0:
			selectButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
			selectLayout.setVisibility(View.VISIBLE);
			enterLayout.setVisibility(View.GONE);
			break;
		case 1:
			selectButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
			selectLayout.setVisibility(View.GONE);
			enterLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			selectButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
			selectLayout.setVisibility(View.GONE);
			enterLayout.setVisibility(View.VISIBLE);
			break;
		}
		selectedRating = aRating;
	}
	
	public void ratePlayer(View view) {
		new StringBuilder().append("rating player ").append(player.name).append(" with old rating ").append(player.oldRanking);
		int delta = 0;
		// Delta stays 0 when the ranking is unchanged. Otherwise a ranking below zero counts as -3
		// on either side: old 1 to new -1 gives -3 - 1 = -4, old -1 to new 0 gives 0 - (-3) = 3,
		// and old 0 to new 1 gives 1.
		if(selectedRating - 1 != player.oldRanking) {
			delta = (selectedRating - 1 < 0 ? -3 : selectedRating - 1) - (player.oldRanking >= 0 ? player.oldRanking : -3);
		}
		int btnId = radioGroup.getCheckedRadioButtonId();
		// Any id other than the first two presets, including -1 when nothing is checked, maps to
		// the third preset.
		int id = btnId == R.id.canasta_rate_player_radioButton1 ? 0 : btnId == R.id.canasta_rate_player_radioButton2 ? 1 : 2;
		
		// Rating index 0 takes the checked preset's label; the other ratings take the typed text,
		// even when it is empty.
		String status = selectedRating == 0 ? radioButtons[id].getText().toString() : enterText.getText().toString();
		ConnectionService.getInstance().keepAliveSender.sendPlayerRanking(player.name, 4, selectedRating - 1, delta, status);
		// The profile is updated locally after sending, so reopening this screen shows the new
		// ranking and status.
		player.oldRanking = selectedRating - 1;
		player.statusText = status;
		finish();
	}

	@Override
	public void onStart() {
	  ((MainApplication) getApplication()).sendScreenView("CanastaRatePlayerActivity");
	  super.onStart();
	}
}
