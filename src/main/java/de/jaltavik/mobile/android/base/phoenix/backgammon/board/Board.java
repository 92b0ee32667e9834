/*
 * Holds a backgammon position as per-point checker counts for two players, plus bar and borne-off
 * totals, and decides whether a move fits the dice still left. move is the core: it handles entry
 * from the bar, point-to-point moves that may combine dice in either order, and bearing off. With
 * apply set, move updates the board and removes the spent dice from the caller's Vector through
 * consumeDie. canMove probes candidate moves with apply off, and isForcedMove replays a move on a
 * reusable lookahead copy to reject one that strands a die when another move would use both.
 * Player 0 moves toward index 0 with home points 0 to 5, player 1 toward 23 with home points 18 to
 * 23, and dice Vectors hold Integer values that are changed in place.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.board;

import java.util.Vector;

/**
 * Board state and move validation for backgammon.
 */
public final class Board {
    /**
     * 24 points, each with two slots: [0] = firstPlayer, [1] = secondPlayer.
     */
    public int[][] points;

    /**
     * Checkers on the bar, per player.
     */
    public int[] bar;

    /**
     * Checkers borne off, per player.
     */
    public int[] borneOff;

    private int noPoint = -1;

    /**
     * Player indices select the second column of points and the slot in bar and borneOff;
     * isInHomeBoard and hasCheckersBehind compare against the literals 0 and 1, so these values
     * must stay 0 and 1.
     */
    private int firstPlayer = 0;

    private int secondPlayer = 1;

    /**
     * Target value for bearing a checker off.
     */
    private int bearOffTarget = 100;

    /**
     * Source value for entering a checker from the bar.
     */
    private int barTarget = 200;

    /**
     * Internal lookahead board used for forced-move checks.
     */
    private Board lookahead;

    // state for undo/try
    private int[][] savedPoints;
    private int[] savedBar;
    private int[] savedBorneOff;

    /**
     * The arrays must exist before reset writes into them. lookahead stays null here and is
     * created on first use by copyInto in isForcedMove; creating it in the constructor would
     * construct Boards without end.
     */
    public Board() {
        points = new int[24][2];
        bar = new int[2];
        borneOff = new int[2];

        savedPoints = new int[24][2];
        savedBar = new int[2];
        savedBorneOff = new int[2];

        reset();
    }

    /**
     * Sets up the starting position.
     */
    public final void reset() {
        int i;
        for (i = 0; i < 24; i++) {
            points[i][firstPlayer] = 0;
            points[i][secondPlayer] = 0;
        }

        bar[firstPlayer] = 0;
        bar[secondPlayer] = 0;
        borneOff[firstPlayer] = 0;
        borneOff[secondPlayer] = 0;

        // Each side gets 2+5+3+5 = 15 checkers, and player 1's layout mirrors player 0's with
        // index i mapped to 23-i (23 to 0, 12 to 11, 7 to 16, 5 to 18).
        points[23][firstPlayer] = 2;
        points[18][secondPlayer] = 5;
        points[16][secondPlayer] = 3;
        points[12][firstPlayer] = 5;
        points[11][secondPlayer] = 5;
        points[7][firstPlayer] = 3;
        points[5][firstPlayer] = 5;
        points[0][secondPlayer] = 2;
    }

    /**
     * Copies this board into the given one, creating it if null.
     */
    public final Board copyInto(Board clone) {
        // Only points, bar and borneOff are copied; the clone keeps its own snapshot and
        // lookahead. A freshly built clone is reset by its constructor and then fully overwritten.
        if (clone == null) {
            clone = new Board();
        }

        int j;
        for (j = 0; j < 2; j++) {
            int k;
            for (k = 0; k < 24; k++) {
                clone.points[k][j] = points[k][j];
            }

            clone.bar[j] = bar[j];
            clone.borneOff[j] = borneOff[j];
        }

        return clone;
    }

    public final boolean tryMove(int player, int fromPoint, int toPoint, Vector diceLeft) {
        // The forced-move check runs on the lookahead copy and a cloned dice Vector, so this board
        // and diceLeft change only if both checks pass and move applies the move.
        boolean valid = isForcedMove(player, fromPoint, toPoint, diceLeft);
        if (valid) {
            valid = move(player, fromPoint, toPoint, diceLeft, true);
        }

        return valid;
    }

