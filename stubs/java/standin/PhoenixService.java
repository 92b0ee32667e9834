/*
 * Stand-in for the lobby of the chat server's KNOBEL, BACKGAMMON and MAUMAU services (the client's
 * GameServiceClient): logon, game types, players, the table list, opening an own table, knocking
 * and being knocked on by a stand-in player, the automatic table, leaving, table chat, and the
 * statistic and ranking requests (answered with empty lists). A full table starts the stand-in
 * game of the service (KnobelGame, BackgammonGame, MauMauGame). Replies carry b = 1 (the
 * client's session).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhoenixService extends GameServices.Service {

    static final int SESSION = 1;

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
        return null;
    }

    private String title(int[] type) {
        String game = name.equals("KNOBEL") ? "Knobel" : name.equals("MAUMAU") ? "MauMau" : "Backgammon";
        return game + " " + type[1] + " players" + (type[2] > 0 ? " " + type[2] : "");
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
            for (int[] type : types) {
                send(lobby, 105, p().i(type[0]).s(title(type)).i(type[1], type[1], 1, type[2], type[1], type[2], 0));
            }
            for (ChatServer.User user : games.server.users) {
                send(lobby, 115, p().i(user.id).s(user.name).i(0, 0, 0).z(false).i(60));
            }
            send(lobby, 111, p());
            for (Table table : lobby.tables.values()) sendTable(lobby, table);
            break;
        }
        case 130: { // open an own table of a game type
            int[] type = type(in.readInt());
            if (type == null) {
                send(lobby, 132, p());
                break;
            }
            Table table = new Table(games.newTableId(), type[0], type[1], lobby.me);
            lobby.tables.put(table.id, table);
            sendTable(lobby, table);
            send(lobby, 131, p().i(table.id));
            knockLater(lobby, table, 1500);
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
        case 190: { // automatic table: stand-ins are seated with the user
            lobby.random = true;
            send(lobby, 191, p());
            final Lobby l = lobby;
            games.run(1000, () -> {
                if (!l.random) return;
                l.random = false;
                Table table = new Table(games.newTableId(), 1, type(1)[1], l.me);
                l.tables.put(table.id, table);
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
        case 700: // statistics of a list: empty
            sendStatistics(lobby, in.readInt(), in.readUTF());
            break;
        case 710:
        case 715: // rankings of a game type: empty
            sendRanking(lobby, in.readInt());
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

    /** Seats stand-ins at the free seats. */
    private void fill(Lobby lobby, Table table) {
        for (ChatServer.User user : games.standIns(lobby.session)) {
            if (table.players.size() >= table.seats) break;
            if (!table.players.contains(user.id)) table.players.add(user.id);
        }
    }

    /** A stand-in knocks on the user's open table. */
    private void knockLater(Lobby lobby, Table table, int delay) {
        games.run(delay, () -> {
            if (lobby.tables.get(table.id) != table || table.status != 1 || table.players.size() >= table.seats) return;
            List<ChatServer.User> free = new ArrayList<ChatServer.User>();
            for (ChatServer.User user : games.standIns(lobby.session)) {
                if (!table.players.contains(user.id)) free.add(user);
            }
            if (free.isEmpty()) return;
            ChatServer.User knocker = free.get(lobby.nextKnocker++ % free.size());
            send(lobby, 145, p().i(table.id, knocker.id, 1000));
        });
    }

    private void startGame(Lobby lobby, Table table) throws IOException {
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

    /** 701, the layout of each game's statistics handler, with no entries. */
    private void sendStatistics(Lobby lobby, int id, String user) throws IOException {
        if (name.equals("BACKGAMMON")) {
            send(lobby, 701, p().i(id).s("Statistics").s(user).i(0));
        } else {
            send(lobby, 701, p().i(id).s("Statistics").s(user).i(0, 0).f(0).i(0));
        }
    }

    /** 711, the layout of each game's ranking handler, with no entries. */
    private void sendRanking(Lobby lobby, int id) throws IOException {
        String me = lobby.session.user.name;
        if (name.equals("BACKGAMMON")) {
            send(lobby, 711, p().i(id, 0).s(me).i(0, 0, 0, 0, 0, 0));
        } else {
            send(lobby, 711, p().i(id).s(me).i(0, 0, 0).f(0).i(0));
        }
    }
}
