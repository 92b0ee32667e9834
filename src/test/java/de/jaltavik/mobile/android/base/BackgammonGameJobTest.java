/*
 * Plays a whole backgammon game with a stake from the user's side. The user opens a prize table
 * and admits bernd's knock, then plays turns by throwing the dice and letting the moving time run
 * out, doubles once, and later refuses bernd's double. After that the user rates bernd and checks
 * the ranking and statistics pages. Each step is a click on a view or dialog followed by an
 * AppDriver.waitFor, because the StandInServers answer asynchronously. The servers start before
 * and stop after the test, so the credit granted and the game played never carry into another
 * test.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonRatePlayerActivity;
import standin.StandInServers;

/** Backgammon: open an own table with a stake, let a knocking player in, double and be doubled to the result, and rate the other player. */
@RunWith(RobolectricTestRunner.class)
public class BackgammonGameJobTest {

    /**
     * Set by startServers and stopped by stopServers; the test reaches the chat server's credit
     * through it.
     */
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
    public void aGameWithAStakeIsPlayedToItsResultAndRated() throws Exception {
        servers.chat.grantCredit("anna", 1000); // the stake is booked against both players' credit
        servers.chat.grantCredit("bernd", 1000);
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_backgammon);
        // The open-table button shows only once the table list has loaded, so it is awaited before
        // the click.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.backgammon_tablelist_openTable))));
        drawer.findViewById(R.id.backgammon_tablelist_openTable).performClick();
        BackgammonOpenTableActivity form = PhoenixDriver.await(drawer, BackgammonOpenTableActivity.class);
        assertFalse(PhoenixDriver.shown(form.findViewById(R.id.backgammon_open_table_select_price_three_games))); // the prize kinds show for a prize game only
        PhoenixDriver.byText(form, "Prize game").performClick(); // three games at a stake of 2.50
        PhoenixDriver.byText(form, "Open").performClick();
        // The form finishing shows that Open was accepted.
        assertTrue(AppDriver.waitFor(form::isFinishing));

        // The dialog is found by its text; its positive button lets bernd in, after which the game
        // screen opens from the drawer.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.dialogWith("bernd knocks at your table.") != null));
        ((AlertDialog) PhoenixDriver.dialogWith("bernd knocks at your table.")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        BackgammonGameActivity game = PhoenixDriver.await(drawer, BackgammonGameActivity.class);

        // the user throws the dice and lets the time for moving run out; at the first own turn the
        // user doubles and bernd (not behind) takes it; once ahead, bernd doubles and the user refuses
        View dice = game.findViewById(R.id.backgammon_game_throw_dices);
        // The end layout, the offered-double layout and the dice are the three views whose
        // visibility decides each step of the loop below.
        View end = game.findViewById(R.id.backgammon_game_end_layout);
        View offered = game.findViewById(R.id.backgammon_game_partner_double_layout);
        TextView status = (TextView) game.findViewById(R.id.backgammon_game_status);
        // Becomes true once bernd has accepted the user's double; it keeps the user from doubling
        // twice.
        boolean doubled = false;
        // At most ten turns are tried, and the loop ends as soon as the end layout shows.
        for (int turn = 0; turn < 10 && !end.isShown(); turn++) {
            // One waitFor can run out during the other player's turn, so it is repeated up to
            // three times until the dice, the result or a double offer shows.
            for (int i = 0; i < 3 && !(dice.isShown() || end.isShown() || offered.isShown()); i++) {
                AppDriver.waitFor(() -> dice.isShown() || end.isShown() || offered.isShown()); // the other player's turn takes a while
            }
            // Refusing bernd's double must end the game, so the loop stops here.
            if (offered.isShown()) {
                PhoenixDriver.byText(game, "Refuse the double").performClick();
                AppDriver.waitFor(end::isShown);
                break;
            }
            // Doubling is tried only while the dice are offered, that is at an own turn, and only
            // until one double has been accepted.
            if (dice.isShown() && !doubled) {
                View board = game.findViewById(R.id.backgammon_game_board);
                // Both holders are touched because the cube may lie at either side; x is scaled
                // from a frame 480 wide, so on a board 960 pixels wide the touches land at 48 and
                // 910.
                for (int x : new int[] {24, 455}) { // the cube's holder at either side of the board
                    long now = SystemClock.uptimeMillis();
                    board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, board.getWidth() * x / 480, board.getHeight() / 2, 0));
                }
                // The question appears only when doubling is allowed; without it the turn is
                // played on as usual.
                if (PhoenixDriver.byText(game, "Yes, double") != null) {
                    PhoenixDriver.byText(game, "Yes, double").performClick();
                    assertTrue(AppDriver.waitFor(() -> "bernd accepts the double".equals(status.getText().toString())));
                    doubled = true;
                    AppDriver.waitFor(dice::isShown);
                }
            }
            // Throwing and then doing nothing lets the moving time run out, which passes the turn
            // to bernd.
            if (dice.isShown()) dice.performClick();
            AppDriver.waitFor(() -> !dice.isShown());
        }
        // A taken double and an ended game are both required, and the end text must name the
        // refused double as the cause.
        assertTrue(doubled);
        assertTrue(end.isShown());
        assertEquals("You decline the double. bernd wins.", ((TextView) game.findViewById(R.id.backgammon_game_end_text)).getText().toString());
        game.findViewById(R.id.backgammon_game_end_rank_button).performClick(); // a game with a stake is rated
        BackgammonRatePlayerActivity rate = PhoenixDriver.await(game, BackgammonRatePlayerActivity.class);
        assertTrue(AppDriver.texts(rate.getWindow().getDecorView()).toString().contains("bernd"));

        // the ranking of games with a stake: bernd first with the doubled cube's points; the statistics
        // hold the game against bernd; each row opens bernd's card
        drawer.findViewById(R.id.backgammon_tablelist_showRankingList).performClick();
        ListView ranking = (ListView) drawer.findViewById(R.id.backgammon_rankinglist_price);
        // Exactly two ranking rows must load, and the first is checked to be bernd's.
        assertTrue(AppDriver.waitFor(() -> ranking.getAdapter().getCount() == 2));
        // getView without a view to reuse builds a fresh row, whose texts and click are tried
        // directly.
        View first = ranking.getAdapter().getView(0, null, ranking);
        assertTrue(AppDriver.texts(first).contains("1. bernd"));
        first.performClick();
        assertEquals("bernd", PhoenixDriver.await(drawer, ReadCardActivity.class).getIntent().getStringExtra("username"));
        drawer.findViewById(R.id.backgammon_tablelist_showStatsList).performClick();
        ListView statistics = (ListView) drawer.findViewById(R.id.backgammon_statistic_price);
        // The single statistics row must record the lost game and open bernd's card as well.
        assertTrue(AppDriver.waitFor(() -> statistics.getAdapter().getCount() == 1));
        View against = statistics.getAdapter().getView(0, null, statistics);
        assertTrue(AppDriver.texts(against).contains("Lost 1"));
        against.performClick();
        assertEquals("bernd", PhoenixDriver.await(drawer, ReadCardActivity.class).getIntent().getStringExtra("username"));
    }
}
