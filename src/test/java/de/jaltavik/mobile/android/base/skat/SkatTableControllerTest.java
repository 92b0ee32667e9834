/*
 * Plays parts of a Skat game through SkatClient messages and checks what SkatTableController, the
 * object the client holds for the table, shows and allows. sitDownAndDeal builds the start every
 * test relies on: user 1 with players 2 and 3, a game start (202) with rules 0 at table 100, and a
 * deal (300) of ten cards, after which game points to client.tableController. Helpers write the
 * recurring messages: game() for 202, prompt() for the server's question (10) and result() for the
 * result (135). Timed prompts are driven by Robolectric's main looper, and one test opens
 * SkatGameActivity on the same controller.
 */
package de.jaltavik.mobile.android.base.skat;

import static de.jaltavik.mobile.android.base.skat.SkatServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.Player;

/** SkatTableController: the states a game at the table goes through, from the server's messages. */
@RunWith(RobolectricTestRunner.class)
public class SkatTableControllerTest {

    private SkatClient client;
    private SkatTableController game;

    /** The user (1) sits at table 100 with players 2 and 3 and has been dealt J clubs, J spades, 8 and Q hearts, 9 spades, ... */
    @Before
    public void sitDownAndDeal() throws Exception {
        Robolectric.buildActivity(LogonActivity.class).setup(); // the start
        ChatManager.getInstance().myId = 1;
        client = new SkatClient(new SkatClient.TableListener() {
            public void refresh() {
            }

            public void onKnock(Player knockingPlayer) {
            }
        });
        ChatManager.getInstance().skatGame = client;
        for (int id = 1; id <= 3; id++) {
            reply().z(true).z(false).s("player" + id, "player" + id).i(0, 0).z(false).l(0).to(client, 96, id);
        }
        reply().to(client, 101, 0);
        game(0);
        SkatServer deal = reply().s("Game 1", "");
        // Ten card indices make the hand; card() writes each one as type, suit, index and text.
        for (int index : new int[] {15, 14, 5, 17, 10, 0, 4, 8, 24, 28}) deal.card(index);
        deal.s("").i(2, 3).to(client, 300, 0);
        game = client.tableController;
    }

    /** 202: the game starts at table 100 under the given rules. */
    private void game(int rules) throws Exception {
        // Sends players 1, 2 and 3 in seat order, then table 100 and the rules, with every other
        // field zero.
        reply().i(1, 2, 3).i(100, rules, 0, 0, 0, 0, 0).i(0, 0, 0).i(0).to(client, 202, 0);
    }

    /** 10: the server asks; important prompts run a 60 second countdown. */
    private void prompt(int request, boolean important, String... buttons) throws Exception {
        // Writes the button count, the labels, the question, a byte marking it important, the
        // count again and one byte of 1 per button. The request number travels as the message
        // value.
        SkatServer prompt = reply().i(buttons.length).s(buttons).s("question").b(important ? 1 : 0).i(buttons.length);
        for (int i = 0; i < buttons.length; i++) prompt.b(1);
        prompt.to(client, 10, request);
    }

    @Test
    public void aGameStartSeatsTheUserAsPlayingWithTheOthersLeftAndRight() {
        assertTrue(client.isPlaying()); // the table list's "show game" leads back to the game
        assertEquals("player1", game.ownPlayer.name);
        assertEquals("player2", game.leftPlayer.name);
        assertEquals("player3", game.rightPlayer.name);
        assertEquals(10, game.handCards.size());
    }

    @Test
    public void promptsSwitchTheTableBetweenAnsweringDiscardingAndPlaying() throws Exception {
        prompt(410, true, "Grand", "Clubs");
        assertEquals(2, game.buttonLabels.size());
        // An important prompt starts the 60 second countdown.
        assertEquals(60, game.countdown);

        prompt(405, true);
        assertTrue(game.discardRequested);
        // 405 asks for the discard and drops the previous prompt's buttons.
        assertTrue(game.buttonLabels.isEmpty());

        prompt(416, true);
        // 416 ends discarding and asks for a card.
        assertFalse(game.discardRequested);
        assertTrue(game.playRequested);

        prompt(430, false, "Leave", "Play on"); // rating the others is offered only at rules above 1 or a kind
        assertFalse(game.continueOffered);
        game(2);
        prompt(430, false, "Leave", "Play on");
        // Under rules 2, the same 430 prompt offers to play on.
        assertTrue(game.continueOffered);
    }

