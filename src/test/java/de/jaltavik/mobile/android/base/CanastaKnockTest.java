package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.jaltavik.mobile.android.base.canasta.CanastaDetailTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameStatisticActivity;
import de.jaltavik.mobile.android.base.canasta.game.cards.PlayerScore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Canasta: knock on another player's table, play the game through to its result and read the score sheet. */
@RunWith(RobolectricTestRunner.class)
public class CanastaKnockTest {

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
    public void aKnockOnATableLeadsThroughAWholeGameToItsScoreSheet() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "bernd") != null));
        CanastaDriver.tableRow(drawer, "bernd").performClick();
        CanastaDetailTableActivity detail = AppDriver.follow(drawer, CanastaDetailTableActivity.class).get();
        detail.findViewById(R.id.canasta_detail_table_button_join).performClick();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null));
        CanastaGameActivity screen = AppDriver.follow(detail, CanastaGameActivity.class).get();
        CanastaGame game = CanastaDriver.client().game;
        CanastaDriver.playToResult(screen);
        assertTrue(CanastaDriver.play(() -> game.finished && CanastaDriver.button(screen, "New game") != null));

        CanastaDriver.button(screen, "Statistics").performClick();
        CanastaGameStatisticActivity sheet = AppDriver.follow(screen, CanastaGameStatisticActivity.class).get();
        PlayerScore first = game.playerScores.get(0), second = game.playerScores.get(1);
        assertEquals(first.name, ((TextView) sheet.findViewById(R.id.canasta_statistic_first_team_name)).getText().toString());
        assertEquals(second.name, ((TextView) sheet.findViewById(R.id.canasta_statistic_second_team_name)).getText().toString());
        assertEquals("" + second.limit, ((TextView) sheet.findViewById(R.id.canasta_second_team_total_points)).getText().toString());
        CanastaDriver.button(sheet, "Hide").performClick(); // the result is seen
        assertEquals(6, game.state);
    }
}
