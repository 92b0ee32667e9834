/*
 * Stand-in for the chat server's CANASTA service (the client's CanastaClient and CanastaGame):
 * logon, table types, the table list with stand-in tables, opening an own table, knocks both
 * ways, the automatic game (an online stand-in waits there, reported as the chat server's game
 * status "c"), leaving, and one game per full table. Rankings and statistics are computed from the
 * games played here and the ratings given to the players; the CANASTA tournaments of
 * stubs/data/tournaments.txt are offered, can be joined (a fee is booked against the user's
 * credit) and, in a team tournament (kind 2), a registered user may knock on a registered
 * player's team that has no partner yet.
 * The game deals from two shuffled decks with four jokers (red threes left out); the user's
 * draws, pile takes, melds and discards are taken as they come; a stand-in draws two cards and
 * discards one. After a few rounds of turns, or when a hand is empty, the game ends with plain
 * scores (not the real rules; with four players per team of partners) and the user is asked for a
 * new game. Replies carry b = 1.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class CanastaService extends GameServices.Service {

    static final String NAME = "CANASTA";
    /** Turns of each player until the game ends. */
    static final int TURNS = 6;

    /** A card: [id, suit, rank, points, altPoints]. */
    static final class Card {
        final int id;
        final int suit;
        final int rank;

        Card(int id, int suit, int rank) {
            this.id = id;
            this.suit = suit;
            this.rank = rank;
        }

        int points() {
            return rank == 15 ? 50 : rank == 2 || rank == 14 ? 20 : rank >= 8 ? 10 : 5;
        }

        void write(GameServices.Payload payload) throws IOException {
            payload.i(id, suit, rank, points(), points());
        }
    }

    static final class Table {
        final int id;
        final int kind;
        final int seats;
        final int owner;
        final List<Integer> players = new ArrayList<Integer>();
        boolean started;
        Game game;

        Table(int id, int kind, int owner) {
            this.id = id;
            this.kind = kind;
            this.seats = (kind - 1) % 3 + 2;
            this.owner = owner;
            players.add(owner);
        }
    }

    final class Lobby {
        final ChatServer.Session session;
        final int me;
        final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
        Table knocking;
        boolean automatic;
        int nextKnocker;

        Lobby(ChatServer.Session session) {
            this.session = session;
            me = session.user.id;
        }
    }

    /** One game played to its result: its table type (the ranking's round id), players and scores. */
    static final class Played {
        final long time = System.currentTimeMillis();
        final int round;
        final List<Integer> players;
        final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();

        Played(int kind, List<Integer> players) {
            round = kind <= 3 ? kind : (kind - 1) % 3 + 4;
            this.players = new ArrayList<Integer>(players);
        }
    }

    /** A tournament of the data file, its players (in order of joining) and the teams formed (owner, partner). */
    static final class Tournament {
        final int id;
        final String[] row;
        final int fee;
        final int kind;
        final Calendar start = Calendar.getInstance();
        final Set<Integer> players = new LinkedHashSet<Integer>();
        final Map<Integer, Integer> partners = new HashMap<Integer, Integer>();

        Tournament(int id, String[] row) {
            this.id = id;
            this.row = row;
            fee = Integer.parseInt(row[2]);
            kind = Integer.parseInt(row[5]);
            start.add(Calendar.DAY_OF_MONTH, Integer.parseInt(row[6]));
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(row[7]));
            start.set(Calendar.MINUTE, 0);
        }
    }

    private final GameServices games;
    private final Map<ChatServer.Session, Lobby> lobbies = new HashMap<ChatServer.Session, Lobby>();
    private final List<Played> played = new ArrayList<Played>();
    private List<Tournament> tournaments;

    CanastaService(GameServices games) {
        this.games = games;
    }

    private GameServices.Payload p() {
        return new GameServices.Payload();
    }

    void send(Lobby lobby, int a, GameServices.Payload payload) {
        games.send(lobby.session, NAME, a, 1, payload);
    }

    @Override
    void onRequest(ChatServer.Session session, String service, int a, int b, DataInputStream in) throws IOException {
        if (session.user == null) return;
        Lobby lobby = lobbies.get(session);
        if (a == 100 || lobby == null) {
            if (lobby != null) {
                for (Table table : lobby.tables.values()) {
                    if (table.game != null) table.game.stopped = true;
                }
            }
            lobby = new Lobby(session);
            lobbies.put(session, lobby);
            int count = 0;
            ChatServer.User waiter = automaticWaiter(session);
            for (ChatServer.User user : games.standIns(session)) {
                if (user == waiter) continue;
                if (count++ == 2) break;
                Table table = new Table(games.newTableId(), count, user.id);
                lobby.tables.put(table.id, table);
            }
            if (a == 100) {
                send(lobby, 101, p().i(120));
                if (waiter != null) {
                    games.setWaiting(waiter.id, "c", true);
                    games.sendWaiting(session, waiter.id);
                }
                return;
            }
        }
        switch (a) {
        case 110: { // table types and the table list
            String[] labels = {"Canasta 2 players", "Canasta 3 players", "Canasta 4 players", "Preis-Canasta 2 players",
                "Preis-Canasta 3 players", "Preis-Canasta 4 players"};
            for (int id = 1; id <= labels.length; id++) send(lobby, 105, p().i(id).s(labels[id - 1]));
            send(lobby, 120, p());
            for (Table table : lobby.tables.values()) sendTable(lobby, table);
            for (Tournament tournament : tournaments()) sendTournament(lobby, tournament);
            break;
        }
        case 130: { // open an own table
            int kind = in.readInt();
            Table table = new Table(games.newTableId(), kind < 1 || kind > 9 ? 1 : kind, lobby.me);
            lobby.tables.put(table.id, table);
            sendTable(lobby, table);
            send(lobby, 135, p().i(table.id));
            knockLater(lobby, table, 1500);
            break;
        }
        case 140: { // knock on a stand-in's table: let in at once
            int tableId = in.readInt();
            Table table = lobby.tables.get(tableId);
            if (table == null || table.started || table.players.size() >= table.seats) {
                send(lobby, 165, p().i(tableId));
                break;
            }
            lobby.knocking = table;
            send(lobby, 141, p().i(tableId));
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (l.knocking != table) return;
                l.knocking = null;
                table.players.add(l.me);
                send(l, 155, p().i(table.id));
                fill(l, table);
                startGame(l, table);
            });
            break;
        }
        case 170: { // stop knocking
            int tableId = in.readInt();
            lobby.knocking = null;
            send(lobby, 171, p().i(tableId));
            break;
        }
        case 180: { // leave or close a table
            Table table = lobby.tables.get(in.readInt());
            if (table != null) leave(lobby, table);
            send(lobby, 181, p());
            break;
        }
        case 190: { // automatic game
            lobby.automatic = true;
            send(lobby, 191, p());
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (!l.automatic) return;
                l.automatic = false;
                Table table = new Table(games.newTableId(), 1, l.me);
                l.tables.put(table.id, table);
                for (ChatServer.User user : games.standIns(l.session)) {
                    if (table.players.size() < table.seats && games.isWaiting(user.id, "c")) {
                        table.players.add(user.id);
                        games.setWaiting(user.id, "c", false);
                    }
                }
                fill(l, table);
                startGame(l, table);
            });
            break;
        }
        case 195: // leave the automatic game
            lobby.automatic = false;
            send(lobby, 196, p());
            break;
        case 200: // accept a knock
        case 220: { // accept a knock with a seat
            int player = in.readInt();
            Table table = ownWaitingTable(lobby);
            if (table == null) break;
            if (!table.players.contains(player)) table.players.add(player);
            send(lobby, 176, p().i(table.id));
            if (table.players.size() >= table.seats) {
                startGame(lobby, table);
            } else {
                sendTable(lobby, table);
                knockLater(lobby, table, 1500);
            }
            break;
        }
        case 210: { // turn a knock away
            in.readInt();
            Table table = ownWaitingTable(lobby);
            if (table != null) {
                send(lobby, 176, p().i(table.id));
                knockLater(lobby, table, 3000);
            }
            break;
        }
        case 240: // partner request answered
            break;
        case 280:
        case 281: // the ranking of a table type, this month or the last
            sendRanking(lobby, in.readInt(), a == 280);
            break;
        case 410: // the user's statistics of a table type
            sendStatistics(lobby, in.readInt());
            break;
        case 500: { // a game packet [tableId, opcode, myId, ...]
            Table table = lobby.tables.get(in.readInt());
            int opcode = in.readInt();
            in.readInt();
            if (table != null && table.game != null) table.game.onMove(opcode, in);
            break;
        }
        case 630: { // join a tournament: a fee is booked against the user's credit
            Tournament tournament = tournament(in.readInt());
            if (tournament == null) break;
            boolean ok = tournament.players.contains(lobby.me)
                    || tournament.fee == 0 || games.server.charge(session.user, tournament.fee, tournament.row[1]);
            send(lobby, 640, p().i(tournament.id).z(ok));
            if (ok && tournament.players.add(lobby.me)) sendTournament(lobby, tournament);
            break;
        }
        case 750: // knock on a team: the owner takes the registered user as partner while the team has none
        case 770: { // stop knocking: the user leaves that team again
            Tournament tournament = tournament(in.readInt());
            String owner = in.readUTF();
            if (tournament == null) break;
            int ownerId = 0;
            for (int player : tournament.players) {
                if (games.name(player).equalsIgnoreCase(owner)) ownerId = player;
            }
            boolean accepted = false;
            if (a == 750) {
                accepted = tournament.kind == 2 && ownerId != 0 && ownerId != lobby.me && tournament.players.contains(lobby.me)
                        && !tournament.partners.containsKey(ownerId) && !tournament.partners.containsValue(lobby.me);
                if (accepted) tournament.partners.put(ownerId, lobby.me);
            } else if (tournament.partners.getOrDefault(ownerId, 0) == lobby.me) {
                tournament.partners.remove(ownerId);
            }
            send(lobby, 760, p().i(tournament.id).s(owner).z(accepted));
            break;
        }
        default:
            break;
        }
    }

    /** The stand-in that waits for the automatic game: the last one online (the client knows only online users' states). */
    private ChatServer.User automaticWaiter(ChatServer.Session session) {
        ChatServer.User waiter = null;
        for (ChatServer.User user : games.standIns(session)) {
            if (user.online) waiter = user;
        }
        return waiter;
    }

    private List<Tournament> tournaments() {
        if (tournaments == null) {
            tournaments = new ArrayList<Tournament>();
            for (String[] row : games.server.tournaments) {
                if (!row[0].equals(NAME)) continue;
                Tournament tournament = new Tournament(games.newTableId(), row);
                // a team tournament starts with the teams of the users who are not online
                if (tournament.kind == 2) {
                    for (ChatServer.User user : games.server.users) {
                        if (!user.online) tournament.players.add(user.id);
                    }
                }
                tournaments.add(tournament);
            }
        }
        return tournaments;
    }

    private Tournament tournament(int id) {
        for (Tournament tournament : tournaments()) {
            if (tournament.id == id) return tournament;
        }
        return null;
    }

    /**
     * 620: [id, status 0 (registering), title, rounds, n prizes, registered, fee, start minute, hour,
     * day, month, year, kind, finished, n players (name, seed, eliminated), 0 divisions, 0 pairings].
     */
    private void sendTournament(Lobby lobby, Tournament tournament) throws IOException {
        String[] prizes = tournament.row[3].split(",");
        GameServices.Payload payload = p().i(tournament.id, 0).s(tournament.row[1]).i(3, prizes.length);
        for (String prize : prizes) payload.i(Integer.parseInt(prize.trim()));
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0200")); // the zone in which the client reads the start
        start.setTimeInMillis(tournament.start.getTimeInMillis());
        payload.z(tournament.players.contains(lobby.me)).i(tournament.fee, start.get(Calendar.MINUTE), start.get(Calendar.HOUR_OF_DAY),
                start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR), tournament.kind).z(false);
        payload.i(tournament.players.size());
        int seed = 0;
        for (int player : tournament.players) payload.s(games.name(player)).i(++seed).z(false);
        send(lobby, 620, payload.i(0, 0));
    }

    private boolean inMonth(long time, boolean thisMonth) {
        Calendar month = Calendar.getInstance();
        if (!thisMonth) month.add(Calendar.MONTH, -1);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return date.get(Calendar.YEAR) == month.get(Calendar.YEAR) && date.get(Calendar.MONTH) == month.get(Calendar.MONTH);
    }

    /** The players of a table type's games in the month, by average score, then by the ratings they got: id, games, points. */
    private List<int[]> ranking(int round, boolean thisMonth) {
        Map<Integer, int[]> sums = new LinkedHashMap<Integer, int[]>();
        for (Played game : played) {
            if (game.round != round || !inMonth(game.time, thisMonth)) continue;
            for (int player : game.players) {
                int[] sum = sums.computeIfAbsent(player, k -> new int[] {player, 0, 0});
                sum[1]++;
                sum[2] += game.scores.get(player);
            }
        }
        List<int[]> ranked = new ArrayList<int[]>(sums.values());
        ranked.sort((x, y) -> {
            int byAverage = Float.compare((float) y[2] / y[1], (float) x[2] / x[1]);
            return byAverage != 0 ? byAverage : Integer.compare(ratings(y[0]), ratings(x[0]));
        });
        return ranked;
    }

    private int ratings(int id) {
        for (ChatServer.User user : games.server.users) {
            if (user.id == id) return games.server.ranking(user);
        }
        return 0;
    }

    /** 280: [round, n, n x (place, name, average), the user's (place, name, average), or 0, "", 0 when unranked]. */
    private void sendRanking(Lobby lobby, int round, boolean thisMonth) throws IOException {
        List<int[]> ranked = ranking(round, thisMonth);
        GameServices.Payload payload = p().i(round, ranked.size());
        int[] own = null;
        for (int place = 0; place < ranked.size(); place++) {
            int[] sum = ranked.get(place);
            payload.i(place + 1).s(games.name(sum[0])).f(GameServices.average(sum[2], sum[1]));
            if (sum[0] == lobby.me) own = new int[] {place + 1, sum[1], sum[2]};
        }
        if (own == null) payload.i(0).s("").f(0);
        else payload.i(own[0]).s(lobby.session.user.name).f(GameServices.average(own[2], own[1]));
        send(lobby, 280, payload);
    }

    /**
     * 410: [round, games, rounds, points, float average, points, place this month, n games (date,
     * won, n players (name, score))] of the user's games of that table type.
     */
    private void sendStatistics(Lobby lobby, int round) throws IOException {
        List<Played> own = new ArrayList<Played>();
        int sum = 0;
        for (Played game : played) {
            if (game.round == round && game.players.contains(lobby.me)) {
                own.add(game);
                sum += game.scores.get(lobby.me);
            }
        }
        int place = 0;
        List<int[]> ranked = ranking(round, true);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i)[0] == lobby.me) place = i + 1;
        }
        GameServices.Payload payload = p().i(round, own.size(), own.size(), sum).f(GameServices.average(sum, own.size()))
                .i(sum, place, own.size());
        for (Played game : own) {
            int best = Collections.max(game.scores.values());
            payload.s(DateFormat.getDateTimeInstance().format(new Date(game.time))).z(game.scores.get(lobby.me) == best);
            payload.i(game.players.size());
            for (int player : game.players) payload.s(games.name(player)).i(game.scores.get(player));
        }
        send(lobby, 410, payload);
    }

    private Table ownWaitingTable(Lobby lobby) {
        for (Table table : lobby.tables.values()) {
            if (table.owner == lobby.me && !table.started) return table;
        }
        return null;
    }

    /** 130: [tableId, kind, capacity, status, bool automatic, bool started, n, n x Player]. */
    private void sendTable(Lobby lobby, Table table) throws IOException {
        GameServices.Payload payload = p().i(table.id, table.kind, table.seats, 0).z(false).z(table.started).i(table.players.size());
        int place = 0;
        for (int player : table.players) payload.i(player).s(games.name(player)).i(place++, 0, 0);
        send(lobby, 130, payload);
    }

    private void fill(Lobby lobby, Table table) {
        for (ChatServer.User user : games.standIns(lobby.session)) {
            if (table.players.size() >= table.seats) break;
            if (!table.players.contains(user.id)) table.players.add(user.id);
        }
    }

    private void knockLater(Lobby lobby, Table table, int delay) {
        games.run(delay, () -> {
            if (lobby.tables.get(table.id) != table || table.started || table.players.size() >= table.seats) return;
            List<ChatServer.User> free = new ArrayList<ChatServer.User>();
            for (ChatServer.User user : games.standIns(lobby.session)) {
                if (!table.players.contains(user.id)) free.add(user);
            }
            if (free.isEmpty()) return;
            ChatServer.User knocker = free.get(lobby.nextKnocker++ % free.size());
            send(lobby, 145, p().i(table.id, knocker.id).s(knocker.name).z(table.seats == 4));
        });
    }

    private void startGame(Lobby lobby, Table table) throws IOException {
        table.started = true;
        sendTable(lobby, table);
        send(lobby, 230, p().i(table.id));
        table.game = new Game(lobby, table);
        table.game.start();
    }

    private void leave(Lobby lobby, Table table) throws IOException {
        if (table.game != null) {
            table.game.stopped = true;
            table.game = null;
        }
        table.started = false;
        if (table.owner == lobby.me) {
            lobby.tables.remove(table.id);
            send(lobby, 131, p().i(table.id));
            return;
        }
        table.players.clear();
        table.players.add(table.owner);
        sendTable(lobby, table);
    }

    /** One game at a full table. */
    final class Game {
        final Lobby lobby;
        final Table table;
        final int me;
        final Map<Integer, List<Card>> hands = new HashMap<Integer, List<Card>>();
        final List<Card> talon = new ArrayList<Card>();
        final List<Card> pile = new ArrayList<Card>();
        final Map<Integer, Integer> melded = new HashMap<Integer, Integer>();
        int turn;
        boolean stopped;
        boolean over;

        Game(Lobby lobby, Table table) {
            this.lobby = lobby;
            this.table = table;
            me = lobby.me;
        }

        void send(GameServices.Payload payload) {
            CanastaService.this.send(lobby, 500, payload);
        }

        GameServices.Payload packet(int opcode) throws IOException {
            return new GameServices.Payload().i(table.id, opcode);
        }

        void later(int delay, GameServices.Task task) {
            games.run(delay, () -> {
                if (!stopped) task.run();
            });
        }

        void start() throws IOException {
            over = false;
            GameServices.Payload start = packet(10).i(table.players.size());
            int seat = 0;
            for (int player : table.players) start.i(player).s(games.name(player)).i(seat++);
            start.z(false);
            send(start);
            talon.clear();
            pile.clear();
            hands.clear();
            melded.clear();
            int id = 0;
            for (int deck = 0; deck < 2; deck++) {
                for (int suit = 0; suit < 4; suit++) {
                    for (int rank = 2; rank <= 14; rank++) {
                        Card card = new Card(id++, suit, rank);
                        if (!(rank == 3 && suit < 2)) talon.add(card); // red threes: diamonds, hearts
                    }
                }
                talon.add(new Card(id++, 4, 15));
                talon.add(new Card(id++, 4, 15));
            }
            Collections.shuffle(talon, games.random);
            int count = table.seats == 2 ? 15 : table.seats == 3 ? 13 : 11;
            for (int player : table.players) {
                List<Card> hand = new ArrayList<Card>();
                for (int i = 0; i < count; i++) hand.add(talon.remove(0));
                hands.put(player, hand);
                melded.put(player, 0);
            }
            // A joker or two turned up is put back at the end of the talon, and the next card is
            // turned instead. In standard Canasta a wild card turned up stays on the discard pile
            // and freezes it, and another card is turned over it.
            Card open = talon.remove(0);
            while (open.rank == 15 || open.rank == 2) {
                talon.add(open);
                open = talon.remove(0);
            }
            pile.add(open);
            GameServices.Payload deal = packet(20).i(1).z(true).i(0, talon.size());
            open.write(deal);
            List<Card> own = hands.get(me);
            deal.i(own.size());
            for (Card card : own) card.write(deal);
            deal.i(table.players.size() - 1);
            for (int player : table.players) {
                if (player != me) deal.i(player, hands.get(player).size());
            }
            send(deal);
            turn = table.players.indexOf(me);
            later(500, this::beginTurn);
        }

        int current() {
            return table.players.get(turn % table.players.size());
        }

        void beginTurn() throws IOException {
            if (over) return;
            if (turn >= TURNS * table.players.size() + table.players.indexOf(me) || talon.size() < 2) {
                finish();
                return;
            }
            int player = current();
            send(packet(30).i(player).s(player == me ? "Your turn" : games.name(player) + "'s turn"));
            if (player != me) {
                later(1200, () -> {
                    List<Card> hand = hands.get(player);
                    hand.add(talon.remove(0));
                    hand.add(talon.remove(0));
                    send(packet(40).i(player, 2));
                    later(1200, () -> {
                        Card card = hand.remove(0);
                        pile.add(card);
                        GameServices.Payload discard = packet(70).i(player);
                        card.write(discard);
                        discard.i(hand.size());
                        send(discard);
                        later(800, this::nextTurn);
                    });
                });
            }
        }

        void nextTurn() throws IOException {
            turn++;
            beginTurn();
        }

        Card take(List<Card> cards, int id) {
            for (Card card : cards) {
                if (card.id == id) {
                    cards.remove(card);
                    return card;
                }
            }
            return null;
        }

        void onMove(int opcode, DataInputStream in) throws IOException {
            List<Card> hand = hands.get(me);
            switch (opcode) {
            case 100: { // draw two from the talon
                if (over || current() != me || talon.size() < 2) break;
                GameServices.Payload drawn = packet(40).i(me, 2);
                for (int i = 0; i < 2; i++) {
                    Card card = talon.remove(0);
                    hand.add(card);
                    card.write(drawn);
                }
                send(drawn);
                break;
            }
            case 110: { // take the pile: its top card goes into the meld sent with it
                if (over || current() != me || pile.isEmpty()) break;
                in.readInt();
                int n = in.readInt();
                // The named cards and the top card are scored as melded with no check that they
                // form a valid meld. Standard rules require at least two natural cards matching
                // the top card, and more when the pile is frozen.
                for (int i = 0; i < n; i++) {
                    Card card = take(hand, in.readInt());
                    if (card != null) melded.merge(me, card.points(), Integer::sum);
                }
                Card top = pile.remove(pile.size() - 1);
                melded.merge(me, top.points(), Integer::sum);
                GameServices.Payload taken = packet(50).i(me, pile.size());
                for (Card card : pile) card.write(taken);
                hand.addAll(pile);
                pile.clear();
                send(taken);
                break;
            }
            case 130: { // a meld: the cards leave the hand
                // Cards are taken as a meld even out of turn or after the game is over. There is
                // also no check of the meld's make-up or of the opening minimum that standard
                // Canasta asks for.
                in.readInt();
                in.readInt();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    Card card = take(hand, in.readInt());
                    if (card != null) melded.merge(me, card.points(), Integer::sum);
                }
                break;
            }
            case 120: { // discard: the turn ends
                if (over || current() != me) break;
                Card card = take(hand, in.readInt());
                if (card != null) pile.add(card);
                // An empty hand ends the game whether or not the user holds a canasta. Standard
                // rules allow going out only with at least one canasta melded.
                if (hand.isEmpty()) finish();
                else later(500, this::nextTurn);
                break;
            }
            case 150: // new game?
                if (in.readBoolean()) later(500, this::start);
                else CanastaService.this.send(lobby, 240, new GameServices.Payload().i(table.id));
                break;
            case 160: // give up
                if (!over) finish();
                break;
            default: // result seen (180), chat (200)
                break;
            }
        }

        /**
         * Plain scores: melded points less the points left in the hand. With four players the
         * partners (seats i and i + 2) are a team: one row of the sheet with both names, each one's
         * points left, the team's melded points and score.
         */
        void finish() throws IOException {
            over = true;
            int seats = table.players.size();
            int teams = seats == 4 ? 2 : seats;
            GameServices.Payload end = packet(80).i(teams);
            Played game = new Played(table.kind, table.players);
            played.add(game);
            String best = "";
            int bestScore = Integer.MIN_VALUE;
            for (int team = 0; team < teams; team++) {
                int player = table.players.get(team);
                int partner = seats == 4 ? table.players.get(team + 2) : player;
                int left = 0, partnerLeft = 0;
                for (Card card : hands.get(player)) left += card.points();
                for (Card card : hands.get(partner)) partnerLeft += card.points();
                int meld = melded.get(player) + (partner != player ? melded.get(partner) : 0);
                int score = meld - left - (partner != player ? partnerLeft : 0);
                game.scores.put(player, score);
                game.scores.put(partner, score);
                if (score > bestScore) {
                    bestScore = score;
                    best = games.name(player) + (partner != player ? " & " + games.name(partner) + " win" : " wins");
                }
                end.s(games.name(player)).s(partner != player ? games.name(partner) : "").i(left, partner != player ? partnerLeft : 0, meld, 0, 0, 0, score, score);
            }
            end.z(true).s(best + " the game");
            send(end);
            final String winner = best;
            // the client hides the rating panel of the result once 90 comes: leave time to rate
            later(5000, () -> send(packet(90).s(winner + ". A new game?")));
        }
    }
}