    @Test
    public void aBidWithinTheUsersLimitIsHeldWithoutAsking() throws Exception {
        reply().to(client, 396, 0);
        // 399 asks whether to hold 18. With bidLevel not yet set, the user is asked, so the
        // countdown starts and the bid text appears for player 0.
        reply().i(2).s("18", "Pass").s("18?").b(1).i(18).to(client, 399, 0);
        assertEquals(60, game.countdown);
        assertEquals("18", game.playerNames[0]);

        game.bidLevel = 20; // the limit the user chose in the bidding panel
        reply().i(2).s("20", "Pass").s("20?").b(1).i(20).to(client, 399, 0);
        // 20 is within the chosen limit of 20, so the bid is held at once, with no countdown and
        // no text.
        assertEquals(0, game.countdown);
        assertEquals("", game.playerNames[0]);
    }

    @Test
    public void onlyCardsThatFollowTheLedSuitArePlayable() throws Exception {
        reply().s("Grand", "Declarer").i(3).s("").i(0).to(client, 411, 10); // trump 10: jacks only
        // 412 gives the playing order 2, 3, 1.
        reply().i(2, 3, 1).to(client, 412, 0);
        reply().card(25).to(client, 416, 0); // player2 leads the 10 of hearts
        // Card 25 is type 6, suit 2. Cards 5 (type 1) and 17 (type 4) share suit 2 and may follow,
        // while card 10 is suit 3.
        assertTrue(game.isCardPlayable(5)); // 8 of hearts
        assertTrue(game.isCardPlayable(17)); // queen of hearts
        assertFalse(game.isCardPlayable(10)); // 9 of spades
        assertFalse(game.isCardPlayable(15)); // a jack is trump in a grand, not hearts
        assertFalse(game.isCardPlayable(31)); // not in the hand
    }

    @Test
    public void theScoreSheetCountsTheMatadorsAndTheLoss() throws Exception {
        reply().s("", "player1 wins", "", "", "", "").i(1).i(0, 0, 0, 0, 0, 0).to(client, 422, 0);
        // Kind 12, with 2, hand, won with 48: with 2 gives 3, hand raises it to 4, and 12 * 4 =
        // 48.
        result(12, 2, true, 48, 1);
        assertEquals("3\n4\n12 * 4\n48", game.scoreValues);

        reply().s("", "player1 loses", "", "", "", "").i(1).i(0, 0, 0, 0, 0, 0).to(client, 422, 0);
        result(12, 2, true, -96, 0); // lost counts double; the last kind of scoring adds 50 either way
        // The same game lost: 4 doubles to 8 and turns to -8, 12 * -8 = -96, and 50 more off gives
        // -146.
        assertEquals("3\n4\n8\n12 * -8\n- 50\n-146", game.scoreValues);
        assertTrue(game.scoreNames.endsWith("Lost\nKreuz\nLost\nTotal"));
        assertEquals("player1", game.results.lastElement().playerNames.get(2)); // the first block is the third row
    }

    /** 135: the game's result; matadors "with" n, hand, the booked value and the scoring kind. */
    private void result(int kind, int with, boolean hand, int value, int scoring) throws Exception {
        // Result fields: 0, kind, with, 0, hand as 1 or 0, five zeros, the booked value and 0.
        // Then come three players with three zeros each, the scoring kind and four zeros.
        SkatServer result = reply().i(0, kind, with, 0, hand ? 1 : 0, 0, 0, 0, 0, 0, value, 0);
        for (int id = 1; id <= 3; id++) result.s("player" + id).i(0, 0, 0);
        result.i(scoring, 0, 0, 0, 0).to(client, 135, 0);
    }

    @Test
    public void anUnansweredPromptLeavesTheTableWhenItsTimeRunsOut() throws Exception {
        prompt(410, true, "Grand", "Clubs");
        // Advancing the main looper past 60 seconds lets the countdown expire with no answer
        // given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, game.countdown);
        assertTrue(game.buttonLabels.isEmpty());
        assertEquals("Your time ran out. You left the table.", game.errormessage);
        assertTrue(client.isLeaving());
    }

    @Test
    public void theBiddingPanelValuesTheChosenGameAndHoldsUpToIt() throws Exception {
        reply().to(client, 396, 0);
        SkatGameActivity screen = Robolectric.buildActivity(SkatGameActivity.class).setup().get();
        assertSame(game, screen.game);
        // Clubs and hand are chosen on the panel, and the announcement ends in the game value in
        // brackets.
        screen.findViewById(R.id.skatgame_reiz_button_kreuz).performClick();
        screen.findViewById(R.id.skatgame_reiz_button_hand).performClick();
        // clubs with two jacks, hand: (2 + 1 + 1) * 12
        assertTrue(((TextView) screen.findViewById(R.id.skatgame_reiz_announcement)).getText().toString().endsWith("(48)"));
        screen.findViewById(R.id.skatgame_reiz_acceptbutton).performClick();
        // Accepting stores the shown 48 as the limit the controller bids up to.
        assertEquals(48, game.bidLevel);
    }
}
