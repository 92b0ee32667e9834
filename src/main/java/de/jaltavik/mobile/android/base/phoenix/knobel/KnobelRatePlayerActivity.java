/*
 * Lets the user rate a player whose name comes in the "username" intent extra, picked from the
 * controller's tables. The user chooses one of three rating buttons and a status text: button 0
 * shows three preset radio labels, while buttons 1 and 2 show a free text field. ratePlayer turns
 * the button index into a ranking one lower (-1 to 1), works out the change from the profile's old
 * ranking, sends both with the status text through the keep-alive sender, and updates the local
 * profile. If no table matches the name, the activity finishes at once.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

public class KnobelRatePlayerActivity extends Activity {
    private static final String TAG = KnobelRatePlayerActivity.class.getName();

    private Profile player;
    private Button[] selectButtons = new Button[3];
    private RadioButton[] radioButtons = new RadioButton[3];
    private int rating;
    private LinearLayout selectLayout;
    private LinearLayout enterLayout;
    private EditText ratingInput;
    private RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knobel_rate_player);
        String playerName = getIntent().getStringExtra("username");
        // The name is matched case-insensitively against table names and the first match wins; a
        // missing extra matches nothing.
        for (PhoenixTable table : KnobelController.getInstance().tables) {
            if (table.name.equalsIgnoreCase(playerName)) {
                player = table.profile;
                break;
            }
        }
        if (player != null) {
            ((TextView) findViewById(R.id.knobel_rate_player_header)).setText(getString(R.string.rate_player, player.name));
            selectButtons[0] = (Button) findViewById(R.id.knobel_rate_player_select0);
            selectButtons[1] = (Button) findViewById(R.id.knobel_rate_player_select1);
            selectButtons[2] = (Button) findViewById(R.id.knobel_rate_player_select2);
            selectLayout = (LinearLayout) findViewById(R.id.knobel_rate_player_select_layout);
            enterLayout = (LinearLayout) findViewById(R.id.knobel_rate_player_enter_layout);
            ratingInput = (EditText) findViewById(R.id.knobel_rate_player_enter_text);
            radioButtons[0] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton1);
            radioButtons[1] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton2);
            radioButtons[2] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton3);
            radioGroup = (RadioGroup) findViewById(R.id.knobel_rate_player_radioGroup);
            // The free text field starts with the player's current status text.
            ratingInput.setText(player.getStatusText());
            // The middle preset is the default unless a preset label equals the current status
            // text, ignoring case.
            radioGroup.check(R.id.knobel_rate_player_radioButton2);
            for (int i = 0; i < radioButtons.length; i++) {
                if (radioButtons[i].getText().toString().equalsIgnoreCase(player.getStatusText())) {
                    radioGroup.check(i == 0 ? R.id.knobel_rate_player_radioButton1 : i == 1 ? R.id.knobel_rate_player_radioButton2 : R.id.knobel_rate_player_radioButton3);
                    break;
                }
            }
            // Old rankings are stored as index minus one, so adding one restores the button index;
            // for example, -1 selects button 0.
            highlightRating(player.oldRanking+1);
        } else {
            // Finishing with no profile keeps the rating handlers from running on a null player.
            finish();
        }
    }

    @Override
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;
        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else if (ChatManager.getInstance().isSpecialHidden()) {
            ChatManager.getInstance().showPaymentActivity(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        ((MainApplication) getApplication()).sendScreenView("KnobelRatePlayerActivity");
        super.onStart();
    }

    public void selectRating(View v) {
        int index = Integer.parseInt((String) v.getTag());
        highlightRating(index);
    }

    /**
     * Besides the highlight, this chooses which input the status text comes from: presets for 0,
     * the free text field for 1 and 2.
     */
    private void highlightRating(int index) {
        selectButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
        selectButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
        selectButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);
        switch (index) {
            case 0:
                selectButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
                selectLayout.setVisibility(View.VISIBLE);
                enterLayout.setVisibility(View.GONE);
                break;
            case 1:
                selectButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
        }
        rating = index;
    }

    public void ratePlayer(View v) {
        new StringBuilder("rating player ").append(player.name).append(" with old rating ").append(player.oldRanking);
        int change;
        // The change is the new ranking minus the old, with any negative ranking counted as -3 on
        // either side; for example, old 1 and new -1 gives -3 - 1 = -4, and old -1 and new 1 gives
        // 1 + 3 = 4; equal rankings give 0.
        if (rating-1 != player.oldRanking) {
            change = (rating-1 < 0 ? -3 : rating-1);
            change -= (player.oldRanking >= 0 ? player.oldRanking : -3);
        } else {
            change = 0;
        }
        // Any checked id other than the first two, including no selection, maps to index 2.
        int index = radioGroup.getCheckedRadioButtonId() == R.id.knobel_rate_player_radioButton1 ?
                0 :
                radioGroup.getCheckedRadioButtonId() == R.id.knobel_rate_player_radioButton2 ?
                        1 :
                        2;
        String statusText;
        // This matches the layout highlightRating showed: preset label for rating 0, typed text
        // otherwise.
        if (rating == 0) {
            statusText = radioButtons[index].getText().toString();
        } else {
            statusText = ratingInput.getText().toString();
        }
        ConnectionService.getInstance().keepAliveSender.sendPlayerRanking(player.name, 8, rating-1, change, statusText);
        // The local profile is updated so reopening this screen preselects the new ranking and
        // status.
        player.oldRanking = rating-1;
        player.statusText = statusText;
        finish();
    }
}
