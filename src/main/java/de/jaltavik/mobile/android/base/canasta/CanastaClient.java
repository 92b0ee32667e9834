package de.jaltavik.mobile.android.base.canasta;

import android.content.Intent;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.model.GameState;
import de.jaltavik.mobile.android.base.canasta.model.GameTable;
import de.jaltavik.mobile.android.base.canasta.model.GameValues;
import de.jaltavik.mobile.android.base.canasta.model.Pairing;
import de.jaltavik.mobile.android.base.canasta.model.Participant;
import de.jaltavik.mobile.android.base.canasta.model.Player;
import de.jaltavik.mobile.android.base.canasta.model.Standing;
import de.jaltavik.mobile.android.base.canasta.model.Table;
import de.jaltavik.mobile.android.base.canasta.model.Tournament;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenRequestSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the Canasta game service carried over the chat connection. Requests go out as service
 * requests (request id, session, payload); replies come back through ChatManager as service
 * messages and fill the table list, the automatic table, the rankings, statistics and tournaments.
 * Game packets (reply 500) are handed to the running CanastaGame.
 */
public class CanastaClient implements ChatManager.ChatListener {
    private static final String TAG = CanastaClient.class.getName();

    /** Name of the game service on the chat server. */
    public static final String SERVICE = "CANASTA";
    /** Key of the chat server's list of players waiting for an automatic game. */
    private static final String PLAYER_OUT_KEY = "c";

    // requests (client to service)
    static final int REQUEST_LOGON = 100;
    static final int REQUEST_TABLES = 110;
    static final int REQUEST_OPEN_TABLE = 130;
    static final int REQUEST_KNOCK = 140;
    static final int REQUEST_STOP_KNOCK = 170;
    static final int REQUEST_LEAVE_TABLE = 180;
    static final int REQUEST_AUTOMATIC = 190;
    static final int REQUEST_LEAVE_AUTOMATIC = 195;
    static final int REQUEST_ACCEPT_KNOCK = 200;
    static final int REQUEST_REJECT_KNOCK = 210;
    static final int REQUEST_ACCEPT_KNOCK_SEAT = 220;
    static final int REQUEST_ANSWER_PARTNER = 240;
    static final int REQUEST_GAME = 500;
    static final int REQUEST_JOIN_TOURNAMENT = 630;
    static final int REQUEST_KNOCK_TEAM = 750;
    static final int REQUEST_STOP_KNOCK_TEAM = 770;

    // status values (as the other game services count them)
    static final int STATUS_DOWN = 1;
    static final int STATUS_ALIVE = 2;
    static final int STATUS_LOGGING_ON = 3;
    static final int STATUS_LOBBY = 5;
    static final int STATUS_OWN_TABLE = 7;
    static final int STATUS_SEATED = 8;
    static final int STATUS_KNOCKING = 9;
    static final int STATUS_KNOCKED = 10;
    static final int STATUS_PLAYING = 11;
    static final int STATUS_AUTOMATIC = 12;

    public int status = STATUS_DOWN;
    /** 1 once the service accepted the logon. */
    public int serverMode;
    /** Set when the user leaves a finished game; the table list then shows an ad once. */
    public boolean adPending;
    /** Seconds a player may be offline before the table closes (from the logon reply). */
    public int disconnectSeconds = 240;
    private int sessionId = 1;

    /** Shared request buffer; every sender resets it before writing. */
    public ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
    public DataOutputStream writer = new DataOutputStream(bytes);

    /** The table list: open tables, the automatic table and tournament entries. */
    public Vector<Table> buffer = new Vector<Table>();
    /** The table the user sits at, knocks on or has opened. */
    public Table currentTable;
    /** The automatic table: players waiting for an automatic game. */
    public Table output = new Table();
    public boolean autoKnocking;
    public int autoKnockTableId = -1;
    /** The player who knocked on the own table. */
    public Player knocker;

    public CanastaTableListFragment listFragment;
    public CanastaGame game;

    /** Known table types (ids) and their labels. */
    public Vector<Integer> rounds = new Vector<Integer>();
    public Vector<GameState> tournamentEntries = new Vector<GameState>();

