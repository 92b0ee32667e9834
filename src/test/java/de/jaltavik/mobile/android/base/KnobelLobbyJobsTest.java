package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelDetailTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelGameActivity;
import standin.StandInServers;

/** Knobel's lobby: the ranking and statistics tabs, and knocking on another player's table until the game comes up. */
@RunWith(RobolectricTestRunner.class)
public class KnobelLobbyJobsTest {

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
    public void rankingsStatisticsAndAKnockOnAnotherTable() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_knobel);
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.knobel_tablelist_view) != null
                && PhoenixDriver.row(drawer.getWindow().getDecorView(), R.id.knobel_tablelist_view, "bernd") != null));

        // the month's ranking of each round size shows the own place
        drawer.findViewById(R.id.knobel_tablelist_showRankingList).performClick();
        TextView ownRank = (TextView) drawer.findViewById(R.id.knobel_ownranking_normal_name);
        assertTrue(AppDriver.waitFor(() -> "0. anna".equals(ownRank.getText().toString())));
        drawer.findViewById(R.id.knobel_tablelist_showStatsList).performClick();
        TextView games = (TextView) drawer.findViewById(R.id.knobel_statistic_thirdSection_header1);
        assertTrue(AppDriver.waitFor(() -> "Games 0 of 50".equals(games.getText().toString())));

        // back on the table list: bernd's table, knock, and he lets the user in
        drawer.findViewById(R.id.knobel_tablelist_showTableList).performClick();
        View row = PhoenixDriver.row(drawer.getWindow().getDecorView(), R.id.knobel_tablelist_view, "bernd");
        row.performClick();
        KnobelDetailTableActivity detail = PhoenixDriver.await(drawer, KnobelDetailTableActivity.class);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("bernd"));
        PhoenixDriver.byText(detail, "Join").performClick();
        KnobelGameActivity game = PhoenixDriver.await(detail, KnobelGameActivity.class);
        assertNotNull(PhoenixDriver.byText(game, "bernd"));
    }
}
