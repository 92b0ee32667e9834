/*
 * Checks Canasta's automatic game from the table list. The list must show bernd's seated table, a
 * tournament as its first item and carla's automatic row while she waits. Opening carla's row and
 * pressing its join button must start a game, through the shared CanastaClient, at a table with
 * two players. The StandInServers are started and stopped around the test.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.canasta.CanastaDetailAutomaticTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.model.Table;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Canasta: the automatic game, listed while a player waits for it, seats the user at the next free table, and the game starts. */
@RunWith(RobolectricTestRunner.class)
public class CanastaAutomaticTest {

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
    public void theAutomaticGameSeatsTheUserAtAFreeTable() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        // bernd's row is awaited first, as the sign that the table list has loaded.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "bernd") != null));
        assertTrue(AppDriver.drawn(CanastaDriver.tableRow(drawer, "bernd"), R.id.canastatable_player1_image)); // the seat at his table
        // the tournaments come first in the list, each with its symbol
        ListView list = (ListView) drawer.findViewById(R.id.canasta_tablelist_view);
        // The first adapter item is cast to Table, and the wait holds until its open flag is set.
        assertTrue(AppDriver.waitFor(() -> ((Table) list.getAdapter().getItem(0)).open));
        // The row built for position 0 must draw the tournament symbol.
        assertTrue(AppDriver.drawn(list.getAdapter().getView(0, null, list), R.id.canastatable_tournament_symbol));
        // the automatic game's row shows while carla waits for it, with its symbol; its details join the user
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "carla") != null));
        View carla = CanastaDriver.tableRow(drawer, "carla");
        assertTrue(AppDriver.drawn(carla, R.id.canastatable_automatic_symbol));
        assertTrue(AppDriver.drawn(carla, R.id.canastatable_mobile1)); // carla is online
        carla.performClick();
        // follow returns the controller of the activity the click started; get gives the details
        // screen.
        CanastaDetailAutomaticTableActivity detail = AppDriver.follow(drawer, CanastaDetailAutomaticTableActivity.class).get();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("carla"));
        detail.findViewById(R.id.canasta_detail_automatic_table_button_join).performClick();
        // Both the running flag and the game object are required before the game screen is
        // followed.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().isGameRunning() && CanastaDriver.client().game != null));
        assertNotNull(AppDriver.follow(drawer, CanastaGameActivity.class));
        // The table the user was seated at must hold exactly two players.
        assertTrue(CanastaDriver.client().currentTable.players.size() == 2);
    }
}
