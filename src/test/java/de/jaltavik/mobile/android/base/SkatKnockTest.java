package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.skat.SkatDetailTableActivity;
import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import de.jaltavik.mobile.android.base.skat.SkatInGameStatisticActivity;
import standin.StandInServers;

/** Skat: knock on another player's table, get seated, and play the game through to its result. */
@RunWith(RobolectricTestRunner.class)
public class SkatKnockTest {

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
    public void knockOnATableAndPlayTheGameThroughBiddingSkatTricksToTheResult() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("anna", "anna123");
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "bernd") != null));
        SkatDriver.tableRow(drawer, "bernd").performClick();
        SkatDetailTableActivity detail = AppDriver.follow(drawer, SkatDetailTableActivity.class).get();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("bernd"));
        detail.findViewById(R.id.skat_detail_table_button_join).performClick();
        SkatGameActivity game = SkatDriver.awaitScreen(detail, SkatGameActivity.class);
        View bid = game.findViewById(R.id.skatgame_reiz_greenbutton);
        assertTrue(AppDriver.waitFor(() -> bid.isShown() && "18".equals(((TextView) bid).getText().toString())));

        // holds 18: the skat comes into the hand, two cards go back into it by dragging
        bid.performClick();
        View skat = game.findViewById(R.id.skatgame_select_skat_layout);
        assertTrue(AppDriver.waitFor(() -> skat.getVisibility() == View.VISIBLE && SkatDriver.visibleCards(game).size() == 12));
        SkatDriver.drag(game, SkatDriver.visibleCards(game).get(0), game.findViewById(R.id.skatgame_select_skat_leftcard));
        SkatDriver.drag(game, SkatDriver.visibleCards(game).get(1), game.findViewById(R.id.skatgame_select_skat_rightcard));
        assertTrue(AppDriver.waitFor(() -> SkatDriver.visibleCards(game).size() == 10));

        // the game is chosen among the buttons the server offers, then ten tricks are played
        Button choice = (Button) game.findViewById(R.id.skatgame_requestbutton0);
        assertTrue(AppDriver.waitFor(() -> choice.isShown() && "Grand".equals(choice.getText().toString())));
        choice.performClick();
        SkatDriver.playTricks(game);
        View result = game.findViewById(R.id.skatgame_result_layout);
        assertTrue(AppDriver.waitFor(() -> result.isShown()));
        assertTrue(((TextView) game.findViewById(R.id.skatgame_result_header)).getText().toString().startsWith("anna "));

        // the score sheet heads its columns with the players; asked whether to play on, the user leaves the table
        SkatDriver.withText(game.getWindow().getDecorView(), "Statistics").performClick();
        SkatInGameStatisticActivity sheet = AppDriver.follow(game, SkatInGameStatisticActivity.class).get();
        assertTrue(AppDriver.texts(sheet.getListView().getAdapter().getView(0, null, sheet.getListView())).contains("anna"));
        assertTrue(AppDriver.waitFor(() -> choice.isShown() && "Leave".equals(choice.getText().toString())));
        choice.performClick();
        assertTrue(game.isFinishing());
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_openTable).isShown()));
    }
}
