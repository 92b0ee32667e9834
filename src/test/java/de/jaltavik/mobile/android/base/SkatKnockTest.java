/*
 * Plays one whole Skat game as the user. She knocks on bernd's table, bids 18, takes the skat,
 * pushes two cards back and picks a suit game, then plays ten tricks by dragging cards. Each
 * trick's winner is checked, and so is that no seat plays a suit it has failed to follow before.
 * Cards are known by their image: faces maps the 32 card drawables to their index, and suit and
 * rank turn an index into its order under the chosen trump. Finally the score sheet's columns must
 * line up under the player names, and the user leaves the table.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.skat.SkatDetailTableActivity;
import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import de.jaltavik.mobile.android.base.skat.SkatInGameStatisticActivity;
import de.jaltavik.mobile.android.base.skat.bidding.Card;
import standin.StandInServers;

/** Skat: knock on another player's table, get seated, and play the game through to its result. */
@RunWith(RobolectricTestRunner.class)
public class SkatKnockTest {

    private StandInServers servers;
    /** The card images by the card they show (rank * 4 + suit, suits diamonds, hearts, spades, clubs), and the game's trump suit. */
    private final Map<Drawable.ConstantState, Integer> faces = new HashMap<Drawable.ConstantState, Integer>();
    /**
     * The chosen suit, 0 to 3; it stays 0, diamonds, unless another suit is longer, and is set
     * before suit or rank is first called.
     */
    private int trump;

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
        // The wait ends when the bid button shows and reads 18.
        assertTrue(AppDriver.waitFor(() -> bid.isShown() && "18".equals(((TextView) bid).getText().toString())));

        // holds 18: the skat comes into the hand; the user will play the suit it holds most of, and two cards of
        // its shortest other suits go back into the skat by dragging
        bid.performClick();
        View skat = game.findViewById(R.id.skatgame_select_skat_layout);
        // Twelve visible cards mean the two skat cards have joined the ten in hand.
        assertTrue(AppDriver.waitFor(() -> skat.getVisibility() == View.VISIBLE && SkatDriver.visibleCards(game).size() == 12));
        // faces is filled once the game screen exists: each index 0 to 31 gets its image through
        // Card, keyed by the drawable's ConstantState, so card() can look up any ImageView shown.
        for (int index = 0; index < 32; index++) {
            Card face = new Card();
            face.cardIndex = index;
            faces.put(game.getDrawable(face.getImageResource()).getConstantState(), index);
        }
        List<View> hand = SkatDriver.visibleCards(game);
        int[] counts = new int[4];
        // Only non-jacks are counted, since index / 4 == 3 is the jack rank; for example, index 13
        // is a jack and is skipped.
        for (View view : hand) if (card(view) / 4 != 3) counts[card(view) % 4]++;
        // Strict > keeps the lower suit on a tie: with four diamonds and four spades, trump stays
        // 0.
        for (int suit = 1; suit < 4; suit++) if (counts[suit] > counts[trump]) trump = suit;
        // Trumps, jacks included, are never pushed, so they leave the candidate list.
        hand.removeIf(view -> suit(card(view)) == 4);
        // Sorting by how many cards of each suit the hand holds puts cards from the shortest suits
        // at get(0) and get(1).
        hand.sort(Comparator.comparingInt(view -> counts[card(view) % 4]));
        // The second card is kept by index, and its view is found again by shown() after the first
        // drag instead of being reused from hand.
        int second = card(hand.get(1));
        SkatDriver.drag(game, hand.get(0), game.findViewById(R.id.skatgame_select_skat_leftcard));
        SkatDriver.drag(game, shown(game, second), game.findViewById(R.id.skatgame_select_skat_rightcard));
        // 12 minus the 2 pushed leaves 10.
        assertTrue(AppDriver.waitFor(() -> SkatDriver.visibleCards(game).size() == 10));

        // the game is chosen among the buttons the server offers (Grand first, then the suits from clubs down)
        Button choice = (Button) game.findViewById(R.id.skatgame_requestbutton0);
        assertTrue(AppDriver.waitFor(() -> choice.isShown() && "Grand".equals(choice.getText().toString())));
        // The labels are indexed by trump, in the same suit order as the card indices.
        SkatDriver.withText(game.getWindow().getDecorView(), new String[] {"Diamonds", "Hearts", "Spades", "Clubs"}[trump]).performClick();

