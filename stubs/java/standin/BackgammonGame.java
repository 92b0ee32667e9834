/*
 * Stand-in for one Backgammon game of the chat server's BACKGAMMON service: the opening throw,
 * then turns. The service rolls the dice; the user's moves are taken as they come (the client's
 * own board checks them); the user's turn ends when the dice are used up or after a few seconds
 * without a move. The stand-in opponent rolls and moves one checker a die where the point ahead
 * is open (a plain board kept beside the client's: the user is side 0, moving from point 23
 * toward 0, the stand-in side 1, moving from 0 toward 23; a side with every checker at home bears
 * off, to 100). The game ends when a side has borne off all fifteen, or when a double is declined.
 * The stand-in takes a double while its pip count is at most a tenth above the user's, and
 * doubles itself, before it rolls, when it holds the cube (or nobody does) and its pip count is
 * below the user's. The winner scores the cube's value; then the user may ask for a rematch.
 * Game packets are replies 500 [type, ...] (BackgammonPacketHandler).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BackgammonGame extends PhoenixService.Game {

    private int opponent;
    private int ownDie;
    private int otherDie;
    private int moves;
    private int movesNeeded;
    private int cube;
    /** Who may double: -1 both, 0 the user, 1 the stand-in. */
    private int cubeOwner;
    private boolean doubleOffered;
    private int moveMark;
    private boolean ownTurn;
    private boolean over;
    private int ownScore;
    private int otherScore;
    private final int[][] points = new int[24][2];
    private final int[] bar = new int[2];
    private final int[] off = new int[2];
    /** The user's moves of this turn: from, to, hit (for taking back). */
    private final List<int[]> turnMoves = new ArrayList<int[]>();

    BackgammonGame(PhoenixService service, PhoenixService.Lobby lobby, PhoenixService.Table table) {
        super(service, lobby, table);
    }

    @Override
    void start() throws IOException {
        opponent = table.players.get(0) == me ? table.players.get(1) : table.players.get(0);
        over = false;
        ownTurn = false;
        cube = 1;
        cubeOwner = -1;
        doubleOffered = false;
        for (int[] point : points) {
            point[0] = 0;
            point[1] = 0;
        }
        bar[0] = 0;
        bar[1] = 0;
        off[0] = 0;
        off[1] = 0;
        points[23][0] = 2;
        points[12][0] = 5;
        points[7][0] = 3;
        points[5][0] = 5;
        points[18][1] = 5;
        points[16][1] = 3;
        points[11][1] = 5;
        points[0][1] = 2;
        send(packet(50).i(0, opponent, table.type, 60, 0).s("The game starts").s(""));
    }

    private int die() {
        return 1 + service.games.random.nextInt(6);
    }

    @Override
    void onMove(int type, DataInputStream in) throws IOException {
        switch (type) {
        case 50: // the start seen: the opening throw, one die each
            ownDie = die();
            send(packet(100).i(ownDie).s("Roll your die"));
            break;
        case 100: { // own die thrown: the stand-in throws; the higher die starts with both dice
            do {
                otherDie = die();
            } while (otherDie == ownDie);
            send(packet(101).i(otherDie).s(name(opponent) + " rolled " + otherDie));
            later(1500, () -> {
                if (ownDie > otherDie) {
                    send(packet(102).i(me, ownDie, otherDie).s("You start"));
                    beginMoves(ownDie, otherDie);
                } else {
                    send(packet(102).i(opponent, otherDie, ownDie).s(name(opponent) + " starts"));
                    later(1500, () -> opponentMoves(otherDie, ownDie));
                }
            });
            break;
        }
        case 110: // own dice thrown: moves follow
            if (ownTurn) waitForMoves();
            break;
        case 120: { // a move
            int from = in.readInt();
            int to = in.readInt();
            if (!ownTurn) break;
            turnMoves.add(apply(0, from, to));
            moves++;
            if (off[0] == 15) finish("You have borne off all checkers. You win.", true);
            else if (moves >= movesNeeded) endOwnTurn(1500);
            else waitForMoves();
            break;
        }
        case 122: // a move taken back
            if (ownTurn && moves > 0) {
                moves--;
                int[] move = turnMoves.remove(turnMoves.size() - 1);
                if (move[0] == 200) bar[0]++;
                else points[move[0]][0]++;
                if (move[1] != 100) points[move[1]][0]--;
                else off[0]--;
                if (move[2] > 0) {
                    bar[1]--;
                    points[move[1]][1]++;
                }
            }
            waitForMoves();
            break;
        case 130: // the user doubles: the stand-in takes it while it is not far behind
            if (over) break;
            if (pips(1) * 10 <= pips(0) * 11) {
                cube *= 2;
                cubeOwner = 1;
                send(packet(131).i(opponent, cube).s(name(opponent) + " accepts the double"));
            } else {
                finish(name(opponent) + " declines the double. You win.", true);
            }
            break;
        case 131: // the answer to the stand-in's double, or to a rematch
        case 60: { // play-again answer
            boolean taken = in.readInt() > 0;
            if (doubleOffered && !over) {
                doubleOffered = false;
                if (!taken) {
                    finish("You decline the double. " + name(opponent) + " wins.", false);
                    break;
                }
                cube *= 2;
                cubeOwner = 0;
                later(1000, this::opponentRolls);
            } else if (over && taken) {
                later(1000, this::start);
            }
            break;
        }
        default:
            break;
        }
    }

    /** Moves a checker on the plain board; returns from, to and 1 if it hit. */
    private int[] apply(int side, int from, int to) {
        int other = 1 - side;
        if (from == 200) bar[side]--;
        else if (from >= 0 && from < 24) points[from][side]--;
        int hit = 0;
        if (to == 100) off[side]++;
        if (to >= 0 && to < 24) {
            points[to][side]++;
            if (points[to][other] == 1) {
                points[to][other] = 0;
                bar[other]++;
                hit = 1;
            }
        }
        return new int[] {from, to, hit};
    }

    private void beginMoves(int die1, int die2) {
        turnMoves.clear();
        ownTurn = true;
        moves = 0;
        movesNeeded = die1 == die2 ? 4 : 2;
        waitForMoves();
    }

    /** Ends the user's turn when no move came for a while (no move left on the board). */
    private void waitForMoves() {
        int mark = ++moveMark;
        later(8000, () -> {
            if (ownTurn && moveMark == mark) endOwnTurn(0);
        });
    }

    private void endOwnTurn(int delay) {
        ownTurn = false;
        moveMark++;
        later(delay, this::opponentTurn);
    }

    /** The pips a side still has to go: to point -1 for the user, to point 24 for the stand-in; 25 from the bar. */
    private int pips(int side) {
        int sum = bar[side] * 25;
        for (int point = 0; point < 24; point++) sum += points[point][side] * (side == 0 ? point + 1 : 24 - point);
        return sum;
    }

    /** The stand-in's turn: a double when it may and leads, else the roll. */
    private void opponentTurn() throws IOException {
        if (over) return;
        if (cubeOwner != 0 && pips(1) < pips(0)) {
            doubleOffered = true;
            send(packet(130).i(opponent).s(name(opponent) + " doubles to " + cube * 2));
            return;
        }
        opponentRolls();
    }

    private void opponentRolls() throws IOException {
        if (over) return;
        int die1 = die();
        int die2 = die();
        send(packet(111).i(die1, die2).s(name(opponent) + " rolled " + die1 + " and " + die2));
        later(2000, () -> opponentMoves(die1, die2));
    }

    /** The stand-in moves one checker per die where it can (entering from the bar first). */
    private void opponentMoves(int die1, int die2) throws IOException {
        List<Integer> dice = new ArrayList<Integer>();
        dice.add(die1);
        dice.add(die2);
        if (die1 == die2) {
            dice.add(die1);
            dice.add(die1);
        }
        List<int[]> moves = new ArrayList<int[]>();
        for (int die : dice) {
            int[] move = null;
            if (bar[1] > 0) {
                if (points[die - 1][0] <= 1) move = apply(1, 200, die - 1);
            } else {
                for (int from = 0; from + die < 24 && move == null; from++) {
                    if (points[from][1] > 0 && points[from + die][0] <= 1) move = apply(1, from, from + die);
                }
                // bearing off: every checker at home (18..23), exactly or from the rearmost point
                int rear = 0;
                while (rear < 24 && points[rear][1] == 0) rear++;
                if (move == null && rear >= 18 && rear < 24) {
                    int from = points[24 - die][1] > 0 ? 24 - die : rear + die > 24 ? rear : -1;
                    if (from >= 0) move = apply(1, from, 100);
                }
            }
            if (move == null) break;
            moves.add(move);
            if (off[1] == 15) break;
        }
        if (moves.isEmpty()) send(packet(240).s(name(opponent) + " cannot move"));
        int delay = 0;
        for (int[] move : moves) {
            later(delay, () -> send(packet(121).i(move[0], move[1]).s(name(opponent) + " moves")));
            delay += 800;
        }
        if (off[1] == 15) later(delay + 1000, () -> finish(name(opponent) + " has borne off all checkers. " + name(opponent) + " wins.", false));
        else later(delay + 1000, this::ownTurn);
    }

    private void ownTurn() throws IOException {
        if (over) return;
        int die1 = die();
        int die2 = die();
        send(packet(110).i(me, die1, die2, 0).s("Your turn: roll the dice"));
        beginMoves(die1, die2);
        moveMark++; // the timer starts once the dice are thrown (110 from the client)
    }

    private void finish(String text, boolean won) throws IOException {
        if (over) return;
        over = true;
        ownTurn = false;
        // The winner always scores the cube's value. Standard rules score a gammon at twice the
        // cube and a backgammon at three times; neither is counted here.
        if (won) ownScore += cube;
        else otherScore += cube;
        int mine = table.players.indexOf(me);
        int[] score = new int[2];
        score[won ? mine : 1 - mine] = cube;
        service.finished(table, score, won ? me : opponent);
        send(packet(80).i(6, ownScore, otherScore).s(text));
    }
}
