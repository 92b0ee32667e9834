/*
 * Walks through Knobel's lobby in the drawer against servers started fresh for each test. It first
 * waits until the table list has loaded, with bernd's row in it. It then flips through the
 * ranking, statistics and tournament tabs and back to the table list. It opens carla's automatic
 * table and the tournament detail, registering for it. Last it knocks at bernd's table and reaches
 * the game screen. The row and page views are read from the drawer's decor view, which stays the
 * same while the detail screens come and go on top of it.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelDetailAutomaticTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelDetailTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelDetailTournamentActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelGameActivity;
import standin.StandInServers;

/** Knobel's lobby: the ranking and statistics tabs, the automatic table and the tournament, and knocking on another player's table until the game comes up. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KnobelLobbyJobsTest {

    /**
     * Started before and stopped after each test, so the lobby data is the servers' initial set
     * every time.
     */
    private StandInServers servers;

    /**
     * A fresh set of servers for every test method.
     */
    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    /**
     * Runs after every test, failed or not.
     */
    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void rankingsStatisticsAndAKnockOnAnotherTable() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_knobel);
        // The list view may not exist yet when the page opens, so the wait checks for it before
        // looking for bernd's row in it.
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.knobel_tablelist_view) != null
                && PhoenixDriver.row(drawer.getWindow().getDecorView(), R.id.knobel_tablelist_view, "bernd") != null));

        // the month's ranking of each round size shows the own place
        drawer.findViewById(R.id.knobel_tablelist_showRankingList).performClick();
        TextView ownRank = (TextView) drawer.findViewById(R.id.knobel_ownranking_normal_name);
        // With no games played this month, the own place reads "0. anna".
        assertTrue(AppDriver.waitFor(() -> "0. anna".equals(ownRank.getText().toString())));
        drawer.findViewById(R.id.knobel_tablelist_showStatsList).performClick();
        TextView games = (TextView) drawer.findViewById(R.id.knobel_statistic_thirdSection_header1);
        assertTrue(AppDriver.waitFor(() -> "Games 0 of 50".equals(games.getText().toString())));
        // Both conditions are checked, because the statistics header existing would not prove that
        // its page is the one shown.
        assertTrue(games.isShown() && !drawer.findViewById(R.id.knobel_tablelist_view).isShown()); // the page flipped to, not the table list
        AppDriver.screenshot(drawer, "v4-knobel-statistics");

        // the tournaments tab registers the user for the tournament and seats him at no game
        drawer.findViewById(R.id.knobel_tablelist_showTournamentList).performClick();
        View root = drawer.getWindow().getDecorView();
        // Tournament registration happens on opening the tab; the row counting "Players 1" shows
        // that it came through.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(PhoenixDriver.tournamentRow(root, R.id.knobel_tablelist_view)).contains("Players 1")));

        // back on the table list: carla waits for an automatic game; her row opens the automatic table
        drawer.findViewById(R.id.knobel_tablelist_showTableList).performClick();
        // The open-table button is shown again only when the table list page is back.
        assertTrue(PhoenixDriver.shown(drawer.findViewById(R.id.knobel_tablelist_openTable)));
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.row(root, R.id.knobel_tablelist_view, "carla") != null));
        View carla = PhoenixDriver.row(root, R.id.knobel_tablelist_view, "carla");
        // The automatic symbol replaces the seat images, so player2_image must not be shown on
        // carla's row.
        assertFalse(PhoenixDriver.shownIn(carla, R.id.knobeltable_player2_image)); // an automatic table shows its symbol, not the seats' images
        assertFalse(PhoenixDriver.shownIn(carla, R.id.knobeltable_ranking3)); // nor a second row of seats at two seats
        assertTrue(AppDriver.drawn(carla, R.id.knobeltable_automatic_symbol));
        assertTrue(AppDriver.drawn(carla, R.id.knobeltable_mobile1)); // carla is online
        carla.performClick();
        KnobelDetailAutomaticTableActivity automatic = PhoenixDriver.await(drawer, KnobelDetailAutomaticTableActivity.class);
        assertTrue(AppDriver.texts(automatic.getWindow().getDecorView()).contains("carla"));
        // Finishing the detail screen brings the drawer's views back for the tournament checks
        // below.
        automatic.finish();

        // the tournament of the data file: its row, with its symbol, opens it with the prize of each place; Participate registers, the screen stays
        assertTrue(AppDriver.drawn(PhoenixDriver.tournamentRow(root, R.id.knobel_tablelist_view), R.id.knobeltable_tournament_symbol));
        PhoenixDriver.tournamentRow(root, R.id.knobel_tablelist_view).performClick();
        KnobelDetailTournamentActivity tournament = PhoenixDriver.await(drawer, KnobelDetailTournamentActivity.class);
        // Only the start of the header is compared, since more may follow the tournament's name.
        assertTrue(((TextView) tournament.findViewById(R.id.knobel_detail_tournament_header)).getText().toString().startsWith("Knobel cup"));
        // The prize shown for third place must contain a 5.
        assertTrue(((TextView) tournament.findViewById(R.id.knobel_detail_tournament_player3)).getText().toString().contains("5"));
        PhoenixDriver.byText(tournament, "Join").performClick();
        // The registering dialog is looked for right after the click, before any reply can close
        // it.
        assertNotNull(PhoenixDriver.dialogWith(tournament.getString(R.string.status_registering)));
        // The latest dialog no longer showing means the registration finished, with or without an
        // error.
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Unlike the table's Join, this Join must leave the tournament screen open.
        assertFalse(tournament.isFinishing());
        tournament.finish();

        // bernd's table, knock, and he lets the user in
        View row = PhoenixDriver.row(root, R.id.knobel_tablelist_view, "bernd");
        assertTrue(AppDriver.drawn(row, R.id.knobeltable_player1_image)); // the seat at his table
        row.performClick();
        KnobelDetailTableActivity detail = PhoenixDriver.await(drawer, KnobelDetailTableActivity.class);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("bernd"));
        PhoenixDriver.byText(detail, "Join").performClick();
        // The game screen is started from the detail screen, not from the drawer, once bernd lets
        // the user in.
        KnobelGameActivity game = PhoenixDriver.await(detail, KnobelGameActivity.class);
        assertNotNull(PhoenixDriver.byText(game, "bernd"));
    }
}
