/*
 * Stand-in for the lobby of the chat server's KNOBEL, BACKGAMMON and MAUMAU services (the client's
 * GameServiceClient): logon, game types, players, the table list, opening an own table, knocking
 * and being knocked on by a stand-in player, the automatic table (a stand-in waits for it and is
 * seated with the user), the tournament of the service from stubs/data/tournaments.txt (joined
 * with an open request for type 10: Knobel registers the user, Backgammon seats stand-ins and
 * starts a game),
 * leaving, table chat, and the statistics and rankings, computed from the games finished here and
 * the ratings the chat stand-in keeps. A full table starts the stand-in game of the service
 * (KnobelGame, BackgammonGame, MauMauGame); a table with a stake books it against every player's
 * credit first (ChatServer.charge). Replies carry b = 1 (the client's session).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhoenixService extends GameServices.Service {

    static final int SESSION = 1;

    /** The game type of the tournament (the client's join sends an open request for it). */
    static final int TOURNAMENT = 10;

    /** A finished game: game type, end time, players with their points, the winner (0: none). */
    static final class Result {
        final int type;
        final Calendar time = Calendar.getInstance();
        final int[] players;
        final int[] points;
        final int winner;

        Result(int type, int[] players, int[] points, int winner) {
            this.type = type;
            this.players = players;
            this.points = points;
            this.winner = winner;
        }
    }

    /** One table of the lobby. */
    static final class Table {
        final int id;
        final int type;
        final int seats;
        final int owner;
        final List<Integer> players = new ArrayList<Integer>();
        int status = 1;
        Game game;

        Table(int id, int type, int seats, int owner) {
            this.id = id;
            this.type = type;
            this.seats = seats;
            this.owner = owner;
            players.add(owner);
        }
    }

    /** What one connected user has of this service. */
    final class Lobby {
        final ChatServer.Session session;
        final int me;
        final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
        Table knocking;
        boolean random;
        int nextKnocker;

        Lobby(ChatServer.Session session) {
            this.session = session;
            me = session.user.id;
        }
    }

    /** A stand-in game at a full table. */
    abstract static class Game {
        final PhoenixService service;
        final Lobby lobby;
        final Table table;
        final int me;
        boolean stopped;

        Game(PhoenixService service, Lobby lobby, Table table) {
            this.service = service;
            this.lobby = lobby;
            this.table = table;
            me = lobby.me;
        }

        abstract void start() throws IOException;

        abstract void onMove(int type, DataInputStream in) throws IOException;

        void stop() {
            stopped = true;
        }

        /** A game packet: reply 500 [type, ...]. */
        void send(GameServices.Payload payload) {
            service.send(lobby, 500, payload);
        }

        GameServices.Payload packet(int type) throws IOException {
            return new GameServices.Payload().i(type);
        }

        void later(int delay, GameServices.Task task) {
            service.games.run(delay, () -> {
                if (!stopped) task.run();
            });
        }

        String name(int id) {
            return service.games.name(id);
        }
    }

    final GameServices games;
    final String name;
    private final Map<ChatServer.Session, Lobby> lobbies = new HashMap<ChatServer.Session, Lobby>();
    /** Game types: id, seats, stake. */
    private final int[][] types;
    /** The games finished at this service, the oldest first. */
    final List<Result> results = new ArrayList<Result>();
    /** The entry fees booked for the tournament. */
    private int fees;
    /** The names of the users registered for the tournament (Knobel), the first first. */
    private final List<String> registered = new ArrayList<String>();

    PhoenixService(GameServices games, String name) {
        this.games = games;
        this.name = name;
        List<int[]> list = new ArrayList<int[]>();
        if (name.equals("BACKGAMMON")) {
            int[] stakes = {0, 250, 500, 250, 500, 1000, 2000, 1000, 2000};
            for (int id = 1; id <= 9; id++) list.add(new int[] {id, 2, stakes[id - 1]});
        } else {
            // ids 1..3 free tables for 2..4 players, 4..6 at 250 and 7..9 at 500 (MauMau: 10..15
            // the same for its second kind)
            int last = name.equals("MAUMAU") ? 15 : 9;
            for (int id = 1; id <= last; id++) {
                int index = id <= 3 ? id - 1 : (id - 4) % 3;
                int stake = id <= 3 ? 0 : ((id - 4) / 3) % 2 == 0 ? 250 : 500;
                list.add(new int[] {id, index + 2, stake});
            }
        }
        types = list.toArray(new int[0][]);
    }

    private int[] type(int id) {
        for (int[] type : types) {
            if (type[0] == id) return type;
        }
        String[] tournament = tournament();
        if (id == TOURNAMENT && tournament != null) {
            return new int[] {id, Math.min(Integer.parseInt(tournament[4]), name.equals("KNOBEL") ? 4 : 2), Integer.parseInt(tournament[2])};
        }
        return null;
    }

    /** The service's row of tournaments.txt: game;title;fee;prizes;players;kind;days from today;hour (null: none). */
    private String[] tournament() {
        if (name.equals("MAUMAU")) return null;
        for (String[] row : games.server.tournaments) {
            if (row[0].equals(name)) return row;
        }
        return null;
    }

    /** Whether the game type is the tournament's (MauMau has no tournament; its type 10 is a table kind). */
    private boolean tournament(int type) {
        return type == TOURNAMENT && tournament() != null;
    }

    private String title(int[] type) {
        if (tournament(type[0])) return "Turnier " + tournament()[1];
        String game = name.equals("KNOBEL") ? "Knobel" : name.equals("MAUMAU") ? "MauMau" : "Backgammon";
        return game + " " + type[1] + " players" + (type[2] > 0 ? " " + type[2] : "");
    }

    /** The list a client keeps of the players waiting for an automatic game of this service. */
    private String waitingKey() {
        return name.equals("KNOBEL") ? "a" : name.equals("MAUMAU") ? "i" : "b";
    }

    /** The stand-in that waits for an automatic game: the last one online. */
    private ChatServer.User waiter(ChatServer.Session session) {
        ChatServer.User waiter = null;
        for (ChatServer.User user : games.standIns(session)) {
            if (user.online) waiter = user;
        }
        return waiter;
    }

    void send(Lobby lobby, int a, GameServices.Payload payload) {
        games.send(lobby.session, name, a, SESSION, payload);
    }

    private GameServices.Payload p() {
        return new GameServices.Payload();
    }

    @Override
    void onRequest(ChatServer.Session session, String service, int a, int b, DataInputStream in) throws IOException {
        if (session.user == null) return;
        Lobby lobby = lobbies.get(session);
        if (a == 100 || lobby == null) {
            if (lobby != null) {
                for (Table table : lobby.tables.values()) {
                    if (table.game != null) table.game.stop();
                }
            }
            lobby = new Lobby(session);
            lobbies.put(session, lobby);
            int count = 0;
            for (ChatServer.User user : games.standIns(session)) {
                if (user == waiter(session)) continue;
                if (count++ == 2) break;
                Table table = new Table(games.newTableId(), 1, type(1)[1], user.id);
                lobby.tables.put(table.id, table);
            }
            if (a == 100) {
                send(lobby, 101, p().i(0, 240));
                return;
            }
        }
        switch (a) {
        case 110: { // enter the room: game types, players, tables
            List<int[]> all = new ArrayList<int[]>(Arrays.asList(types));
            if (tournament(TOURNAMENT)) all.add(type(TOURNAMENT));
            for (int[] type : all) {
                send(lobby, 105, p().i(type[0]).s(title(type)).i(type[1], type[1], 1, type[2], type[1], type[2], 0));
            }
            for (ChatServer.User user : games.server.users) {
                send(lobby, 115, p().i(user.id).s(user.name).i(0, 0, 0).z(false).i(60));
            }
            send(lobby, 111, p());
            for (Table table : lobby.tables.values()) sendTable(lobby, table);
            sendTournament(lobby);
            if (waiter(session) != null) games.setWaiting(waiter(session).id, waitingKey(), true);
            break;
        }
        case 130: { // open an own table of a game type; the tournament's type joins the tournament
            int[] type = type(in.readInt());
            if (type == null || tournament(type[0]) && !registered.contains(session.user.name) && !join(lobby)) {
                send(lobby, 132, p());
                break;
            }
            if (tournament(type[0]) && name.equals("KNOBEL")) { // the tournaments tab and Participate: registered, no game
                if (!registered.contains(session.user.name)) registered.add(session.user.name);
                sendTournament(lobby);
                send(lobby, 132, p());
                break;
            }
            Table table = new Table(games.newTableId(), type[0], type[1], lobby.me);
            lobby.tables.put(table.id, table);
            if (tournament(type[0])) {
                fill(lobby, table);
                table.status = 2;
            }
            sendTable(lobby, table);
            send(lobby, 131, p().i(table.id));
            if (tournament(type[0])) startGame(lobby, table);
            else knockLater(lobby, table, 1500);
            break;
        }
        case 140: { // knock on a stand-in's table: the owner lets the user in
            int tableId = in.readInt();
            Table table = lobby.tables.get(tableId);
            if (table == null || table.status != 1 || table.players.size() >= table.seats) {
                send(lobby, 142, p().i(tableId));
                break;
            }
            lobby.knocking = table;
            send(lobby, 141, p().i(tableId));
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (l.knocking != table) return;
                l.knocking = null;
                table.players.add(l.me);
                fill(l, table);
                send(l, 155, p().i(table.id, table.owner, 1));
                startGame(l, table);
            });
            break;
        }
        case 150: { // the user lets a knocking stand-in in
            Table table = lobby.tables.get(in.readInt());
            int player = in.readInt();
            if (table == null) break;
            if (!table.players.contains(player)) table.players.add(player);
            if (table.players.size() >= table.seats) {
                startGame(lobby, table);
            } else {
                sendTable(lobby, table);
                send(lobby, 151, p());
                knockLater(lobby, table, 1500);
            }
            break;
        }
        case 160: { // the user turns a knocking stand-in away: another one knocks later
            Table table = lobby.tables.get(in.readInt());
            send(lobby, 161, p());
            if (table != null) knockLater(lobby, table, 3000);
            break;
        }
        case 170: { // the user stops knocking
            int tableId = in.readInt();
            lobby.knocking = null;
            send(lobby, 171, p().i(tableId));
            break;
        }
        case 180: { // leave a table (also the end of a game)
            Table table = lobby.tables.get(in.readInt());
            if (table != null) leave(lobby, table);
            send(lobby, 181, p());
            break;
        }
        case 190: { // automatic table: the waiting stand-in (and others) are seated with the user
            lobby.random = true;
            send(lobby, 191, p());
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (!l.random) return;
                l.random = false;
                Table table = new Table(games.newTableId(), 1, type(1)[1], l.me);
                l.tables.put(table.id, table);
                ChatServer.User waiter = waiter(l.session);
                if (waiter != null && games.isWaiting(waiter.id, waitingKey())) {
                    games.setWaiting(waiter.id, waitingKey(), false);
                    table.players.add(waiter.id);
                }
                fill(l, table);
                table.status = 2;
                sendTable(l, table);
                send(l, 195, p().i(table.id));
                startGame(l, table);
            });
            break;
        }
        case 200: // leave the automatic list
            lobby.random = false;
            send(lobby, 201, p());
            break;
        case 220: { // table chat, shown back as the user's line
            int tableId = in.readInt();
            String text = in.readUTF();
            send(lobby, 225, p().i(tableId, lobby.me).s(session.user.name).i(0).s(text).i(0, 0));
            break;
        }
        case 500: { // a move of the user's game
            int type = in.readInt();
            for (Table table : lobby.tables.values()) {
                if (table.game != null && table.players.contains(lobby.me)) {
                    table.game.onMove(type, in);
                    break;
                }
            }
            break;
        }
        case 700: // statistics of a list
            sendStatistics(lobby, in.readInt(), in.readUTF());
            break;
        case 710:
        case 715: // rankings of a game type, this month or the last
            sendRanking(lobby, in.readInt(), a == 710);
            break;
        default:
            break;
        }
    }

    /** 135: [tableId, gameTypeId, status, n, n x (playerId, elo), bool, bool, int limit]. */
    private void sendTable(Lobby lobby, Table table) throws IOException {
        GameServices.Payload payload = p().i(table.id, table.type, table.status, table.players.size());
        for (int player : table.players) payload.i(player, 1000);
        payload.z(false).z(false).i(type(table.type)[2]);
        send(lobby, 135, payload);
    }

    /** Seats stand-ins that can pay the stake at the free seats. */
    private void fill(Lobby lobby, Table table) {
        for (ChatServer.User user : games.standIns(lobby.session)) {
            if (table.players.size() >= table.seats) break;
            if (!table.players.contains(user.id) && user.credit >= stake(table)) table.players.add(user.id);
        }
    }

    private int stake(Table table) {
        return tournament(table.type) ? 0 : type(table.type)[2];
    }

    /** Books the stake of the table against every player's credit; false (nothing booked) when one lacks it. */
    private boolean bookStakes(Table table) throws IOException {
        int stake = stake(table);
        for (int player : table.players) {
            if (games.server.findUser(name(player)).credit < stake) return false;
        }
        for (int player : table.players) {
            if (stake > 0) games.server.charge(games.server.findUser(name(player)), stake, "Stake " + title(type(table.type)));
        }
        return true;
    }

    private String name(int id) {
        return games.name(id);
    }

    /** The user joins the tournament: the entry fee is booked once; false when the credit lacks it. */
    private boolean join(Lobby lobby) throws IOException {
        int fee = Integer.parseInt(tournament()[2]);
        if (fee > 0) {
            if (!games.server.charge(lobby.session.user, fee, "Entry " + tournament()[1])) return false;
            fees += fee;
        }
        return true;
    }

    /**
     * The tournament of the data file: 1000, its header in the table list [id, status 1, fee,
     * title, "", "", prizes, the number registered (and, when any, the last one: name, 0, 0, 0f,
     * 0, 0), 0, players, start and end (minute, hour, day, month, year)]; for Knobel also 1050,
     * the jackpot (the prizes, the fees booked, the best tournament total so far) and 1020, the
     * tournament list with each registered player's total.
     */
    private void sendTournament(Lobby lobby) throws IOException {
        String[] row = tournament();
        if (row == null) return;
        String[] prizes = row[3].split(",");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, Integer.parseInt(row[6]));
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(row[7]));
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        GameServices.Payload header = p().i(1, 1, Integer.parseInt(row[2])).s(row[1]).s("").s("").i(prizes.length);
        int jackpot = 0;
        for (String prize : prizes) {
            header.i(Integer.parseInt(prize));
            jackpot += Integer.parseInt(prize);
        }
        header.i(registered.size());
        if (!registered.isEmpty()) header.s(registered.get(registered.size() - 1)).i(0, 0).f(0).i(0, 0);
        header.i(0, Integer.parseInt(row[4]));
        send(lobby, 1000, date(date(header, start), end));
        if (!name.equals("KNOBEL")) return;
        Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
        for (String player : registered) totals.put(player, 0);
        for (Result result : results) {
            for (int seat = 0; seat < result.players.length && tournament(result.type); seat++) {
                totals.merge(name(result.players[seat]), result.points[seat], Integer::sum);
            }
        }
        int best = 0;
        for (int total : totals.values()) best = Math.max(best, total);
        send(lobby, 1050, p().i(jackpot, fees, best));
        GameServices.Payload list = p().i(TOURNAMENT, 1).i(1).s(row[1]).i(Integer.parseInt(row[2])).s("").s("").i(1, prizes.length);
        for (String prize : prizes) list.i(Integer.parseInt(prize));
        list.i(0).z(registered.contains(lobby.session.user.name)).z(false).i(Integer.parseInt(row[4]), totals.size());
        List<String> order = new ArrayList<String>(totals.keySet());
        order.sort((a, b) -> totals.get(b) - totals.get(a));
        for (String player : order) list.s(player).i(order.indexOf(player) + 1, totals.get(player));
        send(lobby, 1020, date(date(list, start), end));
    }

    private static GameServices.Payload date(GameServices.Payload payload, Calendar at) throws IOException {
        return payload.i(at.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) + 1, at.get(Calendar.YEAR));
    }

    /** A stand-in knocks on the user's open table. */
    private void knockLater(Lobby lobby, Table table, int delay) {
        games.run(delay, () -> {
            if (lobby.tables.get(table.id) != table || table.status != 1 || table.players.size() >= table.seats) return;
            List<ChatServer.User> free = new ArrayList<ChatServer.User>();
            for (ChatServer.User user : games.standIns(lobby.session)) {
                if (!table.players.contains(user.id) && user.credit >= stake(table)) free.add(user);
            }
            if (free.isEmpty()) return;
            ChatServer.User knocker = free.get(lobby.nextKnocker++ % free.size());
            send(lobby, 145, p().i(table.id, knocker.id, 1000));
        });
    }

    private void startGame(Lobby lobby, Table table) throws IOException {
        if (!bookStakes(table)) {
            send(lobby, 186, p().i(table.id).s("Not enough credit for the stake"));
            leave(lobby, table);
            return;
        }
        table.status = 2;
        sendTable(lobby, table);
        send(lobby, 230, p().i(table.id));
        if (name.equals("KNOBEL")) table.game = new KnobelGame(this, lobby, table);
        else if (name.equals("MAUMAU")) table.game = new MauMauGame(this, lobby, table);
        else table.game = new BackgammonGame(this, lobby, table);
        table.game.start();
    }

    private void leave(Lobby lobby, Table table) throws IOException {
        if (table.game != null) {
            table.game.stop();
            table.game = null;
        }
        if (table.owner == lobby.me) {
            lobby.tables.remove(table.id);
            table.status = 0;
            sendTable(lobby, table);
            return;
        }
        table.players.clear();
        table.players.add(table.owner);
        table.status = 1;
        sendTable(lobby, table);
    }

    /** The user's finished games of a list (newest first, at most 50): 701 in the layout of each game's statistics handler. */
    private void sendStatistics(Lobby lobby, int id, String user) throws IOException {
        List<Result> games = new ArrayList<Result>();
        int[] own = new int[5];
        for (int r = results.size() - 1; r >= 0 && games.size() < 50; r--) {
            Result result = results.get(r);
            int seat = seat(result, user);
            if (!counts(result.type, id) || seat < 0) continue;
            games.add(result);
            add(own, result, seat);
        }
        GameServices.Payload payload = p().i(id).s(type(id) == null ? "" : title(type(id))).s(user);
        if (name.equals("BACKGAMMON")) { // one entry per opponent: games, date of the last, the user's points, won and lost
            Map<String, int[]> opponents = new LinkedHashMap<String, int[]>();
            Map<String, Calendar> last = new HashMap<String, Calendar>();
            for (Result result : games) {
                int seat = seat(result, user);
                String other = this.name(result.players[1 - seat]);
                add(opponents.computeIfAbsent(other, k -> new int[5]), result, seat);
                last.putIfAbsent(other, result.time);
            }
            payload.i(opponents.size());
            for (Map.Entry<String, int[]> entry : opponents.entrySet()) {
                int[] line = entry.getValue();
                Calendar at = last.get(entry.getKey());
                payload.i(2, line[0], at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) + 1, at.get(Calendar.YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
                payload.s(entry.getKey()).i(0, 0, 0).s(user).i(line[1], line[2], line[3]);
            }
        } else if (name.equals("KNOBEL")) {
            payload.i(own[0], own[1]).f(GameServices.average(own[1], own[0])).i(games.size());
            for (Result result : games) {
                payload.i(id);
                for (int i = 0; i < 2; i++) {
                    Calendar at = result.time;
                    payload.i(at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
                }
                seats(payload, result).z(result.winner == result.players[seat(result, user)]);
            }
        } else {
            payload.i(own[0], own[1]).f(GameServices.average(own[1], own[0])).i(games.size());
            for (Result result : games) {
                payload.i(id);
                for (int i = 0; i < 2; i++) {
                    Calendar at = result.time;
                    payload.i(at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) + 1, at.get(Calendar.YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
                }
                seats(payload, result).i(1).b(0);
            }
        }
        send(lobby, 701, payload);
    }

    /** Four seats of a finished game: name and points, empty seats with "" and 0. */
    private GameServices.Payload seats(GameServices.Payload payload, Result result) throws IOException {
        for (int i = 0; i < 4; i++) {
            if (i < result.players.length) payload.s(name(result.players[i])).i(result.points[i]);
            else payload.s("").i(0);
        }
        return payload;
    }

    /** The ranking of a list this month or the last, the best first: 711 in the layout of each game's ranking handler. */
    private void sendRanking(Lobby lobby, int id, boolean current) throws IOException {
        Calendar month = Calendar.getInstance();
        if (!current) month.add(Calendar.MONTH, -1);
        Map<String, int[]> lines = new HashMap<String, int[]>();
        for (Result result : results) {
            if (!counts(result.type, id) || result.time.get(Calendar.MONTH) != month.get(Calendar.MONTH)
                    || result.time.get(Calendar.YEAR) != month.get(Calendar.YEAR)) continue;
            for (int seat = 0; seat < result.players.length; seat++) {
                add(lines.computeIfAbsent(name(result.players[seat]), k -> new int[5]), result, seat);
            }
        }
        int game = name.equals("KNOBEL") ? 8 : name.equals("MAUMAU") ? 9 : 3;
        for (Map.Entry<String, int[]> line : lines.entrySet()) { // the ratings the player got for this game count as points
            for (Object[] rating : games.server.ratings.getOrDefault(line.getKey().toLowerCase(), new ArrayList<Object[]>())) {
                if ((Integer) rating[1] == game) line.getValue()[1] += (Integer) rating[2];
            }
        }
        List<String> order = new ArrayList<String>(lines.keySet());
        order.sort((a, b) -> lines.get(b)[1] != lines.get(a)[1] ? lines.get(b)[1] - lines.get(a)[1] : a.compareTo(b));
        String me = lobby.session.user.name;
        int[] own = lines.getOrDefault(me, new int[5]);
        int place = order.indexOf(me) + 1;
        GameServices.Payload payload = p().i(id);
        if (name.equals("BACKGAMMON")) {
            payload.i(own[1]).s(me).i(own[0], own[2], own[3], own[4], place, order.size());
        } else {
            payload.s(me).i(place, own[0], own[1]).f(GameServices.average(own[1], own[0])).i(order.size());
        }
        for (String player : order) {
            int[] line = lines.get(player);
            float average = GameServices.average(line[1], line[0]);
            ChatServer.User user = games.server.findUser(player);
            if (name.equals("BACKGAMMON")) {
                payload.i(user.id).s(player).i(line[1], line[0]).f(1000 + 10 * (line[2] - line[3])).i(line[2], line[3], line[4], 0, 0);
            } else if (name.equals("KNOBEL")) {
                payload.i(user.id).s(player).i(line[1], line[0]).f(average);
            } else {
                payload.i(id).s(player).i(line[1], line[0]).f(average);
            }
        }
        send(lobby, 711, payload);
    }

    /** Adds a game to a player's line: games, points, won, lost, drawn. */
    private static void add(int[] line, Result result, int seat) {
        line[0]++;
        line[1] += result.points[seat];
        if (result.winner == result.players[seat]) line[2]++;
        else if (result.winner != 0) line[3]++;
        else line[4]++;
    }

    private int seat(Result result, String user) {
        for (int seat = 0; seat < result.players.length; seat++) {
            if (name(result.players[seat]).equalsIgnoreCase(user)) return seat;
        }
        return -1;
    }

    /**
     * Whether a game of the type counts in the list of the id (a game type): Knobel and
     * Backgammon keep free games, games with a stake and tournament games apart, MauMau also
     * the number of seats.
     */
    private boolean counts(int type, int id) {
        int[] game = type(type);
        int[] list = type(id);
        if (game == null || list == null) return false;
        return tournament(game[0]) == tournament(list[0]) && (game[2] > 0) == (list[2] > 0)
                && (!name.equals("MAUMAU") || game[1] == list[1]);
    }

    /** A game of the table has ended: it counts in the statistics and rankings. */
    void finished(Table table, int[] points, int winner) {
        int[] players = new int[table.players.size()];
        for (int i = 0; i < players.length; i++) players[i] = table.players.get(i);
        results.add(new Result(table.type, players, points, winner));
    }
}
