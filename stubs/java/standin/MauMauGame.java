/*
 * Stand-in for one MauMau game of the chat server's MAUMAU service: 32 cards (codes suit base 0,
 * 100, 1000, 10000 plus rank 0..7), five to each player, the players take turns. The user's card
 * is taken as played whatever it is; a stand-in plays its first card of the top card's suit or
 * rank, else draws one and passes. No special cards, no suit wishes. The first empty hand ends the
 * game; then the user is asked to play again. Game packets are replies 500 [type, ...]
 * (MauMauPacketHandler).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MauMauGame extends PhoenixService.Game {

    private final Map<Integer, List<Integer>> hands = new HashMap<Integer, List<Integer>>();
    private final List<Integer> deck = new ArrayList<Integer>();
    private int top;
    private int turn;
    private boolean drawn;
    private boolean over;

    MauMauGame(PhoenixService service, PhoenixService.Lobby lobby, PhoenixService.Table table) {
        super(service, lobby, table);
    }

    @Override
    void start() throws IOException {
        over = false;
        GameServices.Payload start = packet(100).i(table.players.size());
        for (int player : table.players) start.i(player);
        start.i(table.id, 30000).s("The game starts").s("").z(true).i(1, 0);
        send(start);
        deck.clear();
        for (int base = 0; base < 100000; base = base == 0 ? 100 : base * 10) {
            for (int rank = 0; rank < 8; rank++) deck.add(base + rank);
        }
        Collections.shuffle(deck, service.games.random);
        GameServices.Payload deal = packet(110);
        for (int player : table.players) {
            List<Integer> hand = new ArrayList<Integer>();
            for (int i = 0; i < 5; i++) hand.add(deck.remove(0));
            hands.put(player, hand);
            deal.i(hand.size());
            for (int card : hand) deal.i(card);
        }
        top = deck.remove(0);
        deal.i(1, 0, top).z(true).z(false);
        send(deal);
        turn = table.players.indexOf(me);
        later(500, this::beginTurn);
    }

    private int current() {
        return table.players.get(turn % table.players.size());
    }

    private static int suit(int card) {
        return card < 100 ? 0 : card < 1000 ? 1 : card < 10000 ? 2 : 3;
    }

    private void beginTurn() throws IOException {
        int player = current();
        drawn = false;
        send(packet(120).i(player).s(player == me ? "Your turn" : name(player) + "'s turn"));
        if (player != me) later(1200, () -> standInMove(player));
    }

    private void standInMove(int player) throws IOException {
        List<Integer> hand = hands.get(player);
        for (int card : hand) {
            if (suit(card) == suit(top) || card % 10 == top % 10) {
                play(player, card);
                return;
            }
        }
        draw(player);
        later(800, this::nextPlayer);
    }

    private void play(int player, int card) throws IOException {
        List<Integer> hand = hands.get(player);
        hand.remove(Integer.valueOf(card));
        top = card;
        send(packet(130).i(player, hand.size(), card, 0).s(name(player) + " plays"));
        if (hand.isEmpty()) {
            finish(player);
            return;
        }
        later(800, this::nextPlayer);
    }

    private void draw(int player) throws IOException {
        if (deck.isEmpty()) {
            for (int base = 0; base < 100000; base = base == 0 ? 100 : base * 10) {
                for (int rank = 0; rank < 8; rank++) {
                    int card = base + rank;
                    boolean held = card == top;
                    for (List<Integer> hand : hands.values()) held |= hand.contains(card);
                    if (!held) deck.add(card);
                }
            }
            Collections.shuffle(deck, service.games.random);
        }
        int card = deck.remove(0);
        List<Integer> hand = hands.get(player);
        hand.add(card);
        send(packet(190).i(player, 1, 0).s(name(player) + " draws a card").i(hand.size(), card));
    }

    private void nextPlayer() throws IOException {
        if (over) return;
        turn++;
        beginTurn();
    }

    @Override
    void onMove(int type, DataInputStream in) throws IOException {
        switch (type) {
        case 130: { // the user lays a card
            int card = in.readInt();
            if (over || current() != me) return;
            play(me, card);
            break;
        }
        case 180: // the user draws
            if (over || current() != me || drawn) return;
            drawn = true;
            draw(me);
            send(packet(170).i(me).s("Lay a card or pass"));
            break;
        case 240: // the user passes
            if (over || current() != me) return;
            nextPlayer();
            break;
        case 160: // a suit chosen
            send(packet(150).i(in.readInt()).s(""));
            break;
        case 250: // Mau said
            if (in.readInt() > 0) send(packet(250).s(name(me) + ": Mau!"));
            break;
        case 310: { // play again?
            boolean again = in.read() > 0;
            if (again) later(500, this::start);
            else send(packet(300).z(false).s("Game over"));
            break;
        }
        default:
            break;
        }
    }

    private void finish(int winner) throws IOException {
        over = true;
        int[] points = new int[table.players.size()]; // the winner scores the cards left in the other hands
        for (int player : table.players) points[table.players.indexOf(winner)] += hands.get(player).size();
        service.finished(table, points, winner);
        GameServices.Payload end = packet(210).i(table.players.size());
        for (int player : table.players) end.i(player == winner ? 1 : 0);
        end.z(true).s(name(winner) + " wins the game");
        send(end);
        later(1500, () -> send(packet(310).s(name(winner) + " wins. Play again?")));
    }
}
