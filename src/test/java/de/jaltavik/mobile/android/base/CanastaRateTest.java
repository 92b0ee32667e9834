/*
 * Joins another player's Canasta table from the list and plays it to the result. The test then
 * rates that player positively and checks the drawer's ranking and statistics tabs. Each check
 * waits on state the client or the UI sets asynchronously, so the steps follow the order in which
 * the server's updates reach the client.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.canasta.CanastaDetailTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaRatePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Canasta: at the game's result the other player is rated; the rankings and statistics then hold the game. */
@RunWith(RobolectricTestRunner.class)
public class CanastaRateTest {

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
    public void theOpponentIsRatedFromTheGamesResult() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        // The list is filled from the server, so the row is awaited before it is clicked.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "bernd") != null));
        CanastaDriver.tableRow(drawer, "bernd").performClick();
        CanastaDetailTableActivity detail = AppDriver.follow(drawer, CanastaDetailTableActivity.class).get();
        detail.findViewById(R.id.canasta_detail_table_button_join).performClick();
        // The game object is created on the client once the join is accepted; only then is the
        // game screen followed.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null));
        CanastaGameActivity screen = AppDriver.follow(detail, CanastaGameActivity.class).get();
        CanastaDriver.playToResult(screen);

        // the result offers the other player for rating
        View rate = screen.findViewById(R.id.canasta_game_rateplayer1);
        // play advances the game until the rate view becomes shown, which happens at the result.
        assertTrue(CanastaDriver.play(() -> rate.isShown()));
        rate.performClick();
        CanastaRatePlayerActivity rating = AppDriver.follow(screen, CanastaRatePlayerActivity.class).get();
        rating.findViewById(R.id.canasta_rate_player_select2).performClick(); // positive
        CanastaDriver.button(rating, "Rate player").performClick();
        // No wait is needed here: the rating screen finishes as part of the button's click.
        assertTrue(rating.isFinishing());
        Profile bernd = ChatManager.getInstance().findUserByName("bernd");
        // After this one rating, the rated player's profile in ChatManager holds an oldRanking of
        // 1.
        assertEquals(1, bernd.oldRanking);

        // the two-player ranking and statistics hold the game; a ranking row opens the player's card
        drawer.findViewById(R.id.canasta_tablelist_showRankingList).performClick();
        ListView ranking = (ListView) drawer.findViewById(R.id.canasta_rankinglist_6);
        // The ranking list arrives from the server; the test waits until its adapter holds two
        // entries.
        assertTrue(AppDriver.waitFor(() -> ranking.getAdapter().getCount() == 2));
        // getView with no convertView builds a fresh row. Clicking it opens ReadCardActivity,
        // whose intent carries a "username" extra.
        View row = ranking.getAdapter().getView(0, null, ranking);
        row.performClick();
        String name = AppDriver.follow(drawer, ReadCardActivity.class).get().getIntent().getStringExtra("username");
        // The first row reads "1. " plus the username the card was opened for, which ties the row
        // to the card it opens.
        assertTrue(AppDriver.texts(row).contains("1. " + name));
        drawer.findViewById(R.id.canasta_tablelist_showStatsList).performClick();
        TextView games = (TextView) drawer.findViewById(R.id.canasta_statistic_section6_header1);
        // The header now counts one game, built with the same resource and arguments as the app,
        // so only the formatting is compared.
        assertTrue(AppDriver.waitFor(() -> drawer.getString(R.string.statistic_header_games, 1, 50).equals(games.getText().toString())));
        // The two-player statistics list holds exactly the one game just played.
        assertEquals(1, ((ListView) drawer.findViewById(R.id.canasta_statistic_list_6)).getAdapter().getCount());
    }
}
