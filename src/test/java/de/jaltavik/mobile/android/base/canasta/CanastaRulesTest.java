/*
 * Exercises CanastaGame's meld and pile rules, both through its static checks and in a seated
 * two-player game fed with service packets. Each test seats anna and bernd, deals with packet 20,
 * passes turns with packet 30, answers draws with packet 40 and discards with packet 70. Between
 * packets, select, meldNewSet, pickUpPile, throwCard and undoPickup act as the user would. The
 * game builds its own Card objects from the packet bytes, so own finds the hand's copy of a dealt
 * card by its unique id from nextId.
 */
package de.jaltavik.mobile.android.base.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Canasta rules the game screen rests on (CanastaGame with its cards and sets), fed with the
 * service's packets as they come in and driven by the user's actions on the hand.
 */
@RunWith(RobolectricTestRunner.class)
public class CanastaRulesTest {

    static final int ME = 7, BERND = 8;
    /**
     * Suit codes as the game reads them; the test's point rule treats 0 and 1 as the red suits.
     */
    static final int DIAMONDS = 0, HEARTS = 1, SPADES = 2, CLUBS = 3, JOKER = 4;

    /**
     * Counter for card ids: every card made in a test gets a fresh one, so own never confuses two
     * cards.
     */
    private int nextId = 1;
    private CanastaGame game;

