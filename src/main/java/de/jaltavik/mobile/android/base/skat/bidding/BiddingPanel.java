/*
 * Drives the skat bidding panel. The constructor binds the panel's views from the activity layout,
 * including 36 value buttons found by generated resource names. Callers then set the public state
 * fields and call updateButtons to restyle the game and option buttons. calculateValue reads the
 * same state fields and the cards vector to compute a bid value, which can be passed to
 * colorDirectButtons to mark each value button. The constructor needs the activity's layout
 * already set, and cards must be assigned before calculateValue, because containsCard iterates it.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.skat.SkatGameActivity;

import java.util.Vector;

/**
 * Skat game bidding panel for players<br>
 */
public class BiddingPanel {
	private static final String TAG = BiddingPanel.class.getName();

	public SkatGameActivity activity;
	// the panel text
	private TextView headerText;
	// the chosen game or bid limit, e.g. "auf Kreuz reizen (24)"
	public TextView announcementText;

    public Button greenButton;
	public Button redButton;
    private ImageButton clubsButton;
	private ImageButton spadesButton;
	private ImageButton heartsButton;
	private ImageButton diamondsButton;
	private ImageButton grandButton;
	private ImageButton nullButton;
	private Button handButton;
	private Button schneiderButton;
	private Button schwarzButton;
	private Button offenButton;
	public Button acceptButton;
	/**
	 * Fixed at 36 slots: the constructor fills slot i from the view whose id name ends in i, and
	 * colorDirectButtons reads each slot's tag as that button's bid value.
	 */
	public Button []directButtons = new Button[36];

	public Vector<Card> cards;
	public int cardValue;
	/**
	 * Last result of calculateValue, either the computed bid or forcedValue.
	 */
	public int computedValue;
	/**
	 * When nonzero, calculateValue skips all computing and returns this value unchanged.
	 */
	public int forcedValue; 
	
	/**
	 * Each state field holds stateIdle, stateDisabled or stateActive; as ints they start at 0,
	 * which is stateIdle.
	 */
	public int clubsState;
	public int spadesState;
	public int heartsState;
	public int diamondsState;
	public int grandState;
	public int nullState;
	public int handState; 
	public int schneiderState;
	public int schwarzState;
	public int offenState;
	public int acceptState;
	/**
	 * calculateValue treats only stateActive as selected.
	 */
	public int stateIdle = 0;
	public int stateDisabled = 1;
	public int stateActive = 2;
	private int []directValues = new int[36];
	

