/*
 * Shows the free-credits screen, where the user earns credits through rewarded videos or offer
 * walls and spends them through a set of up to four entry buttons. onCreate reads the ChatManager
 * hidden flag once, and that flag picks both the header text and which list of button entries is
 * shown. The activity registers itself on the ChatManager event bus, so onClear refreshes the
 * balance header, onUpdate rebuilds the buttons and onMessage shows toasts; it unregisters in
 * onDestroy. Offer requests to the ad manager are made on creation and again after the video
 * activity returns.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sponsorpay.publisher.SponsorPayPublisher;

import de.jaltavik.mobile.android.base.ads.AdManager;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.HashMap;
import java.util.Vector;

public class SuperSonicFreeCreditsActivity extends Activity implements Dispatcher.MessageListener {
	/**
	 * Set true in onResume and false in onPause, so onMessage only toasts while the screen is in
	 * the foreground.
	 */
	private boolean resumed = false;
	/**
	 * The four entry buttons filled by populateButtons: entries past the fourth are never shown,
	 * and buttons without an entry are hidden.
	 */
	private int[] buttonIds = {
		R.id.supersonic_free_credits_selectButton0,
		R.id.supersonic_free_credits_selectButton1,
		R.id.supersonic_free_credits_selectButton2,
		R.id.supersonic_free_credits_selectButton3
	};
	private Button videoButton;
	private Button appsButton;
	private Button moreAppsButton;
	private ProgressBar videoProgressBar;
	private ProgressBar appsProgressBar;
	private ProgressBar moreAppsProgressBar;
	/**
	 * Read only in onCreate, so later updates through onUpdate keep using the list chosen at
	 * creation.
	 */
	private boolean inhabitant;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supersonic_free_credits);
	
		inhabitant = ChatManager.getInstance().isHidden();
		
		videoButton = (Button)findViewById(R.id.supersonic_free_credits_videoButton);
    	appsButton = (Button)findViewById(R.id.supersonic_free_credits_appsButton);
    	moreAppsButton = (Button)findViewById(R.id.supersonic_free_credits_moreAppsButton);
    	
    	videoProgressBar = (ProgressBar)findViewById(R.id.supersonic_free_credits_videoProgressBar);
    	appsProgressBar = (ProgressBar)findViewById(R.id.supersonic_free_credits_appsProgressBar);
		moreAppsProgressBar = (ProgressBar)findViewById(R.id.supersonic_free_credits_moreAppsProgressBar);

    	// Spinners start hidden; the offer-wall handlers show them and resetButtonLabels hides
    	// them again.
    	videoProgressBar.setVisibility(View.GONE);
    	appsProgressBar.setVisibility(View.GONE);
    	moreAppsProgressBar.setVisibility(View.GONE);
    	
		TextView header = (TextView)findViewById(R.id.supersonic_free_credits_header);
		header.setText(getString(inhabitant ? R.string.supersonic_inhabitant_header : R.string.supersonic_guest_header));

		TextView headerBalance = (TextView)findViewById(R.id.supersonic_free_credits_balance_header);
		headerBalance.setText(ChatManager.getInstance().pendingText);
	
		resetButtonLabels();
		populateButtons();

		Dispatcher dispatcher = ChatManager.getInstance().eventBus;
		// The contains check keeps a single registration, so each bus message produces one toast,
		// not several.
		if (!dispatcher.messageListeners.contains(this)) {
			dispatcher.messageListeners.add(this);
		}

		ChatManager.getAdManager(this).requestSponsorPayOffers(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returning result, which clears any spinner and empty label left by an
		// offer-wall launch.
		resetButtonLabels();
		//Check for Fyber SPONSORPAY
		if( requestCode == 879515 ){
			ChatManager.getAdManager(this).requestSponsorPayOffers(this);
			
		}
	}

	/**
	 * Wrapped in runOnUiThread so it can be called from a thread other than the UI thread.
	 */
	public final void resetButtonLabels() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				videoProgressBar.setVisibility(View.GONE);
				appsProgressBar.setVisibility(View.GONE);
				moreAppsProgressBar.setVisibility(View.GONE);

				videoButton.setText(R.string.supersonic_show_videos);
				
				appsButton.setText(R.string.supersonic_load_apps);
				moreAppsButton.setText(R.string.fyber_load_apps);
			}
		});
	}

	/**
	 * Example: with two entries, buttons 0 and 1 get the entry text and carry the entry as their
	 * tag for buttonClicked, and buttons 2 and 3 are hidden; a null list leaves the buttons as the
	 * layout defines them.
	 */
	private void populateButtons() {
		Vector<SuperSonicButtonEntry> buttonsList;
		if( inhabitant ){
			buttonsList = ChatManager.getInstance().superSonicInhabitantButtons;
			
		} else {
			buttonsList = ChatManager.getInstance().superSonicGuestButtons;
		}
		if (buttonsList == null) return;
		for( int i = 0; i < buttonIds.length;i++ ){
			Button b = (Button)findViewById(buttonIds[i]);
			if( i < buttonsList.size() ){
				SuperSonicButtonEntry bE = buttonsList.elementAt(i);
				b.setText(bE.text);
				b.setTag(bE);
				b.setVisibility(View.VISIBLE);
			}
			else {
				b.setVisibility(View.GONE);
			}
		}
	}

	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		if( ConnectionService.getInstance().shouldForceLogon() ){
			ChatManager.getInstance().openLogon();
		}		
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		
		resumed = true;
		super.onResume();
	}

	public void onPause() {
		resumed = false;
		super.onPause();
	}
	
	@Override
	public void onStart(){
		((MainApplication)getApplication()).sendScreenView("SuperSonicFreeCreditsActivity");
		super.onStart();
	}
	
	/**
	 * Pairs with the registration in onCreate so the event bus stops calling into a destroyed
	 * activity.
	 */
	public void onDestroy(){
		ChatManager.getInstance().eventBus.messageListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * Walks videoProviderOrder in order and stops at the first provider that actually shows
	 * something; names that match neither provider are skipped, and if no provider succeeds
	 * nothing visible happens.
	 */
	public void showVideo(View view) {
		AdManager adManager =  ChatManager.getAdManager(this);

		Vector<String> showVideo = ChatManager.getInstance().videoProviderOrder;
		if (showVideo != null) {
			for (int i = 0; i < showVideo.size(); i++) {
				String typeWithpriority = showVideo.elementAt(i);
				if (typeWithpriority.equalsIgnoreCase("supersonic")) {
					if (adManager.supersonic != null && adManager.supersonic.isRewardedVideoAvailable()) {
							adManager.supersonic.showRewardedVideo();
							return;
		            } else {
		                // With no instance, this starts initialisation; an existing instance with
		                // no video ready just falls through to the next provider in the order.
		                if (adManager.supersonic == null) adManager.initSupersonic();
		            }
				} else if (typeWithpriority.equalsIgnoreCase("fyber")){
					// Stays 0 unless the pending intent was launched, so it also serves as the
					// success flag for the return below.
					int requestId = 0;
			         if (adManager.sponsorPayReady || adManager.initSponsorPay()) {
			             if (adManager.pendingIntent != null) {
			            	 	requestId = 879515;
			            	 	startActivityForResult(adManager.pendingIntent,requestId );
			       
			             }
			         }
			         if( requestId > 0 ){
			        	 	return;
			         }
				}
	        }
		}
	}
	
	/**
	 * The spinner stays until resetButtonLabels runs when a result comes back.
	 */
	public void showOfferWall(View view) {
		appsButton.setText("");
		appsProgressBar.setVisibility(View.VISIBLE);		

		ChatManager.getAdManager(this).showOfferWall(this);
	}
	
	public void showOfferWall2(View view) {
		moreAppsButton.setText("");
		moreAppsProgressBar.setVisibility(View.VISIBLE);	

		
        AdManager adManager =  ChatManager.getAdManager(this);
        // If the SDK is neither ready nor able to initialise, no activity starts and the spinner
        // stays visible with an empty label.
        if (adManager.sponsorPayReady || adManager.initSponsorPay()) {
	         	HashMap<String, String> params = new HashMap<String, String>();
	         	// The nickname is URL-encoded and the user id is sent as text, both as offer-wall
	         	// parameters.
	         	params.put("pub0", ChatManager.getInstance().urlEncode(ChatManager.getInstance().myNickname));
	            params.put("pub1", "" + ChatManager.getInstance().myId);
	            
	            //OfferWall Activity is launched via startActivityForResult
	            int OFFERWALL_REQUES_ID=879510;
	            
	            // Fyber implementation
	            Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(this.getApplicationContext(), Boolean.valueOf(true), params);
	            
	    		startActivityForResult(offerWallIntent,OFFERWALL_REQUES_ID);
	            
        }
		
		
	}
	
	public void buttonClicked(View view) {
		// The tag is the entry set by populateButtons; buttons without an entry are hidden and so
		// never reach this method.
		SuperSonicButtonEntry tag = (SuperSonicButtonEntry)view.getTag();

		// Example: an entry costing 50 with a pending count of 30 shows the balance toast and
		// stops here.
		if (tag.count > ChatManager.getInstance().pendingCount ) {
			Toast.makeText(this, getString(R.string.supersonic_not_enougth_balance), Toast.LENGTH_LONG).show();
			return;
		}

		// Enabled entries hand the entry to the password screen and close this one; other entries
		// are spent directly through the keep-alive sender.
		if (tag.enabled) {
			Intent intent = new Intent(this, SuperSonicEnterPasswordAndBecomeInhabitantActivity.class);
			intent.putExtra("ButtonEntry", tag);
			startActivity(intent);
			finish();
		} else {
			ConnectionService.getInstance().keepAliveSender.sendSuperSonicCreditsUse(tag);
		}
	}

	@Override
	public final void onMessage(String message) {
		if (resumed) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onClear() {
		TextView headerBalance = (TextView)findViewById(R.id.supersonic_free_credits_balance_header);
		// Re-reads the balance text that onCreate first showed, so the header follows changes
		// announced on the bus.
		headerBalance.setText(ChatManager.getInstance().pendingText);
	}

	@Override
	public final void onUpdate() {
		populateButtons();
	}
}
