/*
 * Drives the MauMau lobby in a Robolectric test against servers started before each test and
 * stopped after it. The lobby list is polled until a waiting player's row appears, and that row is
 * checked for the automatic-table look. A click on it leads through the detail screen into the
 * game, whose shared singleton state must then list that player. Each step waits on the screen the
 * previous one opened, so the calls run in the order a user would tap.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.maumau.MauMauDetailAutomaticTableActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import standin.StandInServers;

/** MauMau's lobby: a player waiting for an automatic game shows as the automatic table, and joining it seats the user with her. */
@RunWith(RobolectricTestRunner.class)
public class MauMauLobbyJobsTest {

    /**
     * Set in startServers before each test and stopped in stopServers after it, so no test method
     * sees another's server state.
     */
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
    public void theAutomaticTableOfAWaitingPlayer() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_maumau);
        View root = drawer.getWindow().getDecorView();
        // The list view may not exist yet when the drawer opens; the && checks it first, so the
        // row lookup only runs once the list is there.
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.maumau_tablelist_view) != null
                && PhoenixDriver.row(root, R.id.maumau_tablelist_view, "carla") != null));
        // Looked up again after the wait, because the wait's lambda only yields a boolean.
        View carla = PhoenixDriver.row(root, R.id.maumau_tablelist_view, "carla");
        assertFalse(PhoenixDriver.shownIn(carla, R.id.maumautable_player2_image)); // an automatic table shows its symbol, not the seats' images
        assertFalse(PhoenixDriver.shownIn(carla, R.id.maumautable_ranking3)); // nor a second row of seats at two seats
        assertTrue(AppDriver.drawn(carla, R.id.maumautable_automatic_symbol));
        assertTrue(AppDriver.drawn(carla, R.id.maumautable_mobile1)); // carla is online
        // The second row is awaited on its own; its drawn seat image is the look of a table with
        // seats, unlike the automatic one.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.row(root, R.id.maumau_tablelist_view, "bernd") != null));
        assertTrue(AppDriver.drawn(PhoenixDriver.row(root, R.id.maumau_tablelist_view, "bernd"), R.id.maumautable_player1_image)); // the seat at bernd's table
        carla.performClick();
        MauMauDetailAutomaticTableActivity automatic = PhoenixDriver.await(drawer, MauMauDetailAutomaticTableActivity.class);
        assertTrue(AppDriver.texts(automatic.getWindow().getDecorView()).contains("carla"));
        PhoenixDriver.byText(automatic, "Join").performClick();
        PhoenixDriver.await(drawer, MauMauGameActivity.class);
        // Read once: the wait below polls the players of this same instance until the joined
        // player is among them.
        MauMauGame state = MauMauGame.getInstance();
        assertTrue(AppDriver.waitFor(() -> state.players.stream().anyMatch(player -> "carla".equals(player.userName))));
    }
}
