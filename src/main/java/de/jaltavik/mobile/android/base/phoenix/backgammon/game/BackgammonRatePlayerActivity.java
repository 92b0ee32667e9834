/*
 * Lets the user rate the current backgammon partner on a three-step scale and attach a status
 * text. onCreate reads the partner profile from the game controller singleton and preselects the
 * scale from the stored ranking. The select buttons call selectRating, which relies on
 * highlightRating to mark one button and to switch between the radio list and the free-text field.
 * ratePlayer sends the chosen ranking, its change from the old ranking and the text through the
 * connection service, then writes them back into the profile and closes.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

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
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class BackgammonRatePlayerActivity extends Activity {
    private static final String className=BackgammonRatePlayerActivity.class.getName();
    private Button[] selectButtons=new Button[3];
    private LinearLayout selectLayout, enterLayout;
    private EditText enterText;
    private RadioButton[] radioButtons=new RadioButton[3];
    private RadioGroup radioGroup;
    private Profile partner;
    private int selectedRating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backgammon_rate_player);
 	
		partner=BackgammonGameController.getInstance().partner.profile;
		// finish() does not stop onCreate, so the view setup stays in the else branch to avoid
		// dereferencing a null partner.
		if (partner==null) {
		    finish();
		}
		else {
            TextView tv= (TextView) findViewById(R.id.backgammon_rate_player_header);
            tv.setText(getString(R.string.rate_player, partner.name));
		    selectButtons[0]=(Button)findViewById(R.id.backgammon_rate_player_select0);
            selectButtons[1]=(Button)findViewById(R.id.backgammon_rate_player_select1);
            selectButtons[2]=(Button)findViewById(R.id.backgammon_rate_player_select2);
		    selectLayout=(LinearLayout)findViewById(R.id.backgammon_rate_player_select_layout);
		    enterLayout=(LinearLayout)findViewById(R.id.backgammon_rate_player_enter_layout);
		    enterText=(EditText)findViewById(R.id.backgammon_rate_player_enter_text);
		    radioButtons[0]=(RadioButton)findViewById(R.id.backgammon_rate_player_radioButton1);
            radioButtons[1]=(RadioButton)findViewById(R.id.backgammon_rate_player_radioButton2);
            radioButtons[2]=(RadioButton)findViewById(R.id.backgammon_rate_player_radioButton3);
		    radioGroup=(RadioGroup)findViewById(R.id.backgammon_rate_player_radioGroup);

            enterText.setText(partner.getStatusText());
            // The middle choice is the default, and the loop below overrides it only when a radio
            // label matches the stored status text, ignoring case.
            radioGroup.check(R.id.backgammon_rate_player_radioButton2);
            for (int i=0; i<radioButtons.length; i++) {
                if (radioButtons[i].getText().toString().equalsIgnoreCase(partner.getStatusText())) {
                    radioGroup.check(i==0 ? R.id.backgammon_rate_player_radioButton1 : i==1 ? R.id.backgammon_rate_player_radioButton2 : R.id.backgammon_rate_player_radioButton3);
                    break;
                }
            }
		    // Stored rankings run from -1 to 1, so adding one gives the button index 0 to 2.
		    highlightRating(partner.oldRanking+1);
		}
	}

	@Override
	protected void onResume() {
	    ChatManager.getInstance().currentActivity=this;
        // Registers this activity with the chat manager first, then may redirect to logon or to
        // the payment screen before resuming.
        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        }
        else if (ChatManager.getInstance().isSpecialHidden()) {
            ChatManager.getInstance().showPaymentActivity(this);
        }
		super.onResume();
	}

	public void selectRating(View v) {
	    // Each select button's tag must hold an integer string, or parseInt throws.
	    int rating=Integer.parseInt((String) v.getTag());
	    highlightRating(rating);
	}
	
	private void highlightRating(int rating) {
	    // Resets all three backgrounds so that only the button chosen below shows as pressed.
	    selectButtons[0].setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
        selectButtons[1].setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter);
        selectButtons[2].setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
	    // Index 0 shows the radio choices and 1 or 2 show the free-text field; any other value
	    // only clears the highlight and leaves both layouts as they were.
	    switch (rating) {
	    case 0:
	        selectButtons[0].setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
	        selectLayout.setVisibility(View.VISIBLE);
	        enterLayout.setVisibility(View.GONE);
	        break;
	    case 1:
	        selectButtons[1].setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter_pressed);
	        selectLayout.setVisibility(View.GONE);
            enterLayout.setVisibility(View.VISIBLE);
	        break;
	    case 2:
	        selectButtons[2].setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
            selectLayout.setVisibility(View.GONE);
            enterLayout.setVisibility(View.VISIBLE);
            break;
	    }
	    selectedRating=rating;
	}
	
	public void ratePlayer(View v) {
	    // Calculate the difference between the new and the old rating of the player.
	    
	    new StringBuilder("rating backgammon partner ").append(partner.name).append(" with old rating ").append(partner.oldRanking);
	    
	    int diff;
	    // The new ranking is selectedRating minus one, in the same -1 to 1 range as oldRanking.
	    if (selectedRating-1==partner.oldRanking) {
	        diff=0;
	    }
	    else {
	        // A new ranking of -1 and any negative old ranking both count as -3, so the lowest
	        // step weighs more. For example, old 1 and new -1 give -3 - 1 = -4, and old -1 and new
	        // 1 give 1 - (-3) = 4.
	        diff=(selectedRating-1<0 ? -3 : selectedRating-1)-(partner.oldRanking>=0 ? partner.oldRanking : -3);
	    }

	    int selected=0;
	    if (radioGroup.getCheckedRadioButtonId()==R.id.backgammon_rate_player_radioButton1) {
	        selected=0;
	    }
	    else if (radioGroup.getCheckedRadioButtonId()==R.id.backgammon_rate_player_radioButton2) {
            selected=1;
        }
	    else {
            selected=2;
        }

	    String statusText;
	    // Only the lowest rating uses a radio label as the status text; the two higher ratings
	    // send what was typed.
	    if (selectedRating==0) {
	        statusText=radioButtons[selected].getText().toString();
	    }
	    else {
	        statusText=enterText.getText().toString();
	    }
	    
	    ConnectionService.getInstance().keepAliveSender.sendPlayerRanking(partner.name, 3, selectedRating-1, diff, statusText);
	    
	    // Stores the new values in the shared profile, so the next rating of this partner starts
	    // from them.
	    partner.oldRanking=selectedRating-1;
	    partner.statusText=statusText;
	    finish();
	}

    @Override
    protected void onStart() {
        ((MainApplication)getApplication()).sendScreenView("BackgammonRatePlayerActivity");
        super.onStart();
    }
}
