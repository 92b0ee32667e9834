/*
 * Shows the list of conversation histories kept by ChatManager, with a button for a message to all
 * users, a button that opens the side drawer, an unread counter, and at most one ad banner.
 * onAttach binds the host drawer activity, onCreateView wires the views and builds a
 * UserListAdapter over the shared messageHistories list, and onActivityCreated attaches that
 * adapter and decides on banners. onResume rechecks logon and payment state, the background and
 * the counter. The fragment registers with the ChatManager event bus in onStart and unregisters in
 * onDestroy, so onReload redraws the list whenever that bus fires.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.Vector;

public class MessageListFragment extends ListFragment implements View.OnClickListener,
		MainDrawerActivity.RefreshableFragment, Dispatcher.ReloadListener {

	private static final String TAG = MessageListFragment.class.getName();

	private ArrayAdapter<ArrayList<Category>> messageAdapter;

	private Button sendInvitationButton;

	private RelativeLayout sideMenuButton;

	private RelativeLayout sideMenuCounter;

	private TextView sideMenuCounterText;

	private AdView adView;

	private BannerStandard startAppBanner;
	
	private MainDrawerActivity drawerActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host that is not a MainDrawerActivity fails here with a clearer message. The drawer
		// is closed as soon as the fragment attaches.
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.messages_list, null);
		adView = (AdView) view.findViewById(R.id.adView);
		startAppBanner = (BannerStandard) view
				.findViewById(R.id.startAppStandardBanner);
		// The adapter wraps ChatManager's messageHistories list itself, so changes to that list
		// only appear after notifyDataSetChanged, which onResume, onStart and onReload call.
		messageAdapter = new UserListAdapter(getActivity(),
				R.layout.userlist_entry, ChatManager.getInstance()
						.messageHistories);

		sendInvitationButton = (Button) view
				.findViewById(R.id.send_invitation_button);
		sendInvitationButton.setOnClickListener(this);

		sideMenuButton = (RelativeLayout) view.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout) view
				.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) view
				.findViewById(R.id.side_menu_counter_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lets focusable children inside a row, such as the image buttons, take focus and clicks
		// alongside the row itself.
		getListView().setItemsCanFocus(true);
		setListAdapter(messageAdapter);

		// Banners need all three conditions; otherwise both banner views are hidden before the
		// first frame. This runs here because getListView needs the view built in onCreateView.
		if (!ChatManager.getInstance().isHidden()
				&& !ChatManager.getInstance().isFreeUser()
				&& ChatManager.getInstance().hasPendingRefresh) {
			setupBanners();
		} else {
			adView.setVisibility(View.GONE);
			startAppBanner.setVisibility(View.GONE);
			startAppBanner.hideBanner();
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Sets the current activity before the ChatManager navigation calls below, which may open
		// other screens.
		ChatManager.getInstance().currentActivity = getActivity();

		// A forced logon wins over the payment screen, so at most one of the two is opened per
		// resume.
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(getActivity());
		}
		// Same test as in onActivityCreated, repeated because state can change while the fragment
		// is paused. The else branch only touches banner views that are not already GONE.
		if (!ChatManager.getInstance().isHidden()
				&& !ChatManager.getInstance().isFreeUser()) {
			if (ChatManager.getInstance().hasPendingRefresh) {
				setupBanners();
			}
		} else {
			if (adView.getVisibility() != View.GONE) {
				adView.setVisibility(View.GONE);
			}
                        if (startAppBanner.getVisibility() != View.GONE) {
                            startAppBanner.setVisibility(View.GONE);
                            startAppBanner.hideBanner();
                        }
		}
		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.linearLayout1);
		ll.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(
				getResources()));

		refreshContent();
		messageAdapter.notifyDataSetChanged();

		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication())
				.sendScreenView("MessageListActivity");
		messageAdapter.notifyDataSetChanged();
		Dispatcher temp = ChatManager.getInstance().eventBus;
		// onStart runs each time the fragment becomes visible, so the contains check keeps the
		// listener from being added twice. Removal happens only in onDestroy, so reloads also
		// arrive while the fragment is stopped.
		if (temp.observers.contains(this) == false) {
			temp.observers.add(this);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatManager.getInstance().eventBus.observers.remove(this);
		super.onDestroy();
	}

	@Override
	public final void onReload() {
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == sendInvitationButton) {
			// Hidden users go straight to the compose screen; everyone else sees the advantages
			// screen for the letter-to-all feature.
			if (ChatManager.getInstance().isHidden()) {
				Intent intent = new Intent(getActivity(),
						WriteCircularMessage.class);
				startActivity(intent);
			} else {
				ChatManager.getInstance().showAdvantages(
						R.string.Advantage_LetterToAll, getActivity());
			}
		} else if (v == sideMenuButton) {
			drawerActivity.openDrawer();
		}

	}

	@Override
	public final void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter,
				sideMenuCounterText);
	}

	// Shows the first supported banner network in the configured order.
	private void setupBanners() {
		// The order of adProviders decides. The first entry equal to "admob" or "startapp",
		// ignoring case, wins and later entries are skipped. If no entry matches, no banner is set
		// up and visibility is left unchanged.
		Vector<String> bannerProviders = ChatManager.getInstance().adProviders;
		for (int i = 0; i < bannerProviders.size(); i++) {
			String bannerSource = (String) bannerProviders.elementAt(i);
			if (bannerSource.equalsIgnoreCase("admob")) {
				// Passing true allows a single fallback. The fallback call passes false, so if
				// AdMob fails, StartApp is tried once, and if StartApp also fails nothing further
				// happens.
				showAdMobBanner(true);
				break;
			} else if (bannerSource.equalsIgnoreCase("startapp")) {
                showStartAppBanner(true);
				break;
			}
		}
	}
	
	private void showAdMobBanner(final boolean fallback) {
		// The other banner is hidden first so that only one network is ever visible.
		startAppBanner.setVisibility(View.GONE);
		startAppBanner.hideBanner();
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = ChatManager.getInstance().buildAdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (fallback) {
                    showStartAppBanner(false);
				}
			}
			
		});
	}
	
	private void showStartAppBanner(final boolean fallback) {
		// The listener is registered before showBanner so that a failed load can still trigger the
		// AdMob fallback.
		startAppBanner.setBannerListener(new BannerListener() {

			@Override
			public void onReceiveAd(View arg0) {
			}

			@Override
			public void onFailedToReceiveAd(View arg0) {
				if (fallback) {
                    showAdMobBanner(false);
				}
			}

			@Override
			public void onClick(View arg0) {
			}
		});
		startAppBanner.setVisibility(View.VISIBLE);
		startAppBanner.showBanner();
		adView.setVisibility(View.GONE);
	}

}
