/*
 * Stand-in for one Backgammon game of the chat server's BACKGAMMON service: the opening throw,
 * then turns. The service rolls the dice; the user's moves are taken as they come (the client's
 * own board checks them); the user's turn ends when the dice are used up or after a few seconds
 * without a move. The stand-in opponent rolls and moves one checker a die where the point ahead
 * is open (a plain board kept beside the client's: the user is side 0, moving from point 23
 * toward 0, the stand-in side 1, moving from 0 toward 23; no bearing off). The game
 * ends when the user doubles (the stand-in declines) or after a few turns, when the stand-in gives
 * up; then the user may ask for a rematch. Game packets are replies 500 [type, ...]
 * (BackgammonPacketHandler).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BackgammonGame extends PhoenixService.Game {

    /** Own turns until the stand-in gives up. */
    static final int TURNS = 5;

    private int opponent;
    private int ownDie;
    private int otherDie;
    private int moves;
    private int movesNeeded;
    private int turns;
    private int moveMark;
    private boolean ownTurn;
    private boolean over;
    private int ownScore;
    private int otherScore;
    private final int[][] points = new int[24][2];
    private final int[] bar = new int[2];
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
        turns = 0;
        for (int[] point : points) {
            point[0] = 0;
            point[1] = 0;
        }
        bar[0] = 0;
        bar[1] = 0;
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
            if (moves >= movesNeeded) endOwnTurn(1500);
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
                if (move[2] > 0) {
                    bar[1]--;
                    points[move[1]][1]++;
                }
            }
            waitForMoves();
            break;
        case 130: // the user doubles: the stand-in declines and loses
            if (!over) finish(name(opponent) + " declines the double. You win.", true);
            break;
        case 131: // rematch answer
        case 60: { // play-again answer
            boolean again = in.readInt() > 0;
            if (over && again) later(1000, this::start);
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
        turns++;
        later(delay, () -> {
            if (over) return;
            if (turns >= TURNS) finish(name(opponent) + " gives up. You win.", true);
            else opponentTurn();
        });
    }

    private void opponentTurn() throws IOException {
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
            }
            if (move == null) break;
            moves.add(move);
        }
        if (moves.isEmpty()) send(packet(240).s(name(opponent) + " cannot move"));
        int delay = 0;
        for (int[] move : moves) {
            later(delay, () -> send(packet(121).i(move[0], move[1]).s(name(opponent) + " moves")));
            delay += 800;
        }
        later(delay + 1000, this::ownTurn);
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
        over = true;
        ownTurn = false;
        if (won) ownScore++;
        else otherScore++;
        send(packet(80).i(6, ownScore, otherScore).s(text));
    }
}
