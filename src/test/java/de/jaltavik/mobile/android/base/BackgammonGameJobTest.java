package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import standin.StandInServers;

/** Backgammon: open an own table, let a knocking player in and throw the dice turn by turn to the result. */
@RunWith(RobolectricTestRunner.class)
public class BackgammonGameJobTest {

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
    public void anOwnTableIsPlayedThroughToTheResult() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_backgammon);
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.backgammon_tablelist_openTable))));
        drawer.findViewById(R.id.backgammon_tablelist_openTable).performClick();
        BackgammonOpenTableActivity form = PhoenixDriver.await(drawer, BackgammonOpenTableActivity.class);
        PhoenixDriver.byText(form, "Open").performClick();
        assertTrue(AppDriver.waitFor(form::isFinishing));

        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.dialogWith("bernd knocks at your table.") != null));
        ((AlertDialog) PhoenixDriver.dialogWith("bernd knocks at your table.")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        BackgammonGameActivity game = PhoenixDriver.await(drawer, BackgammonGameActivity.class);

        // each own turn the user throws the dice and, here, lets the time for moving run out
        View dice = game.findViewById(R.id.backgammon_game_throw_dices);
        View end = game.findViewById(R.id.backgammon_game_end_layout);
        for (int turn = 0; turn < 8 && !end.isShown(); turn++) {
            for (int i = 0; i < 3 && !(dice.isShown() || end.isShown()); i++) {
                AppDriver.waitFor(() -> dice.isShown() || end.isShown()); // the other player's turn takes a while
            }
            if (dice.isShown()) dice.performClick();
            AppDriver.waitFor(() -> !dice.isShown());
        }
        assertTrue(end.isShown());
        assertEquals("bernd gives up. You win.", ((TextView) game.findViewById(R.id.backgammon_game_end_text)).getText().toString());
        assertFalse(PhoenixDriver.shown(game.findViewById(R.id.backgammon_game_end_rank_button))); // a free game is not rated
    }
}