    public final int pipCount(int player) {
        int total = 0;
        int i;
        for (i = 0; i < 24; i++) {
            int count = points[i][player];
            if (count > 0) {
                // Distance to bearing off: player 0 on point i needs i+1 pips, player 1 needs
                // 24-i. For the starting position, player 0 gets 2*24 + 5*13 + 3*8 + 5*6 = 167.
                int distance = player == firstPlayer ? i + 1 : 24 - i;
                total += count * distance;
            }
        }

        // A checker on the bar counts 25 pips, one more than the farthest point.
        total += bar[player] * 25;
        return total;
    }

    /**
     * Probes move with apply off, so neither the board nor the dice change. A player on the bar
     * can only enter, tried on 23 down to 18 for player 0 and 0 up to 5 for player 1. Otherwise
     * every forward destination from each occupied point is tried, then a bear-off from each
     * occupied point, stopping at the first valid move.
     */
    public final boolean canMove(int player, Vector diceLeft) {
        boolean canMove = true;

        if (bar[player] > 0) {
            int i;
            for (i = 0; i < 6; i++) {
                int toPoint = player == firstPlayer ? 23 - i : i;
                canMove = move(player, barTarget, toPoint, diceLeft, false);
                if (canMove) {
                    break;
                }
            }
            if (!canMove) {
                return false;
            }
        } else {
            canMove = false;

            int from;
            for (from = 0; from < 24; from++) {
                if (points[from][player] > 0) {
                    int direction = player == firstPlayer ? -1 : 1;
                    int to = from + direction;
                    while (to >= 0 && to <= 23) {
                        canMove = move(player, from, to, diceLeft, false);
                        if (canMove) {
                            break;
                        }
                        to += direction;
                    }
                }
                if (canMove) {
                    break;
                }
            }

            if (!canMove) {
                for (from = 0; from < 24; from++) {
                    if (points[from][player] > 0) {
                        canMove = move(player, from, bearOffTarget, diceLeft, false);
                        if (canMove) {
                            break;
                        }
                    }
                }

                if (!canMove) {
                    return canMove;
                }
            }
        }

        return canMove;
    }

