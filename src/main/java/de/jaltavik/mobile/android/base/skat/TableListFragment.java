/*
 * Runs the Skat lobby screen: a five-page flipper with open tables, monthly rankings, statistics,
 * tournaments and a rules web page, plus buttons to open, join or leave a table. Every list
 * adapter wraps a list held by one SkatClient that ChatManager keeps and later fragment instances
 * reuse, so refresh() only has to notify adapters and rewrite header texts. Switching tabs or
 * months clears the client's ranking or statistic data and sends new requests. onResume logs on,
 * may load an interstitial ad and shows a pending invitation again through onKnock. The fragment
 * registers as user list listener in onCreateView and unregisters in onDestroy.
 */
package de.jaltavik.mobile.android.base.skat;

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
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.bidding.Average;
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.skat.bidding.Player;
import de.jaltavik.mobile.android.base.skat.bidding.ScoreTally;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;

public class TableListFragment extends Fragment implements View.OnClickListener,
		MainDrawerActivity.RefreshableFragment, Dispatcher.UserListListener, SkatClient.TableListener
{	
	static final String TAG = TableListFragment.class.getName();

	/**
	 * Tab buttons.
	 */
	private Button[] tabButtons = new Button[5];

	private LinearLayout mainLayout;
	private View rootView;
	private Button openTableButton;
	private Button stopAutoAssignButton;
	private Button showGameTableButton;
	private Button automaticGameButton;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private MainDrawerActivity drawerActivity;
	
	private ViewFlipper tableFlipper;
	private SkatTableAdapter tableListAdapter;
	private TournamentListAdapter tournamentAdapter;

	/**
	 * Interstitial ad created in onResume and read by TableListAdListener, which is why it is
	 * package-visible rather than private.
	 */
	InterstitialAd adView;

	/**
	 * ranking list adapters.
	 */
	private SkatRankingAdapter[] rankingAdapters = new SkatRankingAdapter[6];

	/**
	 * TextViews with own ranking values.
	 */
	private TextView[] rankingNameViews = new TextView[6];
	/**
	 * Parallel to rankingNameViews: index i shows the own average for ranking list i.
	 */
	private TextView[] rankingPointsViews = new TextView[6];
	/**
	 * statistic list adapters.
	 */
	private SkatStatisticAdapter[] statisticAdapters = new SkatStatisticAdapter[6];

	/**
	 * TextViews with statistic values.
	 */
	private TextView[] statisticHeader1Views = new TextView[6];
	/**
	 * Second header line per statistic section, filled in refresh() with draws, losses and ratio
	 * of statistics[i].
	 */
	private TextView[] statisticHeader2Views = new TextView[6];

	private Button lastMonthButton;
	private Button thisMonthButton;
	/**
	 * True while the current month's rankings are selected, false for the previous month; sent as
	 * 1 or 0 with every ranking request and mirrored by updateMonthButtons.
	 */
	private boolean currentMonth = true;

	/**
	 * Shared client taken from ChatManager; every adapter here wraps one of its lists, so it must
	 * be set before any adapter is built.
	 */
	private SkatClient manager;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The cast ensures the host offers the drawer calls used by onClick and onResume; a
		// failing cast is rethrown with a message naming the activity.
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (final ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must be a MainDrawerActivity");
		}
	}

	public void showVK(final LinearLayout dvb) {
	}

	@Override
	public void onClick(final View v) {
		// Each tab button switches pages only if its page is not already shown, so tapping the
		// current tab does not clear lists or resend ranking or statistic requests.
		if (v == tabButtons[0]) {
			if (tableFlipper.getDisplayedChild() != 0) {
				selectTab(0);
			}
		} else if (v == tabButtons[1]) {
			if (tableFlipper.getDisplayedChild() != 1) {
				selectTab(1);
			}
		} else if (v == tabButtons[2]) {
			if (tableFlipper.getDisplayedChild() != 2) {
				selectTab(2);
			}
		} else if (v == tabButtons[3]) {
			if (tableFlipper.getDisplayedChild() != 3) {
				selectTab(3);
			}
		} else if (v == tabButtons[4]) {
			if (tableFlipper.getDisplayedChild() != 4) {
				selectTab(4);
			}
		} else if (v == openTableButton) {
			startActivity(new Intent(getActivity(), SkatOpenTableActivity.class));
		} else if (v == stopAutoAssignButton) {
			// The button hides itself before the leave request is sent, so a second tap cannot
			// send it again; updateButtonVisibility decides later whether it comes back.
			stopAutoAssignButton.setVisibility(View.GONE);
			manager.sendLeaveTable();
		} else if (v == showGameTableButton) {
			// A running game brings an existing game activity to the front instead of stacking a
			// new one; while invited or waiting, the table details open for currentRound with its
			// roundType as tableid, and nothing happens if currentRound is null.
			if (manager.isPlaying()) {
				final Intent intent = new Intent(getActivity(), SkatGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (manager.isInvited() || manager.isTableWait()) {
				final GameTable game = manager.currentRound;
				if (game != null) {
					final Intent intent = new Intent(getActivity(),
							SkatDetailTableActivity.class);
					intent.putExtra("tableid", game.roundType);
					startActivity(intent);
				}
			}
		} else if (v == automaticGameButton) {
			// Hidden at once like the stop button, then the join request is sent together with the
			// activity window.
			automaticGameButton.setVisibility(View.GONE);
			manager.sendJoinAutomaticTable(getActivity().getWindow());
		} else if (v == sideMenuButton) {
			drawerActivity.openDrawer();
		} else if (v == lastMonthButton) {
			// Month buttons act only on a real change: tapping last month while currentMonth is
			// true sets it false and reloads all rankings, and a second tap does nothing.
			if (currentMonth) {
				currentMonth = false;
				requestRankings();
			}
		} else if (v == thisMonthButton) {
			if (!currentMonth) {
				currentMonth = true;
				requestRankings();
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.skat_table_list, null);
		
		// Reuse the stored Skat client, or create and register a new one.
		manager = ChatManager.getInstance().skatGame;
		// The contains check keeps the client from being registered twice; on reuse only listener
		// is switched, so the client points at this instance and not at an earlier fragment.
		if (manager == null) {
			manager = new SkatClient(this);

			final ChatManager cm = ChatManager.getInstance();
			if (!cm.serviceListeners.contains(manager)) {
				cm.serviceListeners.add(manager);
			}
			cm.skatGame = manager;
		} else {
			manager.listener = this;
		}

		mainLayout = (LinearLayout) rootView
				.findViewById(R.id.skat_tablelist_main_layout);

		final ListView tableList = (ListView) rootView.findViewById(R.id.skat_tablelist_view);
		// The adapter wraps manager.rounds itself; changes to that list appear after
		// notifyDataSetChanged in refresh().
		tableListAdapter = new SkatTableAdapter(getActivity(), R.layout.skat_table_list_entry, manager.rounds);
		tableList.setAdapter(tableListAdapter);

		tableFlipper = (ViewFlipper) rootView.findViewById(R.id.skat_tablelist_flipper);

		/* button to open a table. */
		openTableButton = (Button) rootView.findViewById(R.id.skat_tablelist_openTable);
		openTableButton.setOnClickListener(this);
		/* button to stop automatic game assignment. */
		stopAutoAssignButton = (Button) rootView.findViewById(R.id.skat_tablelist_stop_automatic_assign);
		stopAutoAssignButton.setOnClickListener(this);
		/* button to show game table. */
		showGameTableButton = (Button) rootView.findViewById(R.id.skat_tablelist_show_game_table);
		showGameTableButton.setOnClickListener(this);
		/* button for automatic game. */
		automaticGameButton = (Button) rootView.findViewById(R.id.skat_tablelist_automatic_game);
		automaticGameButton.setOnClickListener(this);

		/* side menu. */
		sideMenuButton = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView
				.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView
				.findViewById(R.id.side_menu_counter_text);

		/* tab buttons. */
		tabButtons[0] = (Button) rootView.findViewById(R.id.skat_tablelist_showTableList);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (Button) rootView.findViewById(R.id.skat_tablelist_showRankingList);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (Button) rootView.findViewById(R.id.skat_tablelist_showStatsList);
		tabButtons[2].setOnClickListener(this);
		tabButtons[3] = (Button) rootView.findViewById(R.id.skat_tablelist_showTournamentList);
		tabButtons[3].setOnClickListener(this);
		tabButtons[4] = (Button) rootView.findViewById(R.id.skat_tablelist_showRules);
		tabButtons[4].setOnClickListener(this);
		// Needs tabButtons, tableFlipper, manager and the four action buttons already set, since
		// tab 0 runs updateButtonVisibility; tab 1 could not be selected here because
		// requestRankings uses ranking adapters and month buttons not yet created.
		selectTab(0);

		final Display display = getActivity().getWindowManager().getDefaultDisplay();

		lastMonthButton = (Button) rootView.findViewById(R.id.skat_ranking_showLastMonth);
		lastMonthButton.setOnClickListener(this);
		thisMonthButton = (Button) rootView.findViewById(R.id.skat_ranking_showMonth);
		thisMonthButton.setOnClickListener(this);
		// Starts with this month pressed, as currentMonth begins true.
		updateMonthButtons();
		
		final LinearLayout rllayout1 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_1);
		// Each of the six ranking sections is made at least as wide as the screen; the six
		// statistic sections below get the same treatment.
		rllayout1.setMinimumWidth(display.getWidth());
		rllayout1.invalidate();
		final LinearLayout rllayout2 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_2);
		rllayout2.setMinimumWidth(display.getWidth());
		rllayout2.invalidate();
		final LinearLayout rllayout3 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_3);
		rllayout3.setMinimumWidth(display.getWidth());
		rllayout3.invalidate();
		final LinearLayout rllayout4 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_4);
		rllayout4.setMinimumWidth(display.getWidth());
		rllayout4.invalidate();
		final LinearLayout rllayout5 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_5);
		rllayout5.setMinimumWidth(display.getWidth());
		rllayout5.invalidate();
		final LinearLayout rllayout6 = (LinearLayout) rootView.findViewById(R.id.skat_ranking_section_6);
		rllayout6.setMinimumWidth(display.getWidth());
		rllayout6.invalidate();

		final ListView rankingList1 = (ListView) rootView.findViewById(R.id.skat_rankinglist_1);
		// Ranking adapter i wraps manager.rankingLists[i] and pairs with rankingNameViews[i] and
		// rankingPointsViews[i]; the pattern repeats for indexes 0 to 5.
		rankingAdapters[0] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[0]);
		rankingList1.setAdapter(rankingAdapters[0]);
		rankingNameViews[0] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_1);
		rankingPointsViews[0] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_1);
		final ListView rankingList2 = (ListView) rootView.findViewById(R.id.skat_rankinglist_2);
		rankingAdapters[1] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[1]);
		rankingList2.setAdapter(rankingAdapters[1]);
		rankingNameViews[1] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_2);
		rankingPointsViews[1] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_2);
		final ListView rankingList3 = (ListView) rootView.findViewById(R.id.skat_rankinglist_3);
		rankingAdapters[2] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[2]);
		rankingList3.setAdapter(rankingAdapters[2]);
		rankingNameViews[2] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_3);
		rankingPointsViews[2] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_3);
		final ListView rankingList4 = (ListView) rootView.findViewById(R.id.skat_rankinglist_4);
		rankingAdapters[3] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[3]);
		rankingList4.setAdapter(rankingAdapters[3]);
		rankingNameViews[3] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_4);
		rankingPointsViews[3] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_4);
		final ListView rankingList5 = (ListView) rootView.findViewById(R.id.skat_rankinglist_5);
		rankingAdapters[4] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[4]);
		rankingList5.setAdapter(rankingAdapters[4]);
		rankingNameViews[4] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_5);
		rankingPointsViews[4] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_5);
		final ListView rankingList6 = (ListView) rootView.findViewById(R.id.skat_rankinglist_6);
		rankingAdapters[5] = new SkatRankingAdapter(getActivity(), R.layout.skat_ranking_list_entry, manager.rankingLists[5]);
		rankingList6.setAdapter(rankingAdapters[5]);
		rankingNameViews[5] = (TextView) rootView.findViewById(R.id.skat_ownranking_name_6);
		rankingPointsViews[5] = (TextView) rootView.findViewById(R.id.skat_ownranking_points_6);
		
		final LinearLayout sllayout1 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_1);
		sllayout1.setMinimumWidth(display.getWidth());
		sllayout1.invalidate();
		final LinearLayout sllayout2 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_2);
		sllayout2.setMinimumWidth(display.getWidth());
		sllayout2.invalidate();
		final LinearLayout sllayout3 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_3);
		sllayout3.setMinimumWidth(display.getWidth());
		sllayout3.invalidate();
		final LinearLayout sllayout4 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_4);
		sllayout4.setMinimumWidth(display.getWidth());
		sllayout4.invalidate();
		final LinearLayout sllayout5 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_5);
		sllayout5.setMinimumWidth(display.getWidth());
		sllayout5.invalidate();
		final LinearLayout sllayout6 = (LinearLayout) rootView.findViewById(R.id.skat_statistic_section_6);
		sllayout6.setMinimumWidth(display.getWidth());
		sllayout6.invalidate();

		final ListView statisticList1 = (ListView) rootView.findViewById(R.id.skat_statistic_list_1);
		// Statistic adapter i wraps manager.statisticLists[i]; its two header views are filled
		// from manager.statistics[i] in refresh().
		statisticAdapters[0] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[0]);
		statisticList1.setAdapter(statisticAdapters[0]);
		statisticHeader1Views[0] = (TextView) rootView.findViewById(R.id.skat_statistic_section1_header1);
		statisticHeader2Views[0] = (TextView) rootView.findViewById(R.id.skat_statistic_section1_header2);
		final ListView statisticList2 = (ListView) rootView.findViewById(R.id.skat_statistic_list_2);
		statisticAdapters[1] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[1]);
		statisticList2.setAdapter(statisticAdapters[1]);
		statisticHeader1Views[1] = (TextView) rootView.findViewById(R.id.skat_statistic_section2_header1);
		statisticHeader2Views[1] = (TextView) rootView.findViewById(R.id.skat_statistic_section2_header2);
		final ListView statisticList3 = (ListView) rootView.findViewById(R.id.skat_statistic_list_3);
		statisticAdapters[2] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[2]);
		statisticList3.setAdapter(statisticAdapters[2]);
		statisticHeader1Views[2] = (TextView) rootView.findViewById(R.id.skat_statistic_section3_header1);
		statisticHeader2Views[2] = (TextView) rootView.findViewById(R.id.skat_statistic_section3_header2);
		final ListView statisticList4 = (ListView) rootView.findViewById(R.id.skat_statistic_list_4);
		statisticAdapters[3] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[3]);
		statisticList4.setAdapter(statisticAdapters[3]);
		statisticHeader1Views[3] = (TextView) rootView.findViewById(R.id.skat_statistic_section4_header1);
		statisticHeader2Views[3] = (TextView) rootView.findViewById(R.id.skat_statistic_section4_header2);
		final ListView statisticList5 = (ListView) rootView.findViewById(R.id.skat_statistic_list_5);
		statisticAdapters[4] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[4]);
		statisticList5.setAdapter(statisticAdapters[4]);
		statisticHeader1Views[4] = (TextView) rootView.findViewById(R.id.skat_statistic_section5_header1);
		statisticHeader2Views[4] = (TextView) rootView.findViewById(R.id.skat_statistic_section5_header2);
		final ListView statisticList6 = (ListView) rootView.findViewById(R.id.skat_statistic_list_6);
		statisticAdapters[5] = new SkatStatisticAdapter(getActivity(), R.layout.skat_statistic_list_entry, manager.statisticLists[5]);
		statisticList6.setAdapter(statisticAdapters[5]);
		statisticHeader1Views[5] = (TextView) rootView.findViewById(R.id.skat_statistic_section6_header1);
		statisticHeader2Views[5] = (TextView) rootView.findViewById(R.id.skat_statistic_section6_header2);

		final ListView tournamentList = (ListView) rootView.findViewById(R.id.skat_tournament_listView);
		// The adapter shares manager.tournaments, and the divider between entries is set to 10
		// pixels.
		tournamentAdapter = new TournamentListAdapter(getActivity(), R.layout.skat_tournament_list_entry, manager.tournaments);
		tournamentList.setAdapter(tournamentAdapter);
		tournamentList.setDividerHeight(10);

		final WebView rules = (WebView) rootView.findViewById(R.id.skat_rules_View);
		// Country code de loads the German rules page, any other code the English one.
		if (ChatManager.getInstance().getCountryCode()
				.equalsIgnoreCase("de")) {
			rules.loadUrl("http://www.cardportal.example/game.php?cu=spielregeln&inapp=true");
		} else {
			rules.loadUrl("http://www.cardportal.example/game.php?cu=rules-of-the-game&inapp=true");
		}

		// Register for lifecycle events.
		ChatManager.getInstance().eventBus.addUserListListener(this);

		// Called last, because it notifies every adapter and writes into the header views created
		// above.
		refresh();

		return rootView;
	}

	@Override
	public void onResume() {
		// Stored so that onKnock can build its dialog on the visible activity.
		ChatManager.getInstance().currentActivity = getActivity();
	
		// Forced logon takes precedence, then the payment screen; only otherwise is the Skat
		// client's state examined and logon requests sent.
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(getActivity());
		} else {
			if (manager.isStateNone()) {
				if (!manager.needsUpdate()) {
				}
			} else if (manager.hasInvitingPlayer()) {
				// An invitation still pending when the screen returns is shown again through the
				// same knock dialog.
				onKnock(manager.invitingPlayer);
			} else if (!ChatManager.getInstance().hasPendingRefresh) {
				manager.connected = false;
			} else if (manager.connected) {
				// Reached only with a pending refresh and connected set; clearing connected first
				// means the ad loads once until connected becomes true again.
				manager.connected = false;
				adView = new InterstitialAd(drawerActivity); 
				
				// The ad unit is picked by the app_typ string resource, compared
				// case-insensitively, with a fallback unit for any other value.
				if (getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
				} else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
				} else if (getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
				} else if (getString(R.string.app_typ).equalsIgnoreCase("skat")) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
				} else if (getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
				} else {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000006");
				}
				
				// The listener shows the ad when loading finishes, so nothing is shown right here.
				adView.setAdListener(new TableListAdListener(this));
				
				// The emulator is registered as a test device for this request.
				final AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .build();

		        adView.loadAd(adRequest);
			}
			// Logon and tournament login are sent on every resume that reaches this branch,
			// including the invitation and ad cases.
			manager.sendLogon();
			manager.sendTournamentLogin();

			// Called after the requests so the buttons reflect the client's state as it stands
			// now.
			updateButtonVisibility();
		}

		// Runs in every case, also after forced logon or the payment screen.
		refreshContent();
		
		final GregorianCalendar gc = new GregorianCalendar();
		// Month names come from the default locale; adding -1 month wraps across years, so in
		// January the last month button shows December.
		thisMonthButton.setText(DateFormatSymbols.getInstance().getMonths()[gc.get(GregorianCalendar.MONTH)]);
		gc.add(GregorianCalendar.MONTH, -1);
		lastMonthButton.setText(DateFormatSymbols.getInstance().getMonths()[gc.get(GregorianCalendar.MONTH)]);
		
		// drawerActivity is set in onAttach; the check only guards the close call.
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		
		super.onResume();
	}

	@Override
	public void onStart() {
		final MainApplication app = (MainApplication) getActivity().getApplication();
		app.sendScreenView("SkatTableListActivity");

		// The backdrop is set while visible and removed in onStop, so the drawable is not held
		// while the fragment is stopped.
		mainLayout.setBackgroundResource(R.drawable.skat_backdrop_mainmenu);
		super.onStart();
	}

	@Override
	public void onStop() {
		mainLayout.setBackgroundResource(0);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreateView.
		ChatManager.getInstance().eventBus.userListListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * Updates the visibility state of the buttons.
	 */
	private void updateButtonVisibility() {
		// Action buttons appear only on the table list page (child 0); ingame covers being
		// invited, waiting at a table and playing.
		final boolean mainmenu = tableFlipper.getDisplayedChild() == 0;
		final boolean ingame = manager.isInvited() || manager.isTableWait()
				|| manager.isPlaying();

		// Open table and automatic game need isLeaving, stop automatic assign needs
		// isJoiningTable; for example on tab 0, not in game and leaving, open table shows,
		// automatic game shows unless ChatManager reports isLimited, and show game table stays
		// hidden.
		openTableButton.setVisibility(mainmenu && !ingame && manager.isLeaving()? View.VISIBLE : View.GONE);
		stopAutoAssignButton.setVisibility(mainmenu && !ingame && manager.isJoiningTable()? View.VISIBLE : View.GONE);
		showGameTableButton.setVisibility(mainmenu && ingame? View.VISIBLE : View.GONE);
		automaticGameButton.setVisibility(!mainmenu || ingame || !manager.isLeaving()
				|| ChatManager.getInstance().isLimited()? View.GONE : View.VISIBLE);
	}

	/**
	 * Displays the indicated page.
	 *
	 * @param index page index
	 */
	private void selectTab(final int index) {
		// Set all tabs unpressed.
		tabButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
		tabButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		tabButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		tabButtons[3].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
		tabButtons[4].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

		// Set the respective tab pressed and show the page.
		switch (index) {
		case 0:
			tabButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
			tableFlipper.setDisplayedChild(0);
			// Runs after the flip because it reads the displayed child.
			updateButtonVisibility();
			break;
		case 1:
			tabButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
			// Rankings are cleared and requested again on every switch to this tab.
			requestRankings();
			tableFlipper.setDisplayedChild(1);
			break;
		case 2:
		{
			tabButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
			// Clear the statistics and request them from the server.
			final SkatClient client = manager;
			// Seven entries are reset here, while refresh() displays only the first six.
			for (int i = 0; i < 7; ++i) {
				client.statisticLists[i].clear();
				client.statistics[i] = new ScoreTally();
			}
			// The buffer is reset first so no bytes from an earlier request are sent along.
			client.buffer.reset();
			SkatClient.sendSkatRequest(109, 0, client.buffer);
			tableFlipper.setDisplayedChild(2);
			break;
		}
		case 3:
			tabButtons[3].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
			tableFlipper.setDisplayedChild(3);
			break;
		case 4:
			tabButtons[4].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
			tableFlipper.setDisplayedChild(4);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onKnock(final Player player) {
		// Vibriere oder spiele Klopfen Sound!
		final int streamVolume = ((AudioManager) ChatManager.getInstance().getContext().getSystemService(
				Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		// soundOff ends up true only when the sound actually started; sound disabled, music volume
		// 0 or a null MediaPlayer all fall back to a 500 ms vibration.
		boolean soundOff = false;
		if (ChatManager.getInstance().soundInGames && streamVolume > 0) {
			final MediaPlayer mp = MediaPlayer.create(ChatManager.getInstance().getContext(), R.raw.anklopfen);
			if (mp != null) {
				// The player releases itself on completion, since no reference to it is kept.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public final void onCompletion(final MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
				soundOff = true;
			}
		} 
		
		if (!soundOff) {
			final Vibrator v = (Vibrator) drawerActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(500);
			}
		}

		// Built on ChatManager.currentActivity, which onResume sets, and not cancelable, so only
		// its buttons close it.
		final ProgressDialog dialog = new ProgressDialog(ChatManager.getInstance().currentActivity);
		dialog.setMessage(ChatManager.getInstance().getContext().getString(R.string.game_knocker, player.name));
		dialog.setCancelable(false);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				ChatManager.getInstance().getContext().getString(R.string.reject),
				new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				// An answer is sent only while an invitation is still pending, so a tap after it
				// has ended sends nothing.
				if (manager.hasInvitingPlayer()) {
					manager.sendInvitationAnswer(false);
					dialog.dismiss();
				}
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				ChatManager.getInstance().getContext().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				if (manager.hasInvitingPlayer()) {
					manager.sendInvitationAnswer(true);
					dialog.dismiss();
				}
			}
		});

		// Any exception from show is swallowed, so the knock then produces only sound or
		// vibration.
		try {
			dialog.show();
		} catch (final Exception e) {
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
		// When the user list is (re)loaded while waiting or idle, a pending update is still sent.
		if (manager.isStateNone()
				|| manager.status == SkatClient.STATE_NONE) {
			// Logon is sent again after the user list loads only when the client is idle and
			// reports needsUpdate.
			if (manager.needsUpdate()) {
				manager.sendLogon();
			}
		}
	}
	
	@Override
	public final void refresh() {
		// Each adapter shares a list with manager, so notifying is enough to show new data;
		// ranking adapters are notified in requestRankings instead.
		tableListAdapter.notifyDataSetChanged();
		for (int i = 0; i < 6; ++i) {
			statisticAdapters[i].notifyDataSetChanged();
		}
		tournamentAdapter.notifyDataSetChanged();
		updateButtonVisibility();
		final Average[] ownRankings = manager.ownRankings;
		// Own ranking i is written as points, a dot and the name (points 3, name X gives "3. X");
		// entries whose name is null keep their previous text, and the second view shows the
		// average.
		if (ownRankings != null) {
			for (int i = 0; i < 6; ++i) {
				if (ownRankings[i] != null && ownRankings[i].name != null) {
					rankingNameViews[i].setText(ownRankings[i].points + ". "
							+ ownRankings[i].name);
					
					rankingPointsViews[i].setText("\u00f8 " + ownRankings[i].average);
				}
			}
		}
		final ScoreTally[] stats = manager.statistics;
		if (stats != null) {
			for (int i = 0; i < 6; ++i) {
				if (stats[i] != null) {
					// Section 0 uses the tournament header with a limit of 10, sections 1 and 2
					// the rounds header with 10, sections 3 to 5 the games header with 50; for i =
					// 3 the header is formatted from gameCount and 50.
					final int maxStats = i == 0? 10 : (i == 1 || i == 2? 10 : 50);
					final int titleString = i == 0? R.string.statistic_header_tournament : (i == 1 || i == 2? R.string.statistic_header_rounds : R.string.statistic_header_games);
					statisticHeader1Views[i].setText(ChatManager.getInstance().getContext()
							.getString(titleString, stats[i].gameCount, maxStats));
					
					// The second line is formatted from draws, losses and ratio of the same tally.
					statisticHeader2Views[i].setText(ChatManager.getInstance().getContext()
							.getString(R.string.statistic_header2, stats[i].draws,
									stats[i].losses, stats[i].ratio));
				}
			}
		}
	}
	
	@Override
	public final void refreshContent() {
		// Lets ChatManager update the side menu counter badge and its text.
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}

	/**
	 * Requests the server to send the rankings.
	 */
	private void requestRankings() {
		// Works on local copies of the client and month flag; all seven lists are cleared and own
		// rankings reset to empty Average entries before the requests go out.
		final SkatClient manager = this.manager;
		final boolean current = currentMonth;
		for (int i = 0; i < 7; ++i) {
			manager.rankingLists[i].clear();
			manager.ownRankings[i] = new Average("", 0, 0, 0);
			try {
				// List 4 is cleared and reset like the others but never requested.
				if  (i != 4)
				{
					manager.buffer.reset();
					// Each request carries the month flag, 1 for the current month and 0 for the
					// last; the buffer is reset per list before the flag is written.
					manager.output.writeInt(current? 1 : 0);
					SkatClient.sendSkatRequest(600, i, manager.buffer);
				}
			} catch (final Exception e) {
				// The request for this list is skipped.
			}
		}
		
		for (int i = 0; i < 6; ++i) {
			// Notified right after clearing so the emptied lists show at once.
			rankingAdapters[i].notifyDataSetChanged();
		}
		
		// Keeps the pressed month button in step with currentMonth.
		updateMonthButtons();
	}
	
	private void updateMonthButtons() {
		// currentMonth true presses the right button (this month); false presses the left one
		// (last month).
		lastMonthButton.setBackgroundResource(currentMonth? R.drawable.skat_app_table_row05_buttonleft :
			R.drawable.skat_app_table_row05_buttonleft_pressed);
		thisMonthButton.setBackgroundResource(currentMonth? R.drawable.skat_app_table_row05_buttonright_pressed : 
			R.drawable.skat_app_table_row05_buttonright);
	}
}
