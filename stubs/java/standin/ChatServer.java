/*
 * Stand-in for the chat server (chat.example:6152): a plain server that lets the app's own code run
 * here. It keeps its users in memory, seeded from a small data file (stubs/data/users.txt), and
 * answers each request the client sends with the packets the client's code waits for, built from the
 * request. It is not the real server: nothing is judged; each account's credit is 0 unless a
 * test grants some (grantCredit), and the charges the app asks for are booked against it.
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
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

public class ChatServer implements Runnable {

    public static final int PORT = 6152;
    /** The server version named in the hello (10001) and the version answer (10050). */
    static final int VERSION = 1;

    /** Newspaper rubrics the client knows (ids 1-18 of its rubric lists). */
    static final int RUBRICS = 18;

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
        volatile String password; // a register (10990) sets a new one
        volatile boolean inhabitant; // a register (10990) on a week or month invitation makes the user one
        final int gender;
        volatile String country; // the list country and position (1/100 degrees); a published location (10950) sets them
        volatile int latitude;
        volatile int longitude;
        volatile boolean countryMatch = true; // its record shows its country (12131 turns it off and on)
        volatile boolean online;
        final int state; // the list state: 1 member, 2 crew (optional ninth field)
        final boolean hasToPay; // membership run out, to be paid before anything else (optional tenth field)
        final int accountType; // the account type the logon reports: 0 free, 1 full (optional eleventh field)
        final boolean offer; // gets the special offer to become an inhabitant (19512) at each logon (optional twelfth field)
        volatile boolean invited; // a week or month invitation reached the user: a register (10990) may follow
        volatile int accountFlags;
        volatile boolean showAsVisitor;
        volatile int clientVersion; // the version its client named at the last logon (v3.218: 3218); 0 for none
        int credit; // cents; 0 for every account, only grantCredit adds to it
        int freeCredits; // 0 for every account, only grantFreeCredits adds to it; redeemed (10323) at the prices of offers.txt
        final List<Object[]> bookings = new ArrayList<Object[]>(); // id, cents, sender, receiver, time, text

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
            state = f.length > 8 ? Integer.parseInt(f[8]) : 1;
            hasToPay = f.length > 9 && "1".equals(f[9]);
            accountType = f.length > 10 ? Integer.parseInt(f[10]) : 1;
            offer = f.length > 11 && "1".equals(f[11]);
        }
    }

    /**
     * A user's profile card, in the order of 12004 (save card): about-me text, gender, age,
     * location name and mode, country, family status, height, weight, eye and hair colour, search,
     * search for, hobby bits. -1 is an unset list value.
     */
    static final class Card {
        String text = "";
        int gender;
        int age = -1;
        String location = "";
        int locationMode;
        String country;
        final int[] values = {-1, 0, 0, -1, -1, -1, -1};
        int hobbies;
    }

    /** A visit of a card: who, when. */
    static final class Visit {
        final String visitor;
        final Calendar at = Calendar.getInstance();

        Visit(String visitor) {
            this.visitor = visitor;
        }
    }

    /** One newspaper article: its rubric as the client writes it (one-based), written when. */
    static final class Article {
        final int id;
        final int rubric;
        final String sender;
        final String text;
        final Calendar created = Calendar.getInstance();

        Article(int id, int rubric, String sender, String text) {
            this.id = id;
            this.rubric = rubric;
            this.sender = sender;
            this.text = text;
        }
    }

    final List<User> users = new CopyOnWriteArrayList<User>();
    final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    final GameServices games = new GameServices(this);
    /** The gallery whose picture slots the cards list (none when not set). */
    volatile GalleryServer gallery;
    final List<Article> articles = new CopyOnWriteArrayList<Article>();
    /** Profile cards by lower-cased user name (12004 saves one, 12063 reads one). */
    final Map<String, Card> cards = new ConcurrentHashMap<String, Card>();
    /** Who looked at whose card (12063), by lower-cased name of the card's owner, the latest first. */
    final Map<String, List<Visit>> visits = new ConcurrentHashMap<String, List<Visit>>();
    /** Favourites, blocked users and friends by lower-cased owner name, each a set of lower-cased names. */
    public final Map<String, Set<String>> favourites = new ConcurrentHashMap<String, Set<String>>();
    public final Map<String, Set<String>> blocked = new ConcurrentHashMap<String, Set<String>>();
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
    /** Dating: what each user said to whom (1 yes, 0 no), by lower-cased names. */
    final Map<String, Map<String, Integer>> dateDecisions = new ConcurrentHashMap<String, Map<String, Integer>>();
    /** Player ratings by lower-cased name of the rated player: rater, game, rating (-1, 0, 1), points, comment. */
    final Map<String, List<Object[]>> ratings = new ConcurrentHashMap<String, List<Object[]>>();
    /** The party chat (party 4): the sessions in it and its last lines (23200 bodies). */
    static final int PARTY = 4;
    final List<Session> party = new CopyOnWriteArrayList<Session>();
    final List<byte[]> partyLines = new CopyOnWriteArrayList<byte[]>();
    public final List<String> problemReports = new CopyOnWriteArrayList<String>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextArticleId = new AtomicInteger(1);
    final List<String[]> products = new CopyOnWriteArrayList<String[]>();
    final List<String[]> offers = new CopyOnWriteArrayList<String[]>();
    final List<String[]> adNetworks = new CopyOnWriteArrayList<String[]>();
    /** The mobile configuration (10700) of stubs/data/config.txt: name;value rows in the order of the packet. */
    final List<String[]> mobileConfig = new CopyOnWriteArrayList<String[]>();
    /** Friendship asks (23130) not answered yet (23151): lower-cased name of the asked user -> lower-cased names of the askers. */
    final Map<String, Set<String>> friendAsks = new ConcurrentHashMap<String, Set<String>>();
    /** The tournaments the game services offer (tournaments.txt: game, title, fee, prizes, players, start). */
    final List<String[]> tournaments = new CopyOnWriteArrayList<String[]>();
    /** What the app's paid requests cost, from stubs/data/prices.txt: key (as in priceOf) -> cents;booking text. */
    final Map<String, String[]> prices = new ConcurrentHashMap<String, String[]>();
    final RSAPublicKey publicKey;
    private final ServerSocket serverSocket;
    private final AtomicInteger nextTcpId = new AtomicInteger(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    /** Mails kept for their receivers until deleted (17007): id, sender, receiver, attachment, text, time, kind. */
    public final List<Object[]> mails = new CopyOnWriteArrayList<Object[]>();
    private final AtomicInteger nextMailId = new AtomicInteger(1);
    private final AtomicInteger nextBookingId = new AtomicInteger(1);

    /** Reads the users from a data file: name;password;inhabitant;gender;country;lat*100;lon*100;online[;optional fields] (its first line names them). */
    public ChatServer(Reader users, InetAddress address, int port) throws IOException {
        BufferedReader in = new BufferedReader(users);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            this.users.add(new User(this.users.size() + 1, line.split(";", -1)));
        }
        serverSocket = new ServerSocket(port, 50, address);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static ChatServer start(Path usersFile, InetAddress address, int port) throws IOException {
        ChatServer server = new ChatServer(Files.newBufferedReader(usersFile, StandardCharsets.UTF_8), address, port);
        server.products.addAll(readRows(usersFile.resolveSibling("products.txt")));
        server.offers.addAll(readRows(usersFile.resolveSibling("offers.txt")));
        server.adNetworks.addAll(readRows(usersFile.resolveSibling("ads.txt")));
        server.mobileConfig.addAll(readRows(usersFile.resolveSibling("config.txt")));
        server.tournaments.addAll(readRows(usersFile.resolveSibling("tournaments.txt")));
        for (String[] row : readRows(usersFile.resolveSibling("prices.txt"))) server.prices.put(row[0], new String[] {row[1], row[2]});
        Thread thread = new Thread(server, "chat-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The rows of a data file beside the users file, fields split at ';' (none when it is missing). */
    static List<String[]> readRows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (!Files.exists(file)) return rows;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(";", -1));
        }
        return rows;
    }

    /** The value of that name in the mobile configuration (config.txt). */
    int configValue(String name) {
        for (String[] row : mobileConfig) if (row[0].equals(name)) return Integer.parseInt(row[1]);
        throw new IllegalStateException("config.txt names no " + name);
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
        games.stop();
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

    /** The owner's set in one of the buddy maps (favourites, blocked, friends). */
    static Set<String> names(Map<String, Set<String>> map, String owner) {
        return map.computeIfAbsent(owner.toLowerCase(), k -> ConcurrentHashMap.newKeySet());
    }

    /** What the user said to the other about a date, or null. */
    Integer decision(String user, String other) {
        return dateDecisions.computeIfAbsent(user.toLowerCase(), k -> new ConcurrentHashMap<String, Integer>()).get(other.toLowerCase());
    }

    /**
     * The user's date with the other: -1 none, 0 both said yes, 1 the user asked and waits, 2 the
     * other asked and the user has not answered.
     */
    public int dateStatus(String user, String other) {
        Integer mine = decision(user, other), theirs = decision(other, user);
        if (Integer.valueOf(0).equals(mine) || Integer.valueOf(0).equals(theirs)) return -1;
        if (mine != null && theirs != null) return 0;
        return mine != null ? 1 : theirs != null ? 2 : -1;
    }

    /** The user says yes (1) or no (0) to a date with the other; both are told the new status when online. */
    public void decideDate(String user, String other, int decision) throws IOException {
        dateDecisions.computeIfAbsent(user.toLowerCase(), k -> new ConcurrentHashMap<String, Integer>()).put(other.toLowerCase(), decision);
        User a = findUser(user), b = findUser(other);
        for (Session session : sessions) {
            if (session.user == a && b != null) session.send(datingStatus(b, dateStatus(a.name, b.name)));
            if (session.user == b && a != null) session.send(datingStatus(a, dateStatus(b.name, a.name)));
        }
    }

    /** Dating status bits of a card: permissions (gender 2 male, 4 female, 6 couple; 1 has pictures), picture slots. */
    int datingPermissions(User u) {
        int gender = card(u).gender;
        return (gender == 0 ? 2 : gender == 1 ? 4 : gender == 2 ? 6 : 0) | (pictureBits(u) != 0 ? 1 : 0);
    }

    int pictureBits(User u) {
        int bits = 0;
        if (gallery != null) for (int slot : gallery.slots(u.name)) bits |= 1 << slot;
        return bits;
    }

    /** 18022: the date status of the user as seen by the receiver, with permissions, state and picture slots. */
    Packet datingStatus(User u, int status) throws IOException {
        Packet p = new Packet(18022);
        p.body.writeUTF(u.name);
        p.body.writeInt(status);
        p.body.writeShort(datingPermissions(u));
        p.body.write(u.state);
        p.body.writeInt(pictureBits(u));
        return p;
    }

    /** The user's card; a card not saved yet holds the gender and country of the data file. */
    Card card(User u) {
        Card c = cards.get(u.name.toLowerCase());
        if (c == null) {
            c = new Card();
            c.gender = u.gender - 1;
            c.country = u.country;
            Card known = cards.putIfAbsent(u.name.toLowerCase(), c);
            if (known != null) c = known;
        }
        return c;
    }

    /** A player rates another after a game (32041); a new rating of the same rater and game replaces the old one. */
    public void ratePlayer(String rater, String rated, int game, int rating, int points, String comment) {
        List<Object[]> list = ratings.computeIfAbsent(rated.toLowerCase(), k -> new CopyOnWriteArrayList<Object[]>());
        for (Object[] r : list) {
            if (((String) r[0]).equalsIgnoreCase(rater) && (Integer) r[1] == game) list.remove(r);
        }
        list.add(new Object[] {rater, game, rating, points, comment});
    }

    /** The sum of the ratings a player got: the ranking on the player's card. */
    int ranking(User u) {
        int sum = 0;
        for (Object[] r : ratings.getOrDefault(u.name.toLowerCase(), new ArrayList<Object[]>())) sum += (Integer) r[2];
        return sum;
    }

    /** For tests only: credits the user's account, booked as a deposit (as the billing stand-in's grantPurchase; nothing else calls it). */
    public void grantCredit(String name, int cents) {
        User u = findUser(name);
        synchronized (u) {
            u.credit += cents;
            u.bookings.add(new Object[] {nextBookingId.getAndIncrement(), cents, "EDEN", u.name, Calendar.getInstance(), "Deposit"});
        }
    }

    /** For tests only: gives the user free credits (as grantCredit gives credit; nothing else calls it); the user's sessions get the new balance (10321). */
    public void grantFreeCredits(String name, int credits) throws IOException {
        User u = findUser(name);
        synchronized (u) {
            u.freeCredits += credits;
        }
        for (Session session : sessions) {
            if (session.user == u) session.send(freeCredits(u));
        }
    }

    /** 10321: the user's free credits, with the text the free-credits page shows. */
    Packet freeCredits(User u) throws IOException {
        Packet p = new Packet(10321);
        p.body.writeInt(u.freeCredits);
        p.body.writeUTF("Free credits: " + u.freeCredits);
        return p;
    }

    /**
     * Books a charge against the user's credit when the credit suffices, and tells the user's
     * sessions the new balance (31101); false (nothing booked) otherwise.
     */
    boolean charge(User user, int cents, String text) {
        synchronized (user) {
            if (cents > user.credit) return false;
            user.credit -= cents;
            user.bookings.add(new Object[] {nextBookingId.getAndIncrement(), cents, user.name, "EDEN", Calendar.getInstance(), text});
        }
        for (Session session : sessions) {
            try {
                if (session.user == user) session.send(accountData(user));
            } catch (IOException e) {
            }
        }
        return true;
    }

    /** 31101: account id, ..., saldo (the kept credit), dispo 0, ..., money to play 0. */
    Packet accountData(User u) throws IOException {
        Packet p = new Packet(31101);
        p.body.writeUTF(u.name);
        p.body.writeUTF("");
        p.body.writeUTF("");
        p.body.writeShort(0);
        p.body.writeShort(0);
        p.body.writeInt(0);
        p.body.writeShort(0);
        p.body.write(0);
        p.body.writeInt(u.credit);
        p.body.writeInt(0);
        p.body.writeInt(0);
        p.body.writeShort(0);
        p.body.writeInt(0);
        p.body.writeInt(0);
        p.body.writeInt(0);
        return p;
    }

    /** The user's card names a location (as a 12004 from the user's own phone would save it). */
    public void saveLocation(String name, String location) {
        Card c = card(findUser(name));
        synchronized (c) {
            c.location = location;
            c.locationMode = 2;
        }
    }

    /** A user of the data file comes online without a client of its own; the logged-on users get the user's record. */
    public void comeOnline(String name) throws IOException {
        User u = findUser(name);
        u.online = true;
        for (Session session : sessions) {
            if (session.user != null) session.send(insertUser(u));
        }
    }

    /** The visitor looked at the card of the visited user; an earlier visit of the same visitor is dropped. */
    public void recordVisit(String visitor, String visited) {
        List<Visit> list = visits.computeIfAbsent(visited.toLowerCase(), k -> new CopyOnWriteArrayList<Visit>());
        for (Visit v : list) {
            if (v.visitor.equalsIgnoreCase(visitor)) list.remove(v);
        }
        list.add(0, new Visit(visitor));
    }

    /** 12063: the user's card (ExtendedCard); counters, headline and slogan are not kept here. */
    Packet extendedCard(User u) throws IOException {
        Card c = card(u);
        List<Integer> pictures = gallery == null ? new ArrayList<Integer>() : gallery.slots(u.name);
        Packet p = new Packet(12063);
        DataOutputStream b = p.body;
        synchronized (c) {
            b.writeInt(u.id);
            b.writeUTF(u.name);
            b.write((u.online ? 0x40 : 0) | u.state); // online, mode 0, state as in the user list
            b.writeUTF(c.text);
            b.writeInt(c.gender);
            b.writeInt(c.age);
            b.writeInt(0);
            b.writeInt(0);
            b.writeUTF("");
            b.writeUTF("");
            b.writeShort(pictures.size());
            for (int slot : pictures) b.writeShort(slot);
            b.writeUTF(c.location);
            b.writeUTF(c.country);
            b.writeShort(c.locationMode);
            b.writeShort(0);
            b.writeShort(0);
            b.writeInt(0);
            for (int v : c.values) b.writeShort(v);
            b.writeInt(c.hobbies);
            b.writeInt(0);
            b.writeInt(0);
            b.writeInt(0);
            b.writeShort(0);
            b.writeInt(0);
            b.writeInt(ranking(u));
        }
        return p;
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
        boolean countryAsked; // 12035 came before the logon: answered at the logon
        int clientVersion; // from the client info (10054): "... v3.218" is 3218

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
                hello.body.writeInt(VERSION);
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
                if (party.remove(this)) {
                    for (Session member : party) {
                        try {
                            member.send(partyMemberChange(-1, user));
                        } catch (IOException e) {
                        }
                    }
                }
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
            case 12035: // where the server places the user: answered at once, or at the logon when asked before it
                if (user == null) countryAsked = true;
                else sendCountry();
                break;
            case 10950: // publish the own location (1) or hide it (0): micro degrees, country, place; the others get the new record
                if (user != null) {
                    boolean shown = (Integer) f.get(0) == 1;
                    user.latitude = shown ? (Integer) f.get(1) / 10000 : 0;
                    user.longitude = shown ? (Integer) f.get(2) / 10000 : 0;
                    if (shown && !((String) f.get(3)).isEmpty()) user.country = ((String) f.get(3)).toLowerCase();
                    for (Session session : sessions) if (session.user != null) session.send(insertUser(user));
                }
                break;
            case 12131: // country match on (1) or off (0): the others get the record's country (12132), empty when off
                if (user != null && user.countryMatch != ((Integer) f.get(0) == 1)) {
                    user.countryMatch = (Integer) f.get(0) == 1;
                    Packet p = new Packet(12132);
                    p.body.writeInt(user.id);
                    p.body.writeUTF(user.name);
                    p.body.writeUTF(user.countryMatch ? user.country : "");
                    for (Session session : sessions) if (session.user != null && session != this) session.send(p);
                }
                break;
            case 10050: { // the server version (its client asks on each connect; the answer starts its auto logon)
                Packet p = new Packet(10050);
                p.body.writeUTF(String.valueOf(VERSION));
                send(p);
                break;
            }
            case 10051: { // server configuration of the kind asked (1: the sanction prices of prices.txt, remove and terminate)
                Packet p = new Packet(10051);
                p.body.writeShort(0);
                p.body.writeInt((Integer) f.get(0));
                if ((Integer) f.get(0) == 1) {
                    p.body.writeShort(Integer.parseInt(prices.get("sanction 22006")[0]));
                    p.body.writeShort(Integer.parseInt(prices.get("sanction 22005")[0]));
                }
                send(p);
                break;
            }
            case 10990: // register on a week or month invitation: password, e-mail; the password is kept and the user is an inhabitant from now on
                if (user != null && user.invited && !((String) f.get(0)).isEmpty()) {
                    user.password = (String) f.get(0);
                    user.inhabitant = true;
                    user.invited = false;
                    send(new Packet(10990));
                } else if (user != null) {
                    send(failure(10990, user.invited ? "A password is needed." : "There is no invitation to register with."));
                }
                break;
            case 10054: { // client info: the version after " v", without its dots
                String version = (String) f.get(2);
                if (version.contains(" v")) clientVersion = Integer.parseInt(version.substring(version.lastIndexOf(" v") + 2).replace(".", ""));
                break;
            }
            case 13005:
                deliverMessage(f);
                break;
            case 17008: // write a mail: to, "", attachment, text, answer flag
                writeMail((String) f.get(0), (String) f.get(2), (String) f.get(3));
                break;
            case 17004: // the newest mail older than the given id (-1: the newest), one at a time
                readMail((Integer) f.get(0));
                break;
            case 17007: // delete a mail of one's own
                for (Object[] mail : mails) {
                    if (mail[0].equals(f.get(0)) && user != null && user.name.equalsIgnoreCase((String) mail[2])) mails.remove(mail);
                }
                break;
            case 31100: case 31102: case 10801: case 10804: case 15032: case 23393: case 23412:
            case 10110: case 10411: case 10412: case 10320: case 10323: case 15109:
                answerAccount(id, f);
                break;
            case 10053: case 10753: // the ad networks of the data file: banner and interstitial (10053), video (10753)
                Packet ads = new Packet(id);
                int n = 0;
                for (String[] row : adNetworks) if (row[0].equals(id == 10053 ? "ads" : "video")) n++;
                ads.body.writeShort(n);
                for (String[] row : adNetworks) if (row[0].equals(id == 10053 ? "ads" : "video")) ads.body.writeUTF(row[1]);
                send(ads);
                break;
            case 18009: { // newspaper prices: total free, section free, then (own price, price) per rubric; all free here
                Packet p = new Packet(18009);
                p.body.writeShort(0);
                p.body.writeShort(0);
                p.body.writeShort(RUBRICS);
                for (int i = 0; i < RUBRICS; i++) {
                    p.body.writeShort(0);
                    p.body.writeShort(0);
                }
                send(p);
                break;
            }
            case 18001: // the next article of the rubric older than the given id (-1: the newest)
                sendNextArticle((Integer) f.get(0), (Integer) f.get(1));
                break;
            case 18000: // a new article: rubric, "", text, ""
                if (user != null) articles.add(new Article(nextArticleId.getAndIncrement(), (Integer) f.get(0), user.name, (String) f.get(2)));
                break;
            case 23170: case 23180: { // show as visitor / account flags: kept for the next logon and confirmed
                if (user != null && id == 23170) user.showAsVisitor = (Integer) f.get(0) > 0;
                if (user != null && id == 23180) user.accountFlags = (Integer) f.get(0);
                Packet p = new Packet(id);
                p.body.writeInt((Integer) f.get(0));
                send(p);
                break;
            }
            case 17003: // a problem report to the support: kept, not mailed
                problemReports.add((String) f.get(4));
                break;
            case 10942: // the push token of this device
                if (user != null) pushTokens.put(user.name, (String) f.get(0));
                break;
            case 12063: // read a card: the card, or -12063 with the name for an unknown user
                readCard((String) f.get(0));
                break;
            case 12100: // delete a picture of the own card: the slot, confirmed with 12100
                if (user != null && gallery != null) {
                    gallery.delete(user.name, (Integer) f.get(0));
                    Packet p = new Packet(12100);
                    p.body.writeShort((Integer) f.get(0));
                    send(p);
                }
                break;
            case 12013: // the last visitors of the own card
                sendLastVisitors();
                break;
            case 12004: // save the own card: the fields in the order of Card
                if (user != null) {
                    Card c = card(user);
                    synchronized (c) {
                        c.text = (String) f.get(0);
                        c.gender = (Integer) f.get(1);
                        c.age = (Integer) f.get(2);
                        c.location = (String) f.get(4);
                        c.locationMode = (Integer) f.get(5);
                        c.country = (String) f.get(6);
                        for (int i = 0; i < c.values.length; i++) c.values[i] = (Integer) f.get(7 + i);
                        c.hobbies = (Integer) f.get(14);
                    }
                    send(new Packet(12004));
                }
                break;
            case 23130: // add a favourite: name, group, ""; confirmed with 23130. It asks for friendship: a buddy invitation (a mail of kind 1) for the other
                if (user != null) {
                    names(favourites, user.name).add(((String) f.get(0)).toLowerCase());
                    Packet p = new Packet(23130);
                    p.body.writeUTF((String) f.get(0));
                    send(p);
                    User asked = findUser((String) f.get(0));
                    if (asked != null && asked != user && !names(friends, user.name).contains(asked.name.toLowerCase())
                            && names(friendAsks, asked.name).add(user.name.toLowerCase())) {
                        keepMail(asked, "", "", 1);
                        send(updateBuddy(asked.name, 1));
                    }
                }
                break;
            case 23151: // the answer to a buddy invitation: own name, inviter, 1 accepted, ""; an accepted one is kept as a friendship of both (23155 status 0)
                if (user != null) {
                    User inviter = findUser((String) f.get(1));
                    boolean accepted = (Integer) f.get(2) == 1;
                    if (inviter == null || !names(friendAsks, user.name).remove(inviter.name.toLowerCase())) {
                        send(failure(23151, "No buddy invitation of " + f.get(1)));
                        break;
                    }
                    if (accepted) {
                        names(friends, user.name).add(inviter.name.toLowerCase());
                        names(friends, inviter.name).add(user.name.toLowerCase());
                        send(updateBuddy(inviter.name, 0));
                    }
                    Packet p = new Packet(23151);
                    p.body.writeUTF(inviter.name);
                    p.body.writeInt(accepted ? 1 : 0);
                    send(p);
                    for (Session session : sessions) {
                        if (session.user == inviter) session.send(updateBuddy(user.name, accepted ? 0 : -1));
                    }
                }
                break;
            case 23131: // delete a favourite: name, group
                if (user != null) names(favourites, user.name).remove(((String) f.get(0)).toLowerCase());
                break;
            case 23140: // block a user: name, group, "", message id (a 22040 report may follow as its own frame)
                if (user != null) {
                    names(blocked, user.name).add(((String) f.get(0)).toLowerCase());
                    Packet p = new Packet(23140);
                    p.body.writeUTF((String) f.get(0));
                    send(p);
                }
                break;
            case 23141: // unblock a user: name, group
                if (user != null) names(blocked, user.name).remove(((String) f.get(0)).toLowerCase());
                break;
            case 23152: // end a friendship: own name, friend's name; the friend, when online, is told with 23155 status -1
                if (user != null) {
                    String friend = (String) f.get(1);
                    names(friends, user.name).remove(friend.toLowerCase());
                    names(friends, friend).remove(user.name.toLowerCase());
                    Packet p = new Packet(23152);
                    p.body.writeUTF(friend);
                    send(p);
                    for (Session session : sessions) {
                        if (session.user != null && session.user.name.equalsIgnoreCase(friend)) session.send(updateBuddy(user.name, -1));
                    }
                }
                break;
            case 18020: // dating candidates of a kind (0 women, 1 men, 2 both): users the asker has not answered yet
                if (user != null) sendDatingCandidates((Integer) f.get(0));
                break;
            case 18021: // yes (1) or no (0) to a candidate
                if (user != null) decideDate(user.name, (String) f.get(0), (Integer) f.get(1));
                break;
            case 18023: // the answer to a date request, confirmed with 18023
                if (user != null) {
                    Packet p = new Packet(18023);
                    p.body.writeUTF((String) f.get(0));
                    p.body.writeInt((Integer) f.get(1));
                    send(p);
                    decideDate(user.name, (String) f.get(0), (Integer) f.get(1));
                }
                break;
            case 18026: // delete a date: a no from now on
                if (user != null) decideDate(user.name, (String) f.get(0), 0);
                break;
            case 23201: // join the party: 23206 (party added), 23201 (active), 23212 (members); the others get 23210 +1
                if (user != null && !party.contains(this)) {
                    party.add(this);
                    Packet p = new Packet(23206);
                    p.body.writeInt(PARTY);
                    p.body.writeInt(0);
                    p.body.writeInt(0);
                    p.body.writeInt(0);
                    p.body.writeInt(party.size());
                    p.body.writeUTF("Party");
                    for (int i = 0; i < 5; i++) p.body.writeUTF("");
                    p.body.writeShort(0);
                    p.body.write(0);
                    p.body.write(0);
                    p.body.writeShort(0);
                    p.body.write(0);
                    p.body.write(0);
                    p.body.writeInt(1);
                    send(p);
                    Packet active = new Packet(23201);
                    active.body.writeInt(PARTY);
                    send(active);
                    sendPartyMembers();
                    for (Session other : party) if (other != this) other.send(partyMemberChange(+1, user));
                }
                break;
            case 23205: // party refresh: the members and the last lines
                if (party.contains(this)) {
                    sendPartyMembers();
                    for (byte[] line : partyLines) {
                        Packet p = new Packet(23200);
                        p.body.write(line);
                        send(p);
                    }
                }
                break;
            case 23203: // a party line: party, text, kind; every member gets 23200 with the sender's name and the time
                if (party.contains(this)) {
                    Calendar now = Calendar.getInstance();
                    Packet p = new Packet(23200);
                    p.body.writeInt(PARTY);
                    p.body.writeInt(nextMessageId.getAndIncrement());
                    p.body.writeUTF(user.name);
                    p.body.writeInt((Integer) f.get(2));
                    p.body.writeUTF((String) f.get(1));
                    p.body.writeUTF(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
                    p.body.flush();
                    partyLines.add(p.bytes.toByteArray());
                    if (partyLines.size() > 50) partyLines.remove(0);
                    for (Session member : party) member.send(p);
                }
                break;
            case 22006: case 22005: { // remove / terminate a user (by id), paid from the sender's credit: the user is logged out (22007), the sender told
                String[] price = prices.get("sanction " + id);
                if (user == null || !charge(user, Integer.parseInt(price[0]), price[1])) {
                    send(failure(id, "Not enough credit."));
                    break;
                }
                for (Session session : sessions) {
                    if (session.user != null && session.user.id == (Integer) f.get(0)) {
                        Packet kill = new Packet(22007);
                        kill.body.writeInt(session.user.id);
                        kill.body.writeInt(0);
                        kill.body.writeInt(id == 22005 ? 2 : 1);
                        kill.body.writeUTF(id == 22005 ? "Your account was terminated" : "You were removed from the chat");
                        session.send(kill);
                        session.close();
                    }
                }
                Packet p = new Packet(id);
                p.body.writeInt((Integer) f.get(0));
                p.body.writeUTF("");
                send(p);
                break;
            }
            case 32041: // rate a player: rated, group, game, rater, rating - 1, points, comment
                ratePlayer((String) f.get(3), (String) f.get(0), (Integer) f.get(2), (Integer) f.get(4), (Integer) f.get(5), (String) f.get(6));
                break;
            case 32050: { // the ratings of a player: 32051 with rater, points, comment, rating, i16 0, u8 0, u8 0, game each
                String rated = (String) f.get(0);
                List<Object[]> list = ratings.getOrDefault(rated.toLowerCase(), new ArrayList<Object[]>());
                Packet p = new Packet(32051);
                p.body.writeUTF(rated);
                p.body.writeUTF("");
                p.body.writeShort(list.size());
                for (Object[] r : list) {
                    p.body.writeUTF((String) r[0]);
                    p.body.writeInt((Integer) r[3]);
                    p.body.writeUTF((String) r[4]);
                    p.body.writeInt((Integer) r[2]);
                    p.body.writeShort(0);
                    p.body.write(0);
                    p.body.write(0);
                    p.body.writeInt((Integer) r[1]);
                }
                send(p);
                break;
            }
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
            user.clientVersion = clientVersion;
            Packet config = new Packet(10700); // the mobile configuration first (ad counters, membership prices): the screens the logon opens show them
            for (String[] row : mobileConfig) config.body.writeInt(Integer.parseInt(row[1]));
            if (!mobileConfig.isEmpty()) send(config);
            Calendar now = Calendar.getInstance();
            Packet p = new Packet(10009);
            p.body.writeInt(user.id);
            p.body.writeUTF(user.name);
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(user.accountType); // account type of the data file: 0 a free user
            p.body.writeInt(user.inhabitant ? 4 : 0); // user flags
            p.body.writeUTF("");
            p.body.writeInt(0);
            p.body.writeInt((now.get(Calendar.YEAR) << 16) + ((now.get(Calendar.MONTH) + 1) << 8) + now.get(Calendar.DAY_OF_MONTH));
            p.body.writeInt(0);
            p.body.writeInt(user.showAsVisitor ? 1 : 0); // shown as visitor (settings)
            p.body.writeInt(user.accountFlags); // account flags (settings)
            p.body.writeInt(0);
            p.body.writeInt(0);
            p.body.writeInt(4 | 8); // logon flags: the user list follows in chunks (4), the party list after it (8)
            p.body.write(user.inhabitant ? 1 : 0);
            p.body.write(0);
            send(p);
            if (countryAsked) sendCountry(); // before the records: the client sorts them by its country
            sendNames(23142, names(blocked, user.name)); // before the records: the client marks a blocked user as it adds the record
            sendUserList();
            send(new Packet(10701)); // the list is through: the client closes its loading dialog
            for (Session session : sessions) {
                if (session != this && session.user != null) session.send(insertUser(user));
            }
            Packet audio = new Packet(10027); // audio flags: voice messages (8) and their recording (128) offered
            audio.body.writeInt(8 | 128);
            send(audio);
            Packet flags = new Packet(10018); // server flags: free credits (bit 24) offered
            flags.body.writeInt(0x1000000);
            send(flags);
            Packet keys = new Packet(23391); // the public key the client encrypts card data with
            keys.body.writeUTF(publicKey.getModulus().toString());
            keys.body.writeUTF(publicKey.getPublicExponent().toString());
            send(keys);
            if (user.offer && !mobileConfig.isEmpty()) { // the special offer: how long it is shown, seconds until an ad
                Packet offer = new Packet(19512);
                offer.body.writeInt(configValue("special offer seconds"));
                offer.body.writeInt(configValue("special offer seconds until ad"));
                send(offer);
            }
            if (user.hasToPay) { // has to pay (i32 1), needed amount, can extend the membership (i32 1), text
                Packet pay = new Packet(10910);
                pay.body.writeInt(1);
                pay.body.writeInt(1);
                pay.body.writeInt(1);
                pay.body.writeUTF("Your membership has run out.");
                send(pay);
            }
            sendBuddyLists();
            for (Object[] mail : mails) { // mails wait: told as a new one is (with a user list to follow, the client asks for none at logon)
                if (user.name.equalsIgnoreCase((String) mail[2])) {
                    send(mailNotice(findUser((String) mail[1]), user));
                    break;
                }
            }
            sendDatingStates();
            games.servicesUp(this); // the game services are up: a game client already made logs on
        }

        /**
         * Account and payment requests. Nothing is paid or granted here: the account holds the kept
         * credit and free credits (0 unless a test granted some), no
         * card, voucher or phone payment is taken; a password is
         * accepted in the answer only (the data file stays as it is).
         */
        private void answerAccount(int id, List<Object> f) throws IOException {
            if (user == null) return;
            Packet p;
            switch (id) {
            case 31100:
                p = accountData(user);
                break;
            case 31102: { // bank transactions below an id: the newest ones, at most the count asked for, sent oldest first
                List<Object[]> rows = new ArrayList<Object[]>();
                synchronized (user) {
                    for (int i = user.bookings.size() - 1; i >= 0 && rows.size() < (Integer) f.get(1); i--) {
                        if ((Integer) user.bookings.get(i)[0] < (Integer) f.get(0)) rows.add(0, user.bookings.get(i));
                    }
                }
                p = new Packet(31103);
                p.body.writeShort(rows.size());
                for (Object[] row : rows) { // id, cents, sender, receiver, year, month, day, hour, minute, 0, "", text
                    Calendar at = (Calendar) row[4];
                    p.body.writeInt((Integer) row[0]);
                    p.body.writeInt((Integer) row[1]);
                    p.body.writeUTF((String) row[2]);
                    p.body.writeUTF((String) row[3]);
                    p.body.writeShort(at.get(Calendar.YEAR));
                    p.body.write(at.get(Calendar.MONTH) + 1);
                    p.body.write(at.get(Calendar.DAY_OF_MONTH));
                    p.body.write(at.get(Calendar.HOUR_OF_DAY));
                    p.body.write(at.get(Calendar.MINUTE));
                    p.body.write(0);
                    p.body.writeUTF("");
                    p.body.writeUTF((String) row[5]);
                }
                break;
            }
            case 10801: // in-app products of the data file: sku;credits;currency
                p = new Packet(10801);
                p.body.writeInt(products.size());
                for (String[] product : products) {
                    p.body.writeUTF(product[0]);
                    p.body.writeUTF(product[1]);
                    p.body.writeUTF(product[2]);
                }
                break;
            case 10804: // a payload for the next in-app purchase
                p = new Packet(10804);
                p.body.writeUTF("payload." + user.id + "." + nextMessageId.getAndIncrement());
                break;
            case 15032: // no card is stored
                p = new Packet(15032);
                p.body.writeInt(0);
                for (int i = 0; i < 8; i++) p.body.writeUTF("");
                p.body.writeShort(0);
                p.body.writeShort(0);
                break;
            case 10320: // the user's free credits; the offers of the data file: who;text;enabled;count
                send(freeCredits(user));
                p = new Packet(10322);
                writeOffers(p.body, "inhabitant");
                writeOffers(p.body, "guest");
                break;
            case 15109: // password and e-mail: a password is needed
                if (((String) f.get(0)).isEmpty()) p = failure(id, "A password is needed.");
                else p = new Packet(id);
                break;
            case 10323: { // redeem an offer (list 0 inhabitants, 1 guests; its index) when the free credits cover its count: it gives membership (10324)
                List<String[]> list = new ArrayList<String[]>();
                for (String[] offer : offers) if (offer[0].equals((Integer) f.get(0) == 0 ? "inhabitant" : "guest")) list.add(offer);
                int price = Integer.parseInt(list.get((Integer) f.get(1))[3]);
                synchronized (user) {
                    if (price > user.freeCredits) {
                        p = failure(id, "Not enough free credits.");
                        break;
                    }
                    user.freeCredits -= price;
                }
                user.inhabitant = true;
                send(new Packet(10324));
                p = freeCredits(user);
                break;
            }
            case 23393: case 23412:
                p = failure(id, "The card was not charged.");
                break;
            default: // 10110, 10411, 10412
                p = failure(id, "This payment method is not offered here.");
                break;
            }
            send(p);
        }

        private void writeOffers(DataOutputStream out, String who) throws IOException {
            int n = 0;
            for (String[] offer : offers) if (offer[0].equals(who)) n++;
            out.writeInt(n);
            for (String[] offer : offers) {
                if (!offer[0].equals(who)) continue;
                out.writeUTF(offer[1]);
                if (who.equals("guest")) {
                    out.writeInt(Integer.parseInt(offer[2]));
                    out.writeInt(Integer.parseInt(offer[3]));
                }
            }
        }

        /** The failure answer of a request: its negative id, i32 code, i32 0, text. */
        private Packet failure(int id, String text) throws IOException {
            Packet p = new Packet(-id);
            p.body.writeInt(1);
            p.body.writeInt(0);
            p.body.writeUTF(text);
            return p;
        }

        /** 18002 with the newest article of the rubric below lastId, or -18001 when there is none. */
        private void sendNextArticle(int rubric, int lastId) throws IOException {
            Article next = null;
            for (Article article : articles) {
                if (article.rubric == rubric && (lastId < 0 || article.id < lastId) && (next == null || article.id > next.id)) next = article;
            }
            if (next == null) {
                Packet p = new Packet(-18001);
                p.body.writeInt(1);
                p.body.writeInt(0);
                p.body.writeUTF("No more articles");
                send(p);
                return;
            }
            Packet p = new Packet(18002);
            p.body.writeInt(next.rubric);
            p.body.writeInt(next.id);
            p.body.writeUTF(next.sender);
            p.body.writeUTF("");
            p.body.writeUTF("");
            p.body.writeUTF(next.text);
            p.body.writeUTF("");
            p.body.writeShort(next.created.get(Calendar.YEAR));
            p.body.write(next.created.get(Calendar.MINUTE));
            p.body.write(next.created.get(Calendar.HOUR_OF_DAY));
            p.body.write(next.created.get(Calendar.MONTH) + 1);
            p.body.write(next.created.get(Calendar.DAY_OF_MONTH));
            p.body.write(0);
            send(p);
        }

        /** 12035: the user's country (name, code), then 12036: the own position (1/100 degrees). */
        private void sendCountry() throws IOException {
            Packet country = new Packet(12035);
            country.body.writeUTF(new Locale("", user.country).getDisplayCountry(Locale.ENGLISH));
            country.body.writeUTF(user.country);
            send(country);
            Packet position = new Packet(12036);
            position.body.writeShort(user.latitude);
            position.body.writeShort(user.longitude);
            send(position);
        }

        /** After the user list: 23132 favourites, 23154 friends (status 0). */
        private void sendBuddyLists() throws IOException {
            sendNames(23132, names(favourites, user.name));
            sendNames(23154, names(friends, user.name));
        }

        /** 11031, then 11032 chunks of at most 1024 bytes: the online users' list records, as one deflated stream. */
        private void sendUserList() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream records = new DataOutputStream(new DeflaterOutputStream(bytes));
            int count = 0;
            for (User other : users) {
                if (!other.online) continue;
                listRecord(records, other);
                count++;
            }
            records.close();
            byte[] data = bytes.toByteArray();
            Packet header = new Packet(11031);
            header.body.writeInt(count);
            header.body.writeInt((data.length + 1023) / 1024);
            send(header);
            for (int at = 0; at < data.length; at += 1024) {
                Packet chunk = new Packet(11032);
                chunk.body.writeInt(Math.min(1024, data.length - at));
                chunk.body.write(data, at, Math.min(1024, data.length - at));
                send(chunk);
            }
        }

        /** A list of names, each with "", i16 0, state 1 (23154 adds the status before them). */
        private void sendNames(int id, Set<String> set) throws IOException {
            Packet p = new Packet(id);
            p.body.writeInt(set.size());
            for (String name : set) {
                User known = findUser(name);
                p.body.writeUTF(known == null ? name : known.name);
                if (id == 23154) p.body.writeInt(0);
                p.body.writeUTF("");
                p.body.writeShort(0);
                p.body.write(1);
            }
            send(p);
        }

        /** 18020: per candidate the name, state (mode 0), permissions, picture slots; women have card gender 1, men 0. */
        private void sendDatingCandidates(int kind) throws IOException {
            List<User> found = new ArrayList<User>();
            for (User u : users) {
                int gender = card(u).gender;
                if (u == user || decision(user.name, u.name) != null || Integer.valueOf(0).equals(decision(u.name, user.name))) continue;
                if (kind == 2 ? gender == 0 || gender == 1 : gender == 1 - kind) found.add(u);
            }
            Packet p = new Packet(18020);
            p.body.writeInt(found.size());
            for (User u : found) {
                p.body.writeUTF(u.name);
                p.body.write(u.state);
                p.body.write(datingPermissions(u));
                p.body.writeInt(pictureBits(u));
            }
            send(p);
        }

        /** After the logon: 18022 for each user the own dates, asks and requests are with. */
        private void sendDatingStates() throws IOException {
            for (User u : users) {
                int status = u == user ? -1 : dateStatus(user.name, u.name);
                if (status >= 0) send(datingStatus(u, status));
            }
        }

        /** 23212: the party's member ids, each with an i16 0. */
        private void sendPartyMembers() throws IOException {
            Packet p = new Packet(23212);
            p.body.writeInt(PARTY);
            p.body.writeInt(party.size());
            for (Session member : party) {
                p.body.writeInt(member.user.id);
                p.body.writeShort(0);
            }
            send(p);
        }

        private void readCard(String name) throws IOException {
            User owner = findUser(name);
            if (owner == null) {
                Packet p = new Packet(-12063);
                p.body.writeInt(1);
                p.body.writeInt(0);
                p.body.writeUTF("Unknown user");
                p.body.writeUTF(name);
                send(p);
                return;
            }
            if (user != null && user != owner) recordVisit(user.name, owner.name);
            send(extendedCard(owner));
        }

        /** 12013: per visitor the name, the date (year, month, day, hour, minute, a skipped byte), gender and state. */
        private void sendLastVisitors() throws IOException {
            if (user == null) return;
            List<Visit> list = visits.getOrDefault(user.name.toLowerCase(), new ArrayList<Visit>());
            Packet p = new Packet(12013);
            p.body.writeInt(list.size());
            for (Visit v : list) {
                User visitor = findUser(v.visitor);
                p.body.writeUTF(v.visitor);
                p.body.writeShort(v.at.get(Calendar.YEAR));
                p.body.write(v.at.get(Calendar.MONTH) + 1);
                p.body.write(v.at.get(Calendar.DAY_OF_MONTH));
                p.body.write(v.at.get(Calendar.HOUR_OF_DAY));
                p.body.write(v.at.get(Calendar.MINUTE));
                p.body.write(0);
                p.body.writeShort(visitor == null ? 0 : visitor.gender);
                p.body.write(1);
            }
            send(p);
        }

        /** A mail is kept for a known receiver (17008 status 0; -17008 for an unknown one); an online receiver is told with a 13006 of type 6. */
        private void writeMail(String to, String attachment, String text) throws IOException {
            User receiver = findUser(to);
            if (user == null || receiver == null) {
                send(failure(17008, "Unknown user " + to));
                return;
            }
            Packet p = new Packet(17008);
            p.body.writeInt(0);
            p.body.writeUTF(receiver.name);
            send(p);
            keepMail(receiver, attachment, text, 0);
        }

        /** Keeps a mail of the user for the receiver (kind 0 a mail, 1 a buddy invitation); an online receiver is told with a 13006 of type 6. */
        private void keepMail(User receiver, String attachment, String text, int kind) throws IOException {
            mails.add(new Object[] { nextMailId.getAndIncrement(), user.name, receiver.name, attachment, text, Calendar.getInstance(), kind });
            for (Session session : sessions) {
                if (session.user == receiver) session.send(mailNotice(user, receiver));
            }
        }

        /** 17005 with the user's newest mail below the id (all for -1), or -17004 code 71: no more mails. */
        private void readMail(int below) throws IOException {
            Object[] newest = null;
            for (Object[] mail : mails) {
                int id = (Integer) mail[0];
                if (user != null && user.name.equalsIgnoreCase((String) mail[2]) && (below < 0 || id < below) && (newest == null || id > (Integer) newest[0])) newest = mail;
            }
            if (newest == null) {
                Packet p = new Packet(-17004);
                p.body.writeInt(71);
                p.body.writeInt(0);
                p.body.writeUTF("No more mails");
                send(p);
                return;
            }
            Calendar sent = (Calendar) newest[5];
            Packet p = new Packet(17005);
            DataOutputStream b = p.body;
            b.writeInt(0);
            b.writeUTF((String) newest[1]);
            b.writeUTF("");
            b.writeUTF((String) newest[3]);
            b.writeUTF((String) newest[4]);
            b.writeUTF("");
            b.writeShort(sent.get(Calendar.YEAR));
            b.write(sent.get(Calendar.MONTH) + 1);
            b.write(sent.get(Calendar.DAY_OF_MONTH));
            b.write(sent.get(Calendar.HOUR_OF_DAY));
            b.write(sent.get(Calendar.MINUTE));
            b.write(0);
            b.writeInt((Integer) newest[0]); // mail id
            b.writeInt(0); // status: unread
            b.writeShort(0);
            b.writeInt(0);
            b.writeInt((Integer) newest[6]); // kind: 0 a mail, 1 a buddy invitation
            b.writeShort(0);
            b.write(1); // the sender's state: member
            send(p);
        }

        /** A message to an online user is passed on as 13006; the sender gets the 13005 acknowledgement. */
        private void deliverMessage(List<Object> f) throws IOException {
            String to = (String) f.get(1);
            boolean toAll = (Integer) f.get(2) == 15; // a circular message (to all) arrives as type 16
            int kind = (Integer) f.get(2);
            // paid kinds: a circular message by its receivers (2 online, 1 inhabitants, -1 all), a day (17), week (23) or month (21) invitation
            String[] price = prices.get(toAll ? "circular " + f.get(3) : "invitation " + kind);
            int cents = price == null ? 0 : Integer.parseInt(price[0]);
            if ((toAll || kind == 17 || kind == 21 || kind == 23) && (user == null || price == null || !charge(user, cents, price[1]))) {
                Packet p = failure(13005, "Not enough credit.");
                p.body.writeUTF(to);
                send(p);
                return;
            }
            for (Session session : sessions) {
                if (session.user != null && (toAll ? session != this && ((Integer) f.get(3) != 1 || session.user.inhabitant) : session.user.name.equalsIgnoreCase(to)) && user != null) {
                    int type = toAll ? 16 : (Integer) f.get(2);
                    Packet p = new Packet(13006);
                    p.body.writeInt(nextMessageId.getAndIncrement());
                    p.body.writeInt(user.id);
                    p.body.writeInt(type);
                    p.body.writeInt(toAll ? -1 : (Integer) f.get(4)); // receiverRef, senderRef: the thread refs of the request
                    p.body.writeInt(toAll ? -1 : (Integer) f.get(3));
                    p.body.writeInt(session.user.id);
                    p.body.writeUTF(user.name);
                    p.body.writeUTF((String) f.get(5));
                    p.body.writeInt((int) (System.currentTimeMillis() / 1000));
                    if (type == 41 || type == 27) p.body.writeUTF((String) f.get(6));
                    else if (type == 5) {
                        p.body.writeInt((Integer) f.get(6));
                        p.body.writeInt((Integer) f.get(7));
                    } else if (type == 17 || type == 21 || type == 23) p.body.writeInt(cents); // invitation amount: what the sender paid
                    session.send(p);
                    if (type == 21 || type == 23) session.user.invited = true; // a month or week invitation: the receiver may register (10990)
                }
            }
            Packet ack = new Packet(13005);
            ack.body.writeInt(0);
            ack.body.writeInt(0);
            send(ack);
        }
    }

    /** 23210: a member joined (+1) or left (-1) the party. */
    Packet partyMemberChange(int delta, User u) throws IOException {
        Packet p = new Packet(23210);
        p.body.writeInt(PARTY);
        p.body.writeInt(delta);
        p.body.writeInt(u.id);
        return p;
    }

    /** 13006 of type 6: a mail of the sender waits for the receiver. */
    Packet mailNotice(User sender, User receiver) throws IOException {
        Packet notice = new Packet(13006);
        notice.body.writeInt(nextMessageId.getAndIncrement());
        notice.body.writeInt(sender.id);
        notice.body.writeInt(6);
        notice.body.writeInt(-1);
        notice.body.writeInt(-1);
        notice.body.writeInt(receiver.id);
        notice.body.writeUTF(sender.name);
        notice.body.writeUTF("");
        notice.body.writeInt((int) (System.currentTimeMillis() / 1000));
        return notice;
    }

    /** 23155: a friend's status changed (0 friend, 1 asked, -1 removed); "i16 0, state 1" as in the lists. */
    Packet updateBuddy(String name, int status) throws IOException {
        Packet p = new Packet(23155);
        p.body.writeUTF(name);
        p.body.writeInt(status);
        p.body.writeShort(0);
        p.body.write(1);
        return p;
    }

    /** A user's list permissions: bit 0 has pictures (the gallery's slots), bit 1 male, bit 2 female. */
    int listPermissions(User u) {
        return (u.gender == 1 ? 2 : u.gender == 2 ? 4 : 0) | (pictureBits(u) != 0 ? 1 : 0);
    }

    /** One record of the user list (11032), with the values of insertUser: name in 16 bytes, country in 2 and a byte skipped. */
    void listRecord(DataOutputStream b, User u) throws IOException {
        b.writeInt(u.id);
        b.write(listPermissions(u));
        b.write((u.online ? 0x40 : 0) | u.state);
        b.writeShort(u.inhabitant ? 1 : 0);
        b.write(Arrays.copyOf(u.name.getBytes(StandardCharsets.ISO_8859_1), 16));
        b.write(0); // no thumbnail
        b.write(0); // communication flags: not flagged, no badge
        b.writeShort(u.latitude);
        b.writeShort(u.longitude);
        b.write(255);
        b.writeShort(u.clientVersion);
        b.write(Arrays.copyOf((u.countryMatch ? u.country : "").getBytes(StandardCharsets.ISO_8859_1), 3));
        b.writeShort(0);
    }

    /** 11012: one user record (the values of a user-list record). */
    Packet insertUser(User u) throws IOException {
        Packet p = new Packet(11012);
        DataOutputStream b = p.body;
        b.write((u.id >> 16) & 255);
        b.write((u.id >> 8) & 255);
        b.write(u.id & 255);
        b.write(listPermissions(u));
        b.write((u.online ? 0x40 : 0) | u.state); // online, mode 0, state
        b.writeShort(u.inhabitant ? 1 : 0);
        b.writeUTF(u.name);
        b.writeUTF("");
        b.write(0); // communication flags: not flagged, no badge
        b.writeShort(u.latitude);
        b.writeShort(u.longitude);
        b.write(255);
        b.writeShort(u.clientVersion); // the partner's client takes voice messages from version 3190 on
        b.writeUTF(u.countryMatch ? u.country : "");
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
