/*
 * Stand-in for the chat server's game services (SKAT, TURNIER, KNOBEL, BACKGAMMON, MAUMAU, CANASTA),
 * reached through 26001 requests and answered with 26004 replies on the chat connection. It is not
 * a game server: it keeps tables in memory, seats stand-in players (the other users of the data
 * file), deals or rolls at random, passes the user's moves on and makes simple moves for the
 * stand-in seats, so that every game screen can be reached from its table list to its result. It
 * judges and scores nothing by the real rules, but for Skat's tricks and the Skat declarer's score.
 *
 * Every request is handled on one worker thread (also the one that runs the delayed stand-in
 * moves), so the tables and games need no locks.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameServices {

    /** The services announced with 26005 after a chat logon. */
    static final String[] SERVICES = {"SKAT", "TURNIER", "KNOBEL", "BACKGAMMON", "MAUMAU", "CANASTA"};

    /** A piece of work for the worker thread. */
    interface Task {
        void run() throws IOException;
    }

    /** One service: gets the requests of its name. */
    abstract static class Service {
        abstract void onRequest(ChatServer.Session session, String name, int a, int b, DataInputStream in) throws IOException;
    }

    /** A reply payload: big-endian fields as the client's DataInputStream reads them. */
    static final class Payload {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Payload i(int... values) throws IOException {
            for (int value : values) out.writeInt(value);
            return this;
        }

        Payload s(String value) throws IOException {
            out.writeUTF(value);
            return this;
        }

        Payload z(boolean value) throws IOException {
            out.writeBoolean(value);
            return this;
        }

        Payload b(int value) throws IOException {
            out.write(value);
            return this;
        }

        Payload f(float value) throws IOException {
            out.writeFloat(value);
            return this;
        }

        Payload l(long value) throws IOException {
            out.writeLong(value);
            return this;
        }

        byte[] toBytes() {
            return bytes.toByteArray();
        }
    }

    final ChatServer server;
    final Random random = new Random();
    private final ScheduledExecutorService worker;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private int nextTableId = 100;

    GameServices(ChatServer server) {
        this.server = server;
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "game-services");
            thread.setDaemon(true);
            return thread;
        });
        SkatService skat = new SkatService(this);
        services.put("SKAT", skat);
        services.put("TURNIER", skat);
        services.put("KNOBEL", new PhoenixService(this, "KNOBEL"));
        services.put("BACKGAMMON", new PhoenixService(this, "BACKGAMMON"));
        services.put("MAUMAU", new PhoenixService(this, "MAUMAU"));
        services.put("CANASTA", new CanastaService(this));
    }

    void onRequest(ChatServer.Session session, String service, int a, int b, byte[] payload) throws IOException {
        String name = service.toUpperCase();
        Service target = services.get(name);
        if (target == null) return;
        run(0, () -> target.onRequest(session, name, a, b, new DataInputStream(new ByteArrayInputStream(payload))));
    }

    /** 26005 for every service: the clients log on to a service when it comes up. */
    void servicesUp(ChatServer.Session session) throws IOException {
        for (String name : SERVICES) session.sendServiceUp(name);
    }

    /** Runs a task on the worker thread after delay milliseconds. */
    void run(int delay, Task task) {
        worker.schedule(() -> {
            try {
                task.run();
            } catch (Exception e) {
                System.err.println("game stand-in: " + e);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /** Ends the worker thread (the server stops). */
    void stop() {
        worker.shutdownNow();
    }

    void send(ChatServer.Session session, String service, int a, int b, Payload payload) {
        try {
            session.sendService(service, a, b, payload.toBytes());
        } catch (IOException e) {
            // the client is gone; its tables are left to lie
        }
    }

    /** An average of the rankings and statistics, rounded to one decimal as a ranking shows it. */
    static float average(int sum, int count) {
        return count == 0 ? 0 : Math.round(10f * sum / count) / 10f;
    }

    int newTableId() {
        return nextTableId++;
    }

    /** The stand-in players for a user: every other user of the data file. */
    List<ChatServer.User> standIns(ChatServer.Session session) {
        List<ChatServer.User> list = new ArrayList<ChatServer.User>();
        for (ChatServer.User user : server.users) {
            if (session.user == null || user.id != session.user.id) list.add(user);
        }
        return list;
    }

    /**
     * The players waiting for an automatic game, by user id: the keys of the clients' lists of
     * waiting players (SkatClient "g", CanastaClient "c", ...).
     */
    private final Map<Integer, Set<String>> waiting = new HashMap<Integer, Set<String>>();

    /** A user starts or stops waiting for an automatic game of that list: every logged-on client gets the user's game status. */
    void setWaiting(int userId, String key, boolean waits) throws IOException {
        Set<String> keys = waiting.computeIfAbsent(userId, k -> new TreeSet<String>());
        if (waits ? !keys.add(key) : !keys.remove(key)) return;
        for (ChatServer.Session session : server.sessions) {
            if (session.user != null) sendWaiting(session, userId);
        }
    }

    boolean isWaiting(int userId, String key) {
        return waiting.getOrDefault(userId, new TreeSet<String>()).contains(key);
    }

    /** 23112: varint user id, the game status ("key:3:0" for each list the user waits in), varint 0. */
    void sendWaiting(ChatServer.Session session, int userId) throws IOException {
        StringBuilder status = new StringBuilder();
        for (String key : waiting.getOrDefault(userId, new TreeSet<String>())) {
            status.append(status.length() > 0 ? ":" : "").append(key).append(":3:0");
        }
        ChatServer.Packet packet = new ChatServer.Packet(23112);
        ChatServer.writeVarInt(packet.body, userId);
        packet.body.writeUTF(status.toString());
        ChatServer.writeVarInt(packet.body, 0);
        session.send(packet);
    }

    String name(int id) {
        for (ChatServer.User user : server.users) {
            if (user.id == id) return user.name;
        }
        return "?";
    }
}
