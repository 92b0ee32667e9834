/*
 * Walks the backgammon lobby: the ranking page, with the user not yet placed; the table list,
 * where carla's waiting row is an automatic table and bernd's is an ordinary one; and the
 * tournament from the data file, whose Join seats the user at a game. Views are checked for being
 * shown or drawn rather than only present, since rows of one layout hide the parts that do not
 * apply. Each detail screen is awaited from the drawer and finished or left before the next row is
 * used.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonDetailAutomaticTableActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonDetailTournamentActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import standin.StandInServers;

/** Backgammon's lobby: the ranking tab, the automatic table a waiting player opens, and the tournament that seats the user at a game. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BackgammonLobbyJobsTest {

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
    public void theRankingTheAutomaticTableAndTheTournament() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_backgammon);
        // The open-table button appearing marks the table list as loaded before any tab is
        // switched.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.backgammon_tablelist_openTable))));

        drawer.findViewById(R.id.backgammon_tablelist_showRankingList).performClick();
        TextView own = (TextView) drawer.findViewById(R.id.backgammon_rankingentry_name_firstsection);
        assertTrue(AppDriver.waitFor(() -> " -. anna".equals(own.getText().toString()))); // no place yet
        assertTrue(own.isShown() && !drawer.findViewById(R.id.backgammon_tablelist_view).isShown()); // the page flipped to, not the table list
        // The ranking page is saved as a screenshot under this name.
        AppDriver.screenshot(drawer, "v4-backgammon-ranking");

        // carla waits for an automatic game: her row opens the automatic table
        drawer.findViewById(R.id.backgammon_tablelist_showTableList).performClick();
        // The decor view is the root in which PhoenixDriver.row looks up the list by its id and
        // then the row by the player's name.
        View root = drawer.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.row(root, R.id.backgammon_tablelist_view, "carla") != null));
        // The row is fetched again after the wait, because the lambda's result is only a yes or
        // no.
        View carla = PhoenixDriver.row(root, R.id.backgammon_tablelist_view, "carla");
        assertFalse(PhoenixDriver.shownIn(carla, R.id.backgammontable_player2_image)); // an automatic table shows its symbol, not the seats' images
        assertFalse(PhoenixDriver.shownIn(carla, R.id.backgammontable_ranking3)); // nor a second row of seats at two seats
        assertTrue(AppDriver.drawn(carla, R.id.backgammontable_automatic_symbol));
        assertTrue(AppDriver.drawn(carla, R.id.backgammontable_mobile1)); // carla is online
        // bernd's ordinary table must be listed as well, as the contrast to carla's automatic one.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.row(root, R.id.backgammon_tablelist_view, "bernd") != null));
        assertTrue(AppDriver.drawn(PhoenixDriver.row(root, R.id.backgammon_tablelist_view, "bernd"), R.id.backgammontable_player1_image)); // the seat at bernd's table
        carla.performClick();
        BackgammonDetailAutomaticTableActivity automatic = PhoenixDriver.await(drawer, BackgammonDetailAutomaticTableActivity.class);
        assertTrue(AppDriver.texts(automatic.getWindow().getDecorView()).contains("carla"));
        // Finishing the details screen returns to the drawer's table list for the tournament row.
        automatic.finish();

        // the tournament of the data file: its row, with its symbol, opens it, and joining seats the user at a tournament game
        assertTrue(AppDriver.drawn(PhoenixDriver.tournamentRow(root, R.id.backgammon_tablelist_view), R.id.backgammontable_tournament_symbol));
        PhoenixDriver.tournamentRow(root, R.id.backgammon_tablelist_view).performClick();
        BackgammonDetailTournamentActivity tournament = PhoenixDriver.await(drawer, BackgammonDetailTournamentActivity.class);
        assertEquals("Backgammon cup", ((TextView) tournament.findViewById(R.id.backgammon_detail_tournament_header)).getText().toString());
        PhoenixDriver.byText(tournament, "Join").performClick();
        // Joining must close the tournament screen before the game screen is followed from the
        // drawer.
        assertTrue(AppDriver.waitFor(tournament::isFinishing));
        BackgammonGameActivity game = PhoenixDriver.await(drawer, BackgammonGameActivity.class);
        TextView status = (TextView) game.findViewById(R.id.backgammon_game_status);
        // This wait is not asserted; the assertEquals below then fails with the actual status if
        // it never changes.
        AppDriver.waitFor(() -> "Roll your die".equals(status.getText().toString()));
        assertEquals("Roll your die", status.getText().toString());
        // The dice button must show, so the user can roll at once.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(game.findViewById(R.id.backgammon_game_throw_dices))));
    }
}