        // ten tricks: the user leads a card of another suit and, following, tries a trump of the suit first (the
        // client takes only a card that follows suit); as the client shows them, each trick goes to its highest
        // trump (the jacks, then the suit), else to the highest card of the led suit, and everybody follows suit
        View place = game.findViewById(R.id.skatgame_currentstich_placeholder);
        // lacks[seat][suit] turns true once that seat has failed to follow that suit; column 4 is
        // the trumps.
        boolean[][] lacks = new boolean[3][5];
        while (!SkatDriver.visibleCards(game).isEmpty()) {
            assertTrue(AppDriver.waitFor(() -> place.getVisibility() == View.VISIBLE));
            // The user leads when neither of the first two current-trick slots shows a card.
            boolean leads = !game.findViewById(R.id.skatgame_currentstich0).isShown() && !game.findViewById(R.id.skatgame_currentstich1).isShown();
            List<View> cards = SkatDriver.visibleCards(game);
            // false sorts before true. Leading, the non-trumps come first; following, the non-jack
            // trumps come first and the rest keep their order.
            cards.sort(Comparator.comparing(view -> leads ? suit(card(view)) == 4 : suit(card(view)) != 4 || card(view) / 4 == 3));
            int played = -1;
            // Cards are dragged in that order until the place hides; played is then the last card
            // dragged, the one the client took.
            for (int i = 0; i < cards.size() && place.getVisibility() == View.VISIBLE; i++) {
                played = card(cards.get(i));
                SkatDriver.drag(game, cards.get(i), place);
            }
            int[] trick = new int[3];
            int[] owner = new int[1];
            // A copy the lambda can capture.
            int mine = played;
            // The wait lasts until the last-trick display holds the user's card, so a trick shown
            // from the round before is not read.
            assertTrue(AppDriver.waitFor(() -> (owner[0] = lastTrick(game, trick)) >= 0 && (trick[0] == mine || trick[1] == mine || trick[2] == mine)));
            // If the user's card is first, she led (seat 2); second, seat 1 led; third, seat 0
            // led. For example, a trick {x, mine, y} gives leader 1.
            int leader = trick[0] == mine ? 2 : trick[1] == mine ? 1 : 0; // seats 0 left, 1 right, 2 the user; play goes 2, 0, 1
            int best = 0;
            for (int i = 1; i < 3; i++) {
                // A card beats the best so far if it is of the best card's suit or a trump and
                // ranks higher; every trump ranks at 10 or more and a plain card at 7 or less.
                if ((suit(trick[i]) == suit(trick[best]) || suit(trick[i]) == 4) && rank(trick[i]) > rank(trick[best])) best = i;
            }
            // The winner's seat is the leader's seat plus the winning position, modulo 3: leader 1
            // and best 2 give seat 0.
            assertEquals((leader + best) % 3, owner[0]);
            for (int i = 0; i < 3; i++) {
                // A seat that has failed a suit before must not play it now.
                assertFalse(lacks[(leader + i) % 3][suit(trick[i])]);
                // Any card off the led suit marks that seat as lacking the led suit.
                if (suit(trick[i]) != suit(trick[0])) lacks[(leader + i) % 3][suit(trick[0])] = true;
            }
        }
        View result = game.findViewById(R.id.skatgame_result_layout);
        assertTrue(AppDriver.waitFor(() -> result.isShown()));
        assertTrue(((TextView) game.findViewById(R.id.skatgame_result_header)).getText().toString().startsWith("anna "));

