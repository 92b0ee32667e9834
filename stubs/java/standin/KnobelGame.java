/*
 * Stand-in for one Knobel (dice) game of the chat server's KNOBEL service: the players take turns;
 * the user rolls up to three times (the service rolls the dice that are not set aside) and picks a
 * score row, a stand-in rolls once and writes its roll into its first free row. Rows are scored
 * plainly (rows 0..5: the dice showing row+1, other rows: the sum of the dice; rows 6..8 and
 * 16..18 are sums), not by the real rules. When every sheet is full the game ends with a result
 * line. Game packets are replies 500 [type, ...] (KnobelPacketHandler).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class KnobelGame extends PhoenixService.Game {

    /** The rows a player writes into. */
    static final int[] ROWS = {0, 1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15};

    private final Map<Integer, int[]> sheets = new HashMap<Integer, int[]>();
    private final List<Integer> kept = new ArrayList<Integer>();
    private int[] dice = new int[0];
    private int turn = -1;
    private int rolls;
    private boolean ownTurnsBefore;

    KnobelGame(PhoenixService service, PhoenixService.Lobby lobby, PhoenixService.Table table) {
        super(service, lobby, table);
    }

    @Override
    void start() throws IOException {
        sheets.clear();
        for (int player : table.players) {
            int[] sheet = new int[19];
            java.util.Arrays.fill(sheet, -1);
            sheets.put(player, sheet);
        }
        GameServices.Payload start = packet(100).i(table.players.size());
        for (int player : table.players) start.i(player);
        start.i(table.type, 0).s("The game starts").s("").z(false).i((int) (System.currentTimeMillis() / 1000), 0);
        send(start);
        turn = -1;
        ownTurnsBefore = false;
        later(1000, this::nextTurn);
    }

    private int current() {
        return table.players.get(turn % table.players.size());
    }

    private void nextTurn() throws IOException {
        turn++;
        if (turn >= ROWS.length * table.players.size()) {
            finish();
            return;
        }
        int player = current();
        if (player == me) {
            kept.clear();
            rolls = 0;
            if (ownTurnsBefore) {
                // a fresh start of the view, so that the dice set aside last turn are given back
                GameServices.Payload restore = packet(105).i(table.players.size());
                for (int id : table.players) restore.i(id);
                restore.i(table.type, 0).s("Your turn").s("").i(0);
                send(restore);
                for (int id : table.players) sendSheet(id);
            }
            ownTurnsBefore = true;
            send(packet(110).i(me).s("Your turn: roll the dice").i(0));
        } else {
            roll(5);
            GameServices.Payload rolled = packet(140).i(player).s(name(player) + " rolls").i(dice.length);
            for (int die : dice) rolled.i(die);
            send(rolled);
            later(1500, () -> {
                int[] sheet = sheets.get(player);
                for (int row : ROWS) {
                    if (sheet[row] < 0) {
                        write(player, row, dice);
                        break;
                    }
                }
                later(1000, this::nextTurn);
            });
        }
    }

    private void roll(int count) {
        dice = new int[count];
        for (int i = 0; i < count; i++) dice[i] = 1 + service.games.random.nextInt(6);
    }

    @Override
    void onMove(int type, DataInputStream in) throws IOException {
        if (type == 100 || turn < 0 || current() != me) return;
        switch (type) {
        case 110: // first roll
        case 120: // second roll
        case 130: { // third roll
            rolls++;
            roll(5 - kept.size());
            int reply = rolls == 1 ? 120 : 130;
            if (rolls >= 3) reply = 140;
            GameServices.Payload rolled = packet(reply).i(me).s(rolls >= 3 ? "Choose a row" : "Roll again or choose a row").i(dice.length);
            for (int die : dice) rolled.i(die);
            send(rolled);
            if (rolls >= 3) send(packet(160).i(me, 1).s("Choose a row").i(0, 0));
            break;
        }
        case 170: // a die set aside
            kept.add(in.readInt());
            break;
        case 180: // a die taken back
            kept.remove(Integer.valueOf(in.readInt()));
            break;
        case 190: { // the row chosen
            int row = in.readInt();
            int[] all = new int[kept.size() + dice.length];
            for (int i = 0; i < kept.size(); i++) all[i] = kept.get(i);
            System.arraycopy(dice, 0, all, kept.size(), dice.length);
            if (row >= 0 && row < 19 && sheets.get(me)[row] < 0) write(me, row, all);
            else {
                for (int free : ROWS) {
                    if (sheets.get(me)[free] < 0) {
                        write(me, free, all);
                        break;
                    }
                }
            }
            later(1000, this::nextTurn);
            break;
        }
        default: // stand up (220), new tournament game (250): nothing to do here
            break;
        }
    }

    private void write(int player, int row, int[] values) throws IOException {
        int score = 0;
        for (int value : values) {
            if (row > 5 || value == row + 1) score += value;
        }
        int[] sheet = sheets.get(player);
        sheet[row] = score;
        int upper = 0;
        int lower = 0;
        for (int i = 0; i < 6; i++) upper += Math.max(sheet[i], 0);
        for (int i = 9; i < 16; i++) lower += Math.max(sheet[i], 0);
        sheet[6] = upper;
        sheet[7] = upper >= 63 ? 35 : 0;
        sheet[8] = upper + sheet[7];
        sheet[16] = lower;
        sheet[17] = sheet[8];
        sheet[18] = sheet[8] + lower;
        sendSheet(player);
    }

    private void sendSheet(int player) throws IOException {
        GameServices.Payload sheet = packet(200).i(player);
        for (int value : sheets.get(player)) sheet.i(value);
        send(sheet);
    }

    private void finish() throws IOException {
        int best = table.players.get(0);
        for (int player : table.players) {
            if (sheets.get(player)[18] > sheets.get(best)[18]) best = player;
        }
        int[] points = new int[table.players.size()];
        for (int i = 0; i < points.length; i++) points[i] = sheets.get(table.players.get(i))[18];
        service.finished(table, points, best);
        send(packet(240).i(best).s(name(best) + " wins with " + sheets.get(best)[18] + " points"));
        send(packet(220).s(name(best) + " wins with " + sheets.get(best)[18] + " points"));
    }
}
