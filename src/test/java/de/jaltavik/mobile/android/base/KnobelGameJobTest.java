/*
 * Plays one Knobel game from an opened table to its result, and then follows it into the ranking
 * and statistics pages. The test opens the Knobel page in the drawer and submits the open-table
 * form. It accepts bernd's knock and gets the game screen. For each entry of ROWS it rolls the
 * cup, touches that row's note cell and confirms it with the select button. It then rates bernd
 * from the end layout and checks the drawer's ranking and statistics. Every step polls with
 * AppDriver.waitFor for the state the previous step leads to, so the order of the steps cannot be
 * changed.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelGameActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelRatePlayerActivity;
import standin.StandInServers;

/** Knobel: open an own table, let a knocking player in, play the dice game to its result, rate the other player and see the game in the ranking and statistics. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KnobelGameJobTest {

    /** The score rows a player writes into, top to bottom. */
    private static final int[] ROWS = {0, 1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15};

    /**
     * Set in startServers before each test and stopped after it, so each test starts from the
     * servers' initial data rather than from what an earlier test left behind.
     */
    private StandInServers servers;

    /**
     * Runs before every test method, so each test gets its own freshly started servers.
     */
    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    /**
     * JUnit runs this after each test even when the test failed, so the servers are always stopped
     * before the next test starts its own.
     */
    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void anOwnTableIsPlayedThroughToTheResult() throws Exception {
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_knobel);
        // The open-table button shows only once the Knobel page is up, so clicking it earlier
        // would miss.
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.knobel_tablelist_openTable))));
        drawer.findViewById(R.id.knobel_tablelist_openTable).performClick();
        KnobelOpenTableActivity form = PhoenixDriver.await(drawer, KnobelOpenTableActivity.class);
        PhoenixDriver.byText(form, "Open").performClick();
        // The form finishing is the sign that Open was accepted; the knock dialog is only waited
        // for after that.
        assertTrue(AppDriver.waitFor(form::isFinishing));

        // a stand-in knocks; the user lets him in and the game screen comes up
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.dialogWith("bernd knocks at your table.") != null));
        ((AlertDialog) PhoenixDriver.dialogWith("bernd knocks at your table.")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The game screen is looked for as an activity started from the drawer, after the knock is
        // accepted.
        KnobelGameActivity game = PhoenixDriver.await(drawer, KnobelGameActivity.class);

        View cup = game.findViewById(R.id.knobelgame_cup);
        View select = game.findViewById(R.id.knobelgame_selectButton);
        TextView status = (TextView) game.findViewById(R.id.knobelgame_status);
        // Thirteen turns, one per entry of ROWS, and each fills a different row of the sheet.
        for (int row : ROWS) {
            // Both the enabled cup and the exact status text are required, so the roll is not made
            // while the cup is enabled but the turn has not yet been given to the user.
            assertTrue("turn for row " + row, AppDriver.waitFor(() -> cup.isEnabled()
                    && "Your turn: roll the dice".equals(status.getText().toString())));
            cup.performClick();
            // Advancing the paused main looper by two seconds runs the posts timed for the roll's
            // animation; without it the select button would not be waited for against a moved
            // clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the dice fly into the cup and it shakes
            assertTrue(AppDriver.waitFor(select::isEnabled));
            // The cell id is built from the row, padded to two digits: row 9 gives
            // knobelgame_note09 and row 15 gives knobelgame_note15.
            TextView cell = (TextView) game.findViewById(game.getResources().getIdentifier(
                    "knobelgame_note" + (row < 10 ? "0" : "") + row, "id", game.getPackageName()));
            touch(game, cell);
            assertTrue(select.isShown());
            // The layout checks and the screenshot are made only on the first turn, when the sheet
            // is still empty.
            if (row == ROWS[0]) { // the select button beside the touched row; cup and status fit beside the sheet
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the button out
                // The button must sit at least three cell widths right of the cell: for a cell 40
                // wide ending at 100, select.getLeft() must be 220 or more.
                assertTrue(select.getLeft() >= cell.getRight() + 3 * cell.getWidth());
                android.graphics.Rect seen = new android.graphics.Rect();
                // The cup's visible rectangle must be as tall as the cup, so the cup is not
                // clipped, and the status must be shown as well.
                assertTrue(cup.getGlobalVisibleRect(seen) && seen.height() == cup.getHeight() && status.isShown());
                AppDriver.screenshot(game, "v4-knobel-game");
            }
            select.performClick();
            // A non-empty cell shows that the choice was written before the next turn is waited
            // for.
            assertTrue(AppDriver.waitFor(() -> cell.getText().length() > 0));
        }

        // the result, and the other player can be rated
        View end = game.findViewById(R.id.knobelgame_end_layout);
        assertTrue(AppDriver.waitFor(end::isShown));
        // The first text in the header is the result line, which the ranking check below reuses.
        String result = AppDriver.texts(game.findViewById(R.id.knobelgame_header)).get(0);
        assertTrue(result.contains("wins with"));
        PhoenixDriver.byText(game, "Rate bernd").performClick();
        KnobelRatePlayerActivity rate = PhoenixDriver.await(game, KnobelRatePlayerActivity.class);
        assertEquals("Rate bernd", ((TextView) rate.findViewById(R.id.knobel_rate_player_header)).getText().toString());
        // The neutral rating keeps the two players' points tied, so the ranking order checked
        // below stays the one the game gave.
        rate.findViewById(R.id.knobel_rate_player_select1).performClick(); // a neutral rating: on a tie of points the winner stays first
        PhoenixDriver.byText(rate, "Rate player").performClick();
        // Checked at once after the click, without waiting, so sending the rating must finish the
        // screen straight away.
        assertTrue(rate.isFinishing());

        // the month's ranking of free games: both players, the winner first; a row opens the card
        drawer.findViewById(R.id.knobel_tablelist_showRankingList).performClick();
        ListView ranking = (ListView) drawer.findViewById(R.id.knobel_rankinglist_normal);
        assertTrue(AppDriver.waitFor(() -> ranking.getAdapter().getCount() == 2));
        View first = ranking.getAdapter().getView(0, null, ranking);
        // The winner's name is the result's first word: for "anna wins with …" the first ranking
        // row must contain "1. anna".
        assertTrue(AppDriver.texts(first).contains("1. " + result.substring(0, result.indexOf(' '))));
        first.performClick();
        // Clicking the detached row view must still open the player's card.
        PhoenixDriver.await(drawer, ReadCardActivity.class);
        drawer.findViewById(R.id.knobel_tablelist_showStatsList).performClick();
        TextView games = (TextView) drawer.findViewById(R.id.knobel_statistic_thirdSection_header1);
        // The count reads 1 of 50 once the played game has been counted.
        assertTrue(AppDriver.waitFor(() -> "Games 1 of 50".equals(games.getText().toString())));
        ListView normal = (ListView) drawer.findViewById(R.id.knobel_statistic_normal);
        // The list's child views exist only after a layout pass, so the looper is advanced one
        // frame before counting them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
        assertEquals(1, normal.getChildCount());
    }

    /** A finger put down on the score sheet's row. */
    private static void touch(KnobelGameActivity game, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The same uptime serves as down time and event time, since the event starts a new
        // gesture.
        long now = SystemClock.uptimeMillis();
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
    }
}