        // the score sheet heads its columns with the players; asked whether to play on, the user leaves the table
        SkatDriver.withText(game.getWindow().getDecorView(), "Statistics").performClick();
        SkatInGameStatisticActivity sheet = AppDriver.follow(game, SkatInGameStatisticActivity.class).get();
        assertTrue(AppDriver.texts(sheet.getListView().getAdapter().getView(0, null, sheet.getListView())).contains("anna"));
        // the header row shows the names alone, a game row begins with its number
        ListView rows = sheet.getListView();
        // The header row holds just three texts, the players' names.
        assertEquals(3, AppDriver.texts(rows.getAdapter().getView(0, null, rows)).size());
        assertEquals("1", AppDriver.texts(rows.getAdapter().getView(1, null, rows)).get(0));
        // each player's cells stand under the player's name, in the game rows and in the footer
        View[] sheetRows = {rows.getAdapter().getView(0, null, rows), rows.getAdapter().getView(1, null, rows), rows.getAdapter().getView(rows.getCount() - 1, null, rows)};
        // The prize and pub layouts name their cells differently; the visible header layout tells
        // which one is in use.
        boolean prize = sheetRows[0].findViewById(R.id.skat_ingame_stat_headerlayout_prize).getVisibility() == View.VISIBLE;
        for (View row : sheetRows) {
            // Rows from getView are not attached to a window, so they are measured and laid out by
            // hand at a fixed width before their left edges are compared.
            row.measure(View.MeasureSpec.makeMeasureSpec(1248, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 1248, row.getMeasuredHeight()); // a width that the pub and prize columns divide evenly
        }
        for (int i = 0; i < 3; i++) {
            int left = left(sheetRows[0], "skat_ingame_stat_playername" + i + (prize ? "_prize" : "_pub"));
            assertEquals(left, left(sheetRows[1], prize ? "skat_ingame_stat_p" + (i + 1) + "_prize" : "skat_ingame_stat_player" + (i + 1) + "_pub"));
            assertEquals(left, left(sheetRows[2], prize ? "skat_ingame_bottom_p" + (i + 1) + "_prize" : "skat_ingame_stat_bottom_player" + (i + 1) + "_pub"));
        }
        // The same requestbutton0 that offered Grand now offers Leave.
        assertTrue(AppDriver.waitFor(() -> choice.isShown() && "Leave".equals(choice.getText().toString())));
        choice.performClick();
        assertTrue(game.isFinishing());
        assertTrue(AppDriver.waitFor(() -> drawer.findViewById(R.id.skat_tablelist_openTable).isShown()));
    }

    private int card(View view) {
        // The value is unboxed from faces, so a drawable that is not a known card face throws a
        // NullPointerException.
        return faces.get(((ImageView) view).getDrawable().getConstantState());
    }

    /** The card's suit in the game: 4 for the trumps. */
    private int suit(int card) {
        // For example, with trump 2, card 14 (a jack) and card 10 are both 4, and card 9 stays 1.
        return card / 4 == 3 || card % 4 == trump ? 4 : card % 4;
    }

    /** The card's order in the game: the jacks above the trump suit above the rest, each by rank (7 8 9 Q K 10 A). */
    private int rank(int card) {
        // Jacks give 20 to 23 by suit, other trumps 10 to 17 and plain cards 0 to 7. For example,
        // with trump 1, card 29 gives 17 and card 12 gives 20.
        return card / 4 == 3 ? 20 + card % 4 : suit(card) == 4 ? 10 + card / 4 : card / 4;
    }

    /** The cell's left edge within the sheet's row. */
    private int left(View row, String id) {
        View cell = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
        int left = 0;
        // Adds each view's left offset within its parent, from the cell up to but not including
        // the row.
        for (View view = cell; view != row; view = (View) view.getParent()) left += view.getLeft();
        return left;
    }

    private View shown(Activity game, int card) {
        // Gives null when that card is not among the visible ones.
        for (View view : SkatDriver.visibleCards(game)) if (card(view) == card) return view;
        return null;
    }

    /** The last trick as the client shows it: the cards in the order played, and its owner's seat; -1 while none. */
    private int lastTrick(Activity game, int[] cards) {
        // The order of the seat names matches the seat numbers used in the trick check: 0 left, 1
        // right, 2 the user in the centre.
        String[] seats = {"left", "right", "center"};
        for (int seat = 0; seat < 3; seat++) {
            // The first seat whose laststich layout is visible owns the last trick; the ids are
            // looked up by name at run time.
            if (game.findViewById(game.getResources().getIdentifier("skatgame_" + seats[seat] + "player_laststichlayout", "id", game.getPackageName())).getVisibility() != View.VISIBLE) continue;
            // Slots 0 to 2 are read in order, which is the order the cards were played.
            for (int i = 0; i < 3; i++) cards[i] = card(game.findViewById(game.getResources().getIdentifier("skatgame_" + seats[seat] + "player_laststich" + i, "id", game.getPackageName())));
            return seat;
        }
        return -1;
    }
}
