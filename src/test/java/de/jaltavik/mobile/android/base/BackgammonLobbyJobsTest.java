package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import standin.StandInServers;

/** Backgammon's lobby: the ranking tab, and the automatic table that seats the user with another player. */
@RunWith(RobolectricTestRunner.class)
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
    public void theRankingAndAnAutomaticTable() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_backgammon);
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.backgammon_tablelist_openTable))));

        drawer.findViewById(R.id.backgammon_tablelist_showRankingList).performClick();
        TextView own = (TextView) drawer.findViewById(R.id.backgammon_rankingentry_name_firstsection);
        assertTrue(AppDriver.waitFor(() -> " -. anna".equals(own.getText().toString()))); // no place yet

        drawer.findViewById(R.id.backgammon_tablelist_showTableList).performClick();
        // the list offers the automatic table only to unlimited accounts; the open-table screen offers it to all
        drawer.findViewById(R.id.backgammon_tablelist_openTable).performClick();
        BackgammonOpenTableActivity form = PhoenixDriver.await(drawer, BackgammonOpenTableActivity.class);
        PhoenixDriver.byText(form, "Automatic").performClick();
        assertTrue(AppDriver.waitFor(form::isFinishing));
        BackgammonGameActivity game = PhoenixDriver.await(drawer, BackgammonGameActivity.class);
        assertTrue(AppDriver.waitFor(() -> "Roll your die".equals(((TextView) game.findViewById(R.id.backgammon_game_status)).getText().toString())));
        assertNotNull(PhoenixDriver.byText(game, "Throw dices"));
    }
}
