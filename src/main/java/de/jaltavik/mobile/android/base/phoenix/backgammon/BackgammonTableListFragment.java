/*
 * Drives the backgammon lobby screen inside a MainDrawerActivity: a ViewFlipper with four tabs for
 * open tables, rankings, statistics and a rules web page. onCreateView reuses or creates the
 * GameServiceClient held by ChatManager and hands list adapters the session's open tables and the
 * packet handler's ranking and statistics lists. The client calls back into this fragment through
 * onUpdated, onMessage and onKnockRequested. onUpdated refreshes those adapters, the action
 * buttons picked from session.status, and the header rows for the player's own ranking and
 * statistics. Tab and month clicks send ranking or statistic requests through the session, and
 * onResume decides between logon, a pending knock and an interstitial ad.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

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
import android.widget.ImageView;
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
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameController;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Acts as click listener for every button it finds, as a drawer-refreshable fragment, as a
 * user-list listener on ChatManager's event bus, and as the GameServiceClient's listener.
 */
public class BackgammonTableListFragment extends Fragment implements
		View.OnClickListener, MainDrawerActivity.RefreshableFragment,
		Dispatcher.UserListListener, GameServiceClient.ServiceListener {

	static final String TAG = BackgammonTableListFragment.class.getName();

	/**
	 * Either created in onCreateView or taken from ChatManager.backgammonGame, so it can outlive
	 * this fragment; status, currentTable, knockingTable and loggedIn are read from it throughout.
	 */
	private GameServiceClient session;
	/**
	 * Packet handler whose rankingLists, statisticsLists, ownRankings, statisticsTotals and
	 * gameTypeIds feed the ranking and statistics tabs; index 0 backs the first section and index
	 * 1 the second.
	 */
	private BackgammonPacketHandler state;

	private ViewFlipper flipper;
	/**
	 * Only indices 0 to 3 are filled and compared in onClick and selectTab.
	 */
	private Button[] tabButtons = new Button[5];

	private Button openTableButton;
	private Button stopAutoAssignButton;
	private Button showGameTableButton;
	private Button automaticGameButton;

	private BackgammonTableAdapter tableAdapter;
	private RankingEntryAdapter priceRankingAdapter;
	private RankingEntryAdapter normalRankingAdapter;
	private StatisticEntryAdapter priceStatisticAdapter;
	private StatisticEntryAdapter normalStatisticAdapter;

	private Button showLastMonthButton;
	private Button showMonthButton;
	/**
	 * True when rankings for the current month are shown; passed to every sendRanking call and
	 * used by updateMonthButtons to mark the pressed month button.
	 */
	private boolean currentMonthSelected = true;

	private MainDrawerActivity drawerActivity;

	private LinearLayout mainLayout; // for background

	private TextView firstRankingName;
	private TextView firstRankingElo;
	private ImageView firstRankingEloImage;

	private TextView firstRankingWins;
	private TextView firstRankingLoose;
	private TextView firstRankingDraw;

	private TextView secondRankingName;
	private TextView secondRankingElo;
	private ImageView secondRankingEloImage;
	private TextView secondRankingWins;
	private TextView secondRankingLoose;
	private TextView secondRankingDraw;

	private TextView firstStatsGames;
	private TextView firstStatsWins;
	private TextView firstStatsLoose;
	private TextView firstStatsPoints;

	private TextView secondStatsGames;
	private TextView secondStatsWins;
	private TextView secondStatsLoose;
	private TextView secondStatsPoints;

	private View rootView;

	/**
	 * Shows text from the game client as a short toast on the hosting activity.
	 */
	@Override
	public final void onMessage(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps the host as drawerActivity, which onClick, onResume and onKnockRequested use later,
	 * and closes its drawer as soon as the fragment attaches.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			// A host that is not a MainDrawerActivity fails here with a message naming the
			// activity instead of a bare cast error.
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}

	}

	/**
	 * Dispatches by comparing v with the stored view references, so each button must have been
	 * assigned in onCreateView before it can be matched.
	 */
	@Override
	public void onClick(View v) {
		// A tab is switched only when it is not already displayed, so tapping the current tab does
		// not resend the ranking or statistic requests made in selectTab.
		if (v == tabButtons[0]) {
			if (flipper.getDisplayedChild() != 0) {
				selectTab(0);
			}
		} else if (v == tabButtons[1]) {

			if (flipper.getDisplayedChild() != 1) {
				selectTab(1);
			}
		} else if (v == tabButtons[2]) {

			if (flipper.getDisplayedChild() != 2) {
				selectTab(2);
			}
		} else if (v == tabButtons[3]) {

			if (flipper.getDisplayedChild() != 3) {
				selectTab(3);
			}
		} else if (v == this.openTableButton) {
			startActivity((new Intent(getActivity(),
					BackgammonOpenTableActivity.class)));
		} else if (v == this.stopAutoAssignButton) {
			// The button is hidden before the request goes out; updateButtonVisibility shows it
			// again only while the table tab is shown and status is 12.
			stopAutoAssignButton.setVisibility(View.GONE);
			session.sendLeaveRandomList();
		} else if (v == this.showGameTableButton) {
			// At status 11 the game activity is brought to the front instead of being started
			// anew; at status 7 or 8 the detail screen opens for the current table, and nothing
			// happens if there is none.
			if (session.status == 11) {
				Intent intent = new Intent(getActivity(),
						BackgammonGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (session.status == 8
					|| session.status == 7) {
				PhoenixTable table = session.currentTable;
				if (table != null) {
					Intent intent = new Intent(getActivity(),
							BackgammonDetailTableActivity.class);
					intent.putExtra("tableid", table.tableId);
					startActivity(intent);
				}
			}
		} else if (v == this.automaticGameButton) {
			// Hidden right away so a second tap cannot send another knock before the status
			// changes.
			automaticGameButton.setVisibility(View.GONE);
			session.sendKnockRandom();
		} else if (v == sideMenuButton) {
			drawerActivity.openDrawer();
		} else if (v == this.showLastMonthButton) {
			// Both month buttons do nothing when their month is already selected; otherwise the
			// flag flips and resetRankings clears and re-requests the lists.
			if (currentMonthSelected) {
				currentMonthSelected = false;
				resetRankings();
			}
		} else if (v == this.showMonthButton) {
			if (currentMonthSelected == false) {
				currentMonthSelected = true;
				resetRankings();
			}
		}
	}

	/**
	 * Order matters: the session and state must exist before the adapters read their lists, and
	 * the action buttons and flipper must be found before selectTab(0), which calls
	 * updateButtonVisibility.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.backgammon_table_list, null);

		// A client kept in ChatManager is reused so the connection and its lists survive a new
		// instance of this fragment.
		session = ChatManager.getInstance().backgammonGame;
		if (session == null) {
			state = new BackgammonPacketHandler();
			// A new client gets this fragment as listener and the new handler, runs on its own
			// thread, and is added to ChatManager.serviceListeners only if absent, so it is never
			// listed twice.
			session = new GameServiceClient("BACKGAMMON",
					1, this, state,
					"b");
			new Thread(session).start();

			ChatManager chat = ChatManager.getInstance();
			GameServiceClient client = session;
			if (!chat.serviceListeners.contains(client)) {
				chat.serviceListeners.add(client);
			}
			chat.backgammonGame = client;
		} else {
			// On reuse the client is pointed back at this fragment, and the handler is recovered
			// by casting statisticsHandler, which must therefore be a BackgammonPacketHandler.
			session.listener = this;
			state = (BackgammonPacketHandler) session.statisticsHandler;
		}
		mainLayout = (LinearLayout) rootView
				.findViewById(R.id.backgammon_tablelist_main_layout);

		ListView list = (ListView) rootView
				.findViewById(R.id.backgammon_tablelist_view);
		// The table list adapter is given session.openTables, the collection onUpdated refreshes
		// through notifyDataSetChanged.
		tableAdapter = new BackgammonTableAdapter(getActivity(),
				R.layout.backgammon_tablelist_entry,
				session.openTables);
		list.setAdapter(tableAdapter);

		flipper = (ViewFlipper) rootView
				.findViewById(R.id.backgammon_tablelist_flipper);

		openTableButton = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_openTable);
		openTableButton.setOnClickListener(this);

		stopAutoAssignButton = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_stop_automatic_assign);
		stopAutoAssignButton.setOnClickListener(this);

		showGameTableButton = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_show_game_table);
		showGameTableButton.setOnClickListener(this);

		automaticGameButton = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_automatic_game);
		automaticGameButton.setOnClickListener(this);

		sideMenuButton = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView
				.findViewById(R.id.side_menu_counter_text);

		tabButtons[0] = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_showTableList);
		tabButtons[0].setOnClickListener(this);

		tabButtons[1] = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_showRankingList);
		tabButtons[1].setOnClickListener(this);

		tabButtons[2] = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_showStatsList);
		tabButtons[2].setOnClickListener(this);

		tabButtons[3] = (Button) rootView
				.findViewById(R.id.backgammon_tablelist_showRules);
		tabButtons[3].setOnClickListener(this);

		// Shows the table list first; this also sets the visibility of the four action buttons
		// found above.
		selectTab(0);

		// The screen width read here is set as the minimum width of the two ranking and two
		// statistics sections below, so each fills the width of the display.
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		showLastMonthButton = (Button) rootView
				.findViewById(R.id.backgammon_ranking_showLastMonth);
		showLastMonthButton.setOnClickListener(this);

		showMonthButton = (Button) rootView
				.findViewById(R.id.backgammon_ranking_showMonth);
		showMonthButton.setOnClickListener(this);

		updateMonthButtons();

		LinearLayout firstSection = (LinearLayout) rootView
				.findViewById(R.id.backgammon_ranking_firstSection);
		firstSection.setMinimumWidth(display.getWidth());
		firstSection.invalidate();

		LinearLayout secondSection = (LinearLayout) rootView
				.findViewById(R.id.backgammon_ranking_secondSection);
		secondSection.setMinimumWidth(display.getWidth());
		secondSection.invalidate();

		// The list variable is reused for each ListView in turn; the price lists use index 0 of
		// the handler's arrays and the normal lists index 1.
		list = (ListView) rootView.findViewById(R.id.backgammon_rankinglist_price);
		priceRankingAdapter = new RankingEntryAdapter(getActivity(),
				R.layout.backgammon_rankinglist_entry, state.rankingLists[0]);
		list.setAdapter(priceRankingAdapter);

		firstRankingName = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_name_firstsection);
		firstRankingEloImage = (ImageView) rootView
				.findViewById(R.id.backgammon_rankingentry_elo_firstsection_image);
		firstRankingElo = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_elo_firstsection);

		firstRankingWins = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_wins_firstsection);
		firstRankingLoose = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_loose_firstsection);
		firstRankingDraw = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_draw_firstsection);

		list = (ListView) rootView.findViewById(R.id.backgammon_rankinglist_normal);
		normalRankingAdapter = new RankingEntryAdapter(getActivity(),
				R.layout.backgammon_rankinglist_entry, state.rankingLists[1]);
		list.setAdapter(normalRankingAdapter);

		secondRankingName = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_name_secondsection);
		secondRankingEloImage = (ImageView) rootView
				.findViewById(R.id.backgammon_rankingentry_elo_secondsection_image);
		secondRankingElo = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_elo_secondsection);
		secondRankingWins = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_wins_secondsection);
		secondRankingLoose = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_loose_secondsection);
		secondRankingDraw = (TextView) rootView
				.findViewById(R.id.backgammon_rankingentry_draw_secondsection);

		LinearLayout statisticSection = (LinearLayout) rootView
				.findViewById(R.id.backgammon_statistic_firstSection);
		statisticSection.setMinimumWidth(display.getWidth());
		statisticSection.invalidate();

		statisticSection = (LinearLayout) rootView
				.findViewById(R.id.backgammon_statistic_secondSection);
		statisticSection.setMinimumWidth(display.getWidth());
		statisticSection.invalidate();

		list = (ListView) rootView.findViewById(R.id.backgammon_statistic_price);
		priceStatisticAdapter = new StatisticEntryAdapter(getActivity(),
				R.layout.backgammon_statistic_list_entry, state.statisticsLists[0]);
		list.setAdapter(priceStatisticAdapter);

		firstStatsGames = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_firstSection_games);
		firstStatsWins = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_firstSection_wins);
		firstStatsLoose = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_firstSection_loose);
		firstStatsPoints = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_firstSection_points);

		list = (ListView) rootView.findViewById(R.id.backgammon_statistic_normal);
		normalStatisticAdapter = new StatisticEntryAdapter(getActivity(),
				R.layout.backgammon_statistic_list_entry, state.statisticsLists[1]);
		list.setAdapter(normalStatisticAdapter);

		secondStatsGames = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_secondSection_games);
		secondStatsWins = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_secondSection_wins);
		secondStatsLoose = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_secondSection_loose);
		secondStatsPoints = (TextView) rootView
				.findViewById(R.id.backgammon_statistic_secondSection_points);

		// The rules page address is chosen by country code: a code equal to "de", ignoring case,
		// picks the alternative query.
		String inAppUrl = "http://www.game-rules.example/backgammon.php?cu=rules-of-the-game&inapp=true";
		if (ChatManager.getInstance().getCountryCode()
				.equalsIgnoreCase("de")) {
			inAppUrl = "http://www.game-rules.example/backgammon.php?inapp=true&cu=spielregeln";
		}

		// The service parameter is added only when the app_typ string resource equals backgammon.
		if (getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
			inAppUrl += "&service=backgammon";
		}

		// The dimension is truncated to an int, so for example 14.6 pixels becomes a font-size of
		// 14.
		inAppUrl += "&font-size="
				+ (int) getResources().getDimension(
						R.dimen.backgammon_rules_font_height);

		WebView webView = (WebView) rootView
				.findViewById(R.id.backgammon_rules_View);
		webView.loadUrl(inAppUrl);

		// Register this screen as life cycle listener
		ChatManager.getInstance().eventBus.addUserListListener(this);

		// Must stay after all adapters and header views are found, because onUpdated writes to
		// every one of them.
		onUpdated(); // calling update screen

		return rootView;
	}

	/**
	 * Order of checks: forced logon wins, then the payment screen, and only otherwise the status,
	 * knock and ad handling plus the button refresh; the month labels, drawer closing and menu
	 * counter run in every case.
	 */
	@Override
	public void onResume() {

		// Set first because onKnockRequested builds its dialog on ChatManager.currentActivity.
		ChatManager.getInstance().currentActivity = getActivity();

		if (ConnectionService.getInstance().shouldForceLogon()) {

			ChatManager.getInstance().openLogon();

		} else {
			// When true the payment activity is shown and neither the session nor the action
			// buttons are touched on this resume.
			if (ChatManager.getInstance().isSpecialHidden() == true) {
				ChatManager.getInstance().showPaymentActivity(getActivity());
			} else {
				// Below status 3 the session sends a logon instead of handling knocks or ads.
				// onUserListLoaded uses the same threshold.
				if (session.status < 3) {
					if (session.sendLogon()) {
					}
				} else {
					if (session.hasKnockRequest()) {
						// A knock that arrived while the screen was not resumed is handled now
						// with the knocking table stored on the session.
						onKnockRequested(session.knockingTable);
					} else {
						// When advertising is off, the loggedIn flag is cleared without loading an ad.
						// Otherwise an interstitial is loaded only on the first resume after a
						// login, because loggedIn is cleared right away.
						boolean noads = !ChatManager.getInstance().hasPendingRefresh;

						if (noads) {
							session.loggedIn = false;
						} else {
							if (session.loggedIn) {
								session.loggedIn = false;

								// The ad is built on the drawer activity and kept in
								// interstitialAd so InterstitialAdListener can show it once it has
								// loaded.
								interstitialAd = new com.google.android.gms.ads.InterstitialAd(
										drawerActivity);

								// The ad unit is chosen by the app_typ string resource, compared
								// ignoring case; any other value falls back to the default unit.
								if (getString(R.string.app_typ)
										.equalsIgnoreCase("canasta")) {
									interstitialAd
											.setAdUnitId("YOUR_CANASTA_AD_UNIT_ID");
								} else if (getString(R.string.app_typ)
										.equalsIgnoreCase("backgammon")) {
									interstitialAd
											.setAdUnitId("YOUR_BACKGAMMON_AD_UNIT_ID");
								} else if (getString(R.string.app_typ)
										.equalsIgnoreCase("knobel")) {
									interstitialAd
											.setAdUnitId("YOUR_KNOBEL_AD_UNIT_ID");
								} else if (getString(R.string.app_typ)
										.equalsIgnoreCase("skat")) {
									interstitialAd
											.setAdUnitId("YOUR_SKAT_AD_UNIT_ID");
								} else if (getString(R.string.app_typ)
										.equalsIgnoreCase("maumau")) {
									interstitialAd
											.setAdUnitId("YOUR_MAUMAU_AD_UNIT_ID");
								} else {
									interstitialAd
											.setAdUnitId("YOUR_DEFAULT_AD_UNIT_ID");
								}

								interstitialAd
										.setAdListener(new InterstitialAdListener(this));
								// The request registers the emulator as a test device before
								// loading.
								AdRequest adRequest = new AdRequest.Builder()
										.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
								interstitialAd
										.loadAd(adRequest);
							}
						}
					}
				}

				// Runs after the status branches above, so the buttons reflect the status as it
				// stands once a logon or knock answer has been sent.
				updateButtonVisibility();
			}
		}

		// Labels use the locale's full month names; for example in January the current month is
		// index 0 and after subtracting one month the last-month button gets index 11, December.
		GregorianCalendar cal = new GregorianCalendar();
		showMonthButton
				.setText(DateFormatSymbols.getInstance().getMonths()[cal.get(Calendar.MONTH)]);
		cal.add(Calendar.MONTH, -1);
		showLastMonthButton
				.setText(DateFormatSymbols.getInstance().getMonths()[cal.get(Calendar.MONTH)]);

		// Close sliding menu
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		// Refreshes the side menu counter each time the screen resumes.
		refreshContent();

		super.onResume();
	}

	/**
	 * Package-private so InterstitialAdListener can check and show the loaded ad.
	 */
	com.google.android.gms.ads.InterstitialAd interstitialAd;

	/**
	 * Reports the screen view to the application, then sets the backdrop that onStop removes.
	 */
	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication())
				.sendScreenView("BackgammonTableListActivity");
		mainLayout.setBackgroundResource(R.drawable.bg_backdrop_mainmenu);
		super.onStart();
	}

	@Override
	public void onStop() {
		// A resource id of 0 removes the background while the fragment is stopped; onStart puts it
		// back.
		mainLayout.setBackgroundResource(0);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removes the listener added in onCreateView so the event bus stops calling this fragment
		// after destruction.
		ChatManager.getInstance().eventBus.userListListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * All four action buttons appear only while the table list tab is shown; status 7, 8 or 11
	 * counts as active, where only the show-game-table button appears.
	 */
	private void updateButtonVisibility() {
		boolean tablelist = flipper.getDisplayedChild() == 0;
		boolean active = ((session.status == 8
				|| session.status == 7 || session.status == 11));

		// For example at status 5 on the table tab, open table shows and automatic game shows
		// unless ChatManager is limited; at status 12 only stop auto assign shows; at status 8
		// only show game table shows.
		openTableButton.setVisibility(tablelist
				&& !active
				&& session.status == 5 ? View.VISIBLE
				: View.GONE);
		stopAutoAssignButton.setVisibility(tablelist
				&& !active
				&& session.status == 12 ? View.VISIBLE
				: View.GONE);
		showGameTableButton.setVisibility(tablelist && active ? View.VISIBLE
				: View.GONE);
		automaticGameButton.setVisibility(tablelist
				&& !active
				&& session.status == 5
				&& !ChatManager.getInstance().isLimited() ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Resets all four tab backgrounds to normal and then marks the chosen one pressed; an index
	 * outside 0 to 3 leaves all four unpressed and keeps the displayed child.
	 */
	private void selectTab(int tabIndex) {

		tabButtons[0].setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
		tabButtons[1]
				.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter);
		tabButtons[2]
				.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter);
		tabButtons[3]
				.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);

		switch (tabIndex) {
		case 0:
			tabButtons[0]
					.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
			flipper.setDisplayedChild(0);
			updateButtonVisibility();
			break;
		case 1: {
			tabButtons[1]
					.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter_pressed);
			// Requests one ranking per game type id for the selected month; the handler's lists
			// fill the ranking adapters afterwards.
			int[] gameTypeIds = state.gameTypeIds;
			for (int i = 0; i < gameTypeIds.length; i++) {
				session.sendRanking(gameTypeIds[i],
						currentMonthSelected);
			}
			updateMonthButtons();

			flipper.setDisplayedChild(1);
			break;
		}
		case 2: {
			tabButtons[2]
					.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter_pressed);
			// Requests statistics for each game type id with the player's own nickname.
			int[] gameTypeIds = state.gameTypeIds;
			for (int i = 0; i < gameTypeIds.length; i++) {
				session.sendStatisticRequest(gameTypeIds[i],
						ChatManager.getInstance().myNickname);
			}
			flipper.setDisplayedChild(2);
			break;
		}
		case 3: {

			tabButtons[3]
					.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
			flipper.setDisplayedChild(3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Called by the game client whenever its data changes; refreshes the five adapters and the
	 * buttons, then fills the own-ranking and statistics headers and refreshes an open game
	 * activity.
	 */
	@Override
	public final void onUpdated() {
		tableAdapter.notifyDataSetChanged();
		priceRankingAdapter.notifyDataSetChanged();
		normalRankingAdapter.notifyDataSetChanged();
		normalStatisticAdapter.notifyDataSetChanged();
		priceStatisticAdapter.notifyDataSetChanged();
		updateButtonVisibility();

		// A null array or entry leaves the headers unchanged; a ranking entry with a null title is
		// skipped as well, while the empty title set by resetRankings still shows.
		TableSchedule[] rankings = state.ownRankings;
		if (rankings != null) {
			if ((rankings[0] != null && rankings[0].title != null)) {

				// The rank prefix uses roundCount: for example 3 yields "3. " before the nickname,
				// while 0 or less yields a dash placeholder instead.
				String startId = "";
				if (rankings[0].roundCount > 0) {
					startId = rankings[0].roundCount + ". ";
				} else {
					startId = " -. ";
				}

				firstRankingName
						.setText(startId + ChatManager.getInstance().myNickname);
				firstRankingEloImage
						.setBackgroundResource(rankings[0].getEloBackground());
				// The ELO value also picks the background of the image next to it through
				// getEloBackground.
				firstRankingElo.setText(rankings[0].elo + "");

				// startMinute, startHour and startDay are shown under the won, loose and drawn
				// labels.
				firstRankingWins.setText(ChatManager.getInstance().getContext()
						.getString(R.string.won)
						+ " "
						+ rankings[0].startMinute);
				firstRankingLoose.setText(ChatManager.getInstance()
						.getContext().getString(R.string.loose)
						+ " "
						+ rankings[0].startHour);
				firstRankingDraw.setText(ChatManager.getInstance().getContext()
						.getString(R.string.drawn)
						+ " "
						+ rankings[0].startDay);
			}

			if ((rankings[1] != null && rankings[1].title != null)) {

				String startId = "";
				if (rankings[1].roundCount > 0) {
					startId = rankings[1].roundCount + ". ";
				} else {
					startId = "-. ";
				}

				secondRankingName.setText(startId
						+ ChatManager.getInstance().myNickname);
				secondRankingEloImage
						.setBackgroundResource(rankings[1].getEloBackground());
				secondRankingElo.setText(rankings[1].elo + "");

				secondRankingWins.setText(ChatManager.getInstance()
						.getContext().getString(R.string.won)
						+ " "
						+ rankings[1].startMinute);
				secondRankingLoose.setText(ChatManager.getInstance()
						.getContext().getString(R.string.loose)
						+ " "
						+ rankings[1].startHour);
				secondRankingDraw.setText(ChatManager.getInstance()
						.getContext().getString(R.string.drawn)
						+ " "
						+ rankings[1].startDay);
			}
		}

		// statisticsTotals reuses the TableSchedule type. Here prize holds the game count,
		// startMinute/startHour hold wins and losses, and entryFee holds points.
		rankings = state.statisticsTotals;
		if (rankings != null) {
			if (rankings[0] != null) {
				firstStatsGames.setText(ChatManager.getInstance().getContext()
						.getString(R.string.games)
						+ " "
						+ rankings[0].prize);
				firstStatsWins.setText(ChatManager.getInstance().getContext()
						.getString(R.string.won)
						+ " "
						+ rankings[0].startMinute);
				firstStatsLoose.setText(ChatManager.getInstance().getContext()
						.getString(R.string.loose)
						+ " "
						+ rankings[0].startHour);
				firstStatsPoints.setText(ChatManager.getInstance()
						.getContext().getString(R.string.points)
						+ " "
						+ rankings[0].entryFee);
			}

			if (rankings[1] != null) {
				secondStatsGames.setText(ChatManager.getInstance()
						.getContext().getString(R.string.games)
						+ " "
						+ rankings[1].prize);
				secondStatsWins.setText(ChatManager.getInstance().getContext()
						.getString(R.string.won)
						+ " "
						+ rankings[1].startMinute);
				secondStatsLoose.setText(ChatManager.getInstance()
						.getContext().getString(R.string.loose)
						+ " "
						+ rankings[1].startHour);
				secondStatsPoints.setText(ChatManager.getInstance()
						.getContext().getString(R.string.points)
						+ " "
						+ rankings[1].entryFee);
			}
		}

		// An open backgammon game activity, if there is one, is redrawn on every update as well.
		if (BackgammonGameController.getInstance().activity != null) {
			BackgammonGameController.getInstance().activity.refreshViews();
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
		// When the session is below status 3, a logon is sent again when the user list is
		// (re)loaded.
		if (session.status < 3) {
			session.sendLogon();
		}
	}

	/**
	 * Alerts the player with a sound when game sounds are on and the music stream volume is above
	 * zero, otherwise with a 500 ms vibration, then asks in a dialog whether to accept the knock
	 * from the given table.
	 */
	@Override
	public final void onKnockRequested(PhoenixTable table) {

		// sound or vibrate?
		AudioManager audioManager = (AudioManager) ChatManager.getInstance()
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (ChatManager.getInstance().soundInGames && volume > 0) {
			// MediaPlayer.create returns null when the player cannot be made, so the sound is then
			// skipped; the player releases itself on completion.
			MediaPlayer mp = MediaPlayer.create(ChatManager.getInstance()
					.getContext(), R.raw.anklopfen);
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
			Vibrator vibrator = (Vibrator) drawerActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500);
			}
		}

		// Built on ChatManager.currentActivity, which onResume sets, and made not cancelable so
		// only the two buttons can answer it.
		ProgressDialog alertDialog = new ProgressDialog(
				ChatManager.getInstance().currentActivity);
		alertDialog.setMessage(ChatManager.getInstance().getContext()
				.getString(R.string.game_knocker, table.name));
		alertDialog.setCancelable(false);
		alertDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ChatManager
				.getInstance().getContext().getString(R.string.reject),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// A click answers the knock only while status is 10; otherwise it sends
						// nothing and does not dismiss the dialog itself.
						if (session.status == 10) {
							session.sendRejectKnock();
							dialog.dismiss();
						}
					}
				});

		alertDialog.setButton(ProgressDialog.BUTTON_POSITIVE, ChatManager
				.getInstance().getContext().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (session.status == 10) {
							session.sendAcceptKnock();
							dialog.dismiss();
						}
					}
				});

		// Any exception from show() is swallowed, so the alert has then already sounded but no
		// dialog appears.
		try {
			alertDialog.show();
		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Side menu button and unread counter views, found in onCreateView and used by onClick and
	 * refreshContent.
	 */
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;

	/**
	 * Hands the counter views to ChatManager, which updates the message bullet on them.
	 */
	@Override
	public final void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter,
				sideMenuCounterText);
	}

	/**
	 * Clears every own-ranking entry and ranking list for each game type index, then requests
	 * rankings for the newly selected month; ownRankings must hold non-null entries at least as
	 * long as gameTypeIds.
	 */
	private void resetRankings() {
		BackgammonPacketHandler state = this.state;
		for (int ii = 0; ii < state.gameTypeIds.length; ii++) {
			state.ownRankings[ii].roundCount = 0;
			// An empty, not null, title keeps the header visible in onUpdated, showing the dash
			// prefix, ELO 0 and zero counts until new data arrives.
			state.ownRankings[ii].title = "";
			state.ownRankings[ii].prize = 0;
			state.ownRankings[ii].startMinute = 0;
			state.ownRankings[ii].startHour = 0;
			state.ownRankings[ii].startDay = 0;
			state.ownRankings[ii].elo = 0;
			state.rankingLists[ii].removeAllElements();
		}

		int[] gameTypeIds = state.gameTypeIds;
		for (int i = 0; i < gameTypeIds.length; i++) {
			session.sendRanking(gameTypeIds[i],
					currentMonthSelected);
		}

		// Refreshes the two ranking lists right away so the cleared entries disappear before the
		// new rankings arrive.
		priceRankingAdapter.notifyDataSetChanged();
		normalRankingAdapter.notifyDataSetChanged();
		updateMonthButtons();
	}

	/**
	 * The pressed drawable marks the selected month: with the current month selected the right
	 * button is pressed and the left one normal, and the reverse for last month.
	 */
	private void updateMonthButtons() {
		showLastMonthButton
				.setBackgroundResource(currentMonthSelected ? R.drawable.bg_app_table_row05_buttonleft
						: R.drawable.bg_app_table_row05_buttonleft_pressed);

		showMonthButton
				.setBackgroundResource(currentMonthSelected ? R.drawable.bg_app_table_row05_buttonright_pressed
						: R.drawable.bg_app_table_row05_buttonright);
	}
}
