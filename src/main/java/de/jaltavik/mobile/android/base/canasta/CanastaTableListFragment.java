/*
 * Drives the game lobby screen. It is a five-page ViewFlipper holding the open table list, eight
 * ranking lists, eight statistic lists, a tournament list and a rules WebView, plus buttons to
 * open a table, seat the player automatically or return to a game. All list data lives in one
 * CanastaClient that is shared through ChatManager. The fragment wraps that client's collections
 * in adapters and sends binary requests through the client's bytes, writer and sendRequest
 * sequence. notifyDataChanged redraws lists, headers and buttons from the client. selectTab
 * re-requests ranking and statistic data, and two dialogs with sound or vibration answer incoming
 * knocks.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.app.Dialog;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.canasta.model.GameState;
import de.jaltavik.mobile.android.base.canasta.model.GameTable;
import de.jaltavik.mobile.android.base.canasta.model.Player;
import de.jaltavik.mobile.android.base.canasta.model.Standing;
import de.jaltavik.mobile.android.base.canasta.model.Table;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * One onClick handles every button in the screen. RefreshableFragment supplies refreshContent and
 * onRestoreScrollPosition, and UserListListener delivers onUserListLoaded and onUsersChanged.
 */
public class CanastaTableListFragment extends Fragment implements
        View.OnClickListener, MainDrawerActivity.RefreshableFragment, Dispatcher.UserListListener {

    /**
     * Shared client taken from ChatManager.canastaGame in onCreateView. It holds the table buffer,
     * the ranking, statistic and tournament collections the adapters show, and the request buffer
     * used for every message sent from here.
     */
    private CanastaClient client;

    static final String TAG = CanastaTableListFragment.class.getName();

    /**
     * Host activity cast in onAttach. It is used to open and close the drawer, as the context of
     * the interstitial ad and for the vibrator service.
     */
    private MainDrawerActivity drawerActivity;

    /**
     * Adapter over client.buffer for the open table list on page 0.
     */
    private CanastaTableAdapter tableListAdapter;

    private LinearLayout mainLayout;

    /**
     * Pages 0 to 4 hold tables, rankings, statistics, tournaments and rules. A page index equals
     * the index of its button in tabButtons, which onClick and selectTab rely on.
     */
    private ViewFlipper flipper;
    /**
     * Action buttons whose visibility is recomputed by updateMenuVisibility.
     */
    private Button openTableButton, stopAutoAssignButton, showGameTableButton,
            autoGameButton;
    /**
     * Side menu button and the unread-message bullet that refreshContent updates.
     */
    private RelativeLayout sideMenuButton, sideMenuCounter;
    private TextView sideMenuCounterText;
    /**
     * One button per flipper page, in page order.
     */
    private Button[] tabButtons = new Button[5];
    private CanastaTournamentAdapter tournamentAdapter;
    
    /**
     * Index a in this array and the other per-section arrays belongs to table id
     * rankingTableIds[a]. For example, index 0 shows the list from client.getRankingList(11).
     */
    private RankingAdapter[] rankingAdapters = new RankingAdapter[8];
    /**
     * Per section, the player's own ranking line, filled by notifyDataChanged from
     * client.standings.
     */
    private TextView[] rankingNameViews = new TextView[8],
            rankingPointsViews = new TextView[8];
    
    /**
     * Statistic adapters, indexed the same way as the ranking adapters.
     */
    private StatisticAdapter[] statisticAdapters = new StatisticAdapter[8];
    /**
     * Per section, two header lines filled by notifyDataChanged from the section's GameTable.
     */
    private TextView[] statisticHeader1Views = new TextView[8],
            statisticHeader2Views = new TextView[8];
    
    /**
     * Maps section index to table id. onCreateView hard-codes the same ids in the same order when
     * it builds the adapters, so the two must be changed together.
     */
    private int[] rankingTableIds = new int[] {11, 10, 4, 5, 6, 1, 2, 3};
    /**
     * Per section, the value passed as the second argument of statistic_header_games, next to
     * gameTable.bonusPoints. For example, section 3 (table id 4) passes 100.
     */
    private int[] maxGames = new int[] {80, 40, 100, 80, 100, 50, 50, 50};
    
    private Button lastMonthButton, monthButton;
    /**
     * true requests the current month's rankings with code 280, false the previous month's with
     * 281. Only the two month buttons change it.
     */
    private boolean currentMonth = true;

    private View rootView;
    /**
     * Interstitial created in onResume when an ad is pending, and shown from its listener once
     * loaded.
     */
    InterstitialAd interstitialAd;
    
    /**
     * Stores the host as a MainDrawerActivity and closes its drawer. Any other host type is
     * rethrown as a ClassCastException naming the activity, so attaching fails outright.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            drawerActivity = (MainDrawerActivity) activity;
            drawerActivity.closeDrawer();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must be a MainDrawerActivity");
        }
    }

    /**
     * Dispatches clicks by comparing view identity. A tab button calls selectTab only when its
     * page is not already shown, so tapping the ranking or statistics tab again does not clear and
     * re-request their data.
     */
    @Override
    public void onClick(View v) {
        if (v == tabButtons[0]) {
            // switch to tables
            if (flipper.getDisplayedChild() == 0) {
                // Do nothing, as flipper is already showing the right view
            } else
                selectTab(0);
        } else if (v == tabButtons[1]) {
            // switch to rankings
            if (flipper.getDisplayedChild() == 1) {
                // Do nothing, as flipper is already showing the right view
            } else
                selectTab(1);
        } else if (v == tabButtons[2]) {
            // switch to statistics
            if (flipper.getDisplayedChild() == 2) {
                // Do nothing, as flipper is already showing the right view
            } else
                selectTab(2);
        } else if (v == tabButtons[3]) {
            // switch to tournaments
            if (flipper.getDisplayedChild() == 3) {
                // Do nothing, as flipper is already showing the right view
            } else
                selectTab(3);
        } else if (v == tabButtons[4]) {
            // switch to rules
            if (flipper.getDisplayedChild() == 4) {
                // Do nothing, as flipper is already showing the right view
            } else
                selectTab(4);
        } else if (v == openTableButton) {
            // Opens the screen for setting up a new table.
            Intent i = new Intent(getActivity(), CanastaOpenTableActivity.class);
            startActivity(i);
        } else if (v == stopAutoAssignButton) {
            // The button is hidden at once. During an automatic knock, the knocked table found by
            // autoKnockTableId is marked active again before the knock is stopped; a missing table
            // is skipped. Otherwise plain automatic assignment is stopped.
            stopAutoAssignButton.setVisibility(View.GONE);
            if (client.autoKnocking) {
                Table table = client.findTable(client.autoKnockTableId);
                if (table != null) table.active = true;
                client.stopAutoKnock(client.autoKnockTableId);
            } else {
                client.stopAutoAssign();
            }
        } else if (v == showGameTableButton) {
            // A running game is brought to the front with REORDER_TO_FRONT instead of starting a
            // new instance. While joining or leaving, the detail screen of the current table opens
            // with its id as the tableid extra. Nothing happens when there is no current table or
            // none of these states holds.
            if (client.isGameRunning()) {
                Intent i = new Intent(getActivity(),
                        CanastaGameActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            } else if (client.isLeavingTable() || client.isJoiningTable()) {
                Table table = client.currentTable;
                if (table != null) {
                    Intent i = new Intent(getActivity(),
                            CanastaDetailTableActivity.class);
                    i.putExtra("tableid", table.tableId);
                    startActivity(i);
                }
            }
        } else if (v == autoGameButton) {
            // Hides the button first. The next updateMenuVisibility call decides whether it comes
            // back.
            autoGameButton.setVisibility(View.GONE);
            client.startAutoAssign();
        } else if (v == sideMenuButton) {
            drawerActivity.openDrawer();
        } else if (v == lastMonthButton) {
            // Acts only when the month actually changes, so a repeated tap neither clears nor
            // re-requests the rankings.
            if (currentMonth) {
                currentMonth = false;
                refreshRankings();
            }
        } else if (v == monthButton) {
            if (!currentMonth) {
                currentMonth = true;
                refreshRankings();
            }
        }
    }

    /**
     * Builds the whole view tree. It binds this fragment to the shared client, wires tabs and
     * buttons, widens the ranking and statistic sections to the screen, binds every adapter to
     * client data, loads the rules page and registers for user-list events. It then fills
     * everything once through notifyDataChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        rootView = inflater
                .inflate(R.layout.canasta_table_list, null);

        // The client stored in ChatManager is reused, so its data outlives this fragment instance.
        // A client is created only when none exists; it is then added once to the service
        // listeners and stored. An existing client is only pointed at this fragment.
        ChatManager service = ChatManager.getInstance();
        client = service.canastaGame;
        if (client == null) {
            client = new CanastaClient(this);
            if (!service.serviceListeners.contains(client)) {
                service.serviceListeners.add(client);
            }
            service.canastaGame = client;
        } else client.listFragment = this;

        mainLayout = (LinearLayout)rootView.findViewById(R.id.canasta_tablelist_main_layout);
        
        ListView listView = (ListView)rootView.findViewById(R.id.canasta_tablelist_view);
        // The adapter wraps client.buffer itself. Changes to the buffer show up only after
        // notifyDataSetChanged is called.
        tableListAdapter = new CanastaTableAdapter(getActivity(),
                R.layout.canasta_table_list_entry, client.buffer);
        listView.setAdapter(tableListAdapter);

        // get a reference onto some interesting views
        flipper = (ViewFlipper) rootView
                .findViewById(R.id.canasta_tablelist_flipper);
        openTableButton = (Button) rootView
                .findViewById(R.id.canasta_tablelist_openTable);
        openTableButton.setOnClickListener(this);
        stopAutoAssignButton = (Button) rootView
                .findViewById(R.id.canasta_tablelist_stop_automatic_assign);
        stopAutoAssignButton.setOnClickListener(this);
        showGameTableButton = (Button) rootView
                .findViewById(R.id.canasta_tablelist_show_game_table);
        showGameTableButton.setOnClickListener(this);
        autoGameButton = (Button) rootView
                .findViewById(R.id.canasta_tablelist_automatic_game);
        autoGameButton.setOnClickListener(this);
        sideMenuButton = (RelativeLayout) rootView
                .findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        sideMenuCounter = (RelativeLayout) rootView
                .findViewById(R.id.side_menu_counter);
        sideMenuCounterText = (TextView) rootView
                .findViewById(R.id.side_menu_counter_text);

        tabButtons[0] = (Button) rootView
                .findViewById(R.id.canasta_tablelist_showTableList);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (Button) rootView
                .findViewById(R.id.canasta_tablelist_showRankingList);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (Button) rootView
                .findViewById(R.id.canasta_tablelist_showStatsList);
        tabButtons[2].setOnClickListener(this);
        tabButtons[3] = (Button) rootView
                .findViewById(R.id.canasta_tablelist_showTournamentList);
        tabButtons[3].setOnClickListener(this);
        tabButtons[4] = (Button) rootView
                .findViewById(R.id.canasta_tablelist_showRules);
        tabButtons[4].setOnClickListener(this);

        // Runs before the month buttons and ranking adapters exist. Case 0 touches only the tabs,
        // the flipper and the action buttons, which are all assigned above, so this order works.
        selectTab(0);

        // make every section at least as wide as the screen
        @SuppressWarnings("deprecation")
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        
        lastMonthButton = (Button)rootView.findViewById(R.id.canasta_ranking_showLastMonth);
        lastMonthButton.setOnClickListener(this);
        
        monthButton = (Button)rootView.findViewById(R.id.canasta_ranking_showMonth);
        monthButton.setOnClickListener(this);
        
        // Draws the month toggle for the initial currentMonth value; onResume later writes the
        // month names onto both buttons.
        updateMonthButtons();
        
        LinearLayout section1 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_1);
        // display.getWidth is the display width in pixels. On a 1080-pixel display, for example,
        // each ranking section gets a minimum width of 1080.
        section1.setMinimumWidth(display.getWidth());
        section1.invalidate();

        LinearLayout section2 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_2);
        section2.setMinimumWidth(display.getWidth());
        section2.invalidate();

        LinearLayout section3 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_3);
        section3.setMinimumWidth(display.getWidth());
        section3.invalidate();

        LinearLayout section4 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_4);
        section4.setMinimumWidth(display.getWidth());
        section4.invalidate();

        LinearLayout section5 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_5);
        section5.setMinimumWidth(display.getWidth());
        section5.invalidate();

        LinearLayout section6 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_6);
        section6.setMinimumWidth(display.getWidth());
        section6.invalidate();

        LinearLayout section7 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_7);
        section7.setMinimumWidth(display.getWidth());
        section7.invalidate();

        LinearLayout section8 = (LinearLayout) rootView.findViewById(R.id.canasta_ranking_section_8);
        section8.setMinimumWidth(display.getWidth());
        section8.invalidate();
        
        // Section 1 binds table id 11. Sections 2 to 8 follow rankingTableIds, using 10, 4, 5, 6,
        // 1, 2 and 3, and each section's own-ranking views go to the same array index.
        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_1);
        rankingAdapters[0] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(11));
        listView.setAdapter(rankingAdapters[0]);
        rankingNameViews[0] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_1);
        rankingPointsViews[0] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_1);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_2);
        rankingAdapters[1] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(10));
        listView.setAdapter(rankingAdapters[1]);
        rankingNameViews[1] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_2);
        rankingPointsViews[1] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_2);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_3);
        rankingAdapters[2] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(4));
        listView.setAdapter(rankingAdapters[2]);
        rankingNameViews[2] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_3);
        rankingPointsViews[2] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_3);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_4);
        rankingAdapters[3] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(5));
        listView.setAdapter(rankingAdapters[3]);
        rankingNameViews[3] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_4);
        rankingPointsViews[3] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_4);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_5);
        rankingAdapters[4] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(6));
        listView.setAdapter(rankingAdapters[4]);
        rankingNameViews[4] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_5);
        rankingPointsViews[4] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_5);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_6);
        rankingAdapters[5] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(1));
        listView.setAdapter(rankingAdapters[5]);
        rankingNameViews[5] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_6);
        rankingPointsViews[5] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_6);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_7);
        rankingAdapters[6] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(2));
        listView.setAdapter(rankingAdapters[6]);
        rankingNameViews[6] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_7);
        rankingPointsViews[6] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_7);

        listView = (ListView)rootView.findViewById(R.id.canasta_rankinglist_8);
        rankingAdapters[7] = new RankingAdapter(getActivity(),
                R.layout.canasta_ranking_list_entry, client.getRankingList(3));
        listView.setAdapter(rankingAdapters[7]);
        rankingNameViews[7] = (TextView)rootView.findViewById(R.id.canasta_ownranking_name_8);
        rankingPointsViews[7] = (TextView)rootView.findViewById(R.id.canasta_ownranking_points_8);
        
        // statistic lists
        section1 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_1);
        // Statistic sections are widened the same way as the ranking sections.
        section1.setMinimumWidth(display.getWidth());
        section1.invalidate();

        section2 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_2);
        section2.setMinimumWidth(display.getWidth());
        section2.invalidate();

        section3 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_3);
        section3.setMinimumWidth(display.getWidth());
        section3.invalidate();

        section4 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_4);
        section4.setMinimumWidth(display.getWidth());
        section4.invalidate();

        section5 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_5);
        section5.setMinimumWidth(display.getWidth());
        section5.invalidate();

        section6 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_6);
        section6.setMinimumWidth(display.getWidth());
        section6.invalidate();

        section7 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_7);
        section7.setMinimumWidth(display.getWidth());
        section7.invalidate();

        section8 = (LinearLayout) rootView.findViewById(R.id.canasta_statistic_section_8);
        section8.setMinimumWidth(display.getWidth());
        section8.invalidate();
        
        // Statistic lists use the same table id order as the ranking lists, so notifyDataChanged
        // can fill both by the same index.
        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_1);
        statisticAdapters[0] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(11));
        listView.setAdapter(statisticAdapters[0]);
        statisticHeader1Views[0] = (TextView)rootView.findViewById(R.id.canasta_statistic_section1_header1);
        statisticHeader2Views[0] = (TextView)rootView.findViewById(R.id.canasta_statistic_section1_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_2);
        statisticAdapters[1] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(10));
        listView.setAdapter(statisticAdapters[1]);
        statisticHeader1Views[1] = (TextView)rootView.findViewById(R.id.canasta_statistic_section2_header1);
        statisticHeader2Views[1] = (TextView)rootView.findViewById(R.id.canasta_statistic_section2_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_3);
        statisticAdapters[2] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(4));
        listView.setAdapter(statisticAdapters[2]);
        statisticHeader1Views[2] = (TextView)rootView.findViewById(R.id.canasta_statistic_section3_header1);
        statisticHeader2Views[2] = (TextView)rootView.findViewById(R.id.canasta_statistic_section3_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_4);
        statisticAdapters[3] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(5));
        listView.setAdapter(statisticAdapters[3]);
        statisticHeader1Views[3] = (TextView)rootView.findViewById(R.id.canasta_statistic_section4_header1);
        statisticHeader2Views[3] = (TextView)rootView.findViewById(R.id.canasta_statistic_section4_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_5);
        statisticAdapters[4] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(6));
        listView.setAdapter(statisticAdapters[4]);
        statisticHeader1Views[4] = (TextView)rootView.findViewById(R.id.canasta_statistic_section5_header1);
        statisticHeader2Views[4] = (TextView)rootView.findViewById(R.id.canasta_statistic_section5_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_6);
        statisticAdapters[5] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(1));
        listView.setAdapter(statisticAdapters[5]);
        statisticHeader1Views[5] = (TextView)rootView.findViewById(R.id.canasta_statistic_section6_header1);
        statisticHeader2Views[5] = (TextView)rootView.findViewById(R.id.canasta_statistic_section6_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_7);
        statisticAdapters[6] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(2));
        listView.setAdapter(statisticAdapters[6]);
        statisticHeader1Views[6] = (TextView)rootView.findViewById(R.id.canasta_statistic_section7_header1);
        statisticHeader2Views[6] = (TextView)rootView.findViewById(R.id.canasta_statistic_section7_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_statistic_list_8);
        statisticAdapters[7] = new StatisticAdapter(getActivity(),
                R.layout.canasta_statistic_list_entry, client.getStatisticList(3));
        listView.setAdapter(statisticAdapters[7]);
        statisticHeader1Views[7] = (TextView)rootView.findViewById(R.id.canasta_statistic_section8_header1);
        statisticHeader2Views[7] = (TextView)rootView.findViewById(R.id.canasta_statistic_section8_header2);

        listView = (ListView)rootView.findViewById(R.id.canasta_tournament_listView);
        // Tournament list adapter over client.tournaments.
        tournamentAdapter = new CanastaTournamentAdapter(getActivity(), R.layout.canasta_tournamentlist_entry, true, client.tournaments);
        listView.setAdapter(tournamentAdapter);
        // Divider height is given in pixels.
        listView.setDividerHeight(10);
        
        // Rules page selection: a default page, replaced by another page when the country code
        // equals de (ignoring case). A service parameter is appended when the app_typ string is
        // canasta.
        String url = "http://www.gamerules.example/canasta.php?cu=rules-of-the-game&inapp=true";
        if (ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de")) url = "http://www.gamerules.example/canasta.php?inapp=true&cu=spielregeln&inapp=true";
        if (getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
            url = url + "&service=canasta";
        }
        WebView wv = (WebView)rootView.findViewById(R.id.canasta_rules_View);
        wv.loadUrl(url);
        
        // Registers for user-list callbacks. onDestroy removes this registration, so the two must
        // stay paired.
        service.eventBus.addUserListListener(this);
        
        // Fills lists, headers and buttons from whatever the client already holds, for example
        // when the fragment is recreated over an existing client.
        notifyDataChanged();
        
        return rootView;
    }

    /**
     * A forced logon or the payment screen takes precedence. Only otherwise are tables reloaded or
     * an ad considered, and the action buttons updated. The message bullet, month names and drawer
     * closing run in every case.
     */
    @Override
    public void onResume() {
        ChatManager service = ChatManager.getInstance();
        // Records the current activity in ChatManager; the knock dialogs use currentActivity as
        // their window context.
        service.currentActivity = getActivity();

        if (ConnectionService.getInstance().shouldForceLogon()) {
            // reopen the logon window
            service.openLogon();
        } else if (service.isSpecialHidden()) {
            // show the payment activity
            service.showPaymentActivity(getActivity());
        } else {
            // Tables are reloaded only in server mode 1 after the user list has loaded; when it
            // loads later, onUserListLoaded calls loadTables. An ad is considered only on the
            // branch without a reload.
            if (client.serverMode == 1 && ChatManager.getInstance().userListLoaded) {
                // reload the table list
                client.loadTables();
            } else {
                // When hasPendingRefresh is false, a pending ad is dropped. Otherwise adPending is
                // cleared before loading, so each pending ad leads to at most one load.
                if (!ChatManager.getInstance().hasPendingRefresh) {
                    // ads are switched off, drop any pending ad
                    client.adPending = false;
                } else if (client.adPending) {
                    // show advertising
                    client.adPending = false;
                    // The ad unit is chosen from the app_typ string resource, compared ignoring
                    // case. Unknown types get the default unit.
                    interstitialAd = new InterstitialAd(drawerActivity);
                    if (getString(R.string.app_typ).equalsIgnoreCase("canasta"))
                        interstitialAd.setAdUnitId("YOUR_CANASTA_AD_UNIT_ID");
                    else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon"))
                        interstitialAd.setAdUnitId("YOUR_BACKGAMMON_AD_UNIT_ID");
                    else if (getString(R.string.app_typ).equalsIgnoreCase("knobel"))
                        interstitialAd.setAdUnitId("YOUR_KNOBEL_AD_UNIT_ID");
                    else if (getString(R.string.app_typ).equalsIgnoreCase("skat"))
                        interstitialAd.setAdUnitId("YOUR_SKAT_AD_UNIT_ID");
                    else if (getString(R.string.app_typ).equalsIgnoreCase("maumau"))
                        interstitialAd.setAdUnitId("YOUR_MAUMAU_AD_UNIT_ID");
                    else 
                        interstitialAd.setAdUnitId("YOUR_DEFAULT_AD_UNIT_ID");

                    // Loading is asynchronous. The ad is shown from onAdLoaded after a readiness
                    // check, and a failed load is ignored.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                        }

                        @Override
                        public void onAdLoaded() {
                            // show the interstitial only if it is ready
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                    // The request marks the emulator as a test device.
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .build();
                    interstitialAd.loadAd(adRequest);
                }
            }

            // Recomputes the action buttons, since joining, playing and auto-assign state may have
            // changed while the screen was hidden.
            updateMenuVisibility();
        }
        // Updates the message bullet in every case, including the logon and payment branches.
        refreshContent();

        // Month names come from the default locale's DateFormatSymbols, indexed by the 0-based
        // Calendar.MONTH. Adding -1 rolls the year back: in January MONTH is 0 and becomes 11, so
        // the last-month button shows December.
        GregorianCalendar calendar = new GregorianCalendar();
        monthButton.setText(DateFormatSymbols.getInstance().getMonths()[calendar.get(GregorianCalendar.MONTH)]);
        calendar.add(GregorianCalendar.MONTH, -1);
        lastMonthButton.setText(DateFormatSymbols.getInstance().getMonths()[calendar.get(GregorianCalendar.MONTH)]);
        
        // Closes the drawer in case it was left open when the screen was hidden.
        if (drawerActivity != null) drawerActivity.closeDrawer();
        
        super.onResume();
    }    

    /**
     * Reports the screen view, then sets the backdrop, which onStop removes, so the drawable is
     * attached only between these two callbacks.
     */
    @Override
    public void onStart() {
        ((MainApplication) getActivity().getApplication()).sendScreenView("CanastaTableListFragment");
    	
        mainLayout.setBackgroundResource(R.drawable.canasta_backdrop_mainmenu);
    	
        super.onStart();
    }
    
    @Override
    public void onStop() {
        mainLayout.setBackgroundResource(0);
    	
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreateView directly from the event bus list.
        ChatManager.getInstance().eventBus.userListListeners.remove(this);
        super.onDestroy();
    }
    
    /**
     * Action buttons appear only on page 0. Joining, leaving or playing shows only the show-game
     * button. Otherwise open-table needs canJoin, stop-auto needs isAutoAssigning, and auto-game
     * needs canJoin with ChatManager.isLimited false. On the ranking page, for example, all four
     * are hidden.
     */
    private void updateMenuVisibility() {
        int displayedChild = flipper.getDisplayedChild();
        boolean isTableScreen = (displayedChild == 0);
        boolean isPlaying = (client.isJoiningTable()
                || client.isLeavingTable() || client.isGameRunning());

        openTableButton
                .setVisibility((isTableScreen && !isPlaying && client
                        .canJoin()) ? View.VISIBLE : View.GONE);
        stopAutoAssignButton
                .setVisibility((isTableScreen && !isPlaying && client
                        .isAutoAssigning()) ? View.VISIBLE : View.GONE);
        showGameTableButton.setVisibility((isTableScreen && isPlaying) ? View.VISIBLE
                : View.GONE);
        autoGameButton.setVisibility(isTableScreen && !isPlaying && client.canJoin() && !ChatManager.getInstance().isLimited() ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Resets all five tabs to the unpressed left, center or right look, then marks the chosen tab
     * pressed and flips to its page. An id outside 0 to 4 only resets the backgrounds and leaves
     * the page unchanged.
     */
    private void selectTab(int id) {
        tabButtons[0]
                .setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        tabButtons[1]
                .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        tabButtons[2]
                .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        tabButtons[3]
                .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        tabButtons[4]
                .setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);
        switch (id) {
            case 0:
                tabButtons[0]
                        .setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                flipper.setDisplayedChild(0);
                updateMenuVisibility();
                break;
            // Rankings are cleared and re-requested each time this tab is chosen, before the page
            // is shown.
            case 1:
                tabButtons[1]
                        .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);

                // request ranking lists
                refreshRankings();

                flipper.setDisplayedChild(1);
                break;
            case 2: {
                tabButtons[2]
                        .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                
                // request statistic lists, at most once every 30 seconds
                long now = System.currentTimeMillis();
                // Throttle: statistics are re-requested only when more than 30000 ms have passed
                // since the last request. A second visit 10 s later just flips the page with the
                // old data. The time is stored on the client, so the throttle also spans recreated
                // fragments.
                if (now - client.lastStatsRequestTime > 30000L) {
                    client.lastStatsRequestTime = now;
                    // Zeroes every cached game table's figures and empties every table list before
                    // new data is requested, so old and new values are not mixed.
                    for (GameTable gameTable : client.gameTables.values()) {
                        gameTable.score = 0;
                        gameTable.bonusPoints = 0;
                        gameTable.roundsLeft = 0;
                        gameTable.pot = 0;
                        gameTable.ratio = 0.0F;
                        gameTable.rank = 0;
                    }
                    for (Vector<GameTable> list : client.gameTableLists.values()) {
                        list.clear();
                    }
                    // Sends one request with code 410 per round id. The shared buffer is reset
                    // before each round id is written. An exception is ignored, and the loop goes
                    // on to the next round.
                    for (int a = 0; a < client.rounds.size(); a++) {
                        int roundId = client.rounds.get(a).intValue();
                        try {
                            client.bytes.reset();
                            client.writer.writeInt(roundId);
                            client.sendRequest(410);
                        } catch (Exception e) {
                        }
                    }
                }
                flipper.setDisplayedChild(2);
                break;
            }
            case 3:
                tabButtons[3]
                        .setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                flipper.setDisplayedChild(3);
                break;
            case 4:
                tabButtons[4]
                        .setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                flipper.setDisplayedChild(4);
                break;
        }
    }

    @Override
    public void onRestoreScrollPosition() {
    }

    @Override
    public void onUsersChanged() {
    }

    /**
     * Reloads the table list when the user list is (re)loaded.
     */
    @Override
    public void onUserListLoaded() {
        client.loadTables();
    }    
    
    /**
     * Updates the unread-message bullet on the side menu button.
     */
    @Override
    public void refreshContent() {
        ChatManager.getInstance().updateMessageBullet(sideMenuCounter,
                sideMenuCounterText);
    }

    /**
     * Redraws every list from the client's collections, then fills each section's own ranking line
     * and statistic headers. A section keeps its previous text when its standing or game table is
     * missing, or when the standing has no player name.
     */
    public void notifyDataChanged() {
        tableListAdapter.notifyDataSetChanged();
        for (int a = 0; a < 8; a++) {
            rankingAdapters[a].notifyDataSetChanged();
            statisticAdapters[a].notifyDataSetChanged();
        }
        tournamentAdapter.notifyDataSetChanged();
        updateMenuVisibility();
        
        for (int a = 0; a < 8; a++) {
            // Standings are looked up by table id, not by section index. For section 0 the key is
            // 11.
            Standing standing = client.standings.get(rankingTableIds[a]);
            if (standing != null) {
                if (standing.playerName != null) {
                    // A standing at position 3 shows "3. " followed by the player name. The points
                    // view shows a fixed character, a space and the average.
                    rankingNameViews[a].setText(standing.position + ". " + standing.playerName);
                    rankingPointsViews[a].setText("" + (char)248 + " " + standing.average);
                }
            }
        }
        
        for (int a = 0; a < 8; a++) {
            int tableId = rankingTableIds[a];
            GameTable gameTable = client.getGameTable(tableId);
            if (gameTable != null) {
                // Header 1 gets bonusPoints and the section's maxGames value; header 2 gets
                // roundsLeft, pot and ratio. After the reset in selectTab(2) these read 0 until
                // something sets them again.
                statisticHeader1Views[a].setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header_games, gameTable.bonusPoints, maxGames[a]));
                statisticHeader2Views[a].setText(ChatManager.getInstance().getContext().getString(R.string.statistic_header2, gameTable.roundsLeft, gameTable.pot, gameTable.ratio));
            }
        }
    }
    
    public static void toggleSideMenu() {
    }
    
    /**
     * Alerts with a knock sound when game sound is on and the current music volume is above zero;
     * otherwise it vibrates for 500 ms. It then shows a dialog that back cannot dismiss, whose
     * buttons answer the knock for tableId with false or true.
     */
    public void showKnockNotification(final Player knocker, final int tableId) {
        // check if we must play a sound
        AudioManager audioManager = (AudioManager) ChatManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (ChatManager.getInstance().soundInGames && max > 0) {
            final MediaPlayer player = MediaPlayer.create(ChatManager.getInstance().getContext(), R.raw.anklopfen);
            if (player != null) {
                // The player is released when playback ends. If create returns null, nothing plays
                // and no vibration runs either.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } else {
            // The vibrator is taken from the drawer activity; a null service means no alert at
            // all.
            Vibrator v = (Vibrator) drawerActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(500); // 0.5s should be enough
            }
        }

        // create and display a dialog
        ProgressDialog pd = new ProgressDialog(ChatManager.getInstance().currentActivity);
        pd.setMessage(ChatManager.getInstance().getContext().getString(R.string.game_knocker, knocker.name));
        pd.setCancelable(false);
        pd.setButton(Dialog.BUTTON_NEGATIVE, ChatManager.getInstance().getContext().getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                client.answerKnock(tableId, knocker.name, false);
                dialog.dismiss();
            }
        });
        pd.setButton(Dialog.BUTTON_POSITIVE, ChatManager.getInstance().getContext().getString(R.string.as_partner), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                client.answerKnock(tableId, knocker.name, true);
                dialog.dismiss();
            }
        });
        // If show throws, the dialog never appears and this knock gets no answer from here.
        try {
            pd.show();
        } catch(Exception e) {/*already destroyed */}
    }

    /**
     * Same alert as showKnockNotification. Each button reads client.knocker at press time and does
     * nothing, leaving the dialog open, when it is null by then. Reject sends code 210 with the
     * knocker's player id. With isPartner, partner and opponent buttons are offered; otherwise a
     * single accept sends code 200.
     */
    public void showKnockChoice(final Player knocker, final boolean isPartner) {
        // check if we must play a sound
        AudioManager audioManager = (AudioManager) ChatManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (ChatManager.getInstance().soundInGames && max > 0) {
            final MediaPlayer player = MediaPlayer.create(ChatManager.getInstance().getContext(), R.raw.anklopfen);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } else {
            Vibrator v = (Vibrator) drawerActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(500); // 0.5s should be enough
            }
        }

        // create and display a dialog
        ProgressDialog pd = new ProgressDialog(ChatManager.getInstance().currentActivity);
        pd.setMessage(ChatManager.getInstance().getContext().getString(R.string.game_knocker, knocker.name));
        pd.setCancelable(false);
        pd.setButton(Dialog.BUTTON_NEGATIVE, ChatManager.getInstance().getContext().getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (client.knocker != null) {
                    CanastaClient canastaClient = client;
                    int knockerId = client.knocker.playerId;
                    try {
                        // Resets the shared buffer so only the knocker id goes out with this
                        // request; failures are ignored and the dialog still closes.
                        canastaClient.bytes.reset();
                        canastaClient.writer.writeInt(knockerId);
                        canastaClient.sendRequest(210);
                    } catch (Exception e) {
                    }
                    dialog.dismiss();
                }
            }
        });
        if (isPartner) {
            pd.setButton(Dialog.BUTTON_POSITIVE, ChatManager.getInstance().getContext().getString(R.string.as_partner), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (client.knocker != null) {
                        // The partner choice answers with level 2.
                        client.sendKnockAnswer(client.knocker.playerId, 2);
                        dialog.dismiss();
                    }
                }
            });
            pd.setButton(Dialog.BUTTON_NEUTRAL, ChatManager.getInstance().getContext().getString(R.string.as_opponent), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The opponent level is 1 unless a player at the current table has place 1, in
                    // which case it is 3. Players at places 0 and 2 give 1, and one at place 1
                    // gives 3; the scan stops at the first match.
                    if (client.knocker != null) {
                        Vector<Player> players = client.currentTable.players;
                        int level = 1;
                        for (int a = 0; a < players.size(); a++) {
                            Player p = players.get(a);
                            if (p.place == 1) {
                                level = 3;
                                break;
                            }
                        }
                        client.sendKnockAnswer(client.knocker.playerId, level);
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // Accept writes the knocker id into the reset buffer and sends code 200, then closes
            // the dialog.
            pd.setButton(Dialog.BUTTON_POSITIVE, ChatManager.getInstance().getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (client.knocker != null) {
                        CanastaClient canastaClient = client;
                        int knockerId = client.knocker.playerId;
                        try {
                            canastaClient.bytes.reset();
                            canastaClient.writer.writeInt(knockerId);
                            canastaClient.sendRequest(200);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                }
            });
        }
        try {
            pd.show();
        } catch(Exception e) {/*already destroyed */}
    }
    
    /**
     * Records the refresh time and clears all ranking, statistic and tournament caches on the
     * client. For each round it then sends code 280 (this month) or 281 (last month) once per
     * matching tournament entry of that round. Adapters are notified right after sending, before
     * any reply, and the month buttons are redrawn last.
     */
    private void refreshRankings() {
        CanastaClient client = this.client;
        // Month choice read once, so every request of this refresh uses the same code.
        boolean now = currentMonth;

        // remember the time of this refresh
        client.lastRefreshTime = System.currentTimeMillis();

        // clear all data before requesting it
        client.tournamentRanks.clear();
        client.tournamentStats.clear();
        client.rankingLists.clear();
        client.ownRankings.clear();
        client.statisticLists.clear();
        client.statistics.clear();
        client.playerStats.clear();
        client.tableStats.clear();

        for (int a = 0; a < client.rounds.size(); a++) {
            int roundId = client.rounds.get(a).intValue();
            for (int b = 0; b < client.tournamentEntries.size(); b++) {
                GameState tournament = client.tournamentEntries.get(b);
                // Labels are matched by case-sensitive substring. A round with two matching
                // entries is requested twice, and a round with none is not requested.
                if (tournament.round == roundId
                        && (tournament.label.indexOf("Canasta") >= 0
                        || tournament.label.indexOf("Preis") >= 0
                        || tournament.label.indexOf("Turnier") >= 0)) {
                    try {
                        client.bytes.reset();
                        client.writer.writeInt(roundId);
                        
                        // The round id written just above is sent with the month-dependent code.
                        client.sendRequest(now ? 280 : 281);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int a = 0; a < 8; a++) {
            rankingAdapters[a].notifyDataSetChanged();
        }
        updateMonthButtons();
    }
    
    /**
     * The pressed look marks the selected month. With currentMonth true the right button (this
     * month) is pressed; with false the left button (last month) is pressed.
     */
    private void updateMonthButtons() {
        lastMonthButton.setBackgroundResource(currentMonth ? R.drawable.skat_app_table_row05_buttonleft : R.drawable.skat_app_table_row05_buttonleft_pressed);
        monthButton.setBackgroundResource(currentMonth ? R.drawable.skat_app_table_row05_buttonright_pressed : R.drawable.skat_app_table_row05_buttonright);
    }
}
