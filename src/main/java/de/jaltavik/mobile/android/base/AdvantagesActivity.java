/*
 * Shows a list of advantage texts chosen by the app type and highlights the one advantage named by
 * the launching intent. onCreate parses the "advantage" extra as a string resource id, builds the
 * entry list and the selected index, and hands both to an AdvantageAdapter. onResume then scrolls
 * the list to that index. Before that, onResume tells the shared ChatManager that this screen is
 * current, and it may redirect to logon or payment first. Two button handlers either close the
 * screen or open BecomeInhabitantFragmentActivity.
 */
package de.jaltavik.mobile.android.base;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class AdvantagesActivity extends ListActivity {

	private static final String className = AdvantagesActivity.class.getName();

	private int advantageId;
	private int selectedPosition;

	private AdvantageAdapter adapter;

	private Button cancelButton;

	private Button inhabitantButton;
	
	private Vector<String> entries = new Vector<String>();

	/**
	 * These advantages are shown when app_typ matches none of the game names below; each game list
	 * puts its own live entry first and carries a shorter set of ten.
	 */
	private int[] defaultAdvantageIds = new int[] { 
			R.string.Advantage_ProtectedPseudo, 
			R.string.Advantage_ImageGallery, 
			R.string.Advantage_MessagePriority, 
			R.string.Advantage_MessageHistory, 
			R.string.Advantage_SmileysAndImages, 
			R.string.Advantage_RadiusSearch, 
			R.string.Advantage_Favorites, 
			R.string.Advantage_NewsPaper,
			R.string.Advantage_Dating, 
			R.string.Advantage_VIP, 
			R.string.Advantage_Mail, 
			R.string.Advantage_Games, 
			R.string.Advantage_MessageToPlayer, 
			R.string.Advantage_LetterToAll };
	
	private int[] knobelAdvantageIds = new int[] { 
			R.string.Advantage_LiveKnobel,
			R.string.Advantage_ProtectedPseudo, 
			R.string.Advantage_ImageGallery, 
			R.string.Advantage_MessagePriority, 
			R.string.Advantage_MessageHistory, 
			R.string.Advantage_SmileysAndImages, 
			R.string.Advantage_RadiusSearch, 
			R.string.Advantage_Favorites,
			R.string.Advantage_VIP, R.string.Advantage_Mail };
	
	private int[] skatAdvantageIds = new int[] { 
			R.string.Advantage_LiveSkat,
			R.string.Advantage_ProtectedPseudo, 
			R.string.Advantage_ImageGallery, 
			R.string.Advantage_MessagePriority, 
			R.string.Advantage_MessageHistory, 
			R.string.Advantage_SmileysAndImages, 
			R.string.Advantage_RadiusSearch, 
			R.string.Advantage_Favorites,
			R.string.Advantage_VIP, R.string.Advantage_Mail };
	
	private int[] canastaAdvantageIds = new int[] {
		R.string.Advantage_LiveCanasta,
		R.string.Advantage_ProtectedPseudo, 
		R.string.Advantage_ImageGallery, 
		R.string.Advantage_MessagePriority, 
		R.string.Advantage_MessageHistory, 
		R.string.Advantage_SmileysAndImages, 
		R.string.Advantage_RadiusSearch, 
		R.string.Advantage_Favorites,
		R.string.Advantage_VIP, R.string.Advantage_Mail };

	private int[] backgammonAdvantageIds = new int[] {
		R.string.Advantage_LiveBackgammon,
		R.string.Advantage_ProtectedPseudo, 
		R.string.Advantage_ImageGallery, 
		R.string.Advantage_MessagePriority, 
		R.string.Advantage_MessageHistory, 
		R.string.Advantage_SmileysAndImages, 
		R.string.Advantage_RadiusSearch, 
		R.string.Advantage_Favorites,
		R.string.Advantage_VIP, R.string.Advantage_Mail };
	
	private int[] mauMauAdvantageIds = new int[] {
		R.string.Advantage_LiveMauMau,
		R.string.Advantage_ProtectedPseudo, 
		R.string.Advantage_ImageGallery, 
		R.string.Advantage_MessagePriority, 
		R.string.Advantage_MessageHistory, 
		R.string.Advantage_SmileysAndImages, 
		R.string.Advantage_RadiusSearch, 
		R.string.Advantage_Favorites,
		R.string.Advantage_VIP, R.string.Advantage_Mail };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.advantages);

		// zuerst einmal abrufen, welches Merkmal angezeigt und selektiert werden soll
		try {
			// The extra is a decimal string holding a string resource id; a missing extra or
			// non-numeric text throws, and the screen closes at once without building a list.
			advantageId = Integer.parseInt(getIntent().getStringExtra("advantage"));
		} catch (Exception e) {
			finish();
			return;
		}

		// Each test runs on its own, but app_typ can equal at most one of these names, so at most
		// one list replaces the default.
		int[] ids = defaultAdvantageIds;
		if (getString(R.string.app_typ).equalsIgnoreCase("skat"))
			ids = skatAdvantageIds;
		if (getString(R.string.app_typ).equalsIgnoreCase("canasta"))
			ids = canastaAdvantageIds;
		if (getString(R.string.app_typ).equalsIgnoreCase("knobel"))
			ids = knobelAdvantageIds;
		if (getString(R.string.app_typ).equalsIgnoreCase("backgammon"))
			ids = backgammonAdvantageIds;
		if (getString(R.string.app_typ).equalsIgnoreCase("maumau"))
			ids = mauMauAdvantageIds;
		
		// selectedPosition ends as the index in entries whose resource id equals advantageId, or
		// -1 when none matches.
		selectedPosition = -1;
		for (int i = 0; i < ids.length; i++) {			
			entries.add(getString(ids[i]));
			if (advantageId == ids[i])
				selectedPosition = i;
		}
		
		// konnte dieses Merkmal nicht zugeordnet werden, muss es trotzdem in die Liste aufgenommen werden
		// und darf folglich nicht leer bleiben		
		if (advantageId >=0 && selectedPosition == -1){
			entries.add(getString(advantageId));
			selectedPosition = entries.size()-1;
		}

		adapter = new AdvantageAdapter(this, R.layout.advantage_entry,
				entries, selectedPosition);

		setListAdapter(adapter);
		cancelButton = (Button) findViewById(R.id.advantages_cancel_button);
		inhabitantButton = (Button) findViewById(R.id.advantages_inhabitant_button);
	}
	
	@Override
    public void onStart() 
    {
    	((MainApplication) getApplication()).sendScreenView("AdvantagesActivity");
    	super.onStart();
    }

	@Override
	protected void onResume() {
		// This screen is registered with the shared ChatManager before any redirect, and a forced
		// logon takes precedence over the payment screen.
		ChatManager mainActivity = ChatManager.getInstance();
		mainActivity.currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon())
			mainActivity.openLogon();
		else if (mainActivity.isSpecialHidden())
			mainActivity.showPaymentActivity(this);

		LinearLayout backdrop = (LinearLayout) findViewById(R.id.linearLayout1);
		backdrop.setBackgroundDrawable(mainActivity.getBackdrop(getResources()));

		// The scroll to the selected entry is posted on the list view to run 700 ms later, after
		// the data-change notice above.
		adapter.notifyDataSetChanged();
		getListView().postDelayed(new Runnable() {
			public void run() {
				getListView().smoothScrollToPosition(selectedPosition);
			}
		}, 700);

		super.onResume();
	}

	public void cancel(View target) {
		finish();
	}

	/**
	 * Opens the inhabitant payment screen on top of this one; this activity stays in the back
	 * stack.
	 */
	public void pay(View target) {
		Intent paymentIntent = new Intent(this, BecomeInhabitantFragmentActivity.class);
		startActivity(paymentIntent);
	}
}
