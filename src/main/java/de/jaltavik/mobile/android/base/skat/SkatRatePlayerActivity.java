/*
 * Lets the player rate another player at the table, named by the "username" intent extra. onCreate
 * finds that player in the table controller's player list and takes its Profile, finishing when no
 * name matches. Three rating buttons switch between a radio choice of status texts (rating 0) and
 * a free-text field (ratings 1 and 2). ratePlayer sends the rating minus one, a points change and
 * the status text through the keep-alive sender, and writes the new values back onto the profile.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.bidding.Player;

/**
 * This class is used to rate another player at the table.
 * 
 *
 */
public class SkatRatePlayerActivity extends Activity {
	private static final String	tag				= SkatRatePlayerActivity.class.getName();
	
	private Profile				player;
	private int					rating;
	private Button[]			ratingButtons	= new Button[3];
	private LinearLayout		mainLayout, selectLayout, enterLayout;
	private EditText			enterText;
	private RadioGroup			radioGroup;
	private RadioButton[]		radioButtons	= new RadioButton[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.skat_rate_player);
		
		String username = getIntent().getStringExtra("username");
		player = null;
		
		SkatClient controller = ChatManager.getInstance().skatGame;
		for (Player p : controller.tableController.players) {
			// Comparison ignores case and the first match wins; a missing extra never matches,
			// because equalsIgnoreCase returns false for null.
			if (p.name.equalsIgnoreCase(username)) {
				player = p.user;
				break;
			}
		}
		
		if (player == null) {
			finish(); // Player not found
		} else {
			mainLayout = (LinearLayout) findViewById(R.id.skat_rate_player_mainlayout);
			
			// The pub backdrop is the default; a rules game uses the tournament backdrop when it
			// is special, otherwise the price backdrop.
			int background = R.drawable.skat_backdrop_pub;
			if (controller.tableController.isRulesGame())
				background = controller.tableController.isSpecialGame() ? R.drawable.skat_backdrop_tournament
						: R.drawable.skat_backdrop_price;
			mainLayout.setBackgroundResource(background);
			
			((TextView) findViewById(R.id.skat_rate_player_header)).setText(getString(R.string.rate_player, player.name));
			
			ratingButtons[0] = (Button) findViewById(R.id.skat_rate_player_select0);
			ratingButtons[1] = (Button) findViewById(R.id.skat_rate_player_select1);
			ratingButtons[2] = (Button) findViewById(R.id.skat_rate_player_select2);
			
			selectLayout = (LinearLayout) findViewById(R.id.skat_rate_player_select_layout);
			enterLayout = (LinearLayout) findViewById(R.id.skat_rate_player_enter_layout);
			enterText = (EditText) findViewById(R.id.skat_rate_player_enter_text);
			
			radioButtons[0] = (RadioButton) findViewById(R.id.skat_rate_player_radioButton1);
			radioButtons[1] = (RadioButton) findViewById(R.id.skat_rate_player_radioButton2);
			radioButtons[2] = (RadioButton) findViewById(R.id.skat_rate_player_radioButton3);
			radioGroup = (RadioGroup) findViewById(R.id.skat_rate_player_radioGroup);
			
			// The text field is prefilled with the current status. The second radio button is the
			// default, replaced by whichever label equals that status, ignoring case.
			enterText.setText(player.getStatusText());
			radioGroup.check(R.id.skat_rate_player_radioButton2);
			
			for (int i = 0; i < radioButtons.length; i++)
				if (radioButtons[i].getText().toString().equalsIgnoreCase(player.getStatusText())) {
					radioGroup.check(i == 0 ? R.id.skat_rate_player_radioButton1
							: i == 1 ? R.id.skat_rate_player_radioButton2 : R.id.skat_rate_player_radioButton3);
					break;
				}
			
			// oldRanking is stored as rating minus one (see ratePlayer), so adding one maps it
			// back to a button index; for example, -1 selects button 0.
			showRating(player.oldRanking + 1);
		}
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		
		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon(); // not connected to server
		else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		}
		
		super.onResume();
	}
	
	public void selectRating(View caller) {
		showRating(Integer.parseInt((String) caller.getTag()));
	}
	
	/**
	 * Values outside 0–2 leave no button pressed and keep the current panel, but they are still
	 * stored.
	 */
	private void showRating(final int newRating) {
		ratingButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		ratingButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		ratingButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
		switch (newRating) {
			case 0 :
				ratingButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
				selectLayout.setVisibility(View.VISIBLE);
				enterLayout.setVisibility(View.GONE);
				break;
			case 1 :
				ratingButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
				selectLayout.setVisibility(View.GONE);
				enterLayout.setVisibility(View.VISIBLE);
				break;
			case 2 :
				ratingButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
				selectLayout.setVisibility(View.GONE);
				enterLayout.setVisibility(View.VISIBLE);
				break;
		}
		
		rating = newRating;
	}
	
	public void ratePlayer(View caller) {
		new StringBuilder("rating player ").append(player.name).append(" with old rating ").append(player.oldRanking);
		// pointDiff is 0 when the value is unchanged; otherwise it is the new value minus the old,
		// with a negative value counted as -3. Old 1 and rating 0 give -3 - 1 = -4; old -1 and
		// rating 2 give 1 - (-3) = 4.
		int pointDiff = (rating - 1 == player.oldRanking) ? 0 : (((rating - 1) < 0) ? -3 : rating - 1)
				- ((player.oldRanking >= 0) ? player.oldRanking : -3);
		// Radio index is 0 for the first button, 1 for the second, and 2 for anything else.
		int radioIndex = 0;
		if (radioGroup.getCheckedRadioButtonId() != R.id.skat_rate_player_radioButton1)
			radioIndex = (radioGroup.getCheckedRadioButtonId() == R.id.skat_rate_player_radioButton2) ? 1 : 2;
		// Rating 0 takes the chosen radio label as the status; ratings 1 and 2 take the typed
		// text.
		String statustext = (rating == 0) ? radioButtons[radioIndex].getText().toString() : enterText.getText().toString();
		
		ConnectionService.getInstance().keepAliveSender.sendPlayerRanking(player.name, 1, rating - 1, pointDiff,
				statustext);
		
		// The profile keeps the new rating and status, so reopening this screen preselects them.
		player.oldRanking = rating - 1;
		player.statusText = statustext;
		
		finish();
	}
	
	@Override
	protected void onStart() {
	    ((MainApplication)getApplication()).sendScreenView("SkatRatePlayerActivity"); 
	    super.onStart();
	}
}
