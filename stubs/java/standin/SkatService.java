/*
 * Stand-in for the chat server's SKAT and TURNIER services (the client's SkatClient and
 * SkatTableController): logon (configuration, players, stand-in tables), opening an own table,
 * knocks both ways, the automatic table (an online stand-in waits there, reported as the chat
 * server's game status "g"), leaving, and one game at a full table of three: deal, a short
 * bidding (the stand-ins pass, the user is asked for 18), skat and game choice for the user as
 * declarer or a Grand of a stand-in, ten tricks and the result. Stand-ins play a card of the led
 * suit (the trumps count as one suit) if they have one, else their first card; a trick goes to its
 * highest trump, else to the highest card of the led suit, by Skat's order for the game (Grand:
 * the jacks are trumps; suit game: the jacks and the trump suit; Null: no trumps, the ten below
 * the jack). The result counts the card points, and the declarer's score is the game
 * value (matadors, schneider, schwarz) times the suit's value, doubled and negative when lost.
 * Statistics and rankings are computed from the games played here and the ratings given to the
 * players. The TURNIER service offers the SKAT tournaments of stubs/data/tournaments.txt and lets
 * users join them (a fee is booked against the user's credit).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SkatService extends GameServices.Service {

    static final String NAME = "SKAT";
    static final String[] GAMES = {"Grand", "Clubs", "Spades", "Hearts", "Diamonds", "Null"};
    static final int[] KINDS = {24, 12, 11, 10, 9, 23};
    /** 411's b, the trump as the client's cards read it: a suit 1..4 as in the cards, 10 jacks only, 0 none. */
    static final int[] TRUMPS = {10, 4, 3, 2, 1, 0};
    static final String[] SUITS = {"Diamonds", "Hearts", "Spades", "Clubs"};
    static final String[] RANKS = {"7", "8", "9", "Jack", "Queen", "King", "10", "Ace"};
    static final int[] POINTS = {0, 0, 0, 2, 3, 4, 10, 11};
    /** The ranks' order in a Null: 7, 8, 9, 10, jack, queen, king, ace. */
    static final int[] NULL_ORDER = {0, 1, 2, 4, 5, 6, 3, 7};

    static final class Table {
        final int id;
        final int owner;
        final List<Integer> players = new ArrayList<Integer>();
        int kind; // asked for with 707 (b: 0 pub, 2 DSKV); 154 passes it on, 202 as its rules (the client offers rating at rules > 1)
        int stake; // 707's first int: the pub's fee 3..5 or the DSKV game type 0, 1, 6 (stake 2.50, 5, 10 Cr); 154 and 202 pass it on after the kind (rating also at stake > 0)
        Game game;

        Table(int id, int owner) {
            this.id = id;
            this.owner = owner;
            players.add(owner);
        }
    }

    final class Lobby {
        final ChatServer.Session session;
        final int me;
        final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
        Table knocking;
        int nextKnocker;

        Lobby(ChatServer.Session session) {
            this.session = session;
            me = session.user.id;
        }
    }

    /** One game played to its result: the three players in seat order and their scores. */
    static final class Played {
        final int id;
        final long time = System.currentTimeMillis();
        final int type; // the list of statistics and rankings: 0 public tables, 1 DSKV tables
        final int[] ids = new int[3];
        final int[] scores = new int[3];

        Played(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    /** A tournament of the data file and the users who joined it. */
    static final class Tournament {
        final int id;
        final String title;
        final int fee;
        final int[] prizes;
        final int max;
        final long start;
        final Set<Integer> players = new LinkedHashSet<Integer>(); // in the order of joining

        Tournament(int id, String[] row) {
            this.id = id;
            title = row[1];
            fee = Integer.parseInt(row[2]);
            String[] places = row[3].split(",");
            prizes = new int[places.length];
            for (int i = 0; i < places.length; i++) prizes[i] = Integer.parseInt(places[i].trim());
            max = Integer.parseInt(row[4]);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, Integer.parseInt(row[6]));
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(row[7]));
            start.set(Calendar.MINUTE, 0);
            this.start = start.getTimeInMillis();
        }
    }

    private final GameServices games;
    private final Map<ChatServer.Session, Lobby> lobbies = new HashMap<ChatServer.Session, Lobby>();
    private final List<Played> played = new ArrayList<Played>();
    private List<Tournament> tournaments;

    SkatService(GameServices games) {
        this.games = games;
    }

    private GameServices.Payload p() {
        return new GameServices.Payload();
    }

    void send(Lobby lobby, int a, int b, GameServices.Payload payload) {
        games.send(lobby.session, NAME, a, b, payload);
    }

    @Override
    void onRequest(ChatServer.Session session, String service, int a, int b, DataInputStream in) throws IOException {
        if (session.user == null) return;
        if (service.equals("TURNIER")) {
            onTournamentRequest(session, a, in);
            return;
        }
        Lobby lobby = lobbies.get(session);
        if (a == 96 || a == 98 || a == 100 || lobby == null) {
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
                Table table = new Table(games.newTableId(), user.id);
                lobby.tables.put(table.id, table);
            }
            if (a == 96 || a == 98 || a == 100) {
                logon(lobby);
                return;
            }
        }
        switch (a) {
        case 700: // open an own table
        case 707: { // an own table of a kind
            Table table = new Table(games.newTableId(), lobby.me);
            table.kind = a == 707 ? b : 0;
            table.stake = a == 707 ? in.readInt() : 0; // the DSKV seats (6 or 15) that follow have no place in 154
            lobby.tables.put(table.id, table);
            sendTable(lobby, table);
            knockLater(lobby, table, 1500);
            break;
        }
        case 701: { // knock on a stand-in's table (b = table): let in at once
            Table table = lobby.tables.get(b);
            if (table == null || table.game != null || table.players.size() >= 3) {
                send(lobby, 703, b, p().s("The table is full"));
                break;
            }
            lobby.knocking = table;
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (l.knocking != table) return;
                l.knocking = null;
                send(l, 702, table.id, p());
                table.players.add(l.me);
                fill(l, table);
                startGame(l, table);
            });
            break;
        }
        case 702: // a knocking stand-in let in (b = player)
        case 703: { // turned away
            Table table = ownWaitingTable(lobby);
            if (table == null) break;
            if (a == 702 && !table.players.contains(b)) table.players.add(b);
            if (table.players.size() >= 3) {
                startGame(lobby, table);
            } else {
                sendTable(lobby, table);
                knockLater(lobby, table, a == 702 ? 1500 : 3000);
            }
            break;
        }
        case 706: { // leave the table
            lobby.knocking = null;
            for (Table table : new ArrayList<Table>(lobby.tables.values())) {
                if (table.players.contains(lobby.me)) leave(lobby, table);
            }
            break;
        }
        case 10: // an answer at the table (b = prompt), or the automatic table (b = 200)
            if (b == 200) {
                Table table = new Table(games.newTableId(), lobby.me);
                lobby.tables.put(table.id, table);
                for (ChatServer.User user : games.standIns(session)) {
                    if (table.players.size() < 3 && games.isWaiting(user.id, "g")) {
                        table.players.add(user.id);
                        games.setWaiting(user.id, "g", false);
                    }
                }
                fill(lobby, table);
                startGame(lobby, table);
                break;
            }
            in.readInt();
            int answer = in.readInt();
            for (Table table : lobby.tables.values()) {
                if (table.game != null) {
                    if (b == 431 && answer == 0) {
                        // the client has dropped its players and tables on leaving: they come again
                        leave(lobby, table);
                        sendLobby(lobby);
                    } else {
                        table.game.onAnswer(b, answer);
                    }
                    break;
                }
            }
            break;
        case 405: { // the two cards put into the skat
            int first = in.readInt();
            int second = in.readInt();
            for (Table table : lobby.tables.values()) {
                if (table.game != null) table.game.onDiscard(first, second);
            }
            break;
        }
        case 425: { // chat at the table
            String text = in.readUTF();
            send(lobby, 425, 0, p().s(session.user.name).s(text).i(0));
            break;
        }
        case 109: // the user's statistics
            sendStatistics(lobby);
            break;
        case 600: // a ranking list (b: its type) of this month (1) or the last (0)
            sendRanking(lobby, b, in.readInt() > 0);
            break;
        default: // language (97), schenken and the like (427, 432, 433)
            break;
        }
    }

    private void logon(Lobby lobby) throws IOException {
        GameServices.Payload config = p().i(0);
        for (int i = 0; i < 9; i++) config.i(0);
        config.i(0, 0, 120000);
        for (int i = 0; i < 12; i++) config.i(0);
        config.i(0);
        send(lobby, 800, 0, config);
        sendLobby(lobby);
        ChatServer.User waiter = automaticWaiter(lobby.session);
        if (waiter != null) {
            games.setWaiting(waiter.id, "g", true);
            games.sendWaiting(lobby.session, waiter.id);
        }
        send(lobby, 101, 0, p());
    }

    /** The stand-in that waits at the automatic table: the last one online (the client knows only online users' states). */
    private ChatServer.User automaticWaiter(ChatServer.Session session) {
        ChatServer.User waiter = null;
        for (ChatServer.User user : games.standIns(session)) {
            if (user.online) waiter = user;
        }
        return waiter;
    }

    private int seat(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return -1;
    }

    /**
     * 108: two texts, then per game of the user (oldest first) true, id, date (i16 year - 2000,
     * month 0..11, day, hour, minute, second as bytes), game count, type + 1, the user and the
     * two others with their scores, won, and the list's games, points and average so far; false.
     */
    private void sendStatistics(Lobby lobby) throws IOException {
        GameServices.Payload payload = p().s("").s("");
        int[] counts = new int[2];
        int[] sums = new int[2];
        for (Played game : played) {
            int own = seat(game.ids, lobby.me);
            if (own < 0) continue;
            counts[game.type]++;
            sums[game.type] += game.scores[own];
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(game.time);
            payload.z(true).i(game.id);
            payload.out.writeShort(date.get(Calendar.YEAR) - 2000);
            payload.b(date.get(Calendar.MONTH)).b(date.get(Calendar.DAY_OF_MONTH)).b(date.get(Calendar.HOUR_OF_DAY))
                    .b(date.get(Calendar.MINUTE)).b(date.get(Calendar.SECOND));
            payload.i(1, game.type + 1);
            for (int i = 0; i < 3; i++) {
                int index = (own + i) % 3;
                payload.s(games.name(game.ids[index])).i(game.scores[index]);
            }
            payload.z(game.scores[own] > 0).i(counts[game.type], sums[game.type]).f(GameServices.average(sums[game.type], counts[game.type]));
        }
        send(lobby, 108, 0, payload.z(false));
    }

    /**
     * 601: [type, true, the user's name, games, points, place, then per player true, name, games,
     * points, place; false]. The players of that type's games in the month, by average score, then
     * by the ratings they got.
     */
    private void sendRanking(Lobby lobby, int type, boolean thisMonth) throws IOException {
        Calendar month = Calendar.getInstance();
        if (!thisMonth) month.add(Calendar.MONTH, -1);
        Map<Integer, int[]> sums = new LinkedHashMap<Integer, int[]>();
        for (Played game : played) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(game.time);
            if (game.type != type || date.get(Calendar.YEAR) != month.get(Calendar.YEAR) || date.get(Calendar.MONTH) != month.get(Calendar.MONTH)) continue;
            for (int i = 0; i < 3; i++) {
                int[] sum = sums.computeIfAbsent(game.ids[i], k -> new int[2]);
                sum[0]++;
                sum[1] += game.scores[i];
            }
        }
        List<Integer> ranked = new ArrayList<Integer>(sums.keySet());
        ranked.sort((x, y) -> {
            int byAverage = Float.compare((float) sums.get(y)[1] / sums.get(y)[0], (float) sums.get(x)[1] / sums.get(x)[0]);
            return byAverage != 0 ? byAverage : Integer.compare(ratings(y), ratings(x));
        });
        int[] own = sums.getOrDefault(lobby.me, new int[2]);
        GameServices.Payload payload = p().i(type).z(true).s(lobby.session.user.name).i(own[0], own[1], ranked.indexOf(lobby.me) + 1);
        for (int id : ranked) {
            payload.z(true).s(games.name(id)).i(sums.get(id)[0], sums.get(id)[1], ranked.indexOf(id) + 1);
        }
        send(lobby, 601, 0, payload.z(false));
    }

    private int ratings(int id) {
        for (ChatServer.User user : games.server.users) {
            if (user.id == id) return games.server.ranking(user);
        }
        return 0;
    }

    private List<Tournament> tournaments() {
        if (tournaments == null) {
            tournaments = new ArrayList<Tournament>();
            for (String[] row : games.server.tournaments) {
                if (row[0].equals(NAME)) tournaments.add(new Tournament(games.newTableId(), row));
            }
        }
        return tournaments;
    }

    /** TURNIER: logon 110 (the tournaments follow), players 130, join 140; replies a = 100 confirm a request [request, ok, id]. */
    private void onTournamentRequest(ChatServer.Session session, int a, DataInputStream in) throws IOException {
        int me = session.user.id;
        switch (a) {
        case 110: {
            games.send(session, "TURNIER", 100, 0, p().i(110, 1, 0));
            // 120: [n, per tournament id, status (1 open), title, start, players, max, joined, fee, prize pool,
            // rounds, games per round, min players, type 0, round, tables, time limit, places (name, place, prize), their points]
            GameServices.Payload list = p().i(tournaments().size());
            for (Tournament t : tournaments()) {
                int pool = 0;
                for (int prize : t.prizes) pool += prize;
                list.i(t.id, 1).s(t.title).l(t.start).i(t.players.size(), t.max, t.players.contains(me) ? 1 : 0, t.fee, pool, 3, 12, 3, 0, 0, 0, 0);
                list.i(t.prizes.length);
                for (int i = 0; i < t.prizes.length; i++) list.s("").i(i + 1, t.prizes[i]);
                for (int i = 0; i < t.prizes.length; i++) list.i(0);
            }
            games.send(session, "TURNIER", 120, 0, list);
            break;
        }
        case 130: { // [id]: 130 [id, n, per player name, points, place, games, won, lost; n prizes]
            int id = in.readInt();
            for (Tournament t : tournaments()) {
                if (t.id != id) continue;
                GameServices.Payload players = p().i(id, t.players.size());
                int place = 0;
                for (int player : t.players) players.s(games.name(player)).i(0, ++place, 0, 0, 0);
                games.send(session, "TURNIER", 130, 0, players.i(t.prizes.length).i(t.prizes));
            }
            break;
        }
        case 140: { // join [id]: a fee is booked against the user's credit
            int id = in.readInt();
            for (Tournament t : tournaments()) {
                if (t.id != id) continue;
                boolean ok = t.players.contains(me) || t.players.size() < t.max && (t.fee == 0 || games.server.charge(session.user, t.fee, t.title));
                games.send(session, "TURNIER", 100, 0, p().i(140, ok ? 1 : 0, id));
                if (ok && t.players.add(me)) games.send(session, "TURNIER", 140, 0, p().i(id, me));
            }
            break;
        }
        default:
            games.send(session, "TURNIER", 100, 0, p().i(a, 0, 0));
            break;
        }
    }

    /** 96 for every user, 154 for every table. */
    private void sendLobby(Lobby lobby) throws IOException {
        for (ChatServer.User user : games.server.users) {
            send(lobby, 96, user.id, p().z(true).z(false).s(user.name).s(user.name).i(0, 0).z(false).l(60000));
        }
        for (Table table : lobby.tables.values()) sendTable(lobby, table);
    }

    private Table ownWaitingTable(Lobby lobby) {
        for (Table table : lobby.tables.values()) {
            if (table.owner == lobby.me && table.game == null) return table;
        }
        return null;
    }

    /** 154 (b = table): [3 x player id (0 = empty), kind, stake (the client's seat), finished, table number, 0]. */
    private void sendTable(Lobby lobby, Table table) throws IOException {
        GameServices.Payload payload = p();
        for (int i = 0; i < 3; i++) payload.i(i < table.players.size() ? table.players.get(i) : 0);
        payload.i(table.kind, table.stake, 0, table.id, 0);
        send(lobby, 154, table.id, payload);
    }

    private void fill(Lobby lobby, Table table) {
        for (ChatServer.User user : games.standIns(lobby.session)) {
            if (table.players.size() >= 3) break;
            if (!table.players.contains(user.id)) table.players.add(user.id);
        }
    }

    private void knockLater(Lobby lobby, Table table, int delay) {
        games.run(delay, () -> {
            if (lobby.tables.get(table.id) != table || table.game != null || table.players.size() >= 3) return;
            List<ChatServer.User> free = new ArrayList<ChatServer.User>();
            for (ChatServer.User user : games.standIns(lobby.session)) {
                if (!table.players.contains(user.id)) free.add(user);
            }
            if (free.isEmpty()) return;
            ChatServer.User knocker = free.get(lobby.nextKnocker++ % free.size());
            send(lobby, 701, knocker.id, p());
        });
    }

    private void startGame(Lobby lobby, Table table) throws IOException {
        sendTable(lobby, table);
        table.game = new Game(lobby, table);
        table.game.start();
    }

    private void leave(Lobby lobby, Table table) throws IOException {
        if (table.game != null) {
            table.game.stopped = true;
            table.game = null;
        }
        if (table.owner == lobby.me) {
            lobby.tables.remove(table.id);
            send(lobby, 152, table.id, p());
            return;
        }
        table.players.clear();
        table.players.add(table.owner);
        sendTable(lobby, table);
    }

    /** One game (a series of rounds) at a full table. */
    final class Game {
        final Lobby lobby;
        final Table table;
        final int me;
        final Map<Integer, List<Integer>> hands = new HashMap<Integer, List<Integer>>();
        final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> tricks = new HashMap<Integer, Integer>();
        /** The score sheet of the series: each player's total, games won and games lost as declarer. */
        final Map<Integer, Integer> totals = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> wins = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> losses = new HashMap<Integer, Integer>();
        final int[] trick = new int[3];
        final int[] order = new int[3];
        List<Integer> skat = new ArrayList<Integer>();
        int dealer;
        int declarer;
        int kind;
        int leader;
        int trickCount;
        int matadors; // with (> 0) or without (< 0) so many top trumps in the declarer's twelve cards
        int position;
        int round;
        boolean stopped;

        Game(Lobby lobby, Table table) {
            this.lobby = lobby;
            this.table = table;
            me = lobby.me;
        }

        void send(int a, int b, GameServices.Payload payload) {
            SkatService.this.send(lobby, a, b, payload);
        }

        void later(int delay, GameServices.Task task) {
            games.run(delay, () -> {
                if (!stopped) task.run();
            });
        }

        void card(GameServices.Payload payload, int index) throws IOException {
            int rank = index / 4;
            payload.i(rank == 3 ? 212 : rank, index % 4 + 1, index).s(SUITS[index % 4] + " " + RANKS[rank]);
        }

        /** A prompt (10, b = prompt id): buttons, text, important flag, enabled flags. */
        void prompt(int id, String text, String... buttons) throws IOException {
            GameServices.Payload payload = new GameServices.Payload().i(buttons.length);
            for (String button : buttons) payload.s(button);
            payload.s(text).b(1).i(buttons.length);
            for (int i = 0; i < buttons.length; i++) payload.b(1);
            send(10, id, payload);
        }

        void start() throws IOException {
            GameServices.Payload start = new GameServices.Payload();
            for (int player : table.players) start.i(player);
            start.i(table.id, table.kind, table.stake, 0, 0, 0, 0, 0, 0, 0, 0);
            send(202, 0, start);
            dealer = 2;
            round = 0;
            deal();
        }

        void deal() throws IOException {
            round++;
            dealer = (dealer + 1) % 3;
            List<Integer> deck = new ArrayList<Integer>();
            for (int i = 0; i < 32; i++) deck.add(i);
            Collections.shuffle(deck, games.random);
            for (int i = 0; i < 3; i++) {
                int player = table.players.get(i);
                hands.put(player, new ArrayList<Integer>(deck.subList(i * 10, i * 10 + 10)));
                points.put(player, 0);
                tricks.put(player, 0);
            }
            skat = new ArrayList<Integer>(deck.subList(30, 32));
            leader = (dealer + 1) % 3;
            GameServices.Payload payload = new GameServices.Payload().s("Game " + round).s("");
            for (int index : hands.get(me)) card(payload, index);
            payload.s("").i(table.players.get(leader), table.players.get(dealer));
            send(300, 0, payload);
            send(396, 0, new GameServices.Payload());
            int delay = 800;
            for (int player : table.players) {
                if (player == me) continue;
                later(delay, () -> send(395, 0, new GameServices.Payload().i(player).s("Pass").i(0)));
                delay += 800;
            }
            // The user is only ever offered 18 and cannot bid higher, so no bid is kept and the
            // game value is never checked against one. Every suit game is still worth at least 9 ×
            // 2 = 18, with or without one matador, and a Null is worth 23.
            later(delay, () -> send(399, 0, new GameServices.Payload().i(2).s("18").s("Pass").s("Do you play for 18?").b(1).i(18)));
        }

        void onAnswer(int prompt, int answer) throws IOException {
            switch (prompt) {
            case 398: // the bid: 0 holds, 1 passes
                send(397, 0, new GameServices.Payload());
                if (answer == 0) {
                    declarer = me;
                    GameServices.Payload payload = new GameServices.Payload();
                    for (int index : skat) card(payload, index);
                    hands.get(me).addAll(skat);
                    send(405, 0, payload);
                    prompt(405, "Put two cards into the skat");
                } else {
                    declarer = table.players.get(leader) != me ? table.players.get(leader) : table.players.get((leader + 1) % 3);
                    kind = 24;
                    announce();
                }
                break;
            case 410: // the game chosen
                kind = KINDS[Math.max(0, Math.min(answer, KINDS.length - 1))];
                announce();
                break;
            case 416:
            case 417:
            case 418: // the user's card
                if (order[position] == me && hands.get(me).contains(answer)) play(me, answer);
                break;
            case 431: // another round
                later(500, this::deal);
                break;
            default:
                break;
            }
        }

        void onDiscard(int first, int second) throws IOException {
            if (declarer != me) return;
            List<Integer> hand = hands.get(me);
            hand.remove(Integer.valueOf(first));
            hand.remove(Integer.valueOf(second));
            skat = new ArrayList<Integer>();
            skat.add(first);
            skat.add(second);
            prompt(410, "Which game do you play?", GAMES);
        }

        String gameName() {
            for (int i = 0; i < KINDS.length; i++) {
                if (KINDS[i] == kind) return GAMES[i];
            }
            return "Grand";
        }

        void announce() throws IOException {
            String text = (declarer == me ? "You play " : games.name(declarer) + " plays ") + gameName();
            int trump = 10;
            for (int i = 0; i < KINDS.length; i++) {
                if (KINDS[i] == kind) trump = TRUMPS[i];
            }
            send(411, trump, new GameServices.Payload().s(text).s("Declarer").i(declarer).s("").i(0));
            List<Integer> twelve = new ArrayList<Integer>(hands.get(declarer));
            twelve.addAll(skat);
            matadors = matadors(twelve);
            if (declarer != me) {
                List<Integer> hand = hands.get(declarer);
                hand.addAll(skat);
                Collections.sort(hand);
                skat = new ArrayList<Integer>(hand.subList(0, 2));
                hand.removeAll(skat);
            }
            trickCount = 0;
            later(1000, this::newTrick);
        }

        void newTrick() throws IOException {
            GameServices.Payload payload = new GameServices.Payload();
            for (int i = 0; i < 3; i++) {
                order[i] = table.players.get((leader + i) % 3);
                payload.i(order[i]);
            }
            send(412, 0, payload);
            position = 0;
            nextCard();
        }

        void nextCard() throws IOException {
            int player = order[position];
            if (player == me) {
                prompt(416 + position, "Your card");
                return;
            }
            later(900, () -> {
                List<Integer> hand = hands.get(player);
                int choice = hand.get(0);
                if (position > 0) {
                    for (int index : hand) {
                        if (suit(index) == suit(trick[0])) {
                            choice = index;
                            break;
                        }
                    }
                }
                play(player, choice);
            });
        }

        /** The top trumps held (or missed) in a row: the jacks from clubs down, then the trump suit from the ace. */
        int matadors(List<Integer> cards) {
            List<Integer> trumps = new ArrayList<Integer>();
            for (int suit = 3; suit >= 0; suit--) trumps.add(12 + suit);
            if (kind >= 9 && kind <= 12) {
                for (int rank : new int[] {7, 6, 5, 4, 2, 1, 0}) trumps.add(rank * 4 + kind - 9);
            }
            boolean with = cards.contains(trumps.get(0));
            int count = 0;
            while (count < trumps.size() && cards.contains(trumps.get(count)) == with) count++;
            return with ? count : -count;
        }

        /** The trumps (4): in a Grand the jacks, in a suit game the jacks and the trump suit, in a Null none. */
        int suit(int index) {
            return kind != 23 && (index / 4 == 3 || kind <= 12 && index % 4 == kind - 9) ? 4 : index % 4;
        }

        /** Jacks above the other trumps, trumps above the other cards; in a Null the ten between nine and jack. */
        int strength(int index) {
            int rank = index / 4;
            if (kind == 23) return NULL_ORDER[rank];
            return rank == 3 ? 100 + index % 4 : suit(index) == 4 ? 50 + rank : rank;
        }

        void play(int player, int index) throws IOException {
            hands.get(player).remove(Integer.valueOf(index));
            trick[position] = index;
            GameServices.Payload payload = new GameServices.Payload();
            card(payload, index);
            send(416 + position, 0, payload);
            position++;
            if (position < 3) {
                nextCard();
                return;
            }
            int best = 0;
            for (int i = 1; i < 3; i++) {
                boolean follows = suit(trick[i]) == suit(trick[best]) || suit(trick[i]) == 4;
                if (follows && strength(trick[i]) > strength(trick[best])) best = i;
            }
            int winner = order[best];
            int sum = 0;
            for (int index2 : trick) sum += POINTS[index2 / 4];
            points.merge(winner, sum, Integer::sum);
            tricks.merge(winner, 1, Integer::sum);
            trickCount++;
            leader = table.players.indexOf(winner);
            later(1000, () -> {
                send(419, winner, new GameServices.Payload().i(trickCount));
                if (trickCount < 10) later(1000, this::newTrick);
                else later(1000, this::result);
            });
        }

        void result() throws IOException {
            int skatPoints = 0;
            for (int index : skat) skatPoints += POINTS[index / 4];
            points.merge(declarer, skatPoints, Integer::sum);
            int declared = points.get(declarer);
            int taken = tricks.get(declarer);
            boolean won = kind == 23 ? taken == 0 : declared > 60;
            boolean schneider = kind != 23 && (won ? declared >= 90 : declared <= 30);
            boolean schwarz = kind != 23 && (won ? taken == 10 : taken == 0);
            // Hand, ouvert and announced schneider or schwarz never raise the value in this stub,
            // and a Null always counts 23, the value of a plain Null in Skat. The user's game
            // choice offers no Null hand or Null ouvert.
            int value = kind == 23 ? 23 : kind * (Math.abs(matadors) + 1 + (schneider ? 1 : 0) + (schwarz ? 1 : 0));
            int score = won ? value : -2 * value;
            totals.merge(declarer, score, Integer::sum);
            (won ? wins : losses).merge(declarer, 1, Integer::sum);
            Played game = new Played(games.newTableId(), table.kind == 2 ? 1 : 0);
            for (int i = 0; i < 3; i++) {
                game.ids[i] = table.players.get(i);
                game.scores[i] = game.ids[i] == declarer ? score : 0;
            }
            played.add(game);
            String name = games.name(declarer);
            String line = name + (won ? " wins " : " loses ") + gameName() + " with " + declared + " points";
            GameServices.Payload end = new GameServices.Payload().s("").s(line).s("").s("").s("").s("").i(declarer);
            for (int i = 0; i < 3; i++) end.i(0, 0);
            send(422, 0, end);
            // 135 in SkatTableController's order: card points, game, with, without, hand, schneider, schneider
            // announced, schwarz, schwarz announced, ouvert, the declarer's score, the declarer's seat; per
            // seat name, total, won, lost; then 1 (no +-50 of the Seeger list), contra, re, bock, ramsch
            int with = kind == 23 ? 0 : Math.max(matadors, 0);
            int without = kind == 23 ? 0 : Math.max(-matadors, 0);
            GameServices.Payload sheet = new GameServices.Payload().i(declared, kind, with, without, 0, schneider ? 1 : 0, 0,
                    schwarz ? 1 : 0, 0, 0, score, table.players.indexOf(declarer));
            for (int player : table.players) {
                sheet.s(games.name(player)).i(totals.getOrDefault(player, 0), wins.getOrDefault(player, 0), losses.getOrDefault(player, 0));
            }
            sheet.i(1, 0, 0, 0, 0);
            send(135, 0, sheet);
            later(1500, () -> prompt(430, line + ". Another game?", "Leave", "Play on"));
        }
    }
}