    /**
     * The ranking lists of the eight table types the list screen shows (11, 10, 4, 5, 6, 1, 2, 3 in
     * this order); getRankingList hands them out and they stay the same objects for the client's
     * lifetime, so clearing them empties the lists the adapters show.
     */
    public Vector<Standing> tournamentRanks = new Vector<Standing>();
    public Vector<Standing> tournamentStats = new Vector<Standing>();
    public Vector<Standing> rankingLists = new Vector<Standing>();
    public Vector<Standing> ownRankings = new Vector<Standing>();
    public Vector<Standing> statisticLists = new Vector<Standing>();
    public Vector<Standing> statistics = new Vector<Standing>();
    public Vector<Standing> playerStats = new Vector<Standing>();
    public Vector<Standing> tableStats = new Vector<Standing>();
    /** Own ranking per table type. */
    public Hashtable<Integer, Standing> standings = new Hashtable<Integer, Standing>();
    /** Statistic header and game list per table type. */
    public Hashtable<Integer, GameTable> gameTables = new Hashtable<Integer, GameTable>();
    public Hashtable<Integer, Vector<GameTable>> gameTableLists = new Hashtable<Integer, Vector<GameTable>>();
    public long lastStatsRequestTime;
    public long lastRefreshTime;

    public Vector<Tournament> tournaments = new Vector<Tournament>();

    private Vector<ServerEventListener> eventListeners = new Vector<ServerEventListener>();
    private Vector<ServiceRefreshListener> refreshListeners = new Vector<ServiceRefreshListener>();
    public Vector<ServiceListener> tableListeners = new Vector<ServiceListener>();

    /** Told after each handled reply, with the reply id. */
    public interface ServerEventListener {
        public void onEvent(int requestId);
    }

    /** Told when the automatic table changed. */
    public interface ServiceListener {
        public void onTableUpdated();
    }

    /** Told when the own status in the lobby changed (table opened, knock answered, table left). */
    public interface ServiceRefreshListener {
        public void onTableReady();
    }


    public CanastaClient(CanastaTableListFragment listFragment) {
        this.listFragment = listFragment;
        output.automatic = true;
        output.capacity = 4;
        output.stage = 4;
        output.name = "";
        // The client is made when the list is first shown, usually after the service announced
        // itself, so the logon is sent right away.
        sendLogon();
    }


    public final void sendLogon() {
        try {
            synchronized (writer) {
                bytes.reset();
                writer.writeUTF(ChatManager.getInstance().myNickname);
                writer.writeInt(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("en") ? 1 : 0);
                forward(REQUEST_LOGON, 0);
                status = STATUS_LOGGING_ON;
            }
        } catch (Exception e) {
        }
    }


    /** Sends the shared buffer as request code of this service. */
    public final void sendRequest(int code) {
        forward(code, sessionId);
    }


    /** Sends a game packet (table id, opcode, own id, ...). */
    public final void send(ByteArrayOutputStream packet) {
        EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
        if (sender != null) {
            sender.sendServiceRequest(SERVICE, REQUEST_GAME, sessionId, packet);
        }
    }


    private void forward(int request, int session) {
        EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
        if (sender != null) {
            sender.sendServiceRequest(SERVICE, request, session, bytes);
        }
    }


    private void sendWithId(int request, int id) {
        try {
            synchronized (writer) {
                bytes.reset();
                writer.writeInt(id);
                sendRequest(request);
            }
        } catch (Exception e) {
        }
    }


    public final void loadTables() {
        synchronized (writer) {
            bytes.reset();
            sendRequest(REQUEST_TABLES);
        }
    }


    /** Opens an own table of kind 1..9 (players 2..4, free / 250 / 500). */
    public final void openTable(int kind) {
        sendWithId(REQUEST_OPEN_TABLE, kind);
    }


    public final void knock(int tableId) {
        currentTable = findTable(tableId);
        setStatus(STATUS_KNOCKING);
        sendWithId(REQUEST_KNOCK, tableId);
    }


    public final void cancelKnock(int tableId) {
        sendWithId(REQUEST_STOP_KNOCK, tableId);
    }


    public final void leaveTable(int tableId) {
        sendWithId(REQUEST_LEAVE_TABLE, tableId);
    }


    /**
     * Automatic seating: knocks on the first free table without fee that was not tried yet; when
     * there is none, the service is asked to seat the user at the next automatic game.
     */
    public final void startAutoAssign() {
        if (!knockOnNextFreeTable()) {
            autoKnocking = false;
            autoKnockTableId = -1;
            synchronized (writer) {
                bytes.reset();
                sendRequest(REQUEST_AUTOMATIC);
            }
        }
    }


