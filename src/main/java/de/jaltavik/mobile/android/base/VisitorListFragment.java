/*
 * Shows the last-visitors list inside a drawer activity, backing the adapter directly with
 * ChatManager.lastVisitors and showing an ad banner depending on the user's state. On resume it
 * registers for dispatcher ticks, clears the visitor list, sends a flush request over the
 * connection service and redraws. Each tick then calls notifyDataSetChanged so rows follow changes
 * to the shared list. onPause unregisters, so ticks arrive only between resume and pause. Banners
 * pick AdMob or StartApp from the configured provider order, and each falls back once to the other
 * when it fails.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class VisitorListFragment extends ListFragment implements OnClickListener, MainDrawerActivity.RefreshableFragment, Dispatcher.TickListener
{

    private static final String TAG = VisitorListFragment.class.getName();
	private MainDrawerActivity drawerActivity;
	private VisitorListAdapter adapter;
	
	private AdView adView;
	private BannerStandard startAppBanner;
    private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;
    private TextView errorText;
    

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// Any host that is not a MainDrawerActivity fails here, and the exception is rethrown
			// with a message naming the activity.
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle) {
		// Inflated without a parent; the container argument is not used.
		View problemView = inflator.inflate(R.layout.visitor_list, null);

	    adView = (AdView) problemView.findViewById(R.id.adView);
	    startAppBanner = (BannerStandard) problemView.findViewById(R.id.startAppStandardBanner);
	    errorText = (TextView) problemView.findViewById(R.id.last_visitors_error);
		sideMenuButton = (RelativeLayout) problemView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) problemView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText =  (TextView) problemView.findViewById(R.id.side_menu_counter_text);
    
		// The adapter wraps the shared lastVisitors list itself, so clearing that list in onResume
		// and notifying empties the view; it shows nicknames, no distance, and has a null gate so
		// avatar loading is never held back.
		adapter = new VisitorListAdapter(getActivity(),R.layout.userlist_entry,ChatManager.getInstance().lastVisitors,true,false,null);
		return problemView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstance){
		// Lets the focusable image buttons inside each row take focus alongside the row.
		getListView().setItemsCanFocus(true);
		setListAdapter(adapter);

		// A banner appears only for a user who is neither hidden nor free and has
		// hasPendingRefresh set; otherwise both banner views are hidden.
		if ((!ChatManager.getInstance().isHidden()) && (!ChatManager.getInstance().isFreeUser()) && ChatManager.getInstance().hasPendingRefresh){
			showAdBanner();
		} else {
			adView.setVisibility(View.GONE);
			startAppBanner.setVisibility(View.GONE);
			startAppBanner.hideBanner();
		}

		super.onActivityCreated(savedInstance);
	}

	@Override
	public void onResume() {
		ChatManager.getInstance().currentActivity = getActivity();

		// Three exclusive paths: a forced logon, the payment screen for a special-hidden user, or
		// the normal refresh below.
		if (ConnectionService.getInstance().shouldForceLogon()){
			ChatManager.getInstance().openLogon();
		} else {
	    	if (ChatManager.getInstance().isSpecialHidden()){
		        ChatManager.getInstance().showPaymentActivity(getActivity());
	    	} else {
				Dispatcher eventBus = ChatManager.getInstance().eventBus;
				// The contains check stops a duplicate registration if onResume runs again without
				// an onPause between.
				if (!eventBus.tickListeners.contains(this)) eventBus.tickListeners.add(this);
				ChatManager.getInstance().lastVisitors.clear();
				adapter.notifyDataSetChanged();
	            ConnectionService.getInstance().keepAliveSender.sendFlushRequest();
		      	refreshContent();
		    	LinearLayout ll = (LinearLayout) getView().findViewById( R.id.linearLayout1 );
		    	ll.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

		    	Profile op = ChatManager.getInstance().getMyUser();
		    	boolean showError = true;
		    	// The error text ends up visible exactly when there is no own profile or its
		    	// isNotHidden is false.
		    	if ((op == null) || (!op.isNotHidden())) showError = false;
		    	errorText.setVisibility((showError) ? View.GONE : View.VISIBLE);
	    	}
		}

		if (drawerActivity != null) drawerActivity.closeDrawer();

		// Repeats the banner rule on every resume, hiding each banner only if it isn't already
		// GONE.
		if ((!ChatManager.getInstance().isHidden()) && (!ChatManager.getInstance().isFreeUser())){
			if (ChatManager.getInstance().hasPendingRefresh) showAdBanner();
		} else {
			if (adView.getVisibility() != View.GONE) adView.setVisibility(View.GONE);
			if (startAppBanner.getVisibility() != View.GONE){
				startAppBanner.setVisibility(View.GONE);
				startAppBanner.hideBanner();
			}
		}

		ChatManager tm = ChatManager.getInstance();
		// Blocked names are cleared on every resume, and the drawer, if present, is refreshed
		// afterwards.
		tm.blockedNames.clear();
		if (tm.mainDrawer != null) tm.mainDrawer.refresh();
		
	    super.onResume();
	}	
		
	@Override
	public void onPause(){
		ChatManager.getInstance().eventBus.tickListeners.remove(this);		
	    super.onPause();
	}

	@Override
	public void onStart(){
		MainApplication application = (MainApplication) getActivity().getApplication();
        application.sendScreenView("VisitorFragment");
		super.onStart();
	}
	
	@Override
	public void onStop(){
	    super.onStop();
	}
	
	@Override
	public void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}
	
	@Override
	public void onTick(){
		adapter.notifyDataSetChanged();
	}		
	
	@Override
	public void onClick(View view){
		if (view == sideMenuButton){
			drawerActivity.openDrawer();
		}
	}
	
	private void showAdBanner(){
		Vector<String> mediationOrder = ChatManager.getInstance().adProviders;
		// The first entry equal to "admob" or "startapp", ignoring case, wins and unknown entries
		// are skipped. For example, ["foo","startapp","admob"] shows StartApp, and a list with no
		// match shows no banner.
		for (int mIndex=0; mIndex<mediationOrder.size(); mIndex++){
			String mString = mediationOrder.elementAt(mIndex);
			if (mString.equalsIgnoreCase("admob")){
				showAdMob(true);
				break;
			}
			if (mString.equalsIgnoreCase("startapp")){
				showStartAppBanner(true);
				break;
			}
		}
	}
	
	/**
	 * mix true allows one fallback; the fallback call passes false, so a chain stops after AdMob
	 * then StartApp instead of alternating forever.
	 */
	private void showAdMob(final boolean mix){
		startAppBanner.setVisibility(View.GONE);
		startAppBanner.hideBanner();

		adView.setVisibility(View.VISIBLE);
		adView.loadAd(ChatManager.getInstance().buildAdRequest());
		
		adView.setAdListener(new AdListener(){
			@Override
		    public void onAdFailedToLoad(int error) {
				super.onAdFailedToLoad(error);
				// fall back to the StartApp banner once
				if (mix) showStartAppBanner(false);
		    }
		});
	}
	
	

	/**
	 * Same one-shot rule as showAdMob: a failure with mix true tries AdMob with mix false, and
	 * that try never comes back here.
	 */
	private void showStartAppBanner(final boolean mix){
		startAppBanner.setBannerListener(new BannerListener(){
			@Override
			public void onReceiveAd(View arg0) {}
			@Override
			public void onFailedToReceiveAd(View arg0) {
				// fall back to AdMob once
				if (mix) showAdMob(false);
			}
			@Override
			public void onClick(View arg0) {}
        });

		
		startAppBanner.setVisibility(View.VISIBLE);
		startAppBanner.showBanner();
		adView.setVisibility(View.GONE);
	}
}
