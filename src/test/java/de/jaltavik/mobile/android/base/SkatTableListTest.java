/*
 * Walks the Skat screen's tabs, which switch the pages of one ViewFlipper: table list 0, ranking
 * 1, statistics 2, tournaments 3, rules 4. Each tab click flips the page at once, while the page's
 * data arrives later from the servers, so the content checks wait. The tournament part finds a row
 * by its text, follows it to the detail screen and joins, and the player slot must then hold the
 * user. The table list tab at the end brings the open-table button back.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.skat.SkatDetailTournamentActivity;
import standin.StandInServers;

/** Skat: the drawer's Skat row and the table list with its tabs; a tournament joined from its row. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SkatTableListTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void skatRowListsTheTablesAndTheTabsShowRankingsStatisticsTournamentsAndRules() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("anna", "anna123");
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "bernd") != null));
        ViewFlipper pages = (ViewFlipper) drawer.findViewById(R.id.skat_tablelist_flipper);

        drawer.findViewById(R.id.skat_tablelist_showRankingList).performClick();
        assertEquals(1, pages.getDisplayedChild());
        // The open-table button belongs to the table-list page, so it is hidden once the ranking
        // page's data has arrived.
        assertTrue(AppDriver.waitFor(() -> !drawer.findViewById(R.id.skat_tablelist_openTable).isShown())); // on the rankings' arrival
        drawer.findViewById(R.id.skat_ranking_showLastMonth).performClick();

        drawer.findViewById(R.id.skat_tablelist_showStatsList).performClick();
        assertEquals(2, pages.getDisplayedChild());
        TextView totals = (TextView) drawer.findViewById(R.id.skat_statistic_section1_header2);
        // A user who has played no games shows zero rounds, a zero pot and a 0.0 ratio in the
        // first section.
        assertTrue(AppDriver.waitFor(() -> "Rounds 0, pot 0, ratio 0.0".equals(totals.getText().toString())));
        // Visibility of both views is checked, not just the flipper index, so the page really
        // changed on screen.
        assertTrue(totals.isShown() && !drawer.findViewById(R.id.skat_tablelist_view).isShown()); // the page flipped to, not the table list
        AppDriver.screenshot(drawer, "v4-skat-statistics");

        drawer.findViewById(R.id.skat_tablelist_showTournamentList).performClick();
        assertEquals(3, pages.getDisplayedChild());
        // the free tournament of the data file opens from its row and can be joined
        ListView tournaments = (ListView) drawer.findViewById(R.id.skat_tournament_listView);
        // A one-slot array carries the found row out of the lambda, which cannot assign to a
        // local.
        View[] cup = new View[1];
        // Each poll builds every row anew from the adapter, since the list may not have the
        // tournament yet or may not have laid it out.
        assertTrue(AppDriver.waitFor(() -> {
            for (int i = 0; i < tournaments.getAdapter().getCount(); i++) {
                View row = tournaments.getAdapter().getView(i, null, tournaments);
                if (AppDriver.texts(row).contains("Evening cup")) cup[0] = row;
            }
            return cup[0] != null;
        }));
        // The join button on the row opens the tournament's detail screen rather than joining at
        // once.
        cup[0].findViewById(R.id.skat_tournamententry_button_join).performClick();
        SkatDetailTournamentActivity detail = AppDriver.follow(drawer, SkatDetailTournamentActivity.class).get();
        detail.findViewById(R.id.skat_detail_tournament_button_join).performClick();
        TextView first = (TextView) detail.findViewById(R.id.skat_detail_tournament_player1);
        assertTrue(AppDriver.waitFor(() -> first.getText().toString().endsWith("anna")));
        // After a successful join, the join button is no longer shown.
        assertFalse(detail.findViewById(R.id.skat_detail_tournament_button_join).isShown());
        detail.finish();
        drawer.findViewById(R.id.skat_tablelist_showRules).performClick();
        assertEquals(4, pages.getDisplayedChild());
        // The rules page is a WebView, so its shadow reports the last URL it loaded, which must
        // point at the expected site.
        assertTrue(shadowOf((WebView) drawer.findViewById(R.id.skat_rules_View)).getLastLoadedUrl().contains("cardportal.example"));

        drawer.findViewById(R.id.skat_tablelist_showTableList).performClick();
        assertTrue(drawer.findViewById(R.id.skat_tablelist_openTable).isShown());
    }
}
