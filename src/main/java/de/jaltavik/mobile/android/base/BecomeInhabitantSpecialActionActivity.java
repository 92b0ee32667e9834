/*
 * Makes the user wait out ChatManager's remaining seconds, shown as a countdown on the cancel
 * button, which stays disabled; back presses are ignored meanwhile. updateCountdown reposts itself
 * once a second while seconds remain. On enough ticks it loads an interstitial ad and shows it
 * once loaded. onDestroy sets the finished flag so a tick still queued does nothing. At zero the
 * button becomes enabled with the continue text.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class BecomeInhabitantSpecialActionActivity extends Activity {
	
	static final String TAG = BecomeInhabitantSpecialActionActivity.class.getName();
	/**
	 * Read by the posted runnable; once onDestroy sets it, a queued tick skips updateCountdown and
	 * the once-a-second chain stops.
	 */
	private volatile boolean finished = false;
	private Button cancelButton;
	private Handler handler = new Handler();
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if(!finished)
				updateCountdown();
		}
	};
	com.google.android.gms.ads.InterstitialAd interstitialAd;

	private int tickCount;
	
	private void updateCountdown() {
		final int seconds = ChatManager.getInstance().getRemainingSeconds();
		// Formatting examples: 45 becomes "45" plus the seconds string. 125 becomes 125/60 = 2 and
		// 125%60 = 5, which is padded because it is under 10, giving "2:05" plus the minutes
		// string.
		if(seconds>0) {
			String text = seconds+" "+getString(R.string.seconds);
			if(seconds>=60) {
				text = (seconds/60)+":"+((seconds%60<10)?"0":"")+(seconds%60)+" "+getString(R.string.minutes);
			}
			text = getString(R.string.continue_in_x_seconds, text);
			cancelButton.setText(text);
			cancelButton.setEnabled(false);
			// The next tick is posted only while seconds remain, so the loop ends at zero.
			handler.postDelayed(countdownTask, 1000);
			tickCount++;
			// With secondsUntilAd = 30 an ad request happens on the 31st tick, and the counter
			// then starts over.
			if(tickCount>ChatManager.getInstance().secondsUntilAd) {
				tickCount = 0;
				// A new ad is built only when none exists yet or the previous one is not currently
				// showing.
				if(interstitialAd==null || !adShown) {
					interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
					// The ad unit id is chosen by the app_typ string resource, with a default for
					// unknown types.
					if(getString(R.string.app_typ).equalsIgnoreCase("canasta")) 
						interstitialAd.setAdUnitId("AD_UNIT_ID_CANASTA");
					else if(getString(R.string.app_typ).equalsIgnoreCase("backgammon")) 
						interstitialAd.setAdUnitId("AD_UNIT_ID_BACKGAMMON");
					else if(getString(R.string.app_typ).equalsIgnoreCase("knobel")) 
						interstitialAd.setAdUnitId("AD_UNIT_ID_KNOBEL");
					else if(getString(R.string.app_typ).equalsIgnoreCase("skat")) 
						interstitialAd.setAdUnitId("AD_UNIT_ID_SKAT");
					else if(getString(R.string.app_typ).equalsIgnoreCase("maumau")) 
						interstitialAd.setAdUnitId("AD_UNIT_ID_MAUMAU");
					else 
						interstitialAd.setAdUnitId("AD_UNIT_ID_DEFAULT");
					interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
						// shows the interstitial once it is ready
						@Override
						public void onAdLoaded() {
							if (interstitialAd.isLoaded()) {
								// adShown stays true while the ad is on screen and is reset when
								// it closes or fails to load.
								adShown = true;
								interstitialAd.show();
							} else {
								adShown = false;

							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							adShown = false;

						}
						@Override
						public void onAdClosed() {
							adShown = false;
							super.onAdClosed();
						}

					});
					com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR).build();
					interstitialAd.loadAd(adRequest);
				}
			}
		} else {
			// The counter resets at zero so a later countdown starts counting from scratch.
			tickCount = 0;
			cancelButton.setText(getString(R.string.continue_action));
			cancelButton.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_inhabitant_special_action);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		// Paired with clearContextIf in onDestroy, which releases this activity as the fallback
		// context.
		ChatManager.getInstance().fallbackContext = this;
		updateCountdown();
	}
	boolean adShown;
	@Override
	protected void onResume()
	{
		ChatManager.getInstance().currentActivity = this;
		if(ConnectionService.getInstance().shouldForceLogon())
		{
			ChatManager.getInstance().openLogon();
		}
		else if(ChatManager.getInstance().isSpecialHidden())
		{
			ChatManager.getInstance().showPaymentActivity(this);
		}
		((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		super.onResume();
		// The hidden check runs after super.onResume, and it also runs after the redirects above.
		if(ChatManager.getInstance().isHidden())
		{
			finish();
		}	
	}
	public void next(View view) {
		startActivity(new Intent(this, BecomeInhabitantFragmentActivity.class));
	}
	
	public void cancel(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
		ChatManager.getInstance().clearContextIf((Context) this);
	}
	
	@Override
	public void onStart() 
	{
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("BecomeInhabitantSpecialActionActivity");
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Back navigation works only once the countdown has reached zero or below.
		if(ChatManager.getInstance().getRemainingSeconds()<=0)
			super.onBackPressed();
	}
}
