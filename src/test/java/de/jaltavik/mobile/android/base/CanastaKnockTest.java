/*
 * Knocks on bernd's Canasta table and plays the game through to its score sheet. The user first
 * visits bernd's card and returns to the table, then joins. The ProgressDialog that shows while
 * knocking must close once the game object exists. CanastaDriver.playToResult plays the own turns,
 * and the statistics screen's cells are then summed per team and compared with its game and total
 * cells. Hiding the sheet must leave the game in its final state.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        // The controller is kept because the details screen's lifecycle is driven by hand below.
        ActivityController<CanastaDetailTableActivity> detailScreen = AppDriver.follow(drawer, CanastaDetailTableActivity.class);
        CanastaDetailTableActivity detail = detailScreen.get();
        // the user looks at bernd's card first and comes back to the table
        detail.findViewById(R.id.canasta_detail_table_player1).performClick();
        ActivityController<ReadCardActivity> card = AppDriver.follow(detail, ReadCardActivity.class);
        // Stopping the details, destroying the card and restarting the details replays a return
        // from the card, so the join button is pressed on a resumed screen.
        detailScreen.pause().stop();
        card.pause().stop().destroy();
        detailScreen.restart().resume();
        detail.findViewById(R.id.canasta_detail_table_button_join).performClick();
        // The latest dialog is expected to be the knock's ProgressDialog; the cast fails
        // otherwise.
        ProgressDialog knocking = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(knocking.isShowing());
        // The game object appearing marks the user as let in.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null));
        assertFalse("the knock dialog closes once the stand-in lets the user in", knocking.isShowing());
        CanastaGameActivity screen = AppDriver.follow(detail, CanastaGameActivity.class).get();
        CanastaGame game = CanastaDriver.client().game;
        CanastaDriver.playToResult(screen);
        // Finished alone is not enough; the New game button must be on screen too.
        assertTrue(CanastaDriver.play(() -> game.finished && CanastaDriver.button(screen, "New game") != null));

        CanastaDriver.button(screen, "Statistics").performClick();
        CanastaGameStatisticActivity sheet = AppDriver.follow(screen, CanastaGameStatisticActivity.class).get();
        // Score entries 0 and 1 are matched with the first and second team's name cells.
        PlayerScore first = game.playerScores.get(0), second = game.playerScores.get(1);
        assertEquals(first.name, ((TextView) sheet.findViewById(R.id.canasta_statistic_first_team_name)).getText().toString());
        assertEquals(second.name, ((TextView) sheet.findViewById(R.id.canasta_statistic_second_team_name)).getText().toString());
        // each team's game is its card points, bonus, canasta points and going out less its minus points; after one game it is the total
        for (String team : new String[] {"first", "second"}) {
            int minus = 0;
            // Each of the four minus-point rows holds a number or "-", which counts as zero.
            for (int row = 1; row <= 4; row++) {
                String cell = cell(sheet, "canasta_statistic_" + team + "_team_minus_points" + row);
                if (!cell.equals("-")) minus += Integer.parseInt(cell);
            }
            int points = 0;
            // These four cells must hold numbers, or parseInt throws; for example 120, 100, 300
            // and 100 less 20 minus points give 600 for both cells below.
            for (String row : new String[] {"card_points", "bonus_points", "canasta_points", "finish_points"}) {
                points += Integer.parseInt(cell(sheet, "canasta_" + team + "_team_" + row));
            }
            // With one game played, the game's sum and the running total must be the same value.
            assertEquals("" + (points - minus), cell(sheet, "canasta_" + team + "_team_sum_game"));
            assertEquals("" + (points - minus), cell(sheet, "canasta_" + team + "_team_total_points"));
        }
        CanastaDriver.button(sheet, "Hide").performClick(); // the result is seen
        // Hiding the sheet must leave the game in state 6.
        assertEquals(6, game.state);
    }

    /**
     * The view is looked up by its resource name, so the loops can build team and row names as
     * text; an unknown name gives 0 from getIdentifier.
     */
    private static String cell(CanastaGameStatisticActivity sheet, String id) {
        int view = sheet.getResources().getIdentifier(id, "id", sheet.getPackageName());
        return ((TextView) sheet.findViewById(view)).getText().toString();
    }
}
