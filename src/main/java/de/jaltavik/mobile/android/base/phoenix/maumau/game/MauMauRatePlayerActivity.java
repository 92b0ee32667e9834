/*
 * Lets the user rate another player at the current MauMau table and set that player's status text,
 * then sends both through the connection's keep-alive sender. onCreate finds the player whose name
 * matches the "username" extra, ignoring case, and closes at once if there is none. Otherwise it
 * preselects the rating and status stored on the profile. Three buttons call selectRating with
 * rating indexes 0 to 2. Rating 0 shows a list of preset statuses and ratings 1 and 2 show free
 * text. ratePlayer sends selectedRating-1 with a change value and then writes both values back to
 * the profile.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

public class MauMauRatePlayerActivity extends Activity {

	private static final String	TAG			= MauMauRatePlayerActivity.class.getName();

    private Profile                     ratedPlayer;
    private Button[]                    selectButtons   = new Button[3];
    private RadioButton[]               radioButtons    = new RadioButton[3];
    private EditText                    enterText;
    private RadioGroup                  radioGroup;
    private LinearLayout                selectLayout;
    private LinearLayout                enterLayout;
	
    /**
     * UI index from 0 to 2; the value sent and stored on the profile is this minus 1, so from -1
     * to 1.
     */
    private int selectedRating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maumau_rate_player);
        
        String partnername = getIntent().getStringExtra("username");
        
        for (Player player : MauMauGame.getInstance().playersOnTable) {
            if (player.userName.equalsIgnoreCase(partnername)) {
            	ratedPlayer = player.user.profile;
            	break;
            }
        }
        
        if (ratedPlayer != null) {
    		TextView ratedPlayerHeader = (TextView) findViewById(R.id.maumau_rate_player_header);
    		String header = getString(R.string.rate_player, ratedPlayer.name);
    		ratedPlayerHeader.setText(header);
    		
	        selectButtons[0] = (Button) findViewById(R.id.maumau_rate_player_select0);
	        selectButtons[1] = (Button) findViewById(R.id.maumau_rate_player_select1);
	        selectButtons[2] = (Button) findViewById(R.id.maumau_rate_player_select2);
	        
	        selectLayout = (LinearLayout) findViewById(R.id.maumau_rate_player_select_layout);
	        enterLayout = (LinearLayout) findViewById(R.id.maumau_rate_player_enter_layout);
	        
	        enterText = (EditText) findViewById(R.id.maumau_rate_player_enter_text);
	        
	        radioButtons[0] = (RadioButton) findViewById(R.id.maumau_rate_player_radioButton1);
	        radioButtons[1] = (RadioButton) findViewById(R.id.maumau_rate_player_radioButton2);
	        radioButtons[2] = (RadioButton) findViewById(R.id.maumau_rate_player_radioButton3);
	        radioGroup = (RadioGroup) findViewById(R.id.maumau_rate_player_radioGroup);
	        
	        enterText.setText(ratedPlayer.getStatusText());
	        // The second radio button is the default. The loop below moves the check to any button
	        // whose label matches the current status text, ignoring case.
	        radioGroup.check(R.id.maumau_rate_player_radioButton2);
	        
	        for (int r=0; r<radioButtons.length; r++) {
	        	if (radioButtons[r].getText().toString().equalsIgnoreCase(ratedPlayer.getStatusText())) {
	        		radioGroup.check(r == 0 ? R.id.maumau_rate_player_radioButton1 : r == 1 ? R.id.maumau_rate_player_radioButton2 : R.id.maumau_rate_player_radioButton3);
	    			break;
	        	}
	    	}
	        
	        // Turns the stored rating into a button index, so oldRanking -1 selects button 0. A
	        // value outside -1..1 matches no case, leaving every button unpressed and both layouts
	        // as the XML set them.
	        updateRatingSelection(ratedPlayer.oldRanking+1);
        }
        else {
        	finish();
        }
	}
	
	
	@Override
	protected void onResume() {
		// Registers this screen as current before the forced-logon or payment checks, which may
		// open other screens.
		ChatManager.getInstance().currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		}
		else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		}
		
		super.onResume();
	}

	public void selectRating(View v) {
		// The view's tag must be a String holding an integer. A non-numeric tag throws
		// NumberFormatException.
		updateRatingSelection(Integer.parseInt((String) v.getTag()));
	}
	
	private void updateRatingSelection(int rating) {
        selectButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
        selectButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
        selectButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);
        
        switch (rating) {
	        case 0:
	        	selectButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
	        	selectLayout.setVisibility(View.VISIBLE);
	        	enterLayout.setVisibility(View.GONE);
	        	break;
	        case 1:
	        	selectButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
	        	selectLayout.setVisibility(View.GONE);
	        	enterLayout.setVisibility(View.VISIBLE);
	        	break;
	        case 2:
	        	selectButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
	        	selectLayout.setVisibility(View.GONE);
	        	enterLayout.setVisibility(View.VISIBLE);
	        	break;
        }

        selectedRating = rating;
	}
	
	public void ratePlayer(View v) {
		
		int ratingChart = 0;
		
		new StringBuilder("rating maumau partner ")
	    .append(ratedPlayer.name).append(" with old rating ").append(ratedPlayer.oldRanking);
		
        // The change stays 0 when the rating did not change. Otherwise any negative value on
        // either side counts as -3. For example, old 1 to new -1 gives -3 - 1 = -4, old -1 to new
        // 1 gives 1 - (-3) = 4, and old 0 to new 1 gives 1.
        if (selectedRating -1 != ratedPlayer.oldRanking) {
            
        	int rattingCalculated = selectedRating-1;
            if (rattingCalculated < 0) rattingCalculated = -3;
            
            int rating = ratedPlayer.oldRanking;
            if (rating < 0) rating = -3;
            
            ratingChart = rattingCalculated - rating;
        }
        
        // Any checked id other than the first two radio buttons, including no selection, counts as
        // index 2.
        int radio;
        if (radioGroup.getCheckedRadioButtonId() == R.id.maumau_rate_player_radioButton1) {
            radio = 0;
        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.maumau_rate_player_radioButton2) {
            radio = 1;
        }
        else {
            radio = 2;
        }
        
        String status = "";
        // Rating 0 takes the status from the chosen preset label; the other ratings take the typed
        // text.
        if (selectedRating == 0) {
        	status = radioButtons[radio].getText().toString();
        }
        else {
        	status = enterText.getText().toString();
        }
        ConnectionService.getInstance().keepAliveSender.sendPlayerRanking(ratedPlayer.name, 9, selectedRating -1, ratingChart, status);
        // The profile is updated locally, so opening this screen again preselects the new rating
        // and status.
        ratedPlayer.oldRanking = selectedRating -1;
        ratedPlayer.statusText = status;
        
        finish();
	}
	
	@Override
	protected void onStart() {
		((MainApplication) getApplication()).sendScreenView("MauMauRatePlayerActivity");
		
		super.onStart();
	}

}
