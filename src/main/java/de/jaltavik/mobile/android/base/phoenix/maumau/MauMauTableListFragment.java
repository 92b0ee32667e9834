/*
 * Shows the Mau Mau lobby inside a drawer activity, with four flipper tabs for open tables,
 * rankings, statistics and a rules web page. The fragment shares one game service client, kept in
 * ChatManager.mauMauGame, with later instances, together with its packet handler. The adapters
 * wrap the client's and handler's lists directly, so the fragment never copies data. It sends
 * logon, ranking, statistic and knock requests through the client. The client calls back into
 * onUpdated, onKnockRequested and onMessage, and these refresh adapters, headers and the buttons,
 * whose visibility is driven by the numeric serviceClient.status.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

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
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnection;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;

/**
 * Implements four callback roles: clicks on its own views, drawer refreshes, event-bus user-list
 * events and game-service events. The service client reaches this instance through
 * serviceClient.listener, which onCreateView points at the newest fragment.
 */
public class MauMauTableListFragment extends Fragment implements View.OnClickListener,
        MainDrawerActivity.RefreshableFragment, Dispatcher.UserListListener,
        GameServiceClient.ServiceListener {

    /**
     * The fully qualified class name, usable as a log tag.
     */
    static final String TAG = MauMauTableListFragment.class
            .getName();

    /**
     * Inflated once per onCreateView. Every findViewById lookup in that method runs against it,
     * and it is the view returned to the framework.
     */
    private View rootView;

    // Communication
    private GameServiceClient serviceClient;

    /**
     * Parsed ranking and statistic data for the six sections. Either created next to a new service
     * client or taken back from an existing client's statisticsHandler, so the same object
     * outlives the fragment.
     */
    private MauMauPacketHandler dataHolder;

    // Interface
    private LinearLayout mainLayout;
    /**
     * The flipper's children are the tabs: 0 table list, 1 rankings, 2 statistics, 3 rules. Their
     * indices match tabButtons and the switch in showTab.
     */
    private ViewFlipper flipper;

    /**
     * Index i selects flipper child i. showTab gives the first button a left-edge drawable, the
     * last a right-edge drawable and the middle two centre drawables.
     */
    private Button tabButtons[] = new Button[4];

    private Button openTableButton;
    private Button stopAutomaticButton;
    private Button showGameTableButton;
    private Button automaticGameButton;

    // SideMenu
    private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;

    /**
     * Created anew in onResume each time an interstitial is due. It is kept in a field so the
     * anonymous AdListener can reach the instance it belongs to.
     */
    InterstitialAd interstitialAd;

    /**
     * Set in onAttach from the hosting activity. Used to open and close the drawer, as the
     * interstitial's context and for the vibrator service.
     */
    private MainDrawerActivity mainDrawer;

    // Table List
    private MauMauTableAdapter tableListAdapter;

    // Ranking List
    private RankingAdapter rankingAdapter1;
    /**
     * Each ranking adapter n (1 to 6) wraps dataHolder.rankingEntries[n-1]. refreshTables clears
     * those lists in place and then notifies each adapter.
     */
    private RankingAdapter rankingAdapter2;
    private RankingAdapter rankingAdapter3;
    private RankingAdapter rankingAdapter4;
    private RankingAdapter rankingAdapter5;
    private RankingAdapter rankingAdapter6;

    /**
     * The two month buttons choose which ranking period refreshTables requests. onResume labels
     * them with the previous and current month names.
     */
    private Button lastMonthButton;
    private Button thisMonthButton;

    /**
     * Each ranking section n has a header title plus a name and points line for the own total.
     * onUpdated fills the latter from dataHolder.rankingTotals[n-1].
     */
    private TextView rankingHeader1;
    private TextView ownRanking1Name;
    private TextView ownRanking1Points;

    private TextView rankingHeader2;
    private TextView ownRanking2Name;
    private TextView ownRanking2Points;

    private TextView rankingHeader3;
    private TextView ownRanking3Name;
    private TextView ownRanking3Points;

    private TextView rankingHeader4;
    private TextView ownRanking4Name;
    private TextView ownRanking4Points;

    private TextView rankingHeader5;
    private TextView ownRanking5Name;
    private TextView ownRanking5Points;

    private TextView rankingHeader6;
    private TextView ownRanking6Name;
    private TextView ownRanking6Points;

    // Statistic List
    private StatisticAdapter statisticAdapter1;
    /**
     * Each statistic adapter n (1 to 6) wraps dataHolder.statisticEntries[n-1]. Its rows are
     * requested when tab 2 is shown.
     */
    private StatisticAdapter statisticAdapter2;
    private StatisticAdapter statisticAdapter3;
    private StatisticAdapter statisticAdapter4;
    private StatisticAdapter statisticAdapter5;
    private StatisticAdapter statisticAdapter6;

    /**
     * Each statistic section has a title line and a detail line, both formatted in onUpdated from
     * dataHolder.statisticTotals.
     */
    private TextView statisticHeader1Title;
    private TextView statisticHeader1Detail;

    private TextView statisticHeader2Title;
    private TextView statisticHeader2Detail;

    private TextView statisticHeader3Title;
    private TextView statisticHeader3Detail;

    private TextView statisticHeader4Title;
    private TextView statisticHeader4Detail;

    private TextView statisticHeader5Title;
    private TextView statisticHeader5Detail;

    private TextView statisticHeader6Title;
    private TextView statisticHeader6Detail;

    /**
     * Chooses the ranking period. true is the current month and false the previous one. It is
     * passed as the second argument of sendRanking and decides which month button looks pressed.
     */
    private boolean autoAssignEnabled = true;

    /**
     * Shows text sent by the service client as a short toast over the host activity.
     */
    @Override
    public final void onMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The host must be a MainDrawerActivity, because the fragment opens and closes its drawer. Any
     * other host is rejected at attach time with a ClassCastException whose message names the
     * activity. The drawer is closed here as soon as the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mainDrawer = (MainDrawerActivity) activity;
            mainDrawer.closeDrawer();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must be a MainDrawerActivity");
        }
    }

    /**
     * Clicks are told apart by identity comparison against the stored view fields. A view that
     * matches none of them does nothing.
     */
    @Override
    public void onClick(View view) {
        // A tab button only switches when its tab is not already displayed. This keeps a repeat
        // tap on the rankings tab from clearing and re-requesting the lists, and a repeat tap on
        // the statistics tab from sending a new round of requests.
        if (view == tabButtons[0]) {
            if (flipper.getDisplayedChild() != 0)
                showTab(0);
        } else if (view == tabButtons[1]) {
            if (flipper.getDisplayedChild() != 1)
                showTab(1);
        } else if (view == tabButtons[2]) {
            if (flipper.getDisplayedChild() != 2)
                showTab(2);
        } else if (view == tabButtons[3]) {
            if (flipper.getDisplayedChild() != 3)
                showTab(3);
        } else if (view == openTableButton) {
            Intent intent = new Intent(getActivity(),
                    MauMauOpenTableActivity.class);
            startActivity(intent);
        } else if (view == stopAutomaticButton) {
            // The button is hidden before the leave request goes out, so a second tap cannot send
            // it again. updateButtonVisibility later sets visibility from the status the client
            // reports.
            stopAutomaticButton.setVisibility(View.GONE);
            serviceClient.sendLeaveRandomList();
        } else if (view == showGameTableButton) {
            // Status 11 goes to the game screen, and statuses 8 or 7 go to the detail screen of
            // the current table. For any other status the click does nothing.
            if (serviceClient.status == 11) {
                Intent intent = new Intent(getActivity(),
                        MauMauGameActivity.class);
                // REORDER_TO_FRONT brings an already running game activity to the top instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if ((serviceClient.status == 8)
                    || (serviceClient.status == 7)) {
                final PhoenixTable table = serviceClient.currentTable;
                // With status 7 or 8 but no current table, nothing opens. Otherwise the detail
                // activity receives the table id under the extra key "tableid".
                if (table != null) {
                    Intent intent = new Intent(getActivity(),
                            MauMauDetailTableActivity.class);
                    intent.putExtra("tableid", table.tableId);
                    startActivity(intent);
                }
            }
        } else if (view == automaticGameButton) {
            // Hidden right away for the same reason as the stop button: one tap sends exactly one
            // random-knock request.
            automaticGameButton.setVisibility(View.GONE);
            serviceClient.sendKnockRandom();
        } else if (view == sideMenuButton) {
            mainDrawer.openDrawer();
        } else if (view == lastMonthButton) {
            // Switches to the previous month only if the current month is selected, so a repeat
            // tap does not refetch. Example: with the flag true, a tap sets it to false and
            // refreshTables requests the previous month's rankings.
            if (autoAssignEnabled) {
                autoAssignEnabled = false;
                refreshTables();
            }
        } else if (view == thisMonthButton) {
            // The reverse switch, back to the current month. It also refetches only when the
            // selection actually changes.
            if (!autoAssignEnabled) {
                autoAssignEnabled = true;
                refreshTables();
            }
        }
    }

    /**
     * Builds the whole lobby. The order of steps matters. The client and dataHolder are set first,
     * because the adapters wrap their lists. The action buttons are looked up before showTab(0),
     * which calls updateButtonVisibility. The month buttons are looked up before
     * updateSortButtons. Every adapter and header is assigned before the closing onUpdated call
     * reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.maumau_table_list, null);

        // Reuses the process-wide client when one exists, so a recreated fragment keeps the
        // connection, the open-table list and the loaded rankings.
        serviceClient = ChatManager.getInstance().mauMauGame;
        if (serviceClient == null) {
            // First use: a new handler and client are created, and the client runs on its own
            // thread. It is added to ChatManager's serviceListeners, with the contains check
            // keeping the list free of duplicates, and is stored as mauMauGame for later
            // fragments.
            dataHolder = new MauMauPacketHandler();
            serviceClient = new GameServiceClient("MAUMAU", 2, this,
                    dataHolder, "i");
            new Thread(serviceClient).start();
            ChatManager chatManager = ChatManager.getInstance();
            if (!chatManager.serviceListeners.contains(serviceClient))
                chatManager.serviceListeners.add(serviceClient);
            chatManager.mauMauGame = serviceClient;
        } else {
            // On reuse, the handler is taken back from the client and cast to MauMauPacketHandler.
            // The client's listener is moved to this instance, so callbacks reach the live
            // fragment and not a destroyed one.
            dataHolder = (MauMauPacketHandler) serviceClient.statisticsHandler;
            serviceClient.listener = this;
        }

        mainLayout = (LinearLayout) rootView
                .findViewById(R.id.maumau_tablelist_main_layout);

        ListView listView = (ListView) rootView.findViewById(
                R.id.maumau_tablelist_view);
        // The adapter is backed by serviceClient.openTables itself. Changes the client makes to
        // that list appear after notifyDataSetChanged in onUpdated.
        tableListAdapter = new MauMauTableAdapter(getActivity(),
                R.layout.maumau_tablelist_entry, serviceClient.openTables);
        listView.setAdapter(tableListAdapter);

        flipper = (ViewFlipper) rootView
                .findViewById(R.id.maumau_tablelist_flipper);

        openTableButton = (Button) rootView
                .findViewById(R.id.maumau_tablelist_openTable);
        openTableButton.setOnClickListener(this);

        stopAutomaticButton = (Button) rootView
                .findViewById(R.id.maumau_tablelist_stop_automatic_assign);
        stopAutomaticButton.setOnClickListener(this);
        showGameTableButton = (Button) rootView
                .findViewById(R.id.maumau_tablelist_show_game_table);
        showGameTableButton.setOnClickListener(this);
        automaticGameButton = (Button) rootView
                .findViewById(R.id.maumau_tablelist_automatic_game);
        automaticGameButton.setOnClickListener(this);

        sideMenuButton = (RelativeLayout) rootView
                .findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        sideMenuCounter = (RelativeLayout) rootView
                .findViewById(R.id.side_menu_counter);
        sideMenuCounterText = (TextView) rootView
                .findViewById(R.id.side_menu_counter_text);
        tabButtons[0] = (Button) rootView
                .findViewById(R.id.maumau_tablelist_showTableList);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (Button) rootView
                .findViewById(R.id.maumau_tablelist_showRankingList);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (Button) rootView
                .findViewById(R.id.maumau_tablelist_showStatsList);
        tabButtons[2].setOnClickListener(this);
        tabButtons[3] = (Button) rootView
                .findViewById(R.id.maumau_tablelist_showRules);
        tabButtons[3].setOnClickListener(this);

        // Starts on the table-list tab. This also applies the pressed drawable to the first tab
        // button and sets the initial action-button visibility.
        showTab(0);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Rankings
        lastMonthButton = (Button) rootView
                .findViewById(R.id.maumau_ranking_showLastMonth);
        lastMonthButton.setOnClickListener(this);
        thisMonthButton = (Button) rootView
                .findViewById(R.id.maumau_ranking_showMonth);
        thisMonthButton.setOnClickListener(this);
        // Marks the month button that matches the initial autoAssignEnabled value of true, the
        // current month.
        updateSortButtons();

        LinearLayout linearLayout1 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_1Section);
        // Each ranking section gets at least the full display width, so one section spans the
        // screen. The same is done for the six statistic sections further down.
        linearLayout1.setMinimumWidth(display.getWidth());
        linearLayout1.invalidate();

        LinearLayout linearLayout2 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_2Section);
        linearLayout2.setMinimumWidth(display.getWidth());
        linearLayout2.invalidate();

        LinearLayout linearLayout3 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_3Section);
        linearLayout3.setMinimumWidth(display.getWidth());
        linearLayout3.invalidate();

        LinearLayout linearLayout4 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_4Section);
        linearLayout4.setMinimumWidth(display.getWidth());
        linearLayout4.invalidate();

        LinearLayout linearLayout5 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_5Section);
        linearLayout5.setMinimumWidth(display.getWidth());
        linearLayout5.invalidate();

        LinearLayout linearLayout6 = (LinearLayout) rootView
                .findViewById(R.id.maumau_ranking_6Section);
        linearLayout6.setMinimumWidth(display.getWidth());
        linearLayout6.invalidate();

        rankingHeader1 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_1Section_textview);
        rankingHeader1.setText(R.string.canasta_ranking_header_price_2_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_1Section_listview);
        // Each ranking section gets its own adapter, and the sections map one-to-one onto
        // dataHolder.rankingEntries indices 0 to 5. The same mapping is repeated for sections 2 to
        // 6 below.
        rankingAdapter1 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[0]);
        listView.setAdapter(rankingAdapter1);

        ownRanking1Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_1Section_name);
        ownRanking1Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_1Section_points);

        rankingHeader2 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_2Section_textview);
        rankingHeader2.setText(R.string.canasta_ranking_header_price_3_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_2Section_listview);
        rankingAdapter2 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[1]);
        listView.setAdapter(rankingAdapter2);

        ownRanking2Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_2Section_name);
        ownRanking2Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_2Section_points);

        rankingHeader3 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_3Section_textview);
        rankingHeader3.setText(R.string.canasta_ranking_header_price_4_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_3Section_listview);
        rankingAdapter3 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[2]);
        listView.setAdapter(rankingAdapter3);

        ownRanking3Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_3Section_name);
        ownRanking3Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_3Section_points);

        rankingHeader4 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_4Section_textview);
        rankingHeader4.setText(R.string.canasta_ranking_header_normal_2_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_4Section_listview);
        rankingAdapter4 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[3]);
        listView.setAdapter(rankingAdapter4);

        ownRanking4Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_4Section_name);
        ownRanking4Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_4Section_points);

        rankingHeader5 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_5Section_textview);
        rankingHeader5.setText(R.string.canasta_ranking_header_normal_3_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_5Section_listview);
        rankingAdapter5 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[4]);
        listView.setAdapter(rankingAdapter5);

        ownRanking5Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_5Section_name);
        ownRanking5Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_5Section_points);

        rankingHeader6 = (TextView) rootView
                .findViewById(R.id.maumau_rankinglist_6Section_textview);
        rankingHeader6.setText(R.string.canasta_ranking_header_normal_4_player);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_rankinglist_6Section_listview);
        rankingAdapter6 = new RankingAdapter(getActivity(),
                R.layout.maumau_rankinglist_entry,
                dataHolder.rankingEntries[5]);
        listView.setAdapter(rankingAdapter6);

        ownRanking6Name = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_6Section_name);
        ownRanking6Points = (TextView) rootView
                .findViewById(R.id.maumau_ownranking_6Section_points);

        // Statistics
        LinearLayout statisticLayout1 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_1Section);
        statisticLayout1.setMinimumWidth(display.getWidth());
        statisticLayout1.invalidate();

        LinearLayout statisticLayout2 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_2Section);
        statisticLayout2.setMinimumWidth(display.getWidth());
        statisticLayout2.invalidate();

        LinearLayout statisticLayout3 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_3Section);
        statisticLayout3.setMinimumWidth(display.getWidth());
        statisticLayout3.invalidate();

        LinearLayout statisticLayout4 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_4Section);
        statisticLayout4.setMinimumWidth(display.getWidth());
        statisticLayout4.invalidate();

        LinearLayout statisticLayout5 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_5Section);
        statisticLayout5.setMinimumWidth(display.getWidth());
        statisticLayout5.invalidate();

        LinearLayout statisticLayout6 = (LinearLayout) rootView
                .findViewById(R.id.maumau_statistic_6Section);
        statisticLayout6.setMinimumWidth(display.getWidth());
        statisticLayout6.invalidate();

        statisticHeader1Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_1Section_header1);
        statisticHeader1Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_1Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_1Section_listview);
        // Statistic sections map onto dataHolder.statisticEntries the same way, index 0 to 5 for
        // sections 1 to 6.
        statisticAdapter1 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[0]);
        listView.setAdapter(statisticAdapter1);

        statisticHeader2Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_2Section_header1);
        statisticHeader2Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_2Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_2Section_listview);
        statisticAdapter2 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[1]);
        listView.setAdapter(statisticAdapter2);

        statisticHeader3Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_3Section_header1);
        statisticHeader3Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_3Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_3Section_listview);
        statisticAdapter3 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[2]);
        listView.setAdapter(statisticAdapter3);

        statisticHeader4Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_4Section_header1);
        statisticHeader4Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_4Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_4Section_listview);
        statisticAdapter4 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[3]);
        listView.setAdapter(statisticAdapter4);

        statisticHeader5Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_5Section_header1);
        statisticHeader5Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_5Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_5Section_listview);
        statisticAdapter5 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[4]);
        listView.setAdapter(statisticAdapter5);

        statisticHeader6Title = (TextView) rootView
                .findViewById(R.id.maumau_statistic_6Section_header1);
        statisticHeader6Detail = (TextView) rootView
                .findViewById(R.id.maumau_statistic_6Section_header2);
        listView = (ListView) rootView
                .findViewById(R.id.maumau_statistic_6Section_listview);
        statisticAdapter6 = new StatisticAdapter(getActivity(),
                R.layout.maumau_statisticlist_entry,
                dataHolder.statisticEntries[5]);
        listView.setAdapter(statisticAdapter6);

        // Rules
        String rulesUrl = "http://www.cardgame-rules.example/mau-mau.php?cu=rules-of-the-game&inapp=true";
        // The country code "de", compared without case, selects the second address. When the app
        // type string is "MauMau", a service parameter is appended to whichever address was
        // chosen.
        if (ChatManager.getInstance().getCountryCode()
                .equalsIgnoreCase("de"))
            rulesUrl = "http://www.cardgame-rules.example/mau-mau.php?inapp=true&cu=spielregeln&inapp=true";
        if (getString(R.string.app_typ).equalsIgnoreCase("MauMau"))
            rulesUrl += "&service=MauMau";
        WebView rulesView = (WebView) rootView
                .findViewById(R.id.maumau_rules_View);
        rulesView.loadUrl(rulesUrl);

        // Registers for the event bus user list callbacks onRestoreScrollPosition, onUsersChanged and onUserListLoaded.
        ChatManager.getInstance().eventBus.addUserListListener(this);
        // Fills the lists, buttons and headers at once with whatever the shared client and handler
        // already hold. A reused client therefore shows its old data straight away.
        onUpdated();
        return rootView;
    }

    /**
     * Each resume works through these checks in order: a forced logon, the payment screen, a game
     * logon when the client is below status 3, a pending knock dialog, and otherwise a possible
     * interstitial ad. Button visibility is updated only in the last three cases. The month
     * labels, drawer closing and counter refresh always run.
     */
    @Override
    public void onResume() {
        // Stores the host activity as the current activity. onKnockRequested builds its dialog on
        // that activity, so it must point at a screen that is showing.
        ChatManager.getInstance().currentActivity = getActivity();
        EdenConnection connectionService = ConnectionService
                .getInstance();
        if (connectionService.shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else if (ChatManager.getInstance().isSpecialHidden()) {
            ChatManager.getInstance().showPaymentActivity(
                    getActivity());
        } else {
            // Below status 3 the client is not logged on to the game service, so a logon is sent.
            // Its return value is not acted on.
            if (serviceClient.status < 3) {
                if (!serviceClient.sendLogon()) {
                }
            } else {
                // A knock that arrived while the fragment was not showing is presented now with
                // the knocking table.
                if (serviceClient.hasKnockRequest()) {
                    onKnockRequested(serviceClient.knockingTable);
                } else {
                    // When advertising is off, loggedIn is cleared without loading an ad.
                    boolean becameGold = !ChatManager.getInstance().hasPendingRefresh;
                    if (becameGold) {
                        serviceClient.loggedIn = false;
                    } else if (serviceClient.loggedIn) {
                        // Interstitial ad, shown as soon as it has loaded
                        serviceClient.loggedIn = false;
                        interstitialAd = new InterstitialAd(
                                mainDrawer);
                        // The ad unit is chosen by comparing the app type string, ignoring case,
                        // against five names. Any other value falls through to the default unit.
                        if (getString(R.string.app_typ).equalsIgnoreCase(
                                "canasta")) {
                            interstitialAd
                                    .setAdUnitId("YOUR_CANASTA_AD_UNIT_ID");
                        } else if (getString(R.string.app_typ)
                                .equalsIgnoreCase("backgammon")) {
                            interstitialAd
                                    .setAdUnitId("YOUR_BACKGAMMON_AD_UNIT_ID");
                        } else if (getString(R.string.app_typ)
                                .equalsIgnoreCase("MauMau")) {
                            interstitialAd
                                    .setAdUnitId("YOUR_MAUMAU_AD_UNIT_ID");
                        } else if (getString(R.string.app_typ)
                                .equalsIgnoreCase("skat")) {
                            interstitialAd
                                    .setAdUnitId("YOUR_SKAT_AD_UNIT_ID");
                        } else if (getString(R.string.app_typ)
                                .equalsIgnoreCase("knobel")) {
                            interstitialAd
                                    .setAdUnitId("YOUR_KNOBEL_AD_UNIT_ID");
                        } else {
                            interstitialAd
                                    .setAdUnitId("YOUR_DEFAULT_AD_UNIT_ID");
                        }
                        interstitialAd
                                .setAdListener(new AdListener() {

                                    @Override
                                    public final void onAdLoaded() {
                                        // The ad is shown as soon as loading finishes, after
                                        // checking isLoaded once more. A failed load is dropped
                                        // silently and nothing is shown.
                                        if (interstitialAd
                                                .isLoaded())
                                            interstitialAd.show();
                                    }

                                    @Override
                                    public final void onAdFailedToLoad(
                                            int errorCode) {
                                    }
                                });
                        // The request marks the emulator as a test device.
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                .build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }
            updateButtonVisibility();
        }
        // Labels the month buttons with localized month names. Example: in January, MONTH is 0 and
        // thisMonth shows index 0. After adding -1 the calendar moves to December of the previous
        // year, so lastMonth shows index 11.
        GregorianCalendar calendar = new GregorianCalendar();
        thisMonthButton.setText(DateFormatSymbols.getInstance()
                .getMonths()[calendar.get(GregorianCalendar.MONTH)]);
        calendar.add(GregorianCalendar.MONTH, -1);
        lastMonthButton.setText(DateFormatSymbols.getInstance().getMonths()[calendar
                .get(GregorianCalendar.MONTH)]);

        // The null check covers the case where onAttach has not set the drawer.
        if (mainDrawer != null)
            mainDrawer.closeDrawer();

        // Updates the side-menu message counter on every resume.
        refreshContent();
        super.onResume();
    }

    /**
     * Reports a screen view to the application's tracking under a fixed screen name. It then sets
     * the lobby backdrop, which onStop removes again.
     */
    @Override
    public void onStart() {
        ((MainApplication) getActivity()
                .getApplication()).sendScreenView(
                "MauMauTableListActivity");
        mainLayout
                .setBackgroundResource(R.drawable.maumau_backdrop_mainmenu);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Resource 0 removes the backdrop while the fragment is stopped. onStart puts it back.
        mainLayout.setBackgroundResource(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from the event-bus user-list listeners, undoing
        // addUserListListener in onCreateView.
        ChatManager.getInstance().eventBus.userListListeners.remove(this);
        super.onDestroy();
    }

    /**
     * Action buttons appear only while the table-list tab is showing. Status 7, 8 or 11 counts as
     * in game. Examples: status 5 outside a game shows Open Table, plus Automatic Game unless the
     * account is limited. Status 12 shows only Stop Automatic. Status 7 shows only Show Game
     * Table. On any other tab all four are hidden.
     */
    private void updateButtonVisibility() {
        boolean showList = flipper.getDisplayedChild() == 0;
        boolean inGame = (serviceClient.status == 8)
                || (serviceClient.status == 7)
                || (serviceClient.status == 11);
        openTableButton.setVisibility((showList && !inGame && (serviceClient.status == 5)) ? View.VISIBLE
                : View.GONE);
        stopAutomaticButton
                .setVisibility((showList && !inGame && (serviceClient.status == 12)) ? View.VISIBLE
                        : View.GONE);
        showGameTableButton.setVisibility(showList && inGame ? View.VISIBLE
                : View.GONE);
        automaticGameButton
                .setVisibility((showList && !inGame
                        && (serviceClient.status == 5) && !ChatManager
                            .getInstance().isLimited()) ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * All four tab backgrounds are reset first and only the active one is then set to its pressed
     * drawable, so exactly one tab looks selected. An index outside 0 to 3 leaves all four
     * unpressed and the flipper where it was.
     */
    private void showTab(int activeTab) {
        tabButtons[0]
                .setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
        tabButtons[1]
                .setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
        tabButtons[2]
                .setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
        tabButtons[3]
                .setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);
        switch (activeTab) {
            case 0:
                tabButtons[0]
                        .setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
                flipper.setDisplayedChild(0);
                updateButtonVisibility();
                break;
            case 1:
                tabButtons[1]
                        .setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
                // The rankings are cleared and re-requested before the tab is shown, so the tab
                // never shows stale lists from another month.
                refreshTables();
                flipper.setDisplayedChild(1);
                break;
            case 2:
                tabButtons[2]
                        .setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
                // Sends one statistic request per key in dataHolder.keyOrder, each for the own
                // nickname. The replies arrive later and fill the statistic adapters through
                // onUpdated.
                int[] keys = dataHolder.keyOrder;
                for (int i = 0; i < keys.length; i++) {
                    serviceClient
                            .sendStatisticRequest(keys[i], ChatManager
                                    .getInstance().myNickname);
                }
                flipper.setDisplayedChild(2);
                break;
            case 3:
                tabButtons[3]
                        .setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
                flipper.setDisplayedChild(3);
                break;
        }
    }

    /**
     * Called by the service client when data changes. It refreshes the table list, the ranking and
     * statistic lists, the buttons and the six own-ranking and statistic headers. A total whose entry or name is null leaves its
     * header text unchanged.
     */
    @Override
    public final void onUpdated() {
        // The adapters are notified first, because the client may have changed the lists they
        // wrap.
        tableListAdapter.notifyDataSetChanged();
        rankingAdapter1.notifyDataSetChanged();
        rankingAdapter2.notifyDataSetChanged();
        rankingAdapter3.notifyDataSetChanged();
        rankingAdapter4.notifyDataSetChanged();
        rankingAdapter5.notifyDataSetChanged();
        rankingAdapter6.notifyDataSetChanged();
        statisticAdapter1.notifyDataSetChanged();
        statisticAdapter2.notifyDataSetChanged();
        statisticAdapter3.notifyDataSetChanged();
        statisticAdapter4.notifyDataSetChanged();
        statisticAdapter5.notifyDataSetChanged();
        statisticAdapter6.notifyDataSetChanged();
        updateButtonVisibility();
        // rankingTotals has the DateFormatter type. Its maxPlayers field is shown as the rank and
        // rating as the average. Example: maxPlayers 3, name X and rating 42 show "3. X" and "ø
        // 42".
        DateFormatter[] results = dataHolder.rankingTotals;
        if (results != null) {
            if ((results[0] != null) && (results[0].name != null)) {
                ownRanking1Name.setText(results[0].maxPlayers + ". " + results[0].name);
                ownRanking1Points.setText("\u00f8 " + results[0].rating);
            }
            if ((results[1] != null) && (results[1].name != null)) {
                ownRanking2Name.setText(results[1].maxPlayers + ". " + results[1].name);
                ownRanking2Points.setText("\u00f8 " + results[1].rating);
            }
            if ((results[2] != null) && (results[2].name != null)) {
                ownRanking3Name.setText(results[2].maxPlayers + ". " + results[2].name);
                ownRanking3Points.setText("\u00f8 " + results[2].rating);
            }
            if ((results[3] != null) && (results[3].name != null)) {
                ownRanking4Name.setText(results[3].maxPlayers + ". " + results[3].name);
                ownRanking4Points.setText("\u00f8 " + results[3].rating);
            }
            if ((results[4] != null) && (results[4].name != null)) {
                ownRanking5Name.setText(results[4].maxPlayers + ". " + results[4].name);
                ownRanking5Points.setText("\u00f8 " + results[4].rating);
            }
            if ((results[5] != null) && (results[5].name != null)) {
                ownRanking6Name.setText(results[5].maxPlayers + ". " + results[5].name);
                ownRanking6Points.setText("\u00f8 " + results[5].rating);
            }
        }
        // The same array variable is reused for the statistic totals. The title shows playerCount
        // together with the fixed number 50. The detail shows ownerId, level and rating through
        // the statistic_header2 format string.
        results = dataHolder.statisticTotals;
        if (results != null) {
            if ((results[0] != null) && (results[0].name != null)) {
                statisticHeader1Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[0].playerCount, 50));

                statisticHeader1Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[0].ownerId,
                                        results[0].level,
                                        results[0].rating));
            }
            if ((results[1] != null) && (results[1].name != null)) {
                statisticHeader2Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[1].playerCount, 50));
                statisticHeader2Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[1].ownerId,
                                        results[1].level,
                                        results[1].rating));
            }
            if ((results[2] != null) && (results[2].name != null)) {
                statisticHeader3Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[2].playerCount, 50));
                statisticHeader3Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[2].ownerId,
                                        results[2].level,
                                        results[2].rating));
            }
            if ((results[3] != null) && (results[3].name != null)) {
                statisticHeader4Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[3].playerCount, 50));
                statisticHeader4Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[3].ownerId,
                                        results[3].level,
                                        results[3].rating));
            }
            if ((results[4] != null) && (results[4].name != null)) {
                statisticHeader5Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[4].playerCount, 50));
                statisticHeader5Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[4].ownerId,
                                        results[4].level,
                                        results[4].rating));
            }
            if ((results[5] != null) && (results[5].name != null)) {
                statisticHeader6Title
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header_games,
                                        results[5].playerCount, 50));
                statisticHeader6Detail
                        .setText(ChatManager
                                .getInstance()
                                .getContext()
                                .getString(R.string.statistic_header2,
                                        results[5].ownerId,
                                        results[5].level,
                                        results[5].rating));
            }
        }
    }

    /**
     * Alerts the user to an incoming knock at a table, then asks them to accept or reject it in a
     * dialog.
     */
    @Override
    public final void onKnockRequested(final PhoenixTable table) {
        // The sound plays only when in-game sound is on and the music stream volume is above 0. In
        // every other case the phone vibrates for 500 ms instead, provided a vibrator service is
        // returned.
        AudioManager audioManager = (AudioManager) ChatManager
                .getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (ChatManager.getInstance().soundInGames && (volume > 0)) {
            MediaPlayer mMediaPlayer = MediaPlayer.create(
                    ChatManager.getInstance().getContext(),
                    R.raw.anklopfen);
            // MediaPlayer.create returns null when the sound cannot be prepared, and then no sound
            // plays. A successful player releases itself in its completion callback, so no
            // reference needs to be kept.
            if (mMediaPlayer != null) {
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public final void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                mMediaPlayer.start();
            }
        } else {
            Vibrator vibrator = (Vibrator) mainDrawer
                    .getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(500);
        }
        // The dialog is built on ChatManager.currentActivity, set in onResume, rather than on this
        // fragment's activity. It cannot be cancelled with the back key, so the user has to press
        // one of its buttons.
        ProgressDialog pd = new ProgressDialog(ChatManager.getInstance().currentActivity);
        pd.setMessage(ChatManager.getInstance().getContext()
                .getString(R.string.game_knocker, table.name));
        pd.setCancelable(false);
        pd.setButton(Dialog.BUTTON_NEGATIVE, ChatManager.getInstance()
                .getContext()
                .getString(R.string.reject),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Rejecting is acted on only while the status is 10. In that case the
                        // reject is sent and the dialog dismissed in the same step. The accept
                        // button below follows the same rule.
                        if (serviceClient.status == 10) {
                            serviceClient.sendRejectKnock();
                            dialog.dismiss();
                        }
                    }
                });
        pd.setButton(Dialog.BUTTON_POSITIVE, ChatManager.getInstance()
                .getContext()
                .getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (serviceClient.status == 10) {
                            serviceClient.sendAcceptKnock();
                            dialog.dismiss();
                        }
                    }
                });
        // Any exception from showing the dialog is caught and ignored.
        try {
            pd.show();
        } catch (Exception ex) {
        }
    }

    /**
     * The fragment does nothing on this event-bus callback.
     */
    @Override
    public final void onRestoreScrollPosition() {
    }

    /**
     * User-list changes do not affect this screen, so this callback is left empty.
     */
    @Override
    public final void onUsersChanged() {
    }

    /**
     * When the event bus reports a (re)loaded user list and the client is below status 3, a game service
     * logon is sent.
     */
    @Override
    public final void onUserListLoaded() {
        // The logon is sent only below status 3, so a client already past logon is not logged on a
        // second time.
        if (serviceClient.status < 3) {
            serviceClient.sendLogon();
        }
    }

    /**
     * Brings the side-menu unread counter up to date. It runs from onResume and whenever the
     * drawer activity asks this fragment to refresh.
     */
    @Override
    public final void refreshContent() {
        ChatManager.getInstance().updateMessageBullet(sideMenuCounter,
                sideMenuCounterText);
    }

    /**
     * Clears the ranking data in place, then asks the server again. The totals and lists have to
     * be emptied before the requests go out, so that replies fill clean containers. The adapters
     * are notified right away, which makes the lists appear empty until the answers arrive.
     */
    private void refreshTables() {
        MauMauPacketHandler holder = dataHolder;
        for (int i = 0; i < holder.keyOrder.length; i++) {
            // Each total is reset to the own nickname with all numbers at 0. If onUpdated runs
            // before a reply, it shows "0. " followed by the nickname and "ø 0".
            holder.rankingTotals[i].maxPlayers = 0;
            holder.rankingTotals[i].name = ChatManager.getInstance().myNickname;
            holder.rankingTotals[i].playerCount = 0;
            holder.rankingTotals[i].amount = 0;
            holder.rankingTotals[i].rating = 0;
            holder.rankingEntries[i].removeAllElements();
        }
        // Sends one ranking request per key, in keyOrder. The autoAssignEnabled value picks the
        // current month when true and the previous one when false.
        int[] keys = dataHolder.keyOrder;
        for (int i = 0; i < keys.length; i++) {
            serviceClient.sendRanking(keys[i], autoAssignEnabled);
        }
        rankingAdapter1.notifyDataSetChanged();
        rankingAdapter2.notifyDataSetChanged();
        rankingAdapter3.notifyDataSetChanged();
        rankingAdapter4.notifyDataSetChanged();
        rankingAdapter5.notifyDataSetChanged();
        rankingAdapter6.notifyDataSetChanged();
        // Keeps the pressed look of the month buttons in step with the period just requested.
        updateSortButtons();
    }

    /**
     * Exactly one month button looks pressed. With autoAssignEnabled true, thisMonth is pressed
     * and lastMonth is normal. With false, it is the other way round.
     */
    private void updateSortButtons() {
        lastMonthButton
                .setBackgroundResource(autoAssignEnabled ? R.drawable.maumau_app_table_row05_buttonleft
                        : R.drawable.maumau_app_table_row05_buttonleft_pressed);
        thisMonthButton
                .setBackgroundResource(autoAssignEnabled ? R.drawable.maumau_app_table_row05_buttonright_pressed
                        : R.drawable.maumau_app_table_row05_buttonright);
    }
}
