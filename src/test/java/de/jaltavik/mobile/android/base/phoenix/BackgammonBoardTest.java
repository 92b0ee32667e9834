/*
 * Exercises Board's move rules directly on its public arrays: points[p][player] counts checkers
 * per point, and bar and borneOff count them per player. tryMove checks a move and plays it,
 * removing the used die from the Vector it is given. move with false only answers whether the move
 * is legal and leaves board and dice untouched, as the bearing-off and two-dice tests show. Source
 * 200 stands for the bar and target 100 for bearing off, and each test builds its position on a
 * fresh Board or on the one from empty().
 */
package de.jaltavik.mobile.android.base.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import de.jaltavik.mobile.android.base.phoenix.backgammon.board.Board;

/** The backgammon rules the board view checks each drag against (player 0 moves from 23 down to 0). */
public class BackgammonBoardTest {

    /**
     * Returns a mutable Vector, because tryMove removes the die it spends from the list passed in.
     */
    private static Vector<Integer> dice(Integer... values) {
        return new Vector<Integer>(Arrays.asList(values));
    }

    /** An empty board: every checker borne off. */
    private static Board empty() {
        Board board = new Board();
        // Zeroing every point and counting all 30 checkers as borne off gives a blank position
        // that the tests fill point by point. A test that places checkers lowers borneOff to
        // match: 15 - 2 = 13 for two.
        for (int[] point : board.points) Arrays.fill(point, 0);
        board.borneOff[0] = 15;
        board.borneOff[1] = 15;
        return board;
    }

    @Test
    public void movesGoForwardByADieOrRunningSumAndHitALoneChecker() {
        Board board = new Board();
        assertEquals(167, board.pipCount(0));
        assertEquals(167, board.pipCount(1));

        Vector<Integer> dice = dice(3, 1);
        assertFalse(board.tryMove(0, 5, 6, dice));    // backwards
        assertFalse(board.tryMove(0, 12, 11, dice));  // onto five opposing checkers
        assertFalse(board.tryMove(0, 12, 10, dice));  // two pips: no die, no running sum
        assertTrue(board.tryMove(0, 7, 4, dice));
        assertEquals(dice(1), dice);                   // the 3 is spent
        assertEquals(2, board.points[7][0]);
        assertEquals(1, board.points[4][0]);
        // The checker moved from 7 to 4 shortens player 0's count by 3: 167 - 3 = 164.
        assertEquals(164, board.pipCount(0));
        dice = dice(6, 1);
        assertTrue(board.tryMove(0, 5, 4, dice));
        assertEquals(dice(6), dice);                   // the 1 is spent, the 6 is left

        // a running sum: the landing point in between must be free
        assertTrue(board.move(0, 23, 19, dice(3, 1), false));
        // 5 + 5 reaches 13 only through 18, which is blocked, so the whole sum is refused.
        assertFalse(board.move(0, 23, 13, dice(5, 5), false)); // 18 holds five opposing checkers

        board = new Board();
        board.points[20][1] = 1;                       // a lone opposing checker
        dice = dice(3, 1);
        assertTrue(board.tryMove(0, 23, 20, dice));
        assertEquals(0, board.points[20][1]);
        assertEquals(1, board.bar[1]);
        assertEquals(1, board.points[20][0]);
        // The hit checker was placed on top of player 1's starting 15, so its 25 on the bar adds
        // to the starting 167.
        assertEquals(167 + 25, board.pipCount(1));
    }

    @Test
    public void checkersOnTheBarEnterFirstOnTheOpponentsHomeBoard() {
        Board board = new Board();
        // One checker is taken from 23 and put on the bar, so player 0 still has 15 in play.
        board.points[23][0]--;
        board.bar[0] = 1;

        assertFalse(board.move(0, 12, 10, dice(2, 5), false));  // board move while on the bar
        // From the bar, player 0 enters at 24 minus the die: a 2 lands on 22 and a 5 on 19, while
        // 21 would need a 3.
        assertTrue(board.move(0, 200, 22, dice(2, 5), false));  // enter with the 2
        assertFalse(board.move(0, 200, 21, dice(2, 5), false)); // no 3 rolled
        assertFalse(board.canMove(0, dice(6, 6)));              // the 6 lands on five opposing checkers
        assertTrue(board.canMove(0, dice(2, 5)));

        Vector<Integer> dice = dice(2, 5);
        assertTrue(board.tryMove(0, 200, 19, dice));
        assertEquals(0, board.bar[0]);
        assertEquals(1, board.points[19][0]);
        assertEquals(dice(2), dice);
    }

    @Test
    public void bearingOffNeedsAllCheckersHomeAndAHigherDieOnlyTakesTheRearmost() {
        Board board = empty();
        board.borneOff[0] = 13;
        // Two checkers stand at home on points 3 and 1 with 13 borne off: 13 + 2 = 15.
        board.points[3][0] = 1;
        board.points[1][0] = 1;

        assertFalse(board.move(0, 1, 100, dice(6), false));  // a checker stands behind on point 3
        // Point 1 is two pips from off, so a 2 bears off exactly. move with false leaves the board
        // as it was, which is why the 14 below counts only the next move.
        assertTrue(board.move(0, 1, 100, dice(2), false));   // exact
        Vector<Integer> dice = dice(6);
        assertTrue(board.tryMove(0, 3, 100, dice));          // the rearmost one, with a higher die
        assertEquals(14, board.borneOff[0]);
        assertTrue(dice.isEmpty());

        // Point 10 lies outside home, so bearing off is refused even with an exact die. borneOff
        // goes back to 13 to keep the total at 15.
        board.points[10][0] = 1;                              // one checker away from home
        board.borneOff[0] = 13;
        assertFalse(board.move(0, 1, 100, dice(2), false));
    }

    @Test
    public void aMoveThatLeavesADieUnusableIsRefusedWhileBothDiceCanBePlayed() {
        Board board = empty();
        board.borneOff[0] = 13;
        // Player 0 holds 10 and 8 against opposing pairs on 3 and 7. After 10-4 with the 6, the 1
        // would have to go from 8 to 7 or from 4 to 3, and both are blocked.
        board.points[10][0] = 1;
        board.points[8][0] = 1;
        board.borneOff[1] = 11;
        board.points[3][1] = 2;
        board.points[7][1] = 2;

        Vector<Integer> dice = dice(6, 1);
        assertTrue(board.move(0, 10, 4, dice, false));      // a legal move on its own...
        assertFalse(board.tryMove(0, 10, 4, dice));         // ...but then the 1 cannot be played
        // A refused tryMove changes neither the board nor the dice.
        assertEquals(1, board.points[10][0]);
        assertEquals(dice(6, 1), dice);
        assertTrue(board.tryMove(0, 8, 2, dice));           // 8-2, then 10-9 plays both
        assertEquals(dice(1), dice);
        assertTrue(board.canMove(0, dice));
    }
}