	public BiddingPanel(SkatGameActivity activity) {
		this.activity = activity;
		
		this.headerText = (TextView) activity.findViewById(R.id.skatgame_reiz_header);
		this.announcementText = (TextView) activity.findViewById(R.id.skatgame_reiz_announcement);

		greenButton = (Button) activity.findViewById(R.id.skatgame_reiz_greenbutton);
		redButton = (Button) activity.findViewById(R.id.skatgame_reiz_redbutton);
		
		clubsButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_kreuz);
		spadesButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_pik);
		heartsButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_herz);
		diamondsButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_karo);
		grandButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_grand);
		nullButton = (ImageButton) activity.findViewById(R.id.skatgame_reiz_button_null);
		handButton = (Button) activity.findViewById(R.id.skatgame_reiz_button_hand);
		schneiderButton = (Button) activity.findViewById(R.id.skatgame_reiz_button_schneider);
		schwarzButton = (Button) activity.findViewById(R.id.skatgame_reiz_button_schwarz);
		offenButton = (Button) activity.findViewById(R.id.skatgame_reiz_button_offen);
		acceptButton = (Button) activity.findViewById(R.id.skatgame_reiz_acceptbutton);
		
		// the bid-values-buttons
		for (int i=0; i < 36; i++) {								
 		    // Resolves the id from its resource name, so the layout must define
 		    // skatgame_reiz_directbutton0 through skatgame_reiz_directbutton35; getIdentifier
 		    // yields 0 for a name it cannot find.
 		    int id = activity.getResources().getIdentifier("skatgame_reiz_directbutton" + i, "id", activity.getPackageName());
		    directButtons[i] = (Button)activity.findViewById(id);		    
		}		
	}
	
	public final void setButtonTexts(String []strings) {
        greenButton.setText(strings[0]);
        redButton.setText(strings[1]);
		// Both buttons are shown or hidden together, decided only by whether the first string is
		// empty; strings needs at least two entries, and the red text is set even while hidden.
		greenButton.setVisibility((strings[0].length() <= 0) ? View.INVISIBLE : View.VISIBLE);
		redButton.setVisibility(greenButton.getVisibility());
	}
	 
	public final void setHeader(String text) {
		headerText.setText(text);
	}
	
	   public final void colorDirectButtons(int value) {
		// color the buttons red or green
		for(int i=0; i < 36; i++) {
			directButtons[i].setPressed(false);
			// A value of 0 resets every button to white instead of comparing against tags.
			if (value == 0)	{
				directButtons[i].setTextColor(Color.WHITE);
			}
			else {
				// The tag must be a String holding an integer; e.g. with value 24, a button tagged
				// 18 turns green and one tagged 27 turns red.
				int tagValue = Integer.parseInt((String)directButtons[i].getTag());
				directButtons[i].setTextColor(tagValue <= value ? Color.GREEN : Color.RED);
			}
		}
	}

	/**
	 * Each of the eleven buttons gets the same mapping: idle shows the active drawable, disabled
	 * the disabled drawable, and any other value the pressed drawable; a button is enabled unless
	 * its state is stateDisabled, so an active button stays clickable.
	 */
	public final void updateButtons() {		
		clubsButton.setBackgroundResource(clubsState == stateIdle ? R.drawable.button_big_blue_active : 
			(clubsState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		clubsButton.setEnabled(clubsState != stateDisabled);
		
		spadesButton.setBackgroundResource(spadesState == stateIdle ? R.drawable.button_big_blue_active : 
			(spadesState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		spadesButton.setEnabled(spadesState != stateDisabled);

		heartsButton.setBackgroundResource(heartsState == stateIdle ? R.drawable.button_big_blue_active : 
			(heartsState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		heartsButton.setEnabled(heartsState != stateDisabled);
		
		diamondsButton.setBackgroundResource(diamondsState == stateIdle ? R.drawable.button_big_blue_active : 
			(diamondsState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		diamondsButton.setEnabled(diamondsState != stateDisabled);

		grandButton.setBackgroundResource(grandState == stateIdle ? R.drawable.button_big_blue_active : 
			(grandState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		grandButton.setEnabled(grandState != stateDisabled);
		
		nullButton.setBackgroundResource(nullState == stateIdle ? R.drawable.button_big_blue_active : 
			(nullState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		nullButton.setEnabled(nullState != stateDisabled);

		handButton.setBackgroundResource(handState == stateIdle ? R.drawable.button_big_blue_active : 
			(handState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		handButton.setEnabled(handState != stateDisabled);

		schneiderButton.setBackgroundResource(schneiderState == stateIdle ? R.drawable.button_big_blue_active : 
			(schneiderState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		schneiderButton.setEnabled(schneiderState != stateDisabled);
		
		schwarzButton.setBackgroundResource(schwarzState == stateIdle ? R.drawable.button_big_blue_active : 
			(schwarzState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));
		schwarzButton.setEnabled(schwarzState != stateDisabled);
		
		offenButton.setBackgroundResource(offenState == stateIdle ? R.drawable.button_big_blue_active : 
			(offenState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));		
		offenButton.setEnabled(offenState != stateDisabled);

		acceptButton.setBackgroundResource(acceptState == stateIdle ? R.drawable.button_big_blue_active : 
			(acceptState == stateDisabled ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed));		
		acceptButton.setEnabled(acceptState == stateDisabled ? false : true);		
	}
	
	/**
	 * Stops at the first card whose cardIndex matches and returns false for an empty vector.
	 */
	private boolean containsCard(int buben) {
		boolean result = false;
		
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).cardIndex == buben) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public final int calculateValue() {
		if (forcedValue == 0) {
			int i = 0;
			int spitze = 0;
			int start = 0;
						
			// which table to take the value from
			spitze = 0;
			// Only the first active game in the order clubs, spades, hearts, diamonds, grand, null
			// counts; spitze becomes the multiplier, and for the four suits start is the first
			// index of the run walked below.
			if (clubsState == stateActive)
			{
				spitze = 12;
				start = 31;
			}
			else if (spadesState == stateActive) 
			{
				spitze = 11;
				start = 30;
			}
			else if (heartsState == stateActive)
			{
				spitze = 10;
				start = 29;
			}
			else if (diamondsState == stateActive)
			{
				spitze = 9;
				start = 28;
			}
			else if (grandState == stateActive)
			{
				spitze = 24;
			}
			else if (nullState == stateActive)
			{
				spitze = 23;
			}
			
			// compute the value
			if (spitze > 0 && spitze != 23) {
				// Holding index 15 counts the unbroken run of held indices 15, 14, 13, 12,
				// starting at 2 and adding one per further held index; e.g. holding 15 and 14 but
				// not 13 gives i = 3.
				if (containsCard(15)) {
					i = 2;
					if (containsCard(14)) {
						i = 3;
						if (containsCard(13)) {
							i = 4;
							if (containsCard(12)) {
								i = 5;
								if (spitze >= 9 && spitze <= 12) { // no grand or null
									// For a suit the run continues from start downward in steps of
									// 4, skipping 12 to 15, which were counted above; e.g. clubs
									// walks 31, 27, 23, 19, then jumps from 15 to 11, 7, 3,
									// stopping at the first index not held.
									for (int j = start; containsCard(j); ) {
										i++;
										j -= 4;
										
										// jump
										if (j >= 12 && j <= 15) {
											j -= 4;
										}
									}
								}
							}
						}
					}
				}
				else {
					// everything with just buben would have been caught above
					
					i = 2;
					// Without index 15 the same run counts missing indices instead; e.g. lacking
					// 15, 14 and 13 but holding 12 gives i = 4.
					if (!containsCard(14))  {
						i = 3;
						if (!containsCard(13)) {
							i = 4;
							if (!containsCard(12)) {
								i = 5;
								
								if (spitze >= 9 && spitze <= 12) { // no grand or null
									// jumps also consider missing bubens+asses
									for (int j = start; !containsCard(j) && j >= 0; ) {
										i++;
										j -= 4;
										
										// jump
										if (j >= 12 && j <= 15) {
											j -= 4;
										}
									}
								}
							}
						}
					}
				}
				
				// Hand adds 1; schneider, schwarz and offen add 2, 2 and 1 only when every option
				// before them is active too. E.g. clubs with i = 3 plus hand and schneider gives
				// (3 + 1 + 2) * 12 = 72.
				if (handState == stateActive) {
					i++;
					if (schneiderState == stateActive) {
						i+=2;
						if (schwarzState == stateActive) {
							i+=2;
							if (offenState == stateActive) {
								i++;
							}
						}
					}
				}
				
				// Grand never walks a suit run, so its count stays between 2 and 5 before the
				// options are added.
				i = (i * spitze);
			}
			else {
				// Fixed values: hand with offen gives 59, hand alone 35, offen alone 46, otherwise
				// spitze itself, which is 23 for null and 0 when no game is active.
				if (handState == stateActive) {
					// is null or grand hand
					if (offenState == stateActive) {
						i = 59;
					}
					else {
						i = 35;
					}
				}
				else {
					if (offenState == stateActive) {
						i = 46;
					}
					else {
						i = spitze;
					}
				}
			}
			
			computedValue = i;
		}
		else {
			computedValue = forcedValue;
		}
		
		return computedValue;
	}
}
