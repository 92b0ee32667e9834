/*
 * Drives the Canasta screens in Robolectric against servers that are started before the test and
 * stopped after it. The logged-on user opens a four-seat table and accepts three knocks in turn.
 * Then the game is played to its result and the statistics sheet is read. The knockers' names are
 * collected in the order they are accepted. Every later check depends on that order: the seats,
 * the team names and the column header.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.jaltavik.mobile.android.base.canasta.CanastaOpenTableActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameStatisticActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/** Canasta: open an own table for four, answer the knocks of three other players, play the game and read the two teams' score sheet. */
@RunWith(RobolectricTestRunner.class)
public class CanastaOpenTableTest {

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
    public void anOpenedTableForFourIsKnockedOnAndPlayedToTheTeamsScoreSheet() throws Exception {
        MainDrawerActivity drawer = CanastaDriver.openCanasta();
        // The table list fills in asynchronously, so the button is looked up again only after it
        // exists; clicking at once could hit null.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.button(drawer, "Open a table") != null));
        CanastaDriver.button(drawer, "Open a table").performClick();
        CanastaOpenTableActivity open = AppDriver.follow(drawer, CanastaOpenTableActivity.class).get();
        open.findViewById(R.id.canasta_open_table_select_playerNumber2).performClick(); // four players
        CanastaDriver.button(open, "Open").performClick();
        // The open-table screen finishing is the sign that the table now exists; knocks are
        // awaited only after this.
        assertTrue(AppDriver.waitFor(open::isFinishing));

        // three other players knock, one after the other: each knock is accepted in the dialog
        List<String> knockers = new ArrayList<String>();
        // Three seats besides the own one make four. Each round waits until the client has a
        // knocker and a dialog is showing. The name is then read before the positive button is
        // clicked, so it belongs to the dialog being accepted.
        for (int seat = 1; seat <= 3; seat++) {
            assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().knocker != null && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            knockers.add(CanastaDriver.client().knocker.name);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waiting for leftPlayer as well as the game makes sure the seats are filled before their
        // names are compared.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null && CanastaDriver.client().game.leftPlayer != null));
        CanastaGameActivity screen = AppDriver.follow(drawer, CanastaGameActivity.class).get();
        CanastaGame game = CanastaDriver.client().game;
        // Acceptance order fills the seats left, top, right: the first knocker sits left, the
        // second across the table, the third right.
        assertEquals(knockers, Arrays.asList(game.leftPlayer.name, game.topPlayer.name, game.rightPlayer.name));

        // the score sheet of four: two teams, each of a player and the partner across the table
        CanastaDriver.playToResult(screen);
        // play keeps advancing the game until the condition holds; asserting it makes sure the
        // sheet shows a finished game.
        assertTrue(CanastaDriver.play(() -> game.finished));
        CanastaDriver.button(screen, "Statistics").performClick();
        CanastaGameStatisticActivity sheet = AppDriver.follow(screen, CanastaGameStatisticActivity.class).get();
        // The first team is the logged-on user plus the second knocker, who sits across the table
        // at the top.
        assertEquals("anna & " + knockers.get(1), ((TextView) sheet.findViewById(R.id.canasta_statistic_first_team_name)).getText().toString());
        // The second team is the left and right players, the first and third knockers, joined with
        // " & ".
        assertEquals(knockers.get(0) + " & " + knockers.get(2), ((TextView) sheet.findViewById(R.id.canasta_statistic_second_team_name)).getText().toString());
        // The second minus-points column is headed with the top player's name, so the header for a
        // column depends on seating.
        assertEquals("Minus points " + knockers.get(1), ((TextView) sheet.findViewById(R.id.canasta_statistic_header_minus_points2)).getText().toString());
        // a sheet: each row's name beside its cells, each team's cells under the team's name
        int[] name = new int[2], cell = new int[2];
        sheet.findViewById(R.id.canasta_statistic_header_minus_points3).getLocationOnScreen(name);
        sheet.findViewById(R.id.canasta_statistic_second_team_minus_points3).getLocationOnScreen(cell);
        // Row check: the header of minus points 3 and the second team's cell in that row have the
        // same screen y.
        assertEquals(name[1], cell[1]);
        sheet.findViewById(R.id.canasta_statistic_second_team_name).getLocationOnScreen(name);
        // Column check: the second team's cell sits at the same x as that team's name.
        assertEquals(name[0], cell[0]);
        // A positive x shows that layout really placed the views; unplaced views all at zero would
        // pass the equalities above.
        assertTrue(name[0] > 0);
    }
}