    @Before
    public void seat() throws IOException {
        ChatManager.getInstance().myId = ME;
        ConnectionService.getInstance().keepAliveSender = null; // no chat connection: moves go nowhere
        game = new CanastaGame(new CanastaClient(null), 100);
        // The START packet seats two players, each with id, name and seat index 0 or 1, before any
        // deal.
        packet(CanastaGame.START, out -> {
            out.writeInt(2);
            out.writeInt(ME); out.writeUTF("anna"); out.writeInt(0);
            out.writeInt(BERND); out.writeUTF("bernd"); out.writeInt(1);
            out.writeBoolean(false);
        });
    }

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private void packet(int opcode, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        // The bytes reach handlePacket as a stream in the order written, so each body must match
        // what the game reads for that opcode.
        game.handlePacket(opcode, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    private Card card(int suit, int rank) {
        // Points by the test's rule: joker (15) 50, twos and aces 20, eight to king 10, red threes
        // 100, every other card 5; so the king of hearts scores 10 and the three of spades 5, with
        // the same value as points and altPoints.
        int points = rank == 15 ? 50 : rank == 2 || rank == 14 ? 20 : rank >= 8 ? 10 : rank == 3 && suit < 2 ? 100 : 5;
        return new Card(nextId++, suit, rank, points, points);
    }

    private static void write(DataOutputStream out, Card card) throws IOException {
        // Five ints per card, in the order the game reads them back; deck carries the id that own
        // matches on.
        out.writeInt(card.deck);
        out.writeInt(card.suit);
        out.writeInt(card.rank);
        out.writeInt(card.points);
        out.writeInt(card.altPoints);
    }

    /** A deal (open card on the pile, the own hand) with the own side's score, then the own turn. */
    private void deal(int sideScore, Card open, Card... hand) throws IOException {
        // Packet 20 writes 1, false, the side score, 60, the open card and the hand, then one
        // other player, bernd, with 15; the turn packet after it hands the turn to the user.
        packet(20, out -> {
            out.writeInt(1);
            out.writeBoolean(false);
            out.writeInt(sideScore);
            out.writeInt(60);
            write(out, open);
            out.writeInt(hand.length);
            for (Card card : hand) write(out, card);
            out.writeInt(1);
            out.writeInt(BERND);
            out.writeInt(15);
        });
        turn(ME);
    }

    private void turn(int player) throws IOException {
        packet(30, out -> {
            out.writeInt(player);
            out.writeUTF("");
        });
    }

    /** The own draw from the talon: the service answers with the cards. */
    private void draw(Card... cards) throws IOException {
        // The draw is started on the game before packet 40 brings the cards into the own hand; an
        // empty list draws nothing.
        game.drawFromTalon();
        packet(40, out -> {
            out.writeInt(ME);
            out.writeInt(cards.length);
            for (Card card : cards) write(out, card);
        });
    }

    private void discardBy(int player, Card card) throws IOException {
        packet(70, out -> {
            out.writeInt(player);
            write(out, card);
            out.writeInt(14);
        });
    }

    /** The card of the own hand that the service sent for this card (the same id). */
    private Card own(Card card) {
        // Returns null once the card has left the hand, which the tests use to see a card melded
        // or taken with the pile.
        for (Card held : game.ownCards) {
            if (held.deck == card.deck) return held;
        }
        return null;
    }

    /** Swipes up these cards of the hand, as the user does. */
    private void select(Card... cards) {
        // Every card whose selectable flag is set is toggled first, over a copy of the hand, so a
        // selection from an earlier call never carries into the next.
        for (Card card : new Vector<Card>(game.ownCards)) {
            if (card.selectable) game.toggleCard(card);
        }
        for (Card card : cards) game.toggleCard(own(card));
    }

    /** Lays the selected cards out as a new set. */
    private void meldNewSet() {
        Vector<CardSet> sets = game.getOwnSets(true);
        // The last of the sets getOwnSets(true) returns is taken as the new set built from the
        // selection.
        game.meldSet(sets.lastElement(), null);
    }

    private static Vector<Card> cards(Card... cards) {
        return new Vector<Card>(Arrays.asList(cards));
    }

    @Test
    public void aMeldIsThreeOfARankWithMoreNaturalsThanWildCards() {
        Card k1 = card(HEARTS, 13), k2 = card(SPADES, 13), k3 = card(CLUBS, 13), q = card(CLUBS, 12);
        Card two = card(SPADES, 2), joker = card(JOKER, 15);
        // Three kings are natural and two kings with a two have more naturals than wild cards; one
        // king with two wild cards, a queen among kings, or only two cards are refused.
        assertTrue(CanastaGame.isValidMeld(cards(k1, k2, k3), null));
        assertTrue(CanastaGame.isValidMeld(cards(k1, k2, two), null));
        assertFalse(CanastaGame.isValidMeld(cards(k1, two, joker), null));
        assertFalse(CanastaGame.isValidMeld(cards(k1, k2, q), null));
        assertFalse(CanastaGame.isValidMeld(cards(k1, k2), null));
        // of the pile only its top card may be in a meld
        Vector<Card> pile = cards(k3, q);
        // With k3 under q on the pile, a meld using k3 is refused, while one using the top card q
        // is taken.
        assertFalse(CanastaGame.isValidMeld(cards(k1, k2, k3), pile));
        assertTrue(CanastaGame.isValidMeld(cards(card(DIAMONDS, 12), card(HEARTS, 12), q), pile));
        // threes: red ones (diamonds, hearts) and black ones (spades, clubs) are never mixed
        assertTrue(CanastaGame.isValidMeld(cards(card(SPADES, 3), card(CLUBS, 3), card(SPADES, 3)), null));
        assertFalse(CanastaGame.isValidMeld(cards(card(SPADES, 3), card(HEARTS, 3), card(CLUBS, 3)), null));
        assertTrue(card(HEARTS, 3).isRedThree() && card(DIAMONDS, 3).isRedThree());
        assertTrue(card(SPADES, 3).isBlackThree() && card(CLUBS, 3).isBlackThree());
    }

    @Test
    public void thePileIsTakenWithItsNaturalTopCardAndAPairFromTheHand() throws IOException {
        Card top = card(DIAMONDS, 13), k1 = card(HEARTS, 13), k2 = card(SPADES, 13), two = card(CLUBS, 2);
        Card seven = card(HEARTS, 7), eight = card(CLUBS, 8);
        Vector<Card> hand = cards(k1, k2, two, seven, eight);
        // The pile can be taken when the hand holds two naturals of the top card's rank, here k1
        // and k2 under a king.
        assertTrue(CanastaGame.canTakeStack(cards(k1, k2, top), hand));
        assertFalse(CanastaGame.canTakeStack(cards(k1, k2, card(JOKER, 15)), hand)); // a wild top card
        assertFalse(CanastaGame.canTakeStack(cards(card(SPADES, 3), card(CLUBS, 3), card(CLUBS, 3)), cards())); // no card of the hand
        assertFalse(CanastaGame.canTakeStack(cards(k1, seven, top), hand)); // no meld

        // with a side score below 0 the first meld needs 15: the pair and the top card (30) take the pile
        deal(-20, top, k1, k2, two, seven, eight);
        // Selecting the pair enables the pile; pickUpPile then takes the pair out of the hand and
        // marks the pickup pending until the service answers.
        select(k1, k2);
        assertTrue(game.stackEnabled);
        game.pickUpPile();
        assertEquals("pile", game.pendingAction);
        assertNull(own(k1));
        // Packet 50 answers the pickup with the pile's cards, here one nine; it clears the pending
        // action and empties the pile: 5 dealt − 2 kings + 1 nine = 4 cards in the hand.
        packet(50, out -> {
            out.writeInt(ME);
            out.writeInt(1);
            write(out, card(CLUBS, 9));
        });
        assertNull(game.pendingAction);
        assertEquals(2, game.state);
        assertEquals(0, game.stackCards.size());
        assertEquals(4, game.ownCards.size()); // two, seven, eight and the nine of the pile
    }

    @Test
    public void aFrozenPileNeedsANaturalPair() throws IOException {
        Card a1 = card(HEARTS, 14), a2 = card(SPADES, 14), a3 = card(CLUBS, 14);
        Card k1 = card(HEARTS, 13), k2 = card(SPADES, 13), two = card(CLUBS, 2), five = card(CLUBS, 5);
        deal(0, card(DIAMONDS, 6), a1, a2, a3, k1, k2, two, five);
        draw(card(HEARTS, 9), card(SPADES, 10));
        // Three aces, 3 × 20 = 60, reach the 50 needed at side score 0, so the set goes out at
        // once and nothing more is needed.
        select(a1, a2, a3);
        meldNewSet(); // 60 points: the side has opened
        assertEquals(0, game.getNeededPoints());
        turn(BERND);
        discardBy(BERND, card(DIAMONDS, 13));
        turn(ME);
        select(k1, two); // one natural and a wild card take an open pile once the side has opened
        assertTrue(game.stackEnabled);

        turn(BERND);
        discardBy(BERND, card(JOKER, 15)); // a wild card freezes the pile
        discardBy(BERND, card(CLUBS, 13));
        turn(ME);
        // Once the pile is frozen, the king and two are refused and two natural kings are
        // required.
        select(k1, two);
        assertFalse(game.stackEnabled);
        select(k1, k2);
        assertTrue(game.stackEnabled);
    }

    @Test
    public void theFirstMeldNeedsPointsByTheSideScore() throws IOException {
        // Pairs of side score and points needed for the first meld, on both sides of the steps at
        // 0, 1500 and 3000: below 0 needs 15, then 50, 90 and 120.
        int[][] needed = {{-5, 15}, {0, 50}, {1495, 50}, {1500, 90}, {2999, 90}, {3000, 120}};
        for (int[] row : needed) {
            // Each deal sets the side score anew, so one game serves all rows.
            deal(row[0], card(DIAMONDS, 6), card(HEARTS, 9));
            assertEquals("side score " + row[0], row[1], game.getNeededPoints());
        }
        Card q1 = card(HEARTS, 12), q2 = card(SPADES, 12), q3 = card(CLUBS, 12);
        Card a1 = card(HEARTS, 14), a2 = card(SPADES, 14), a3 = card(CLUBS, 14), five = card(CLUBS, 5);
        deal(0, card(DIAMONDS, 6), q1, q2, q3, a1, a2, a3, five);
        // a red three laid out is a bonus, not an opening
        packet(45, out -> {
            out.writeInt(ME);
            write(out, card(HEARTS, 3));
        });
        // The red three goes into the bonus set and leaves the needed 50 unchanged.
        assertNotNull(game.getBonusSet());
        assertEquals(50, game.getNeededPoints());
        draw(card(HEARTS, 9), card(SPADES, 10));
        select(q1, q2, q3);
        meldNewSet(); // 30 points: staged, not sent
        assertEquals(1, game.meldSets.size());
        // Three queens score 3 × 10 = 30, below the 50 needed, so the set stays in meldSets and
        // can be undone.
        assertEquals(30, game.getScore());
        assertTrue(game.canUndo());
        game.undoPickup(null); // taken back into the hand
        assertNotNull(own(q1));
        assertEquals(0, game.meldSets.size());
        select(q1, q2, q3);
        meldNewSet();
        select(a1, a2, a3);
        // Queens 30 plus aces 3 × 20 = 60 make 90, over 50, so both staged sets are sent and
        // meldSets is emptied.
        meldNewSet(); // 90 points together: both sets go out
        assertEquals(0, game.meldSets.size());
        assertEquals(3, game.ownSets.size()); // red threes and the two sets
        assertEquals(0, game.getNeededPoints());
    }

    @Test
    public void goingOutNeedsACanasta() throws IOException {
        Card[] aces = new Card[7];
        // Seven aces alternating hearts and spades, 7 × 20 = 140 points, enough to open at side
        // score 0.
        for (int i = 0; i < 7; i++) aces[i] = card(i % 2 == 0 ? HEARTS : SPADES, 14);
        Card five = card(CLUBS, 5), six = card(CLUBS, 6);
        deal(0, card(DIAMONDS, 6), five);
        draw();
        select(five);
        // Dealt a single five and drawing nothing, the user tries to throw the last card with no
        // canasta; the throw is refused and the five stays selected in the hand.
        game.throwCard(); // the last card, and no canasta: refused
        assertTrue(own(five).selectable);
        assertFalse(game.isComplete());

        Vector<Card> hand = cards(aces);
        hand.add(six);
        deal(0, card(DIAMONDS, 6), hand.toArray(new Card[0]));
        draw();
        select(aces);
        meldNewSet();
        // After the seven aces are melded isComplete holds, so throwing the six as the last card
        // goes through and the card is no longer marked selectable.
        assertTrue(game.isComplete());
        select(six);
        Card last = own(six);
        game.throwCard();
        assertFalse(last.selectable);
    }
}
