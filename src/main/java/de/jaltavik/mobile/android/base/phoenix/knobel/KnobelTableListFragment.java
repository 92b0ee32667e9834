/*
 * Drives a game lobby screen inside a MainDrawerActivity: a five-page ViewFlipper with open
 * tables, monthly rankings, statistics, tournaments and a rules web page, plus action buttons
 * whose visibility follows the game client's numeric status. A single GameServiceClient is shared
 * through the ChatManager singleton. The fragment creates and starts it on first use; otherwise it
 * rebinds itself as that client's listener and reuses the client's packet handler. Tab switches
 * and the month toggle send requests through the client, and replies come back through onUpdated,
 * which refreshes every adapter and header. onResume chooses between forcing logon, showing
 * payment, logging on, showing a pending knock dialog or loading an interstitial ad.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;

public class KnobelTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.RefreshableFragment, Dispatcher.UserListListener, GameServiceClient.ServiceListener {

	private Button						openTableButton;
	private Button						stopAutoAssignButton;
	private Button						showGameTableButton;
	private Button						automaticGameButton;

	private RelativeLayout				sideMenuButton;
	private RelativeLayout				sideMenuCounter;
	private TextView					sideMenuCounterText;

	private ViewFlipper					flipper;
	/**
	 * Index k holds the tab button for flipper child k (0 to 4), so onClick and selectTab can
	 * compare against it by position.
	 */
	private Button[]					menuButtons	= new Button[5];

	private Button						lastMonthButton;
	/**
	 * Kept as a field so the anonymous AdListener created in onResume can check and show this same
	 * instance once loading finishes.
	 */
	com.google.android.gms.ads.InterstitialAd		interstitialAd;
	private Button						monthButton;
	private LinearLayout				mainLayout;

	/**
	 * The adapters below wrap lists owned by serviceClient or tableData, not copies, so
	 * notifyDataSetChanged alone is enough to show new server data.
	 */
	private KnobelTableAdapter			tableListAdapter;
	private KnobelTournamentAdapter		tournamentListAdapter;
	private KnobelRankingAdapter		tournamentRankingAdapter;
	private KnobelRankingAdapter		priceRankingAdapter;
	private KnobelRankingAdapter		normalRankingAdapter;

	private KnobelStatisticsAdapter		tournamentStatsAdapter;
	private KnobelStatisticsAdapter		priceStatsAdapter;
	private KnobelStatisticsAdapter		normalStatsAdapter;

	private GameServiceClient			serviceClient;
	/**
	 * Shared with serviceClient, where it is stored as statisticsHandler; it holds the rankings,
	 * statistics, rankingLists, statisticsLists and roundSizes arrays read throughout this class.
	 */
	private KnobelPacketHandler			tableData;

	private TextView					ownTournamentName;
	private TextView					ownTournamentPoints;
	private TextView					ownPriceName;
	private TextView					ownPricePoints;
	private TextView					ownNormalName;
	private TextView					ownNormalPoints;

	private TextView					statisticFirstHeader1;
	private TextView					statisticFirstHeader2;
	private TextView					statisticSecondHeader1;
	private TextView					statisticSecondHeader2;
	private TextView					statisticThirdHeader1;
	private TextView					statisticThirdHeader2;

	private MainDrawerActivity			drawerActivity;

	/**
	 * Selects which month reloadRanking asks the server for; true means the current month, false
	 * the previous one.
	 */
	private boolean						currentMonthShown = true;

	static final String					TAG				= KnobelTableListFragment.class.getName();
	private View						rootView;

	@Override
	public final void onMessage(String message) {

		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity is a MainDrawerActivity.
		// If not, it throws an exception
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}

	}

	@Override
	public void onClick(View v) {

		// Each tab button calls selectTab only when its page is not already displayed, so tapping
		// the active tab again does not resend the ranking, statistic or lobby requests that
		// selectTab issues.
		if (v == menuButtons[0]) {
			if (flipper.getDisplayedChild() != 0) {
				selectTab(0);
			}
		}
		else if (v == menuButtons[1]) {
			if (flipper.getDisplayedChild() != 1) {
				selectTab(1);
			}
		}
		else if (v == menuButtons[2]) {
			if (flipper.getDisplayedChild() != 2) {
				selectTab(2);
			}
		}
		else if (v == menuButtons[3]) {
			if (flipper.getDisplayedChild() != 3) {
				selectTab(3);
			}

		}
		else if (v == menuButtons[4]) {
			if (flipper.getDisplayedChild() != 4) {
				selectTab(4);
			}
		}
		else if (v == openTableButton) {
			Intent i = new Intent(this.getActivity(), KnobelOpenTableActivity.class);
			startActivity(i);
		}
		else if (v == stopAutoAssignButton) {
			// The button is hidden at once so it cannot be tapped twice; updateButtonVisibility
			// shows it again later if the status is still 12.
			stopAutoAssignButton.setVisibility(View.GONE);
			serviceClient.sendLeaveRandomList();
		}
		else if (v == showGameTableButton) {
			// Status 11 opens the game screen itself, status 7 or 8 opens the detail screen of the
			// client's current table, and any other status does nothing.
			if (serviceClient.status == 11) {
				Intent i = new Intent(this.getActivity(), KnobelGameActivity.class);
				// An existing game activity is brought forward instead of being started a second time.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
			else if (serviceClient.status == 8 || serviceClient.status == 7) {
				PhoenixTable currentTable = serviceClient.currentTable;
				// With no current table there is no id to pass in the "tableid" extra, so no
				// screen is started.
				if (currentTable != null) {
					Intent i2 = new Intent(this.getActivity(), KnobelDetailTableActivity.class);
					i2.putExtra("tableid", currentTable.tableId);
					startActivity(i2);
				}
			}
		}
		else if (v == automaticGameButton) {
			automaticGameButton.setVisibility(View.GONE);
			serviceClient.sendKnockRandom();
		}
		else if (v == sideMenuButton) {
			drawerActivity.openDrawer();
		}
		else if (v == lastMonthButton) {
			// Both month buttons reload only when the choice actually changes, so repeated taps
			// send no new ranking requests.
			if (currentMonthShown) {
				currentMonthShown = false;
				reloadRanking();
			}
		}
		else if (v == monthButton) {
			if (!currentMonthShown) {
				currentMonthShown = true;
				reloadRanking();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.knobel_table_list, null);

		// Get service client
		serviceClient = ChatManager.getInstance().knobelGame;
		if (serviceClient == null) {
			tableData = new KnobelPacketHandler();
			// The new client gets this fragment as its listener and a fresh packet handler, runs
			// on its own thread, and is registered with ChatManager at most once thanks to the
			// contains check.
			serviceClient = new GameServiceClient("KNOBEL", 2, this, tableData, "a");
			new Thread(serviceClient).start();
			if (!ChatManager.getInstance().serviceListeners.contains(serviceClient))
				ChatManager.getInstance().serviceListeners.add(serviceClient);
			ChatManager.getInstance().knobelGame = serviceClient;
		}
		else {
			new StringBuilder("onCreate serviceClient exists, extension is ").append(tableData != null);
			// Reusing the client means reusing its handler as tableData, and setting listener
			// makes its callbacks reach this new fragment instance instead of an earlier one.
			tableData = (KnobelPacketHandler) serviceClient.statisticsHandler;
			serviceClient.listener = this;
		}

		mainLayout = (LinearLayout) rootView.findViewById(R.id.knobel_tablelist_main_layout);

		// Get list
		ListView listView = (ListView) rootView.findViewById(R.id.knobel_tablelist_view);
		tableListAdapter = new KnobelTableAdapter(this.getActivity(), R.layout.knobel_tablelist_entry, serviceClient.openTables);
		listView.setAdapter(tableListAdapter);

		flipper = (ViewFlipper) rootView.findViewById(R.id.knobel_tablelist_flipper);

		openTableButton = (Button) rootView.findViewById(R.id.knobel_tablelist_openTable);
		openTableButton.setOnClickListener(this);

		stopAutoAssignButton = (Button) rootView.findViewById(R.id.knobel_tablelist_stop_automatic_assign);
		stopAutoAssignButton.setOnClickListener(this);

		showGameTableButton = (Button) rootView.findViewById(R.id.knobel_tablelist_show_game_table);
		showGameTableButton.setOnClickListener(this);

		automaticGameButton = (Button) rootView.findViewById(R.id.knobel_tablelist_automatic_game);
		automaticGameButton.setOnClickListener(this);

		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);

		menuButtons[0] = (Button) rootView.findViewById(R.id.knobel_tablelist_showTableList);
		menuButtons[0].setOnClickListener(this);

		menuButtons[1] = (Button) rootView.findViewById(R.id.knobel_tablelist_showRankingList);
		menuButtons[1].setOnClickListener(this);

		menuButtons[2] = (Button) rootView.findViewById(R.id.knobel_tablelist_showStatsList);
		menuButtons[2].setOnClickListener(this);

		menuButtons[3] = (Button) rootView.findViewById(R.id.knobel_tablelist_showTournamentList);
		menuButtons[3].setOnClickListener(this);

		menuButtons[4] = (Button) rootView.findViewById(R.id.knobel_tablelist_showRules);
		menuButtons[4].setOnClickListener(this);
		// Only tab 0 is safe at this point: tab 1 would run reloadRanking, which needs the ranking
		// adapters and month buttons that are only created below. Tab 0 needs just the flipper and
		// the four action buttons already found above.
		selectTab(0);

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		lastMonthButton = (Button) rootView.findViewById(R.id.knobel_ranking_showLastMonth);
		lastMonthButton.setOnClickListener(this);

		monthButton = (Button) rootView.findViewById(R.id.knobel_ranking_showMonth);
		monthButton.setOnClickListener(this);
		// Gives the month pair its pressed look before any ranking is loaded; currentMonthShown
		// starts as true, so the current month appears selected.
		updateMonthButtons();

		LinearLayout firstSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_ranking_firstSection);
		// Each ranking and statistics section is given a minimum width equal to the display width,
		// and invalidate requests a redraw with the new size.
		firstSectionLayout.setMinimumWidth(display.getWidth());
		firstSectionLayout.invalidate();

		LinearLayout secondSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_ranking_secondSection);
		secondSectionLayout.setMinimumWidth(display.getWidth());
		secondSectionLayout.invalidate();

		LinearLayout thirdSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_ranking_thirdSection);
		thirdSectionLayout.setMinimumWidth(display.getWidth());
		thirdSectionLayout.invalidate();

		ListView tournamentListView = (ListView) rootView.findViewById(R.id.knobel_rankinglist_tournament);
		// Ranking lists 0, 1 and 2 of the handler feed the tournament, price and normal lists; the
		// statistics adapters below use the same index order.
		tournamentRankingAdapter = new KnobelRankingAdapter(this.getActivity(), R.layout.knobel_rankinglist_entry, ((KnobelPacketHandler) tableData).rankingLists[0]);
		tournamentListView.setAdapter(tournamentRankingAdapter);

		ownTournamentName = (TextView) rootView.findViewById(R.id.knobel_ownranking_tournament_name);
		ownTournamentPoints = (TextView) rootView.findViewById(R.id.knobel_ownranking_tournament_points);

		ListView priceListView = (ListView) rootView.findViewById(R.id.knobel_rankinglist_price);
		priceRankingAdapter = new KnobelRankingAdapter(this.getActivity(), R.layout.knobel_rankinglist_entry, ((KnobelPacketHandler) tableData).rankingLists[1]);
		priceListView.setAdapter(priceRankingAdapter);

		ownPriceName = (TextView) rootView.findViewById(R.id.knobel_ownranking_price_name);
		ownPricePoints = (TextView) rootView.findViewById(R.id.knobel_ownranking_price_points);

		ListView normalListView = (ListView) rootView.findViewById(R.id.knobel_rankinglist_normal);
		normalRankingAdapter = new KnobelRankingAdapter(this.getActivity(), R.layout.knobel_rankinglist_entry, ((KnobelPacketHandler) tableData).rankingLists[2]);
		normalListView.setAdapter(normalRankingAdapter);

		ownNormalName = (TextView) rootView.findViewById(R.id.knobel_ownranking_normal_name);
		ownNormalPoints = (TextView) rootView.findViewById(R.id.knobel_ownranking_normal_points);

		firstSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_statistic_firstSection);
		firstSectionLayout.setMinimumWidth(display.getWidth());
		firstSectionLayout.invalidate();

		secondSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_statistic_secondSection);
		secondSectionLayout.setMinimumWidth(display.getWidth());
		secondSectionLayout.invalidate();

		thirdSectionLayout = (LinearLayout) rootView.findViewById(R.id.knobel_statistic_thirdSection);
		thirdSectionLayout.setMinimumWidth(display.getWidth());
		thirdSectionLayout.invalidate();

		tournamentListView = (ListView) rootView.findViewById(R.id.knobel_statistic_tournament);
		tournamentStatsAdapter = new KnobelStatisticsAdapter(this.getActivity(), R.layout.knobel_statisticlist_entry, ((KnobelPacketHandler) tableData).statisticsLists[0]);
		tournamentListView.setAdapter(tournamentStatsAdapter);

		statisticFirstHeader1 = (TextView) rootView.findViewById(R.id.knobel_statistic_firstSection_header1);
		statisticFirstHeader2 = (TextView) rootView.findViewById(R.id.knobel_statistic_firstSection_header2);

		priceListView = (ListView) rootView.findViewById(R.id.knobel_statistic_price);
		priceStatsAdapter = new KnobelStatisticsAdapter(this.getActivity(), R.layout.knobel_statisticlist_entry, ((KnobelPacketHandler) tableData).statisticsLists[1]);
		priceListView.setAdapter(priceStatsAdapter);

		statisticSecondHeader1 = (TextView) rootView.findViewById(R.id.knobel_statistic_secondSection_header1);
		statisticSecondHeader2 = (TextView) rootView.findViewById(R.id.knobel_statistic_secondSection_header2);

		normalListView = (ListView) rootView.findViewById(R.id.knobel_statistic_normal);
		normalStatsAdapter = new KnobelStatisticsAdapter(this.getActivity(), R.layout.knobel_statisticlist_entry, ((KnobelPacketHandler) tableData).statisticsLists[2]);
		normalListView.setAdapter(normalStatsAdapter);

		statisticThirdHeader1 = (TextView) rootView.findViewById(R.id.knobel_statistic_thirdSection_header1);
		statisticThirdHeader2 = (TextView) rootView.findViewById(R.id.knobel_statistic_thirdSection_header2);

		ListView singleTournamentsListView = (ListView) rootView.findViewById(R.id.knobel_tournament_listView);
		tournamentListAdapter = new KnobelTournamentAdapter(this.getActivity(), R.layout.knobel_tournamentlist_entry, serviceClient.singleTournaments);
		singleTournamentsListView.setAdapter(tournamentListAdapter);

		String client = getString(R.string.app_typ);
		String lang = ChatManager.getInstance().getCountryCode();
		String rules_url = "http://www.dicegame.example/knobel.php?cu=rules-of-the-game&inapp=true";
		// A country code of "de" selects a different rules page. An app type of knobel also
		// appends a service parameter, whatever the language.
		if (lang.equalsIgnoreCase("de")) {
			rules_url = "http://www.dicegame.example/knobel.php?inapp=true&cu=spielregeln&inapp=true";
		}
		if (client.equalsIgnoreCase("knobel")) {
			rules_url += "&service=knobel";
		}
		WebView rulesWebView = (WebView) rootView.findViewById(R.id.knobel_rules_View);
		rulesWebView.loadUrl(rules_url);

		// Registered here and removed in onDestroy, so onUserListLoaded can restart logon while
		// the fragment exists.
		ChatManager.getInstance().eventBus.addUserListListener(this);

		// Fills the lists, headers and buttons from whatever data the shared client already holds,
		// before any new reply arrives.
		onUpdated();
		return rootView;
	}

	@Override
	public void onResume() {
		// Set first because onKnockRequested builds its dialog on ChatManager's currentActivity.
		ChatManager.getInstance().currentActivity = getActivity();

		// Check network status
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		}

		// Check if client has gold
		else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(getActivity());
		}

		else {
			// Start logon if needed
			if (serviceClient.status < 3) {
				boolean result = serviceClient.sendLogon();
				if (!result) {
				}
			}
			// Check for a pending knock request
			else if (serviceClient.hasKnockRequest()) {
				onKnockRequested(serviceClient.knockingTable);
			} else {
				// isBlocked is true exactly when ChatManager has no pending refresh; in that case
				// no ad is loaded.
				boolean isBlocked = !ChatManager.getInstance().hasPendingRefresh ? true : false;
				if (isBlocked) {
					// Clearing loggedIn in both branches means the interstitial is attempted at
					// most once per time loggedIn is set, and never while advertising is off.
					serviceClient.loggedIn = false;
				} else {
					if (serviceClient.loggedIn) {
						serviceClient.loggedIn = false;

						// Show admob
						interstitialAd = new com.google.android.gms.ads.InterstitialAd(drawerActivity);

						// The ad unit depends on the app_typ string resource; any type not listed
						// falls through to the default unit.
						if (getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
							interstitialAd.setAdUnitId("YOUR_CANASTA_AD_UNIT_ID");
						} else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
							interstitialAd.setAdUnitId("YOUR_BACKGAMMON_AD_UNIT_ID");
						} else if (getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
							interstitialAd.setAdUnitId("YOUR_KNOBEL_AD_UNIT_ID");
						} else if (getString(R.string.app_typ).equalsIgnoreCase("skat")) {
							interstitialAd.setAdUnitId("YOUR_SKAT_AD_UNIT_ID");
						} else if (getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
							interstitialAd.setAdUnitId("YOUR_MAUMAU_AD_UNIT_ID");
						} else {
							interstitialAd.setAdUnitId("YOUR_DEFAULT_AD_UNIT_ID");
						}
						interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
							@Override
							public final void onAdLoaded() {
								// The ad is shown as soon as it finishes loading; if loading
								// fails, nothing is shown and nothing is retried.
								if (interstitialAd.isLoaded()) {
									interstitialAd.show();
								}
							}

							@Override
							public final void onAdFailedToLoad(int errorCode) {
							}

						});
						// The emulator is registered as a test device, so ads requested from an
						// emulator are served as test ads.
						AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

						// Start loading the ad in the background.
						interstitialAd.loadAd(adRequest);

					}
				}
			}
			updateButtonVisibility();

		}

		// Get current month string
		GregorianCalendar now = new GregorianCalendar();
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(); // locale is
																		// implicitly given
		String[] months = dfs.getMonths();
		// GregorianCalendar.MONTH is zero based like the getMonths array, so it can index it
		// directly. In January MONTH is 0; adding -1 rolls back into December of the previous
		// year, giving 11, so the last-month button shows December.
		String current = months[now.get(GregorianCalendar.MONTH)];
		monthButton.setText(current);
		now.add(GregorianCalendar.MONTH, -1);
		current = months[now.get(GregorianCalendar.MONTH)];
		lastMonthButton.setText(current);

		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}

		// The message counter is refreshed on every resume, whichever branch was taken above.
		refreshContent();
		super.onResume();
	}

	@Override
	public void onStart() {
		MainApplication application = (MainApplication) getActivity().getApplication();
		application.sendScreenView("KnobelTableListActivity");

		// The backdrop is set only between onStart and onStop; onStop clears it with resource 0,
		// so the drawable is not kept on the layout while the fragment is stopped.
		mainLayout.setBackgroundResource(R.drawable.knobel_backdrop_mainmenu);
		super.onStart();
	}

	@Override
	public void onStop() {
		mainLayout.setBackgroundResource(0);

		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatManager.getInstance().eventBus.userListListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * Buttons show only on tab 0, and they depend on the client's status. Example: status 5 with a
	 * non-limited account shows open table and automatic game; status 12 shows only stop auto
	 * assign; status 7, 8 or 11 shows only show table. Every other status, and every other tab,
	 * hides all four.
	 */
	private void updateButtonVisibility() {
		boolean tablelistFlag = false;
		boolean inGameFlag = false;
		if (flipper.getDisplayedChild() == 0) {
			tablelistFlag = true;
			if (serviceClient.status == 8 || serviceClient.status == 7 || serviceClient.status == 11) {
				inGameFlag = true;
			}
		}

		int open_table = View.GONE;
		if (tablelistFlag && !inGameFlag && serviceClient.status == 5) {
			open_table = View.VISIBLE;
		}
		openTableButton.setVisibility(open_table);

		int stop_auto = View.GONE;
		if (tablelistFlag && !inGameFlag && serviceClient.status == 12) {
			stop_auto = View.VISIBLE;
		}
		stopAutoAssignButton.setVisibility(stop_auto);

		int show_table = View.GONE;
		if (tablelistFlag && inGameFlag) {
			show_table = View.VISIBLE;
		}
		showGameTableButton.setVisibility(show_table);

		int auto_game = View.GONE;
		if (tablelistFlag && !inGameFlag && serviceClient.status == 5 && !ChatManager.getInstance().isLimited()) {
			auto_game = View.VISIBLE;
		}
		automaticGameButton.setVisibility(auto_game);

	}

	/**
	 * All five tab backgrounds are reset first, with the left and right ends using their own
	 * shapes. Then only the chosen tab gets the pressed look and its page is shown, together with
	 * any request that page needs.
	 */
	private void selectTab(int i) {
		menuButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
		menuButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		menuButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		menuButtons[3].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		menuButtons[4].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);

		switch (i) {
			case 0:
				menuButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
				flipper.setDisplayedChild(0);
				// Button visibility is recomputed only here, because the action buttons apply to
				// the table list page; on other tabs they stay as last set until the next update.
				updateButtonVisibility();
				break;

			case 1:
				menuButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);

				// The old rankings are cleared and requested again each time the ranking tab
				// opens, for the month currently selected.
				reloadRanking();

				flipper.setDisplayedChild(1);
				break;

			case 2:
				menuButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);

				// Sends one statistic request for the user's own nickname per entry in roundSizes,
				// so the number of requests follows that array's length.
				for (int k : ((KnobelPacketHandler) tableData).roundSizes) {
					serviceClient.sendStatisticRequest(k, ChatManager.getInstance().myNickname);
				}

				flipper.setDisplayedChild(2);
				break;

			case 3:
				menuButtons[3].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
				// The tournament page asks for fresh lobby data each time it is opened; the rules
				// page needs no request because its web view was loaded in onCreateView.
				serviceClient.sendLobbyRequest();
				flipper.setDisplayedChild(3);
				break;

			case 4:
				menuButtons[4].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
				flipper.setDisplayedChild(4);
				break;
		}
	}

	@Override
	public final void onUpdated() {
		tableListAdapter.notifyDataSetChanged();
		tournamentListAdapter.notifyDataSetChanged();
		tournamentStatsAdapter.notifyDataSetChanged();
		priceStatsAdapter.notifyDataSetChanged();
		normalStatsAdapter.notifyDataSetChanged();
		tournamentRankingAdapter.notifyDataSetChanged();
		priceRankingAdapter.notifyDataSetChanged();
		normalRankingAdapter.notifyDataSetChanged();
		updateButtonVisibility();
		KnobelTable[] rankings = tableData.rankings;
		if (rankings != null) {
			// Index 0, 1 and 2 map to the tournament, price and normal rows. An entry is shown
			// only if it exists and its name is not null. After reloadRanking an entry has name
			// "", slots 0 and factor 0.0, so it still passes this check and shows "0. " and "ø
			// 0.0".
			if (rankings[0] != null && rankings[0].name != null) {
				ownTournamentName.setText(rankings[0].slots + ". " + rankings[0].name);
				ownTournamentPoints.setText("ø " + rankings[0].factor);
			}
			if (rankings[1] != null && rankings[1].name != null) {
				ownPriceName.setText(rankings[1].slots + ". " + rankings[1].name);
				ownPricePoints.setText("ø " + rankings[1].factor);
			}
			if (rankings[2] != null && rankings[2].name != null) {
				ownNormalName.setText(rankings[2].slots + ". " + rankings[2].name);
				ownNormalPoints.setText("ø " + rankings[2].factor);
			}
		}

		KnobelTable[] statistics = tableData.statistics;
		if (statistics != null) {
			if (statistics[0] != null && statistics[0].name != null) {
				// Header 1 is formatted from playerCount and the fixed value 50; header 2 is
				// formatted from count, low and ratio, in that order.
				statisticFirstHeader1.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header_games, statistics[0].playerCount, 50));
				statisticFirstHeader2.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header2, statistics[0].count, statistics[0].low, statistics[0].ratio));
			}
			if (statistics[1] != null && statistics[1].name != null) {
				statisticSecondHeader1.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header_games, statistics[1].playerCount, 50));
				statisticSecondHeader2.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header2, statistics[1].count, statistics[1].low, statistics[1].ratio));
			}
			if (statistics[2] != null && statistics[2].name != null) {
				statisticThirdHeader1.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header_games, statistics[2].playerCount, 50));
				statisticThirdHeader2.setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header2, statistics[2].count, statistics[2].low, statistics[2].ratio));
			}
		}
	}

	@Override
	public final void onRestoreScrollPosition() {
	}

	@Override
	public final void onUsersChanged() {
	}

	@Override
	public final void onUserListLoaded() {
		// When the user list is (re)loaded while still logged off, logon is started again so the
		// shared client keeps trying.
		if (serviceClient.status < 3) {
			serviceClient.sendLogon();
		}

	}

	@Override
	public final void onKnockRequested(PhoenixTable table) {
		// The knock sound plays only when game sounds are enabled and the music stream volume is
		// above zero. Otherwise the device vibrates for 500 ms, if a vibrator service is
		// available.
		AudioManager audioManager = (AudioManager) ChatManager.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (ChatManager.getInstance().soundInGames && currentVolume > 0) {
			MediaPlayer mp = MediaPlayer.create(ChatManager.getInstance().getContext(), R.raw.anklopfen);
			// MediaPlayer.create returns null when the player cannot be created, in which case no
			// sound plays. A created player releases itself when playback completes.
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public final void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}
		} else {
			Vibrator v = (Vibrator) drawerActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(500);
			}
		}

		// The dialog cannot be cancelled by back or outside touch, so the knock is answered
		// through one of its two buttons.
		ProgressDialog dialog = new ProgressDialog(ChatManager.getInstance().currentActivity);
		dialog.setMessage(ChatManager.getInstance().getContext().getString(R.string.game_knocker, table.name));
		dialog.setCancelable(false);

		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ChatManager.getInstance().getContext().getString(R.string.reject), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Accept and reject are sent to the server only while the client status is 10; in
				// any other status a tap sends nothing.
				if (serviceClient.status == 10) {
					serviceClient.sendRejectKnock();
					dialog.dismiss();
				}
			}
		});
		dialog.setButton(ProgressDialog.BUTTON_POSITIVE, ChatManager.getInstance().getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (serviceClient.status == 10) {
					serviceClient.sendAcceptKnock();
					dialog.dismiss();
				}
			}
		});

		// Any exception thrown while showing the dialog is swallowed, so the knock then goes on
		// without a dialog.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public final void refreshContent() {
		// Update side menu
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}

	/**
	 * For each index of roundSizes, this resets the own-ranking entry and empties its ranking
	 * list. It then requests that round size for the chosen month and notifies the adapters, so
	 * the lists show empty until replies arrive. It expects rankings and rankingLists to have an
	 * entry for every index of roundSizes.
	 */
	private void reloadRanking() {
		// Clear old rankings
		KnobelPacketHandler packetHandler = (KnobelPacketHandler) tableData;
		for (int i = 0; i < packetHandler.roundSizes.length; i++) {
			packetHandler.rankings[i].name = "";
			packetHandler.rankings[i].slots = 0;
			packetHandler.rankings[i].playerCount = 0;
			packetHandler.rankings[i].minAmount = 0;
			packetHandler.rankings[i].factor = 0.0f;
			packetHandler.rankingLists[i].removeAllElements();
		}

		// Send request
		for (int i : ((KnobelPacketHandler) tableData).roundSizes) {
			serviceClient.sendRanking(i, currentMonthShown);
		}

		tournamentRankingAdapter.notifyDataSetChanged();
		priceRankingAdapter.notifyDataSetChanged();
		normalRankingAdapter.notifyDataSetChanged();

		updateMonthButtons();
	}

	/**
	 * The two month buttons form a left-right pair; the one matching currentMonthShown gets the
	 * pressed background and the other the normal one.
	 */
	private void updateMonthButtons() {
		if (currentMonthShown) {
			lastMonthButton.setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
			monthButton.setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
		} else {
			lastMonthButton.setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
			monthButton.setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);
		}
	}
}
