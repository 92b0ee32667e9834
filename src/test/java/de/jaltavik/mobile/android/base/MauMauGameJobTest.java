/*
 * Plays one MauMau game with a stake through the UI, from opening the table to the ranking and
 * statistics. Both players get credit first, and the stake is chosen in the open form. After
 * bernd's knock is accepted, the test reads MauMauGame's shared instance to decide each move. It
 * draws from the talon, lays a fitting card by a dragged touch, or passes. The touch, lay and
 * frame helpers stand in for the user's finger and for the next drawn frame. The loop acts only in
 * gameMode 3 and ends on 9.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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

import de.jaltavik.mobile.android.base.phoenix.maumau.MauMauOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauRatePlayerActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauStackView;
import standin.StandInServers;

/** MauMau: open an own table with a stake, let a knocking player in, play the cards until the game ends, rate the other player and see both in the ranking. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MauMauGameJobTest {

    /**
     * Started before and stopped after each test, so credit granted here does not carry over to
     * other tests.
     */
    private StandInServers servers;

    /**
     * A fresh set of servers for every test method.
     */
    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    /**
     * Runs after every test, failed or not.
     */
    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void anOwnTableIsPlayedThroughToTheResult() throws Exception {
        servers.chat.grantCredit("anna", 1000); // the stake is booked against both players' credit
        servers.chat.grantCredit("bernd", 1000);
        MainDrawerActivity drawer = PhoenixDriver.open(R.string.sidebar_maumau);
        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.shown(drawer.findViewById(R.id.maumau_tablelist_openTable))));
        drawer.findViewById(R.id.maumau_tablelist_openTable).performClick();
        MauMauOpenTableActivity form = PhoenixDriver.await(drawer, MauMauOpenTableActivity.class);
        // The stake is picked before Open, so the table is opened with it.
        PhoenixDriver.byText(form, "Stake 2.50 Cr").performClick();
        PhoenixDriver.byText(form, "Open").performClick();
        assertTrue(AppDriver.waitFor(form::isFinishing));

        assertTrue(AppDriver.waitFor(() -> PhoenixDriver.dialogWith("bernd knocks at your table.") != null));
        ((AlertDialog) PhoenixDriver.dialogWith("bernd knocks at your table.")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        MauMauGameActivity game = PhoenixDriver.await(drawer, MauMauGameActivity.class);
        // The test reads the same game instance the activity uses, so it sees the hand and the top
        // card without parsing the screen.
        MauMauGame state = MauMauGame.getInstance();
        TextView status = (TextView) game.findViewById(R.id.maumau_game_status);
        // Play starts only once five cards have been dealt to the own hand.
        assertTrue(AppDriver.waitFor(() -> state.ownPlayer != null && state.ownPlayer.cards.size() == 5));
        assertFalse(game.findViewById(R.id.maumau_game_exitgame_layout).isShown()); // until Back asks to leave
        AppDriver.screenshot(game, "v4-maumau-game");

        // each turn the user lays a card that fits, or draws one and lays it or passes
        View talon = game.findViewById(R.id.maumau_game_talon);
        View pass = game.findViewById(R.id.maumau_game_own_player_direction);
        // At most 40 turns, so a game that never reaches 9 ends the loop instead of hanging it.
        for (int turn = 0; turn < 40 && state.gameMode != 9; turn++) {
            // The wait's result is ignored; if it timed out in another mode, the next line leaves
            // the loop.
            AppDriver.waitFor(() -> state.gameMode == 3 || state.gameMode == 9);
            if (state.gameMode != 3) break;
            // Drawing a frame first makes the stack show the last laid card before it is touched.
            frame(game.getWindow().getDecorView()); // the screen as the user sees it: the last laid card sits on the stack
            if (turn == 0 || fitting(state) == null) { // on the first turn the user draws even when a card fits
                touch(game, MotionEvent.ACTION_DOWN, talon.getLeft() + 20, talon.getTop() + 20);
                // The draw is seen through hasPendingAction being set while the mode stays 3.
                assertTrue(AppDriver.waitFor(() -> state.hasPendingAction && state.gameMode == 3));
                frame(game.getWindow().getDecorView()); // after the draw the user's own arrows offer to pass
            }
            // Looked up again after a possible draw, so the drawn card can be laid if it fits.
            Card card = fitting(state);
            if (card != null) {
                lay(game, card);
            } else {
                // With no fitting card after the draw, touching the own direction arrows passes
                // the turn.
                touch(game, MotionEvent.ACTION_DOWN, pass.getLeft() + 20, pass.getTop() + 20);
            }
            // The turn is over once the mode leaves 3; the next turn waits for it to come back.
            AppDriver.waitFor(() -> state.gameMode != 3);
        }
        // Reaching 9, rather than running out of turns, is what the test requires.
        assertEquals(9, state.gameMode);
        assertTrue(status.getText().toString().endsWith(" wins. Play again?"));
        // The winner is the status's first word: for "bernd wins. Play again?" it is bernd.
        String winner = status.getText().toString().split(" ")[0];
        PhoenixDriver.byText(game, "End game").performClick();
        View end = game.findViewById(R.id.maumau_game_end_layout);
        assertTrue(AppDriver.waitFor(end::isShown));

        // after a game with a stake the other player can be rated
        View rate = game.findViewById(R.id.maumau_game_end_rank1_button);
        // The rank1 button must name the other player, bernd, rather than the user.
        assertEquals("bernd", ((TextView) rate).getText().toString());
        rate.performClick();
        PhoenixDriver.await(game, MauMauRatePlayerActivity.class);

        // the ranking of two-player games with a stake lists both players; a row opens the card
        drawer.findViewById(R.id.maumau_tablelist_showRankingList).performClick();
        ListView ranking = (ListView) drawer.findViewById(R.id.maumau_rankinglist_1Section_listview);
        assertTrue(AppDriver.waitFor(() -> ranking.getAdapter().getCount() == 2));
        assertTrue(ranking.isShown() && !drawer.findViewById(R.id.maumau_tablelist_view).isShown()); // the page flipped to, not the table list
        View first = ranking.getAdapter().getView(0, null, ranking);
        // The row's texts are passed as the message, so a failed check shows what the row held.
        assertTrue(AppDriver.texts(first).toString(), AppDriver.texts(first).contains("1. " + winner));

        // the statistics page shows the header of that table type and the game as its row
        drawer.findViewById(R.id.maumau_tablelist_showStatsList).performClick();
        TextView header = (TextView) drawer.findViewById(R.id.maumau_statistic_1Section_header1);
        // The header must read as the games string formatted with 1 and 50.
        assertTrue(AppDriver.waitFor(() -> drawer.getString(R.string.statistic_header_games, 1, 50).equals(header.getText().toString())));
        ListView games = (ListView) drawer.findViewById(R.id.maumau_statistic_1Section_listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
        assertEquals(1, games.getChildCount());
        // The ranking row view made earlier is clicked only now, after the statistics checks, and
        // must still open the card.
        first.performClick();
        PhoenixDriver.await(drawer, ReadCardActivity.class);
    }

    /** A card of the hand that may be laid on the top card (same suit or rank, or a jack); null if none. */
    private static Card fitting(MauMauGame state) {
        for (Card card : state.ownPlayer.cards) {
            if (card.code % 10 == 4 || Math.abs(card.code - state.topCard.code) < 10 || card.code % 10 == state.topCard.code % 10) return card;
        }
        return null;
    }

    /** Pulls the card up out of the hand and drops it on the stack. */
    private static void lay(MauMauGameActivity game, Card card) {
        View hand = game.findViewById(R.id.maumau_game_own_player_cards);
        // The card's bounds are valid only after the hand has been drawn once.
        frame(hand); // lays the hand out
        int x = hand.getLeft() + card.bounds.left + 1;
        int y = hand.getTop() + card.bounds.centerY();
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        // A frame between press and move marks the pressed card before it is dragged.
        frame(hand); // the pressed card is marked
        touch(game, MotionEvent.ACTION_MOVE, x, y - 20);
        MauMauStackView stack = (MauMauStackView) game.findViewById(R.id.maumau_game_stack);
        int[] at = new int[2];
        stack.getLocationInWindow(at);
        Rect top = stack.getTopCardRect();
        int dropX = at[0] + top.centerX();
        int dropY = at[1] + top.centerY() + card.bounds.height() / 2; // the card hangs above the finger
        touch(game, MotionEvent.ACTION_MOVE, dropX, dropY);
        touch(game, MotionEvent.ACTION_UP, dropX, dropY);
    }

    /** Draws the view, as the next frame does. */
    private static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /**
     * A finger on the screen. The screen reads touches in its main layout's coordinates (it runs
     * without a title bar), so the point is given in those.
     */
    private static void touch(MauMauGameActivity game, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
