package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Canasta: the drawer's row leads to the table list; its statistics tab asks the service for each table type. */
@RunWith(RobolectricTestRunner.class)
public class CanastaTableListTest {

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
    public void theTableListShowsTheOtherPlayersTablesAndTheStatisticsTabTheirTypes() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "bernd") != null));

        drawer.findViewById(R.id.canasta_tablelist_showStatsList).performClick();
        // the section of the two-player table type (id 1) shows the header the service sent
        TextView games = (TextView) drawer.findViewById(R.id.canasta_statistic_section6_header1);
        String expected = drawer.getString(R.string.statistic_header_games, 0, 50);
        assertTrue(AppDriver.waitFor(() -> expected.equals(games.getText().toString())));
        assertEquals(2, ((android.widget.ViewFlipper) drawer.findViewById(R.id.canasta_tablelist_flipper)).getDisplayedChild());
    }
}
