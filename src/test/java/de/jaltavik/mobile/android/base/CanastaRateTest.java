package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

/** Canasta: at the game's result the other player is rated. */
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
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.tableRow(drawer, "bernd") != null));
        CanastaDriver.tableRow(drawer, "bernd").performClick();
        CanastaDetailTableActivity detail = AppDriver.follow(drawer, CanastaDetailTableActivity.class).get();
        detail.findViewById(R.id.canasta_detail_table_button_join).performClick();
        assertTrue(AppDriver.waitFor(() -> CanastaDriver.client().game != null));
        CanastaGameActivity screen = AppDriver.follow(detail, CanastaGameActivity.class).get();
        CanastaDriver.playToResult(screen);

        // the result offers the other player for rating
        View rate = screen.findViewById(R.id.canasta_game_rateplayer1);
        assertTrue(CanastaDriver.play(() -> rate.isShown()));
        rate.performClick();
        CanastaRatePlayerActivity rating = AppDriver.follow(screen, CanastaRatePlayerActivity.class).get();
        rating.findViewById(R.id.canasta_rate_player_select2).performClick(); // positive
        CanastaDriver.button(rating, "Rate player").performClick();
        assertTrue(rating.isFinishing());
        Profile bernd = ChatManager.getInstance().findUserByName("bernd");
        assertEquals(1, bernd.oldRanking);
    }
}
