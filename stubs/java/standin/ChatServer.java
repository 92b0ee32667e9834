/*
 * Stand-in for the chat server (chat.example:6152): a plain server that lets the app's own code run
 * here. It keeps its users in memory, seeded from a small data file (stubs/data/users.txt), and
 * answers each request the client sends with the packets the client's code waits for, built from the
 * request. It is not the real server: no accounts are stored, nothing is judged or billed.
 *
 * Frames: client -> server "AI", i16 id, body (no length: the body layout of every request id is in
 * REQUESTS); server -> client "AI", i16 id, i16 0, i32 10 + body length, body.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer implements Runnable {

    public static final int PORT = 6152;

    /**
     * Body layout of each request the client writes (EdenRequestSender): I = i32, S = i16, L = i64,
     * B = u8, U = UTF, X = i16 length + bytes. 13005 and 23140 carry optional tails, read in
     * readBody.
     */
    static final Map<Integer, String> REQUESTS = new HashMap<Integer, String>();
    static {
        String[] table = {
            "10011 U", "10004 U", "10054 IIUUUUUUUI", "30001 IIIIUII", "11200 IIIII", "10050 S",
            "10000 UUUUII", "23380 ", "11030 ", "31100 ", "17004 II", "12063 U", "13005 IUIIIU",
            "23205 ", "23203 IUI", "23201 IU", "12004 UIIIUSUSSSSSSSI", "12100 S", "10950 IIIUU",
            "12013 ", "23180 I", "23170 I", "17003 UUUUU", "15109 UU", "23130 UUU", "23152 UU",
            "23131 UU", "23151 UUIU", "17008 UUUUI", "17007 I", "10110 IS", "10990 UU", "18020 II",
            "18021 UI", "18026 U", "18023 UI", "15160 U", "23141 UU", "23140 UUUI", "22040 USI",
            "10016 ", "10411 ", "10412 ", "32043 UUIU", "26001 UIIX", "32041 UUIUIIU", "32050 UUUII",
            "31102 IS", "15032 ", "23393 UUUUSBBUUUUUUUUSSS", "23412 UUUUSBBUUUUUUUUSSSS", "23389 ",
            "10801 ", "10804 ", "10805 UU", "10802 UUUULIUUUU", "13015 I", "22006 I", "22005 I",
            "10155 U", "12035 ", "12131 I", "18001 II", "18000 IUUU", "10320 U", "10323 II",
            "18009 ", "10053 ", "10753 ", "10942 U", "10051 I",
        };
        for (String row : table) {
            int space = row.indexOf(' ');
            REQUESTS.put(Integer.valueOf(row.substring(0, space)), row.substring(space + 1));
        }
    }

    /** One known user of the data file. */
    static final class User {
        final int id;
        final String name;
        final String password;
        final boolean inhabitant;
        final int gender;
        final String country;
        final int latitude;
        final int longitude;
        volatile boolean online;

        User(int id, String[] f) {
            this.id = id;
            name = f[0];
            password = f[1];
            inhabitant = "1".equals(f[2]);
            gender = Integer.parseInt(f[3]);
            country = f[4];
            latitude = Integer.parseInt(f[5]);
            longitude = Integer.parseInt(f[6]);
            online = "1".equals(f[7]);
        }
    }

    final List<User> users = new CopyOnWriteArrayList<User>();
    final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    final GameServices games = new GameServices(this);
    private final ServerSocket serverSocket;
    private final AtomicInteger nextTcpId = new AtomicInteger(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);

    /** Reads the users from a data file: name;password;inhabitant;gender;country;lat*100;lon*100;online. */
    public ChatServer(Reader users, InetAddress address, int port) throws IOException {
        BufferedReader in = new BufferedReader(users);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            this.users.add(new User(this.users.size() + 1, line.split(";", -1)));
        }
        serverSocket = new ServerSocket(port, 50, address);
    }

    public static ChatServer start(Path usersFile, InetAddress address, int port) throws IOException {
        ChatServer server = new ChatServer(Files.newBufferedReader(usersFile, StandardCharsets.UTF_8), address, port);
        Thread thread = new Thread(server, "chat-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        for (Session session : sessions) session.close();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread thread = new Thread(session, "chat-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    User findUser(String name) {
        for (User user : users) {
            if (user.name.equalsIgnoreCase(name)) return user;
        }
        return null;
    }

    /** A server packet under construction. */
    static final class Packet {
        final int id;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream body = new DataOutputStream(bytes);

        Packet(int id) {
            this.id = id;
        }
    }

    /** One connected client. */
    final class Session implements Runnable {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        User user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        /** 26004: a game service's reply, a and b as varints, the payload with a u16 length. */
        void sendService(String service, int a, int b, byte[] payload) throws IOException {
            Packet p = new Packet(26004);
            p.body.writeUTF(service);
            writeVarInt(p.body, a);
            writeVarInt(p.body, b);
            p.body.writeShort(payload.length);
            p.body.write(payload);
            send(p);
        }

        /** 26005: the service is up. */
        void sendServiceUp(String service) throws IOException {
            Packet p = new Packet(26005);
            p.body.writeUTF(service);
            send(p);
        }

        synchronized void send(Packet packet) throws IOException {
            packet.body.flush();
            byte[] body = packet.bytes.toByteArray();
            out.write('A');
            out.write('I');
            out.writeShort(packet.id);
            out.writeShort(0);
            out.writeInt(10 + body.length);
            out.write(body);
            out.flush();
        }

        public void run() {
            try {
                // hello: tcp id and server version; the client answers with its client info
                Packet hello = new Packet(10001);
                hello.body.writeInt(nextTcpId.getAndIncrement());
                hello.body.writeInt(1);
                send(hello);
                while (true) {
                    int magic = in.readUnsignedShort();
                    if (magic != 0x4149) throw new IOException("bad frame start " + magic);
                    int id = in.readShort();
                    String layout = REQUESTS.get(id);
                    if (layout == null) throw new IOException("unknown request " + id);
                    List<Object> fields = readBody(id, layout);
                    answer(id, fields);
                }
            } catch (EOFException e) {
                // client closed the connection
            } catch (IOException e) {
                System.err.println("chat stand-in: " + e.getMessage());
            } finally {
                sessions.remove(this);
                if (user != null) {
                    user.online = false;
                    broadcastRemove(user);
                }
                close();
            }
        }

        private List<Object> readBody(int id, String layout) throws IOException {
            List<Object> fields = new ArrayList<Object>();
            for (char c : layout.toCharArray()) fields.add(readField(c));
            if (id == 13005) {
                int type = (Integer) fields.get(2);
                if (type == 41 || type == 27) fields.add(in.readUTF());
                else if (type == 5) {
                    fields.add(in.readInt());
                    fields.add(in.readInt());
                }
            }
            return fields;
        }

        private Object readField(char c) throws IOException {
            switch (c) {
            case 'I': return in.readInt();
            case 'S': return (int) in.readShort();
            case 'L': return in.readLong();
            case 'B': return in.read();
            case 'U': return in.readUTF();
            case 'X':
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                return data;
            default: throw new IllegalStateException("layout " + c);
            }
        }

        private void answer(int id, List<Object> f) throws IOException {
            switch (id) {
            case 30001: { // keep-alive: server time with the counter
                Calendar now = Calendar.getInstance();
                Packet p = new Packet(30002);
                p.body.writeShort(now.get(Calendar.YEAR));
                p.body.write(now.get(Calendar.MONTH) + 1);
                p.body.write(now.get(Calendar.DAY_OF_MONTH));
                p.body.write(now.get(Calendar.HOUR_OF_DAY));
                p.body.write(now.get(Calendar.MINUTE));
                p.body.write(now.get(Calendar.SECOND));
                p.body.writeInt((Integer) f.get(1) + 1);
                send(p);
                break;
            }
            case 10155: { // name check: 1 unknown, 3 inhabitant, 4 protected guest, 5 guest without password
                String name = (String) f.get(0);
                User known = findUser(name);
                int status = known == null ? 1 : known.password.isEmpty() ? 5 : known.inhabitant ? 3 : 4;
                Packet p = new Packet(10155);
                p.body.writeUTF(name);
                p.body.writeInt(status);
                send(p);
                break;
            }
            case 15160: { // password request
                Packet p = new Packet(15160);
                p.body.writeUTF("A new password was sent to " + f.get(0));
                send(p);
                break;
            }
            case 10000:
                logon((String) f.get(0), (String) f.get(1));
                break;
            case 13005:
                deliverMessage(f);
                break;
            case 26001: // game services: service name, a, b, payload
                games.onRequest(this, (String) f.get(0), (Integer) f.get(1), (Integer) f.get(2), (byte[]) f.get(3));
                break;
            default:
                // every other request is read and needs no answer from this stand-in
                break;
            }
        }

        private void logon(String name, String password) throws IOException {
            User known = findUser(name);
            if (known == null || !known.password.equals(password)) {
                Packet p = new Packet(-10000);
                p.body.writeInt(1);
                p.body.writeInt(1);
                p.body.writeUTF("Wrong name or password");
                send(p);
                return;
            }
            user = known;
            user.online = true;
            Calendar now = Calendar.getInstance();
            Packet p = new Packet(10009);
            p.body.writeInt(user.id);
            p.body.writeUTF(user.name);
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(1); // user type: not a free user
            p.body.writeInt(user.inhabitant ? 4 : 0); // user flags
            p.body.writeUTF("");
            p.body.writeInt(0);
            p.body.writeInt((now.get(Calendar.YEAR) << 16) + ((now.get(Calendar.MONTH) + 1) << 8) + now.get(Calendar.DAY_OF_MONTH));
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(0); // logon flags: users follow one by one
            p.body.write(user.inhabitant ? 1 : 0);
            p.body.write(0);
            send(p);
            for (User other : users) {
                if (other.online) send(insertUser(other));
            }
            for (Session session : sessions) {
                if (session != this && session.user != null) session.send(insertUser(user));
            }
        }

        /** A message to an online user is passed on as 13006; the sender gets the 13005 acknowledgement. */
        private void deliverMessage(List<Object> f) throws IOException {
            String to = (String) f.get(1);
            for (Session session : sessions) {
                if (session.user != null && session.user.name.equalsIgnoreCase(to) && user != null) {
                    int type = (Integer) f.get(2);
                    Packet p = new Packet(13006);
                    p.body.writeInt(nextMessageId.getAndIncrement());
                    p.body.writeInt(user.id);
                    p.body.writeInt(type);
                    p.body.writeInt(0);
                    p.body.writeInt(0);
                    p.body.writeInt(0);
                    p.body.writeUTF(user.name);
                    p.body.writeUTF((String) f.get(5));
                    p.body.writeInt((int) (System.currentTimeMillis() / 1000));
                    if (type == 41 || type == 27) p.body.writeUTF((String) f.get(6));
                    else if (type == 5) {
                        p.body.writeInt((Integer) f.get(6));
                        p.body.writeInt((Integer) f.get(7));
                    }
                    session.send(p);
                }
            }
            Packet ack = new Packet(13005);
            ack.body.writeInt(0);
            ack.body.writeInt(0);
            send(ack);
        }
    }

    /** 11012: one user record (the layout of a user-list record). */
    Packet insertUser(User u) throws IOException {
        Packet p = new Packet(11012);
        DataOutputStream b = p.body;
        b.write((u.id >> 16) & 255);
        b.write((u.id >> 8) & 255);
        b.write(u.id & 255);
        b.write(u.inhabitant ? 4 : 0); // permissions
        b.write((u.online ? 0x40 : 0) | 1); // online, mode 0, state 1
        b.writeShort(u.inhabitant ? 1 : 0);
        b.writeUTF(u.name);
        b.writeUTF("");
        b.write(u.gender);
        b.writeShort(u.latitude);
        b.writeShort(u.longitude);
        b.write(255);
        b.writeShort(0);
        b.writeUTF(u.country);
        b.writeShort(0);
        return p;
    }

    void broadcastRemove(User u) {
        for (Session session : sessions) {
            if (session.user == null) continue;
            try {
                Packet p = new Packet(11001);
                writeVarInt(p.body, u.id);
                p.body.writeUTF(u.name);
                session.send(p);
            } catch (IOException e) {
            }
        }
    }

    /** 7 bits a byte, most significant group first; every byte but the last has bit 0x80 set. */
    static void writeVarInt(DataOutputStream out, int value) throws IOException {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) groups++;
        for (int g = groups - 1; g >= 0; g--) {
            int bits = (value >>> (7 * g)) & 0x7f;
            out.write(g > 0 ? bits | 0x80 : bits);
        }
    }
}
