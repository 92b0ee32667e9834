/*
 * Drives the Skat client through a whole DSKV table against servers started fresh for each test
 * and stopped after it. The user opens a table at a picked stake, accepts two join requests, plays
 * three games and rates a player, and each step waits on the UI before touching it. The score
 * sheet's numbers are then checked against each other, and the score-sheet layout is checked
 * against the width of the names. The ranking and statistics pages must hold the same three
 * results. The helper methods share the game screen and wait for the server to answer before they
 * return anything.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import de.jaltavik.mobile.android.base.skat.SkatInGameStatisticActivity;
import de.jaltavik.mobile.android.base.skat.SkatOpenTableActivity;
import de.jaltavik.mobile.android.base.skat.SkatRatePlayerActivity;
import standin.StandInServers;

/** Skat: open an own DSKV table at a stake, let the knocking players in, play when it is full, see the computed score, rate a player, play on, read the score sheet; rankings and statistics hold the games. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SkatOpenTableTest {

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
    public void openADskvTableLetTwoKnockersInPlayAndRateAPlayer() throws Exception {
        MainDrawerActivity drawer = SkatDriver.openSkat("anna", "anna123");
        // The button is found and visibility-checked inside the wait because it may not be
        // inflated yet when the drawer first shows.
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_openTable) != null
                && drawer.findViewById(R.id.skat_tablelist_openTable).isShown()));
        drawer.findViewById(R.id.skat_tablelist_openTable).performClick();
        SkatOpenTableActivity form = AppDriver.follow(drawer, SkatOpenTableActivity.class).get();
        View stake = form.findViewById(R.id.skat_open_table_select_amount0);
        // The stake views exist in the form from the start, so the check is on visibility, which
        // must flip once the third kind is picked.
        assertFalse(stake.isShown()); // the DSKV stakes show only for a DSKV table
        form.findViewById(R.id.skat_open_table_select_kind2).performClick();
        assertTrue(stake.isShown());
        SkatDriver.withText(form.getWindow().getDecorView(), "Stake 5,- Cr").performClick();
        SkatDriver.withText(form.getWindow().getDecorView(), "Open").performClick();
        // The form finishing is the sign that the server accepted the table. Only after that can
        // the own row appear in the list.
        assertTrue(AppDriver.waitFor(form::isFinishing));
        assertTrue(AppDriver.waitFor(() -> SkatDriver.tableRow(drawer, "anna") != null));
        // the own row shows the stake picked
        List<String> own = AppDriver.texts(SkatDriver.tableRow(drawer, "anna"));
        assertTrue(own.toString(), own.contains("5,- Cr"));

        // Two accepted join requests fill the table to three seats, which is when the game screen
        // opens.
        for (int knock = 0; knock < 2; knock++) {
            // A one-slot array holds the dialog because a lambda can only capture effectively
            // final locals, yet the wait has to store what it found.
            final ProgressDialog[] asked = new ProgressDialog[1];
            assertTrue(AppDriver.waitFor(() -> (asked[0] = (ProgressDialog) ShadowDialog.getLatestDialog()) != null && asked[0].isShowing()));
            asked[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppDriver.waitFor(() -> !asked[0].isShowing()));
            // Without the reset, the next round's getLatestDialog would return this dismissed
            // dialog, and the wait would see a dialog that never shows again.
            ShadowDialog.reset();
        }
        SkatGameActivity game = SkatDriver.awaitScreen(drawer, SkatGameActivity.class);

        // the user passes, a stand-in plays, the user defends
        View pass = game.findViewById(R.id.skatgame_reiz_redbutton);
        assertTrue(AppDriver.waitFor(pass::isShown));
        pass.performClick();
        SkatDriver.playTricks(game);

        // at a DSKV table the players can be rated once the game is over
        Button rate = (Button) game.findViewById(R.id.skatgame_rateplayer0);
        assertTrue(AppDriver.waitFor(rate::isShown));
        // the score sheet of the stand-in's Grand: the server's score is the game value the sheet counts, negative exactly when lost
        List<String> names = Arrays.asList(((TextView) game.findViewById(R.id.skatgame_result_leftrow)).getText().toString().split("\n"));
        List<String> values = Arrays.asList(((TextView) game.findViewById(R.id.skatgame_result_rightrow)).getText().toString().split("\n"));
        // The value cell of the row named Grand reads "24 * n", so stripping the prefix leaves the
        // multiplier. For example, "24 * 3" gives 3, and the last value, the total, must then be
        // 72.
        int multiplier = Integer.parseInt(values.get(names.indexOf("Grand")).replace("24 * ", ""));
        int total = Integer.parseInt(values.get(values.size() - 1));
        assertEquals(24 * multiplier, total);
        // The total and the Lost line must agree: a lost game shows Lost and a negative total, and
        // a won game shows neither.
        assertEquals(names.contains("Lost"), total < 0);
        rate.performClick();
        SkatRatePlayerActivity rating = AppDriver.follow(game, SkatRatePlayerActivity.class).get();
        View good = rating.findViewById(R.id.skat_rate_player_select2);
        assertTrue(good.isShown());
        good.performClick();
        SkatDriver.withText(rating.getWindow().getDecorView(), "Rate player").performClick();
        // Rating finishes the screen straight away, so no wait is needed.
        assertTrue(rating.isFinishing());
        // The game view does not update by itself after the rating screen closes, so it is
        // refreshed before the rated mark is checked.
        game.refreshGameView();
        assertTrue(game.findViewById(R.id.skatgame_ratePlayer0_positiv).isShown());

        // two more games: the user declares a Null (23 or -46) and passes again, an average of more decimals than a ranking shows
        playOn(game).performClick();
        View bid = game.findViewById(R.id.skatgame_reiz_greenbutton);
        assertTrue(AppDriver.waitFor(bid::isShown));
        bid.performClick();
        // After the bid the two skat cards join the hand, giving 10 + 2 = 12 visible cards before
        // two are put back.
        assertTrue(AppDriver.waitFor(() -> SkatDriver.visibleCards(game).size() == 12));
        SkatDriver.drag(game, SkatDriver.visibleCards(game).get(0), game.findViewById(R.id.skatgame_select_skat_leftcard));
        // The hand is read again because the first drag took a card out and shifted the positions.
        List<View> hand = SkatDriver.visibleCards(game);
        SkatDriver.drag(game, hand.get(hand.size() - 1), game.findViewById(R.id.skatgame_select_skat_rightcard));
        // Back at 10 cards, the game kinds are offered, and Null is among them.
        assertTrue(AppDriver.waitFor(() -> SkatDriver.visibleCards(game).size() == 10 && SkatDriver.withText(game.getWindow().getDecorView(), "Null") != null));
        SkatDriver.withText(game.getWindow().getDecorView(), "Null").performClick();
        SkatDriver.playTricks(game);
        playOn(game).performClick();
        assertTrue(AppDriver.waitFor(pass::isShown));
        pass.performClick();
        SkatDriver.playTricks(game);
        // The button is only awaited, not clicked, so the table stays at the third result while
        // the sheet is read.
        playOn(game); // the third result is in

        // the DSKV score sheet at that result: each name, and each player's cells in a game row and the footer, on one line under the name
        SkatDriver.withText(game.getWindow().getDecorView(), "Statistics").performClick();
        ListView sheet = AppDriver.follow(game, SkatInGameStatisticActivity.class).get().getListView();
        // Rows are only compared once every adapter item has a laid-out child, so getChildAt
        // indexes match list positions. Position 0 is the header, 1 and 2 are the first two games,
        // and the last is the footer.
        assertTrue(AppDriver.waitFor(() -> sheet.getChildCount() == sheet.getCount()));
        View header = sheet.getChildAt(0), played = sheet.getChildAt(1), footer = sheet.getChildAt(sheet.getCount() - 1);
        assertTrue(header.findViewById(R.id.skat_ingame_stat_headerlayout_prize).isShown());
        // each game row shows its game's base value: the stand-in's Grand 24, the user's Null 23
        assertEquals("Grand", "24", ((TextView) played.findViewById(R.id.skat_ingame_stat_grundwert_prize)).getText().toString());
        assertEquals("Null", "23", ((TextView) sheet.getChildAt(2).findViewById(R.id.skat_ingame_stat_grundwert_prize)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // Header name ids count from 0 while the cell ids count players from p1, which is why
            // p is i + 1 below.
            TextView name = (TextView) header.findViewById(header.getResources().getIdentifier("skat_ingame_stat_playername" + i + "_prize", "id", sheet.getContext().getPackageName()));
            assertEquals(1, name.getLineCount());
            // The name field must be at least as wide as the measured pixel width of a
            // seven-letter name in its own paint.
            assertTrue(name.getWidth() >= name.getPaint().measureText("henrike")); // room for a name of seven letters
            String p = "p" + (i + 1);
            underName(name, played, "skat_ingame_stat_" + p + "_prize", "skat_ingame_stat_" + p + "_g_prize", "skat_ingame_stat_" + p + "_v_prize");
            underName(name, footer, "skat_ingame_bottom_" + p + "_prize", "skat_ingame_bottom_" + p + "_g_prize", "skat_ingame_bottom_" + p + "_v_prize",
                    "skat_ingame_bottom_" + p + "_w_prize", "skat_ingame_bottom_" + p + "_l_prize", "skat_ingame_bottom_" + p + "_sum_prize");
        }

        // the DSKV ranking and statistics now hold the games: the three players, and the user's three games; the averages to one decimal
        drawer.findViewById(R.id.skat_tablelist_showRankingList).performClick();
        ListView ranking = (ListView) drawer.findViewById(R.id.skat_rankinglist_6);
        assertTrue(AppDriver.waitFor(() -> ranking.getAdapter().getCount() == 3));
        // getView with no recycled view builds a fresh row for position 0, the top of the ranking.
        // Clicking it opens that player's card.
        View row = ranking.getAdapter().getView(0, null, ranking);
        row.performClick();
        // The card's intent names the player, and the row must show that name ranked first.
        String name = AppDriver.follow(drawer, ReadCardActivity.class).get().getIntent().getStringExtra("username");
        assertEquals("1. " + name, ((TextView) row.findViewById(R.id.skat_rankingentry_name)).getText().toString());
        String average = ((TextView) drawer.findViewById(R.id.skat_ownranking_points_6)).getText().toString();
        // The user scored only in the Null game, over three games: 23 / 3 = 7.67 shows as 7.7, and
        // -46 / 3 = -15.33 shows as -15.3. The pattern accepts either outcome of the Null game.
        assertTrue(average, average.matches("\u00f8 (7\\.7|-15\\.3)"));
        drawer.findViewById(R.id.skat_tablelist_showStatsList).performClick();
        TextView totals = (TextView) drawer.findViewById(R.id.skat_statistic_section6_header2);
        // The statistics page loads asynchronously, so its header is awaited until it shows the
        // three rounds with the same pot and ratio.
        assertTrue(AppDriver.waitFor(() -> totals.getText().toString().matches("Rounds 3, pot (23, ratio 7\\.7|-46, ratio -15\\.3)")));
        assertEquals(3, ((ListView) drawer.findViewById(R.id.skat_statistic_list_6)).getAdapter().getCount());
    }

    /** Each of these cells of the row stands on one line, within the width of the player's name above it (a pixel of rounding aside). */
    private void underName(TextView name, View row, String... ids) {
        // The name's window position is taken once, and the cell array is reused for each id since
        // getLocationInWindow overwrites both of its slots.
        int[] at = new int[2], cell = new int[2];
        name.getLocationInWindow(at);
        for (String id : ids) {
            TextView view = (TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
            view.getLocationInWindow(cell);
            assertEquals(id + " \"" + view.getText() + "\"", 1, view.getLineCount());
            // A cell passes when its left edge and its right edge, left edge plus width, both stay
            // within the name's span, with one pixel of slack on each side.
            assertTrue(id, cell[0] >= at[0] - 1 && cell[0] + view.getWidth() <= at[0] + name.getWidth() + 1);
        }
    }

    /** Waits for the server's "Another game?" after a result and returns its "Play on" button. */
    private View playOn(SkatGameActivity game) throws InterruptedException {
        // The wait only proves the button exists, so it is looked up again to return it.
        assertTrue(AppDriver.waitFor(() -> SkatDriver.withText(game.getWindow().getDecorView(), "Play on") != null));
        return SkatDriver.withText(game.getWindow().getDecorView(), "Play on");
    }
}
