package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Skat: the drawer's Skat row and the table list with its tabs. */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue(AppDriver.waitFor(() -> !drawer.findViewById(R.id.skat_tablelist_openTable).isShown())); // on the rankings' arrival
        drawer.findViewById(R.id.skat_ranking_showLastMonth).performClick();

        drawer.findViewById(R.id.skat_tablelist_showStatsList).performClick();
        assertEquals(2, pages.getDisplayedChild());
        TextView totals = (TextView) drawer.findViewById(R.id.skat_statistic_section1_header2);
        assertTrue(AppDriver.waitFor(() -> "Rounds 0, pot 0, ratio 0.0".equals(totals.getText().toString())));

        drawer.findViewById(R.id.skat_tablelist_showTournamentList).performClick();
        assertEquals(3, pages.getDisplayedChild());
        drawer.findViewById(R.id.skat_tablelist_showRules).performClick();
        assertEquals(4, pages.getDisplayedChild());
        assertTrue(shadowOf((WebView) drawer.findViewById(R.id.skat_rules_View)).getLastLoadedUrl().contains("cardportal.example"));

        drawer.findViewById(R.id.skat_tablelist_showTableList).performClick();
        assertTrue(drawer.findViewById(R.id.skat_tablelist_openTable).isShown());
    }
}
