/*
 * Checks the Canasta table list, then its statistics page, then a team tournament, in one test.
 * Robolectric's native graphics mode gives the views real drawing, which the screenshot of the
 * statistics page uses. The tournament row found in the list also supplies, through its tag, the
 * id that the final wait looks up in the client.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.canasta.CanastaDetailTournamentActivity;
import de.jaltavik.mobile.android.base.canasta.model.Tournament;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Canasta: the drawer's row leads to the table list; its statistics tab asks the service for each table type; a team tournament is joined and a team knocked on. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "carla") != null));
        assertFalse(PhoenixDriver.shownIn(CanastaDriver.tableRow(drawer, "carla"), R.id.canastatable_player2_image)); // carla's automatic table shows its symbol, not the seats' images

        drawer.findViewById(R.id.canasta_tablelist_showStatsList).performClick();
        // the section of the two-player table type (id 1) shows the header the service sent
        TextView games = (TextView) drawer.findViewById(R.id.canasta_statistic_section6_header1);
        // The expected header is formatted from the same string resource, here with a game count
        // of 0, so no literal text is hard-coded.
        String expected = drawer.getString(R.string.statistic_header_games, 0, 50);
        assertTrue(AppDriver.waitFor(() -> expected.equals(games.getText().toString())));
        // After the statistics tab is clicked, the flipper shows its child at index 2.
        assertEquals(2, ((android.widget.ViewFlipper) drawer.findViewById(R.id.canasta_tablelist_flipper)).getDisplayedChild());
        assertTrue(games.isShown() && !drawer.findViewById(R.id.canasta_tablelist_view).isShown()); // the page flipped to, not the table list
        AppDriver.screenshot(drawer, "v4-canasta-statistics");

        // the team tournament of the data file: joined from its row, then a knock on dieter's team is taken
        drawer.findViewById(R.id.canasta_tablelist_showTournamentList).performClick();
        ListView tournaments = (ListView) drawer.findViewById(R.id.canasta_tournament_listView);
        // A one-element array lets the lambda hand the found row out, since captured locals must
        // be effectively final.
        View[] cup = new View[1];
        // Each poll rebuilds every row from the adapter and keeps the last one whose header ends
        // with the cup's title. It stops waiting once a row is held.
        assertTrue(AppDriver.waitFor(() -> {
            for (int i = 0; i < tournaments.getAdapter().getCount(); i++) {
                View row = tournaments.getAdapter().getView(i, null, tournaments);
                if (((TextView) row.findViewById(R.id.canasta_tournamententry_header)).getText().toString().endsWith("Canasta team cup")) cup[0] = row;
            }
            return cup[0] != null;
        }));
        cup[0].findViewById(R.id.canasta_tournamententry_button_join).performClick();
        CanastaDetailTournamentActivity detail = AppDriver.follow(drawer, CanastaDetailTournamentActivity.class).get();
        View join = detail.findViewById(R.id.canasta_detail_tournament_button_join);
        assertFalse(detail.findViewById(R.id.canasta_detail_tournament_button_join_team).isShown()); // until a team is knocked on
        join.performClick();
        // The join button is hidden once the join has gone through; its disappearance is the
        // signal to read the entry list.
        assertTrue(AppDriver.waitFor(() -> !join.isShown()));
        ListView entry = (ListView) detail.findViewById(R.id.canasta_tournament_listView);
        // The first entry of the tournament's list must show the logged-on user once the join is
        // reflected.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(entry.getAdapter().getView(0, null, entry)).contains("anna"))); // the joined user
        TextView owner = (TextView) entry.getAdapter().getView(0, null, entry).findViewById(R.id.canasta_team0_name);
        assertEquals("dieter", owner.getText().toString());
        // Clicking the team owner's name selects that team, which is what makes the join-team
        // button appear.
        owner.performClick();
        View joinTeam = detail.findViewById(R.id.canasta_detail_tournament_button_join_team);
        assertTrue(joinTeam.isShown());
        joinTeam.performClick();
        // The row's tag holds the Tournament model, whose id finds the client's own copy of it.
        int id = ((Tournament) cup[0].getTag()).id;
        // The client's copy of the tournament is polled until it reports finalized after the team
        // join.
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().findTournamentById(id).finalized));
    }
}
