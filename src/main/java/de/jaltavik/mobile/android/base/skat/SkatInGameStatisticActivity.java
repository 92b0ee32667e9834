/*
 * Shows a full-screen list of the current table's finished game results. onCreate copies the table
 * controller's results, pads the copy at both ends, and hands it to SkatIngameStatAdapter together
 * with a flag for whether the table's rules value is positive. onResume only registers the
 * activity and redirects to logon or payment when needed.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.bidding.GameState;

import java.util.Vector;

/**
 * This class implements the in-game statistic which is shown when a
 * skat game has been finished.
 * 
 *
 */
public class SkatInGameStatisticActivity extends ListActivity {
	private static final String		tag	= SkatInGameStatisticActivity.class.getName();
	
	private SkatIngameStatAdapter	statisticAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.skat_ingame_statistic);
		
		getListView().setItemsCanFocus(false);
		// Vector.clone gives a separate list, so the padding below leaves the controller's results
		// unchanged.
		Vector<GameState> entries = (Vector<GameState>) ChatManager.getInstance().skatGame.tableController.results.clone();
		// Padding duplicates the ends: results [a, b] become [a, a, b, b]. An empty list gets two
		// blank GameState entries, so the adapter always sees at least two items.
		if (entries.size() > 0) {
			// Pad the list with a copy of the first and of the last entry:
			entries.add(0, entries.get(0));
			entries.add(entries.lastElement());
		} else {
			entries.add(0, new GameState());
			entries.add(0, new GameState());
		}
		
		new StringBuilder("list has entries: ").append(entries.size());
		
		statisticAdapter = new SkatIngameStatAdapter(this, R.layout.skat_ingame_statisticlist_entry, entries,
				ChatManager.getInstance().skatGame.tableController.rules > 0);
		setListAdapter(statisticAdapter);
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

	@Override
	protected void onStart() {
	    ((MainApplication)getApplication()).sendScreenView("SkatInGameStatisticActivity"); 
	    super.onStart();
	}
}