    public final void stopAutoAssign() {
        synchronized (writer) {
            bytes.reset();
            sendRequest(REQUEST_LEAVE_AUTOMATIC);
        }
    }


    public final void stopAutoKnock(int tableId) {
        autoKnocking = false;
        autoKnockTableId = -1;
        cancelKnock(tableId);
    }


    private boolean knockOnNextFreeTable() {
        int myId = ChatManager.getInstance().myId;
        for (Table table : buffer) {
            if (!table.open && !table.automatic && !table.started && !table.active && table.getFee() == 0
                    && table.players.size() > 0 && table.players.size() < table.capacity && findPlayer(table, myId) == null) {
                autoKnocking = true;
                autoKnockTableId = table.tableId;
                currentTable = table;
                setStatus(STATUS_AUTOMATIC);
                sendWithId(REQUEST_KNOCK, table.tableId);
                return true;
            }
        }
        return false;
    }


    /** Answers a partner request of a player at the own table. */
    public final void answerKnock(int tableId, String name, boolean accept) {
        try {
            synchronized (writer) {
                bytes.reset();
                writer.writeInt(tableId);
                writer.writeUTF(name);
                writer.writeBoolean(accept);
                sendRequest(REQUEST_ANSWER_PARTNER);
            }
        } catch (Exception e) {
        }
        knocker = null;
    }


    /** Accepts a knock on a four-seat table; level 2 seats the knocker as partner, 1 or 3 as opponent. */
    public final void sendKnockAnswer(int playerId, int level) {
        try {
            synchronized (writer) {
                bytes.reset();
                writer.writeInt(playerId);
                writer.writeInt(level);
                sendRequest(REQUEST_ACCEPT_KNOCK_SEAT);
            }
        } catch (Exception e) {
        }
    }


    public final void sendJoinTournament(Tournament tournament) {
        sendWithId(REQUEST_JOIN_TOURNAMENT, tournament.id);
    }


    public final void sendKnockOnTeam(Tournament tournament, String owner) {
        sendTeamRequest(REQUEST_KNOCK_TEAM, tournament, owner);
    }


    public final void sendStopKnockOnTeam(Tournament tournament, String owner) {
        sendTeamRequest(REQUEST_STOP_KNOCK_TEAM, tournament, owner);
    }


    private void sendTeamRequest(int request, Tournament tournament, String owner) {
        try {
            synchronized (writer) {
                bytes.reset();
                writer.writeInt(tournament.id);
                writer.writeUTF(owner != null ? owner : "");
                sendRequest(request);
            }
        } catch (Exception e) {
        }
    }


    // status predicates

    public final boolean isGameRunning() {
        return status == STATUS_PLAYING;
    }


    /** At someone else's table or knocking on one. */
    public final boolean isJoiningTable() {
        return status == STATUS_SEATED || status == STATUS_KNOCKING;
    }


    /** At the own table, with or without a knock to answer. */
    public final boolean isLeavingTable() {
        return status == STATUS_OWN_TABLE || status == STATUS_KNOCKED;
    }


    public final boolean isKnocking() {
        return status == STATUS_KNOCKING;
    }


    public final boolean isAutoAssigning() {
        return status == STATUS_AUTOMATIC;
    }


    /** Idle in the lobby: may open, knock or take part in the automatic game. */
    public final boolean canJoin() {
        return status == STATUS_LOBBY;
    }


    public final boolean canLeave() {
        return status == STATUS_SEATED;
    }


    public final boolean canClose() {
        return status == STATUS_OWN_TABLE || status == STATUS_KNOCKED;
    }


    private void setStatus(int status) {
        this.status = status;
        ChatManager.getInstance().setAutoRefresh(status == STATUS_OWN_TABLE);
        for (ServiceRefreshListener listener : new Vector<ServiceRefreshListener>(refreshListeners)) {
            listener.onTableReady();
        }
    }


    // lists

    public final Table findTable(int tableId) {
        for (Table table : buffer) {
            if (table.tableId == tableId && !table.open) {
                return table;
            }
        }
        return null;
    }


    public final Tournament findTournamentById(int id) {
        for (Tournament tournament : tournaments) {
            if (tournament.id == id) {
                return tournament;
            }
        }
        return null;
    }