    /**
     * Checks a move and, if apply is set and the move is valid, performs it and consumes the used dice.
     */
    public final boolean move(int player, int fromPoint, int toPoint, Vector pips, boolean apply) {
        boolean valid = true;

        if (fromPoint == barTarget) {
            int opponent = (player + 1) % 2;
            // Entry distance counts from outside the board: for player 0, point 23 is 1 pip and
            // point 18 is 6; for player 1, point 0 is 1 and point 5 is 6. Only a single die of
            // exactly that size is accepted, never a sum.
            int dist = player == firstPlayer ? 24 - toPoint : toPoint + 1;

            if (bar[player] > 0 && isInHomeBoard(opponent, toPoint)) {
                boolean found = false;

                int i;
                for (i = 0; i < pips.size(); i++) {
                    if (((Integer) pips.elementAt(i)).intValue() == dist) {
                        found = true;
                        break;
                    }
                }

                // Two or more opposing checkers block the entry point; a single one is hit when
                // the move is applied.
                valid = found && points[toPoint][opponent] <= 1;
            } else {
                valid = false;
            }

            if (valid) {
                if (apply) {
                    points[toPoint][player]++;
                    bar[player]--;

                    // A lone opposing checker is hit and sent to the opponent's bar.
                    if (points[toPoint][opponent] == 1) {
                        points[toPoint][opponent] = 0;
                        bar[opponent]++;
                    }

                    consumeDie(pips, dist);
                }
            }
        } else if (isOnBoard(fromPoint) && isOnBoard(toPoint)) {
            int opponent = (player + 1) % 2;
            int distance = fromPoint - toPoint;
            // Forward means toward lower indices for player 0 and toward higher indices for player
            // 1.
            boolean forward = (player == firstPlayer && distance > 0) || (player == secondPlayer && distance < 0);

            // matchesDieSum admits a single die or a running sum in stored order, so dice [3,5]
            // allow distances 3, 5 and 8. Moves on the board also require an empty bar.
            if (forward && bar[player] == 0 && matchesDieSum(pips, Math.abs(fromPoint - toPoint))
                    && points[fromPoint][player] > 0 && points[toPoint][opponent] <= 1) {
                int direction = fromPoint < toPoint ? 1 : -1;
                int intermediate = fromPoint;

                valid = false;

                int i;
                // Walks the dice in stored order one die at a time. Each intermediate landing
                // point must be on the board and hold no opposing checker at all, not even a
                // single one, or this order fails. Example: player 0 from 12 to 4 with [3,5] lands
                // on 9 and then reaches 4.
                for (i = 0; i < pips.size(); i++) {
                    intermediate += ((Integer) pips.elementAt(i)).intValue() * direction;
                    if (intermediate == toPoint) {
                        valid = true;
                        break;
                    }
                    if (!isOnBoard(intermediate) || points[intermediate][opponent] > 0) {
                        break;
                    }
                }

                if (!valid) {
                    // Retries with the dice reversed, so the same move with [3,5] may instead pass
                    // through 7 when 9 is occupied.
                    intermediate = fromPoint;
                    for (i = 0; i < pips.size(); i++) {
                        intermediate += ((Integer) pips.elementAt(pips.size() - 1 - i)).intValue() * direction;
                        if (intermediate == toPoint) {
                            valid = true;
                            break;
                        }
                        if (!isOnBoard(intermediate) || points[intermediate][opponent] > 0) {
                            break;
                        }
                    }
                }
            } else {
                valid = false;
            }

            if (valid) {
                if (apply) {
                    points[fromPoint][player]--;
                    points[toPoint][player]++;
                    if (points[toPoint][opponent] == 1) {
                        points[toPoint][opponent] = 0;
                        bar[opponent]++;
                    }

                    // Removes the exact die, or else the leading dice whose running sum reaches
                    // the distance; a move of 8 with [3,5] empties the Vector.
                    consumeDie(pips, Math.abs(fromPoint - toPoint));
                }
            }
        } else if (isOnBoard(fromPoint) && toPoint == bearOffTarget) {
            int opponent = (player + 1) % 2;
            boolean allHome = true;

            int p;
            for (p = 0; p < 24; p++) {
                if (points[p][player] > 0 && !isInHomeBoard(player, p)) {
                    // A checker outside the home board blocks bearing off unless it is the only
                    // checker on fromPoint itself.
                    if (p != fromPoint || (p == fromPoint && points[p][player] > 1)) {
                        allHome = false;
                        break;
                    }
                }
            }

            valid = false;

            if (allHome && points[fromPoint][player] > 0 && bar[player] == 0) {
                // Pips needed to leave the board: player 0 on point 2 needs 3, and player 1 on
                // point 21 also needs 3.
                int dist = player == firstPlayer ? fromPoint + 1 : 24 - fromPoint;
                int sum = 0;
                boolean bigger = false;

                int i;
                for (i = 0; i < pips.size(); i++) {
                    int pip = ((Integer) pips.elementAt(i)).intValue();
                    sum += pip;

                    // Either an exact die or a running sum of at least dist can carry the checker
                    // off. For dist 3 with [2,6], the 2 alone falls short, but the sum 8 after the
                    // 6 qualifies.
                    if (dist == pip || dist <= sum) {
                        bigger = true;
                        break;
                    }
                }

                if (bigger) {
                    int direction = player == firstPlayer ? -1 : 1;
                    int homeDist = player == firstPlayer ? fromPoint + 1 : 24 - fromPoint;
                    // Overshooting with a larger die or sum is allowed only when no checker of
                    // this player stands farther from home than fromPoint; an exact die or exact
                    // running sum is always acceptable here.
                    if (matchesDieSum(pips, homeDist) || !hasCheckersBehind(player, fromPoint)) {
                        // The moving checker is lifted off fromPoint so it does not count as a
                        // checker behind the points the walk lands on. The snapshot is restored
                        // after both walks, so this check leaves the board as it was.
                        saveState();
                        points[fromPoint][player]--;
                        int intermediate = fromPoint;

                        // walk the dice in order until the checker leaves the board
                        for (i = 0; i < pips.size(); i++) {
                            intermediate += ((Integer) pips.elementAt(i)).intValue() * direction;
                            homeDist = player == firstPlayer ? fromPoint + 1 : 24 - fromPoint;
                            // Stopping on an intermediate point with own checkers still behind it
                            // is only allowed when the distance equals a die or running sum.
                            if (!matchesDieSum(pips, homeDist) && isOnBoard(intermediate)
                                    && hasCheckersBehind(player, intermediate)) {
                                break;
                            }
                            // Stepping past either end of the board means the checker has borne
                            // off.
                            if (intermediate < 0 || intermediate > 23) {
                                valid = true;
                                break;
                            }
                            // As in an ordinary move, any opposing checker on an intermediate
                            // landing point blocks this order.
                            if (points[intermediate][opponent] > 0) {
                                break;
                            }
                        }

                        // then try the dice in reverse order
                        if (!valid) {
                            intermediate = fromPoint;

                            for (i = 0; i < pips.size(); i++) {
                                intermediate += ((Integer) pips.elementAt(pips.size() - 1 - i)).intValue()
                                        * direction;
                                homeDist = player == firstPlayer ? fromPoint + 1 : 24 - fromPoint;
                                if (!matchesDieSum(pips, homeDist) && isOnBoard(intermediate)
                                        && hasCheckersBehind(player, intermediate)) {
                                    break;
                                }
                                if (intermediate < 0 || intermediate > 23) {
                                    valid = true;
                                    break;
                                }
                                if (points[intermediate][opponent] > 0) {
                                    break;
                                }
                            }
                        }

                        restoreState();
                    }
                }
            }

            if (valid) {
                if (apply) {
                    points[fromPoint][player]--;
                    borneOff[player]++;
                    // The die consumed is the exact distance; without such a die consumeDie takes
                    // a larger die or enough summed dice.
                    int used = player == firstPlayer ? fromPoint + 1 : 24 - fromPoint;
                    consumeDie(pips, used);
                }
            }
        } else {
            valid = false;
        }

        return valid;
    }