    /** The ranking list of a table type; one of the eight lists, or an empty list for another id. */
    public final Vector<Standing> getRankingList(int tableId) {
        switch (tableId) {
            case 11: return tournamentRanks;
            case 10: return tournamentStats;
            case 4: return rankingLists;
            case 5: return ownRankings;
            case 6: return statisticLists;
            case 1: return statistics;
            case 2: return playerStats;
            case 3: return tableStats;
        }
        return new Vector<Standing>();
    }


    public final Vector<GameTable> getStatisticList(int tableId) {
        Vector<GameTable> list = gameTableLists.get(tableId);
        if (list == null) {
            list = new Vector<GameTable>();
            gameTableLists.put(tableId, list);
        }
        return list;
    }


    public final GameTable getGameTable(int tableId) {
        return gameTables.get(tableId);
    }


    private static Player findPlayer(Table table, int playerId) {
        for (Player player : table.players) {
            if (player.playerId == playerId) {
                return player;
            }
        }
        return null;
    }


    private void insertTableSorted(Table table) {
        buffer.remove(table);
        // tournaments first, then the automatic table, then the tables by id
        int index = 0;
        while (index < buffer.size()) {
            Table other = buffer.elementAt(index);
            int a = table.open ? 0 : table.automatic ? 1 : 2;
            int b = other.open ? 0 : other.automatic ? 1 : 2;
            if (a < b || (a == b && table.tableId < other.tableId)) {
                break;
            }
            index++;
        }
        buffer.insertElementAt(table, index);
    }


    // listeners

    public final void addListener(ServerEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }


    public final void removeListener(ServerEventListener listener) {
        eventListeners.remove(listener);
    }


    public final void addListener(ServiceRefreshListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }


    public final void removeListener(ServiceRefreshListener listener) {
        refreshListeners.remove(listener);
    }


    private void notifyTableListeners() {
        for (ServiceListener listener : new Vector<ServiceListener>(tableListeners)) {
            listener.onTableUpdated();
        }
    }


    // ChatManager.ChatListener

    /** The list of players waiting for an automatic game changed. */
    @Override
    public final void refresh() {
        Vector<String> names = ChatManager.getInstance().getPlayerOutList(PLAYER_OUT_KEY);
        Vector<Player> players = new Vector<Player>();
        if (names != null) {
            for (int index = 0; index < Math.min(names.size(), 4); index++) {
                Player player = new Player();
                player.name = names.elementAt(index);
                player.place = index;
                player.profile = ChatManager.getInstance().findUserByName(player.name);
                players.add(player);
            }
        }
        output.setPlayers(players);
        output.roundNumber = players.size();
        if (players.size() > 0) {
            insertTableSorted(output);
        } else {
            buffer.remove(output);
        }
        output.notifyListener();
        notifyTableListeners();
        if (listFragment != null) {
            listFragment.notifyDataChanged();
        }
    }


    @Override
    public final void reset() {
        setStatus(STATUS_DOWN);
        serverMode = 0;
        buffer.clear();
        currentTable = null;
        knocker = null;
        autoKnocking = false;
        autoKnockTableId = -1;
        output.players.clear();
        output.roundNumber = 0;
        tournaments.clear();
        if (listFragment != null) {
            listFragment.notifyDataChanged();
        }
    }


    @Override
    public final void onUserAdded(Profile user) {
        for (Table table : buffer) {
            for (Player player : table.players) {
                if (player.name != null && player.name.equalsIgnoreCase(user.name)) {
                    player.profile = user;
                }
            }
        }
    }


    @Override
    public final boolean handleServiceRequest(int messageType, int requestId, int session, byte[] data, String service) {
        if (!SERVICE.equalsIgnoreCase(service)) {
            return false;
        }
        if (messageType == 26005) {
            setStatus(STATUS_ALIVE);
            sendLogon();
        } else if (messageType == 26006) {
            reset();
        } else if (messageType == 26004 && (session < 0 || session == sessionId)) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                handleReply(requestId, in);
            } catch (IOException e) {
                new StringBuilder("> ").append(service).append(": bad reply ").append(requestId);
            }
            for (ServerEventListener listener : new Vector<ServerEventListener>(eventListeners)) {
                listener.onEvent(requestId);
            }
        }
        if (listFragment != null) {
            listFragment.notifyDataChanged();
        }
        return true;
    }


    private void handleReply(int requestId, DataInputStream in) throws IOException {
        int myId = ChatManager.getInstance().myId;
        switch (requestId) {
            case 101: { // logon accepted [int disconnectSeconds]
                disconnectSeconds = in.readInt();
                serverMode = 1;
                setStatus(STATUS_LOBBY);
                loadTables();
                break;
            }
            case 105: { // table type [int id, UTF label]
                int id = in.readInt();
                String label = in.readUTF();
                if (!rounds.contains(id)) {
                    rounds.add(id);
                    GameState entry = new GameState();
                    entry.setRound(id);
                    entry.setLabel(label);
                    tournamentEntries.add(entry);
                }
                break;
            }
            case 120: { // table list follows: drop the tables (not tournaments, not the automatic table)
                for (int index = buffer.size() - 1; index >= 0; index--) {
                    Table table = buffer.elementAt(index);
                    if (!table.open && !table.automatic) {
                        buffer.removeElementAt(index);
                    }
                }
                break;
            }
            case 130: { // table [id, kind, capacity, status, bool automatic, bool started, n players]
                int tableId = in.readInt();
                Table table = findTable(tableId);
                if (table == null) {
                    table = new Table();
                    table.tableId = tableId;
                }
                int kind = in.readInt();
                table.capacity = in.readInt();
                table.stage = table.capacity;
                table.ranking = in.readInt();
                table.automatic = in.readBoolean();
                table.started = in.readBoolean();
                table.premium = kind >= 4 && kind <= 6;
                table.featured = kind >= 7;
                Vector<Player> players = new Vector<Player>();
                int count = in.readInt();
                boolean containsMe = false;
                for (int index = 0; index < count; index++) {
                    Player player = readPlayer(in);
                    if (player.playerId == myId) {
                        containsMe = true;
                    }
                    players.add(player);
                }
                table.setPlayers(players);
                insertTableSorted(table);
                if (containsMe || (currentTable != null && currentTable.tableId == tableId)) {
                    currentTable = table;
                }
                table.notifyListener();
                break;
            }
            case 131: { // table closed [tableId]
                Table table = findTable(in.readInt());
                if (table != null) {
                    table.ranking = 1;
                    buffer.remove(table);
                    if (table == currentTable && !isGameRunning()) {
                        currentTable = null;
                        setStatus(STATUS_LOBBY);
                    }
                    table.notifyListener();
                }
                break;
            }
            case 135: { // own table opened [tableId]
                currentTable = findTable(in.readInt());
                setStatus(STATUS_OWN_TABLE);
                break;
            }
            case 141: { // knocking [tableId]
                currentTable = findTable(in.readInt());
                setStatus(autoKnocking ? STATUS_AUTOMATIC : STATUS_KNOCKING);
                break;
            }
            case 145: { // knock on the own table [tableId, playerId, UTF name, bool partner choice]
                int tableId = in.readInt();
                knocker = new Player();
                knocker.playerId = in.readInt();
                knocker.name = in.readUTF();
                boolean partnerChoice = in.readBoolean();
                knocker.profile = ChatManager.getInstance().findUserByName(knocker.name);
                setStatus(STATUS_KNOCKED);
                if (listFragment != null && currentTable != null && currentTable.tableId == tableId) {
                    listFragment.showKnockChoice(knocker, partnerChoice);
                }
                break;
            }
            case 146: { // a player at the own table asks to be partner [tableId, playerId, UTF name]
                int tableId = in.readInt();
                knocker = new Player();
                knocker.playerId = in.readInt();
                knocker.name = in.readUTF();
                if (listFragment != null) {
                    listFragment.showKnockNotification(knocker, tableId);
                }
                break;
            }
            case 155: { // knock accepted [tableId]
                currentTable = findTable(in.readInt());
                autoKnocking = false;
                autoKnockTableId = -1;
                setStatus(STATUS_SEATED);
                break;
            }
            case 165: { // knock rejected [tableId]
                Table table = findTable(in.readInt());
                if (autoKnocking) {
                    // an automatic knock goes on with the next free table
                    if (table != null) {
                        table.active = true;
                    }
                    startAutoAssign();
                } else {
                    currentTable = null;
                    setStatus(STATUS_LOBBY);
                }
                break;
            }
            case 171: { // knock withdrawn [tableId]
                in.readInt();
                if (!autoKnocking) {
                    currentTable = null;
                    setStatus(STATUS_LOBBY);
                }
                break;
            }
            case 175: { // the knocker withdrew [tableId, playerId]
                in.readInt();
                int playerId = in.readInt();
                if (knocker != null && knocker.playerId == playerId) {
                    knocker = null;
                    setStatus(STATUS_OWN_TABLE);
                }
                break;
            }
            case 176: { // own knock answer done [tableId]: back at the own table
                in.readInt();
                knocker = null;
                setStatus(STATUS_OWN_TABLE);
                break;
            }
            case 181: { // table left
                currentTable = null;
                setStatus(STATUS_LOBBY);
                break;
            }
            case 191: { // waiting for an automatic game
                setStatus(STATUS_AUTOMATIC);
                break;
            }
            case 196: { // left the automatic game
                autoKnocking = false;
                autoKnockTableId = -1;
                setStatus(STATUS_LOBBY);
                break;
            }
            case 230: { // game started [tableId]
                Table table = findTable(in.readInt());
                if (table != null) {
                    currentTable = table;
                }
                autoKnocking = false;
                setStatus(STATUS_PLAYING);
                break;
            }
            case 240: { // game over, back in the lobby [tableId]
                in.readInt();
                currentTable = null;
                setStatus(STATUS_LOBBY);
                break;
            }
            case 280: { // ranking [roundId, n, n x (position, UTF name, float average), own entry]
                int roundId = in.readInt();
                Vector<Standing> list = getRankingList(roundId);
                list.clear();
                int count = in.readInt();
                for (int index = 0; index < count; index++) {
                    list.add(readStanding(in));
                }
                Standing own = readStanding(in);
                if (own.playerName != null && own.playerName.length() > 0) {
                    standings.put(roundId, own);
                } else {
                    standings.remove(roundId);
                }
                break;
            }
            case 410: { // statistics [roundId, games, rounds left, pot, float ratio, score, rank, n games]
                int roundId = in.readInt();
                GameTable header = new GameTable();
                header.setBonusPoints(in.readInt());
                header.setRoundsLeft(in.readInt());
                header.setPot(in.readInt());
                header.setRatio(in.readFloat());
                header.score = in.readInt();
                header.rank = in.readInt();
                gameTables.put(roundId, header);
                Vector<GameTable> list = getStatisticList(roundId);
                list.clear();
                int count = in.readInt();
                for (int index = 0; index < count; index++) {
                    String title = in.readUTF();
                    boolean finished = in.readBoolean();
                    Vector<String> names = new Vector<String>();
                    Vector<Integer> scores = new Vector<Integer>();
                    int seats = in.readInt();
                    for (int seat = 0; seat < seats; seat++) {
                        names.add(in.readUTF());
                        scores.add(in.readInt());
                    }
                    list.add(new GameTable(seats, seats, 0, names, scores, 0, title, "", true, finished, 0.0F));
                }
                break;
            }
            case 500: { // game packet [tableId, opcode, ...]
                handleGamePacket(in);
                break;
            }
            case 620: { // tournament
                readTournament(in);
                break;
            }
            case 625: { // tournament removed [id]
                int id = in.readInt();
                Tournament tournament = findTournamentById(id);
                if (tournament != null) {
                    tournaments.remove(tournament);
                }
                for (int index = buffer.size() - 1; index >= 0; index--) {
                    Table table = buffer.elementAt(index);
                    if (table.open && table.tableId == id) {
                        buffer.removeElementAt(index);
                    }
                }
                break;
            }
            case 640: { // joined a tournament [id, bool ok]
                Tournament tournament = findTournamentById(in.readInt());
                boolean ok = in.readBoolean();
                if (tournament != null && ok) {
                    tournament.setOpen(true);
                }
                break;
            }
            case 760: { // team knock answered [id, UTF owner, bool accepted]
                Tournament tournament = findTournamentById(in.readInt());
                in.readUTF();
                boolean accepted = in.readBoolean();
                if (tournament != null && accepted) {
                    tournament.setFinalized(true);
                }
                break;
            }
            default:
                new StringBuilder("> ").append(SERVICE).append(": unknown reply ").append(requestId);
        }
    }


    /**
     * The first game packet of a table makes the game and starts its screen; later packets go to
     * the same game.
     */
    private void handleGamePacket(DataInputStream in) throws IOException {
        int tableId = in.readInt();
        int opcode = in.readInt();
        if (game == null || (opcode == CanastaGame.START && game.tableId != tableId)) {
            game = new CanastaGame(this, tableId);
            Intent intent = new Intent(ChatManager.getInstance().getContext(), CanastaGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ChatManager.getInstance().getContext().startActivity(intent);
        } else if (opcode == CanastaGame.START) {
            Intent intent = new Intent(ChatManager.getInstance().getContext(), CanastaGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ChatManager.getInstance().getContext().startActivity(intent);
        }
        if (status != STATUS_PLAYING) {
            setStatus(STATUS_PLAYING);
        }
        game.handlePacket(opcode, in);
    }


    private static Player readPlayer(DataInputStream in) throws IOException {
        Player player = new Player();
        player.setPlayerId(in.readInt());
        player.setName(in.readUTF());
        player.setPlace(in.readInt());
        player.setCrowns(in.readInt());
        player.setColorCode(in.readInt());
        player.setProfile(ChatManager.getInstance().findUserByName(player.name));
        return player;
    }


    private static Standing readStanding(DataInputStream in) throws IOException {
        int position = in.readInt();
        String name = in.readUTF();
        float average = in.readFloat();
        return new Standing(position, 0, name, 0, 0, average, 0);
    }


    /**
     * Tournament [id, status, UTF title, maxRounds, n prizes, bool registered, entryFee, 5 start
     * values (minute, hour, day, month, year), int kind, bool finished, n participants (UTF name,
     * int seed, bool eliminated), n divisions (int index, UTF label), n pairings (int seatId, int
     * round, int table, int homeIndex, int homeScore, int awayIndex, int awayScore, bool played,
     * UTF label)].
     */
    private void readTournament(DataInputStream in) throws IOException {
        int id = in.readInt();
        int capacity = in.readInt();
        String title = in.readUTF();
        int maxRounds = in.readInt();
        Vector<Integer> prizes = new Vector<Integer>();
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            prizes.add(in.readInt());
        }
        boolean registered = in.readBoolean();
        int entryFee = in.readInt();
        int minute = in.readInt();
        int hour = in.readInt();
        int day = in.readInt();
        int month = in.readInt();
        int year = in.readInt();
        int kind = in.readInt();
        boolean finished = in.readBoolean();
        Tournament tournament = new Tournament(id, capacity, title, maxRounds, prizes, registered, entryFee,
                minute, hour, day, month, year, kind, finished);
        count = in.readInt();
        for (int index = 0; index < count; index++) {
            Participant participant = new Participant();
            participant.setName(in.readUTF());
            participant.setSeed(in.readInt());
            participant.setEliminated(in.readBoolean());
            tournament.participants.add(participant);
        }
        count = in.readInt();
        for (int index = 0; index < count; index++) {
            GameValues division = new GameValues();
            division.setIndex(in.readInt());
            division.setLabel(in.readUTF());
            tournament.divisions.add(division);
        }
        count = in.readInt();
        for (int index = 0; index < count; index++) {
            Pairing pairing = new Pairing();
            pairing.setSeatId(in.readInt());
            pairing.setRound(in.readInt());
            pairing.setTable(in.readInt());
            pairing.setHome(tournament.findDivisionById(in.readInt()));
            pairing.setHomeScore(in.readInt());
            pairing.setAway(tournament.findDivisionById(in.readInt()));
            pairing.setAwayScore(in.readInt());
            pairing.setPlayed(in.readBoolean());
            pairing.setLabel(in.readUTF());
            if (pairing.home != null) {
                tournament.pairings.add(pairing);
            }
        }
        Tournament old = findTournamentById(id);
        if (old != null) {
            // updated in place: the screens that hold the known tournament see the change
            old.setCapacity(capacity);
            old.setMaxRounds(maxRounds);
            old.setPrizes(prizes);
            old.setOpen(registered);
            old.title = tournament.title;
            old.startMinute = minute;
            old.startHour = hour;
            old.startDay = day;
            old.startMonth = month;
            old.startYear = year;
            old.participants = tournament.participants;
            old.divisions = tournament.divisions;
            old.pairings = tournament.pairings;
        } else {
            tournaments.add(tournament);
        }
        // the tournament also stands in the table list
        for (int index = buffer.size() - 1; index >= 0; index--) {
            Table table = buffer.elementAt(index);
            if (table.open && table.tableId == id) {
                buffer.removeElementAt(index);
            }
        }
        buffer.add(0, new Table(id, capacity, tournament.title, prizes, tournament.participants.size(),
                minute, hour, day, month, year, System.currentTimeMillis(), finished));
    }
}