    private static boolean isOnBoard(int pointNumber) {
        return pointNumber >= 0 && pointNumber <= 23;
    }

    /**
     * Player 0's home board is points 0 to 5 and player 1's is 18 to 23; bar entry uses the
     * opponent's home board.
     */
    private static boolean isInHomeBoard(int player, int pointNumber) {
        return player == 0 && pointNumber >= 0 && pointNumber <= 5
                || player == 1 && pointNumber >= 18 && pointNumber <= 23;
    }

    /**
     * True if value equals a single die or a running sum of the dice.
     */
    private static boolean matchesDieSum(Vector pips, int value) {
        // Only prefixes of the dice are summed, so doubles [4,4,4] match 4, 8 and 12. An empty
        // Vector matches nothing.
        boolean found = false;
        int sum = 0;
        int i;
        for (i = 0; i < pips.size(); i++) {
            int pip = ((Integer) pips.elementAt(i)).intValue();
            sum += pip;
            if (value == pip || value == sum) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Check if player has any checkers behind pointNumber.
     */
    private boolean hasCheckersBehind(int player, int pointNumber) {
        // Behind means farther from bearing off: higher indices for player 0 and lower for player
        // 1. Example: player 0 with a checker on 7 has checkers behind point 3, but none behind 7
        // itself.
        boolean found = false;
        int i;
        for (i = 0; i < 24; i++) {
            if (points[i][player] > 0) {
                if ((player == 0 && pointNumber < i) || (player == 1 && pointNumber > i)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Save internal state for undo
     */
    private void saveState() {
        // There is one snapshot slot, and every call replaces it, including the call move makes
        // while checking a bear-off. A later restoreState therefore returns to the most recent
        // save.
        int p;
        for (p = 0; p < 2; p++) {
            int i;
            for (i = 0; i < 24; i++) {
                savedPoints[i][p] = points[i][p];
            }
            savedBar[p] = bar[p];
            savedBorneOff[p] = borneOff[p];
        }
    }

    /**
     * Restore internal state from save
     */
    private void restoreState() {
        int p;
        for (p = 0; p < 2; p++) {
            int i;
            for (i = 0; i < 24; i++) {
                points[i][p] = savedPoints[i][p];
            }
            bar[p] = savedBar[p];
            borneOff[p] = savedBorneOff[p];
        }
    }

    /**
     * Tries the exact die first, then scans in order for the first die at least as large, or for
     * the first prefix whose sum reaches dieUsed. Example: [2,6] with dieUsed 3 skips the 2 (sum
     * 2), removes the 6 and leaves [2]. If nothing fits, the Vector is left unchanged.
     */
    private static void consumeDie(Vector diceLeft, int dieUsed) {
        int sum = 0;
        int i = diceLeft.indexOf(Integer.valueOf(dieUsed));
        if (i >= 0) {
            diceLeft.removeElementAt(i);
            return;
        }
        for (i = 0; i < diceLeft.size(); i++) {
            int die = ((Integer) diceLeft.elementAt(i)).intValue();
            sum += die;
            // Without a die of the exact distance, a bear-off spends the first larger die; an
            // ordinary move spends the dice whose running sum it took.
            if (die >= dieUsed) {
                diceLeft.removeElementAt(i);
                break;
            }
            if (sum < dieUsed) {
                continue;
            }
            int j;
            // Removing index 0 a total of i+1 times drops exactly the prefix whose sum was just
            // taken.
            for (j = 0; j <= i; j++) {
                diceLeft.removeElementAt(0);
            }
            break;
        }
    }

    private static boolean isDouble(Vector dice) {
        // True only for at least two dice that are all equal; a single die or an empty Vector is
        // not a double.
        if (dice.size() > 1) {
            int first = ((Integer) dice.elementAt(0)).intValue();
            int i;
            for (i = 1; i < dice.size(); i++) {
                if (first != ((Integer) dice.elementAt(i)).intValue()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false if the move would leave a die unused although another move could use both dice.
     */
    public final boolean isForcedMove(int player, int fromPoint, int toPoint, Vector diceLeft) {
        boolean forced = true;

        // The check runs only with exactly two different dice, so doubles, a single die or no dice
        // always pass.
        if (diceLeft.size() != 2 || isDouble(diceLeft)) {
            return forced;
        }

        // lookahead is recopied from this board on every call, so earlier probes on it, and the
        // early returns below that skip restoreState, leave no trace in later checks.
        lookahead = copyInto(lookahead);
        Vector remaining = (Vector) diceLeft.clone();
        lookahead.saveState();
        // The candidate move works on a cloned dice Vector. If the move is invalid, the lookahead
        // stays as it was and both dice remain.
        lookahead.move(player, fromPoint, toPoint, remaining, true);

        // The candidate is suspect only if a die is left over, no move can use it, and neither
        // player has borne off all 15 checkers.
        if (remaining.size() > 0 && !lookahead.canMove(player, remaining)
                && lookahead.borneOff[firstPlayer] != 15 && lookahead.borneOff[secondPlayer] != 15) {
            lookahead.restoreState();

            Board b = lookahead;

            // With a checker on the bar, only entries count as alternatives. An entry that uses
            // both dice, or leaves a die that can still be played, makes the candidate non-forced.
            if (b.bar[player] > 0) {
                int i;
                for (i = 0; i < 6; i++) {
                    Vector diceInner = (Vector) diceLeft.clone();
                    b.saveState();
                    int toPointInner = player == firstPlayer ? 23 - i : i;
                    if (b.move(player, barTarget, toPointInner, diceInner, true)
                            && (diceInner.size() == 0 || b.canMove(player, diceInner))) {
                        return false;
                    }
                    b.restoreState();
                }
                return forced;
            }

            forced = true;

            int from;
            for (from = 0; from < 24; from++) {
                if (b.points[from][player] > 0) {
                    int direction = player == b.firstPlayer ? -1 : 1;
                    int to = from + direction;
                    while (to >= 0 && to <= 23) {
                        Vector diceInner = (Vector) diceLeft.clone();
                        b.saveState();
                        // An alternative counts if it is valid and then either used both dice as
                        // one combined move or leaves a playable die.
                        if (b.move(player, from, to, diceInner, true)
                                && (diceInner.size() == 0 || b.canMove(player, diceInner))) {
                            forced = false;
                            break;
                        }
                        b.restoreState();
                        to += direction;
                    }
                }
                if (!forced) {
                    break;
                }
            }

            // Bear-offs are tried as alternatives only when no move on the board qualified.
            if (forced) {
                for (from = 0; from < 24; from++) {
                    if (b.points[from][player] > 0) {
                        Vector dice = (Vector) diceLeft.clone();
                        b.saveState();
                        if (b.move(player, from, b.bearOffTarget, dice, true)
                                && (dice.size() == 0 || b.canMove(player, dice))) {
                            return false;
                        }
                        b.restoreState();
                    }
                }
            }
        }

        return forced;
    }

    public final boolean isBlot(int pointNumber, int player) {
        // Indices outside 0 to 23, including the bar and bear-off targets, are never blots.
        return pointNumber >= 0 && pointNumber <= 23 && points[pointNumber][player] == 1;
    }
}
