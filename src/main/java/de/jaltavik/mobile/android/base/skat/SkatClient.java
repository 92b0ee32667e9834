/*
 * Keeps a client session with a skat game service and a tournament service, which share one
 * keep-alive request sender. Outgoing requests are written into one reused byte buffer and sent
 * through sendSkatRequest or sendTournamentRequest. Incoming events arrive in
 * handleServiceRequest. It parses each payload by request id, updates the player list, the sorted
 * table list, statistics, rankings and tournament records, and then notifies observers and the
 * TableListener. An int status follows the lobby lifecycle, and the send methods check it first.
 * STATE_LEAVING serves as the lobby state from which tables are joined or knocked on. Table-level
 * messages go to a SkatTableController that is created on first use.
 */
package de.jaltavik.mobile.android.base.skat;

import android.view.Window;
import android.view.WindowManager;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenRequestSender;
import de.jaltavik.mobile.android.base.skat.bidding.Average;
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.skat.bidding.Player;
import de.jaltavik.mobile.android.base.skat.bidding.PlayerEntry;
import de.jaltavik.mobile.android.base.skat.bidding.ResultRecord;
import de.jaltavik.mobile.android.base.skat.bidding.ScoreTally;
import de.jaltavik.mobile.android.base.skat.bidding.SkatStatisticEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

public class SkatClient implements ChatManager.ChatListener, Dispatcher.UserListListener
{
    private static final String                 TAG                 = SkatClient.class.getName();
    /**
     * Sent as the request id of the 97 request that opens each logon in sendLogon.
     */
    private static int                          VERSION_CLIENT      = 26;
    /**
     * The service names pick the branch of handleServiceRequest and handleDisconnect, and each
     * send helper routes to one of them.
     */
    private static String                       SERVICE_SKAT        = "SKAT";
    private static String                       SERVICE_TOURNAMENT  = "TURNIER";
    /**
     * The numeric order of the states matters: when the skat service comes up,
     * handleServiceRequest raises status with Math.max(STATE_CONNECTED, status), so any state
     * above 1 survives a service-up event unchanged.
     */
    static int                                  STATE_NONE          = 0;
    static int                                  STATE_CONNECTED     = 1;
    private static int                          STATE_LOGGING_ON    = 2;
    static int                                  STATE_LEAVING       = 3;
    static int                                  STATE_TABLE_WAIT    = 5;
    private static int                          STATE_JOINING_TABLE = 6;
    static int                                  STATE_PLAYING       = 7;
    private static int                          STATE_INVITED       = 8;
    private static int                          STATE_TOURNAMENT    = 10;
    /**
     * Observers are told the request id after every skat or tournament message, even when parsing
     * it failed; addObserver ignores an observer that is already registered.
     */
    private Vector<ObserverCallback>            observers           =  new Vector<ObserverCallback>();
    /**
     * Told connectionBroken only from refresh, and only when the seats of the automatic table
     * actually changed.
     */
    Vector<ConnectionListener>                  connectionListeners =  new Vector<ConnectionListener>();
    /**
     * Set true by any tournament message and false by reset or a tournament disconnect;
     * sendTournamentLogin sends only while it is false, so a login happens once per connection.
     */
    private boolean                             tournamentConnected;
    /**
     * Change it through setStatus so ChatManager.skatPlaying stays in step with STATE_PLAYING.
     */
    int                                         status              = 0;
    /**
     * The table the user sits at or is knocking on. Set by sendAccessTable and by a 154/155 update
     * that seats the user's own id; cleared by 152 for that table, by 703, by
     * sendJoinAutomaticTable and by resetState.
     */
    public GameTable                            currentRound;
    /**
     * Set by a 701 knock and kept only while playing; sendInvitationAnswer consumes it, so only
     * one answer is sent per knock.
     */
    Player                                      invitingPlayer      = null;
    boolean                                     connected;
    SkatTableController                         tableController;
    private long                                disconnectTime;
    private boolean                             tournamentJoined;
    /**
     * These five arrays are indexed by the tournament type read from message 920 (0 or 1). Record
     * parsing in tournament message 120 reads slot 0 for type 0 and slot 1 for any type above 0.
     */
    private int[]                               tournamentTableIds = new int[2];
    private int[]                               tournamentPlayerCounts = new int[2];
    private int[]                               tournamentPoints = new int[2];
    private int[]                               tournamentRounds = new int[2];
    private int[]                               tournamentLimits = new int[2];
    /**
     * Filled as two pairs by tournament message 220; message 240 zeroes the count for one type.
     */
    private int[]                               pendingCounts = new int[2];
    private int[]                               pendingScores = new int[2];
    /**
     * The user's rank per tournament type, from skat message 930.
     */
    int[]                                       tournamentRanks = new int[2];
    private int                                 lastTableId;
    private Vector<Player>                      players;
    /**
     * Seven rows of three ints, filled by message 800 in two blocks (rows 0–2, then rows 3–6). The
     * getters return column 0 only, so a type outside 0–6 throws.
     */
    private int[][]                             timeoutTable             = new int[7][3];
    /**
     * Kept in ascending scoreBase order by insertRound; a round with scoreBase 0 is always put at
     * the front.
     */
    Vector<GameTable>                           rounds;
    /**
     * Only type-0 tournament records, newest timestamp first, as kept by the insertion loop of
     * tournament message 120.
     */
    Vector<ResultRecord>                        tournaments;
    private boolean                             activeInTournament;
    private Window                              window;
    /**
     * Shared by every send method. Each one resets the buffer before writing, so a payload has to
     * be sent before the next send starts writing.
     */
    ByteArrayOutputStream                       buffer;
    DataOutputStream                            output;
    /**
     * The four per-game-type arrays have seven slots, reached through the {4, 5, 1, 0, 0, 3, 2}
     * map in messages 108 and 601.
     */
    Vector<Average>[]                           rankingLists;
    Average[]                                   ownRankings;
    Vector<SkatStatisticEntry>[]                statisticLists;
    ScoreTally[]                                statistics;
    /**
     * Set only after a skat message has been parsed without an exception.
     */
    private int                                 lastRequest;
    /**
     * Placeholder table for the automatic game; refresh keeps its seats in
     * sync with the player-out list.
     */
    GameTable                                   tableRound          = new GameTable();
    /**
     * Refreshed after every handled service event and by resetState; onKnock goes only to it.
     */
    TableListener                               listener;
    private int                                 lastRoundId;
    private int                                 lastConfirmedTournamentRequest;
    
    /**
     * Allocates the collections and the seven per-type lists, registers for user-list events, and
     * marks tableRound automatic so that insertRound gives it scoreBase 9. The statistics array is
     * allocated here but its entries are left empty.
     */
    public SkatClient(TableListener listener)
    {
        this.tournaments = new Vector();
        this.players = new Vector();
        this.rounds = new Vector();
        this.buffer = new ByteArrayOutputStream(1024);
        this.output = new DataOutputStream(this.buffer);
        this.rankingLists = new Vector[7];
        this.ownRankings = new Average[7];
        this.statisticLists = new Vector[7];
        this.statistics = new ScoreTally[7];
        this.listener = listener;
        this.tournamentConnected = false;
        // Registering here makes ChatManager call refresh, reset, handleServiceRequest and the
        // user-list callbacks for the life of this client.
        ChatManager.getInstance().eventBus.addUserListListener(this);
        
        for (int i = 0; i < 7; ++i)
        {
           this.rankingLists[i] = new Vector();
           this.statisticLists[i] = new Vector();
        }
        this.tableRound.isAutomatic = true;
    }
    
    /**
     * All status changes in this class go through here so that ChatManager.skatPlaying is true
     * exactly while status is STATE_PLAYING.
     */
    final void setStatus(int status)
    {
        this.status = status;
        ChatManager.getInstance().skatPlaying = (this.status == SkatClient.STATE_PLAYING);
    }
    
    public final void addObserver(ObserverCallback o)
    {
       if (!this.observers.contains(o))
       {
          this.observers.add(o);
       }
    }
    
    public final void removeObserver(ObserverCallback o)
    {
       this.observers.remove(o);
    }
    
    public final void addConnectionListener(ConnectionListener l)
    {
       if (!this.connectionListeners.contains(l))
       {
          this.connectionListeners.add(l);
       }
    }
    
    public final void removeConnectionListener(ConnectionListener l)
    {
       this.connectionListeners.remove(l);
    }
    
    public final boolean hasInvitingPlayer()
    {
       return this.invitingPlayer != null;
    }
    
    /**
     * Drops all session data that the server will send again after a logon: players, tables,
     * tournaments, the current table and any pending knock. It leaves status and
     * tournamentConnected to the caller and ends by refreshing the listener.
     */
    void resetState()
    {
        this.currentRound = null;
        this.invitingPlayer = null;
        this.buffer.reset();
        this.players.clear();
        this.rounds.clear();
        this.tournaments.clear();
        this.activeInTournament = false;
        this.clearKeepScreenOn();
        this.listener.refresh();
        ChatManager.getInstance().skatPlaying = false;
    }
    
    /**
     * Returns column 0 of row type in the table filled by message 800; type must be 0 to 6.
     */
    public final int getTimeout(int type)
    {
        return this.timeoutTable[type][0];
    }
    
    public final boolean isStateNone()
    {
        return this.status == SkatClient.STATE_NONE;
    }
    
    /**
     * True while the skat service has no logon yet, the status from which sendLogon may send.
     */
    public final boolean needsUpdate()
    {
        return this.status == SkatClient.STATE_NONE || this.status == SkatClient.STATE_CONNECTED;
    }
    
    public final boolean isLeaving()
    {
        return this.status == SkatClient.STATE_LEAVING;
    }
    
    public final boolean isTableWait()
    {
        return this.status == SkatClient.STATE_TABLE_WAIT;
    }
    
    public final boolean isPlaying()
    {
       return this.status == SkatClient.STATE_PLAYING;
    }
    
    public final boolean isInvited()
    {
        return this.status == SkatClient.STATE_INVITED;
    }
    
    public final boolean isJoiningTable()
    {
        return this.status == SkatClient.STATE_JOINING_TABLE;
    }
    
    public final boolean isTournament()
    {
        return this.status == SkatClient.STATE_TOURNAMENT;
    }
    
    /**
     * Needs a known nickname and an unconnected tournament service. The payload is the int 3, then
     * the nickname and password in UTF form, sent as tournament request 110. A write failure is
     * swallowed and nothing is sent.
     */
    public final void sendTournamentLogin()
    {
        if (!this.tournamentConnected && ChatManager.getInstance().myNickname != null)
        {
            try
            {
                this.buffer.reset();
                this.output.writeInt(3);
                this.output.writeUTF(ChatManager.getInstance().myNickname);
                this.output.writeUTF(ChatManager.getInstance().logonPassword);
                sendTournamentRequest(110, this.buffer);
            }
            catch (Exception ex) { }
        }
    }
    
    /**
     * Asks for the participant list of one tournament (request 130 carrying its table id). The
     * reply, handled in tournament case 130, clears and rebuilds that record's entries.
     */
    private void requestTournamentPlayers(final ResultRecord tournament)
    {
        try
        {
            this.buffer.reset();
            this.output.writeInt(tournament.tableId);
            sendTournamentRequest(130, this.buffer);
        }
        catch (Exception ex) { }
        
    }
    
    /**
     * Skat messages carry both a message type and a request id. Tournament messages always pass 0
     * as the second number and carry their meaning in the first.
     */
    static void sendSkatRequest(int messageType, int requestId, ByteArrayOutputStream data)
    {
       ConnectionService.getInstance().keepAliveSender.sendServiceRequest(SERVICE_SKAT, messageType, requestId, data);
    }
    
    static void sendTournamentRequest(int requestId, ByteArrayOutputStream data)
    {
       ConnectionService.getInstance().keepAliveSender.sendServiceRequest(SERVICE_TOURNAMENT, requestId, 0, data);
    }
    
    public static void resetRequestSender()
    {
       EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
    }
    
    /**
     * Logs on only from STATE_NONE or STATE_CONNECTED, with a known nickname and a loaded user
     * list; otherwise it returns false and changes nothing. Status becomes STATE_LOGGING_ON before
     * resetState runs, and then two requests go out in order. The first is 97, with a language
     * flag (1 for a country code equal to "en" in any case, otherwise 0) and VERSION_CLIENT as
     * request id. The second carries the nickname and the fixed string "Eden".
     */
    public final boolean sendLogon()
    {
        if ((this.status != SkatClient.STATE_NONE && this.status != SkatClient.STATE_CONNECTED) || ChatManager.getInstance().myNickname == null || !ChatManager.getInstance().userListLoaded)
        {
           new StringBuilder("skat sendLogon: status is ").append(this.status).append(", username is ").append(ChatManager.getInstance().myNickname).append(", userlistloaded: ").append(ChatManager.getInstance().userListLoaded).append(" , no logon tried.");
           return false;
        }
        setStatus(STATE_LOGGING_ON);
        this.resetState();
        try
        {
            this.buffer.reset();
            this.output.writeInt(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("en") ? 1 : 0);
            sendSkatRequest(97, VERSION_CLIENT, this.buffer);
            int loginType = ChatManager.getInstance().userType;
            this.buffer.reset();
            this.output.writeUTF(ChatManager.getInstance().myNickname);
            this.output.writeUTF("Eden");
            new StringBuilder("skat sendLogon: trying to logon with name:").append(ChatManager.getInstance().myNickname);

            // The logon message type depends on the account: 96 for userType 2, 98 for a hidden
            // user, 100 for everyone else; the payload is the same for all three.
            if (loginType == 2)
            {
                sendSkatRequest(96, 0, this.buffer);
            }
            else if (ChatManager.getInstance().isHidden())
            {
                sendSkatRequest(98, 0, this.buffer);
            }
            else
            {
                sendSkatRequest(100, 0, this.buffer);
            }
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
    /**
     * Leaving is allowed only while waiting at, joining, invited to or playing at a table. Status
     * drops to the lobby state at once, before any reply, and message 706 goes out with an empty
     * payload.
     */
    public final void sendLeaveTable()
    {
        if (this.isTableWait() || this.isJoiningTable() || this.isInvited() || this.isPlaying())
        {
           EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
           new StringBuilder("sending leave table with status ").append(this.status);
           clearKeepScreenOn();
           setStatus(STATE_LEAVING);
           this.buffer.reset();
           sendSkatRequest(706, 0, this.buffer);
        }
        else
        {
           new StringBuilder("Error: sendLeaveTable called with status ").append(this.status);
        }
    }
    
    /**
     * Only from the lobby state. The current table is cleared because the server assigns one later
     * through 154/155, which sets currentRound when the user's id is seated. The request is
     * message 10 with request id 200 and a single int -1.
     */
    public final void sendJoinAutomaticTable(Window window)
    {
        if (isLeaving())
        {
            EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
            this.currentRound = null;
            keepScreenOn(window);
            setStatus(STATE_JOINING_TABLE);
            try
            {
                this.buffer.reset();
                this.output.writeInt(-1);
                sendSkatRequest(10, 200, this.buffer);
            }
            catch (Exception ex) { }
        }
        else
        {
            new StringBuilder("Error: sendJoinAutomaticTable called with status ").append(this.status);
        }
    }
    
    /**
     * Knocks on another player's table from STATE_LEAVING: the table becomes the current one and
     * the client waits in STATE_TABLE_WAIT until the owner answers (702 invited, 703 rejected).
     */
    public final void sendAccessTable(GameTable table, Window window)
    {
        if (isLeaving())
        {
            keepScreenOn(window);
            this.currentRound = table;
            setStatus(STATE_TABLE_WAIT);
            this.buffer.reset();
            // The table's roundType doubles as the request id of message 701.
            sendSkatRequest(701, table.roundType, this.buffer);
        }
        else
        {
            new StringBuilder("Error: sendAccessTable called with status ").append(this.status);
        }
    }
    
    /**
     * The payload is buttonNumber first and params second; both go as message 10 with the given
     * request id, and a write failure is swallowed.
     */
    public final void submitButtonPress(int requestId, int params, int buttonNumber)
    {
        try
        {
            this.buffer.reset();
            this.output.writeInt(buttonNumber);
            this.output.writeInt(params);
            new StringBuilder("submitPressedAButtonReq: request ").append(requestId).append(", button ").append(params);
            sendSkatRequest(10, requestId, this.buffer);
        }
        catch (Exception ex) { }
    }
    
    /**
     * Switches to the lobby state locally, then sends request 424 with the table number as the
     * button number and 0 as params; a 424 from the server does the same status change again.
     */
    public void leaveTable(int numberEdenTableNumber)
    {
       clearKeepScreenOn();
       setStatus(STATE_LEAVING);
       this.submitButtonPress(424, 0, numberEdenTableNumber);
    }
    
    public static void requestRanking(String playerName)
    {
       ConnectionService.getInstance().keepAliveSender.requestMyPlayerRanking(playerName, 0);
    }
    
    @Override
    public final void reset()
    {
        new StringBuilder().append(SkatClient.SERVICE_SKAT).append(" connectionBroken !");
        setStatus(STATE_NONE);
        this.tournamentConnected = false;
        this.resetState();
        this.tournaments.clear();
    }
    

    
    @Override
    public final void refresh()
    {
        Vector<String> playerNames = ChatManager.getInstance().getPlayerOutList("g");
        
        if (playerNames.size() > 2)
        {
           new StringBuilder("automaticPlayerStatusChanged: playerNames(").append(playerNames.size()).append(") -> cleared all");
           playerNames.clear();
        }
        
        boolean validPlayers = true;
        
        for (String playerName : playerNames)
        {
           final Player p = this.findPlayerByName(playerName);
           if (p == null)
           {
              new StringBuilder("automaticPlayerStatusChanged: no playerName(").append(playerName).append(")");
              validPlayers = false;
              break;
           }
        }
        boolean updateView = false;
        
        if (playerNames.size() != 0 && validPlayers)
        {
           // Seats beyond the number of names get null, so a shorter list also empties seats that
           // were filled before.
           for (int i = 0; i < 3; ++i)
           {
              Player playerToAdd = null;
              if (i < playerNames.size())
              {
                 playerToAdd = this.findPlayerByName((String)playerNames.elementAt(i));
              }
              new StringBuilder("automaticPlayerStatusChanged: player is ").append(playerToAdd != null ? playerToAdd.name : "null");
              if (this.tableRound.players[i] != playerToAdd)
              {
                 this.tableRound.players[i] = playerToAdd;
                 updateView = true;
              }
           }
           if (updateView)
           {
              this.rounds.remove(this.tableRound);
              this.insertRound(this.tableRound);
           }
        }
        else
        {
           for (int j = 0; j < 3; ++j)
           {
              this.tableRound.players[j] = null;
           }
           updateView = this.rounds.remove(this.tableRound);
        }
        // A change refreshes the listener and then calls connectionBroken on every connection
        // listener.
        if (updateView)
        {
           this.listener.refresh();
           for(ConnectionListener listener : this.connectionListeners){
        	   listener.connectionBroken();
           }
        }
    }
    
    /**
     * Returns false for any service other than the two handled here, so handleServiceRequest
     * reports the event as unhandled and skips the listener refresh. A skat outage resets to
     * STATE_NONE and closes any open table activity; a tournament outage only drops the tournament
     * records and the connected flag.
     */
    private boolean handleDisconnect(final String eventService)
    {
        boolean handled = true;
        if (eventService.equals(SkatClient.SERVICE_SKAT))
        {
            setStatus(STATE_NONE);
            resetState();
            if (this.tableController != null)
            {
               this.tableController.closeActivity();
            }
            new StringBuilder().append(SkatClient.SERVICE_SKAT).append(" is down !");
        }
        else if (eventService.equals(SkatClient.SERVICE_TOURNAMENT))
        {
            this.tournaments.clear();
            this.tournamentConnected = false;
            new StringBuilder().append(SkatClient.SERVICE_TOURNAMENT).append(" is down !");
        }
        else
        {
            handled = false;
        }
        return handled;
    }
    
    
    @Override
    public final boolean handleServiceRequest(int eventID, int requestID, int dataLength, byte[] data, String eventService)
    {
        boolean handled = false;
        if (eventID == 26005)
        {
            if (eventService.equals(SkatClient.SERVICE_SKAT))
            {
                handled = true;
                // For example, status 0 becomes 1 and status 7 stays 7. sendLogon then goes ahead
                // only from 0 or 1, so a service-up event during a session does not log on again.
                setStatus(Math.max(SkatClient.STATE_CONNECTED, this.status));
                new StringBuilder().append(SkatClient.SERVICE_SKAT).append(" is up !");
                if (ChatManager.getInstance().loggedOn)
                {
                    this.sendLogon();
                }

            }
            else if (eventService.equals(SkatClient.SERVICE_TOURNAMENT))
            {
               handled = true;
               new StringBuilder().append(SkatClient.SERVICE_TOURNAMENT).append(" is up !");
               if (ChatManager.getInstance().loggedOn)
               {
                   this.sendTournamentLogin();
               }
            }
        }
        else if (eventID == 26006)
        {
            handled = this.handleDisconnect(eventService);
        }
        else if (eventService.equals(SkatClient.SERVICE_SKAT))
        {
            new StringBuilder("> ").append(SkatClient.SERVICE_SKAT).append(" : request(").append(requestID).append(")");
            try
            {
                final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                switch (requestID)
                {
                    case 10:
                    case 135:
                    case 202:
                    case 300:
                    case 395:
                    case 396:
                    case 397:
                    case 399:
                    case 403:
                    case 405:
                    case 411:
                    case 412:
                    case 416:
                    case 417:
                    case 418:
                    case 419:
                    case 421:
                    case 422:
                    case 424:
                    case 425:
                    case 427:
                    case 435:
                    case 438:
                    case 440:
                    case 441:
                    case 960:
                        // All table-level messages go to the table controller, which is created on
                        // first use; 202 switches to playing status and 424 leaves the table
                        // before the controller sees the message.
                        if (requestID == 202)
                        {
                           setStatus(STATE_PLAYING);
                           EdenRequestSender sender = ConnectionService.getInstance().keepAliveSender;
                        }
                        else if (requestID == 424)
                        {
                           clearKeepScreenOn();
                           setStatus(STATE_LEAVING);
                        }
                        if (tableController == null)
                        {
                           tableController = new SkatTableController(this);
                        }
                        // The controller gets the raw stream at its start and the dataLength value
                        // unchanged.
                        this.tableController.onServerMessage(requestID, dataLength, input);
                        break;
                    
                    case 95:
                        {
                            // The new points value for the player whose id arrives in dataLength;
                            // an unknown id makes the lookup return null, and the exception ends
                            // the message.
                            int rank = input.readInt();
                            final Player playerToRank = this.findPlayerById(dataLength);
                            playerToRank.points = rank;
                            new StringBuilder("player ").append(playerToRank.name).append(" got new ranking ").append(rank);
                            break;
                        }
                    
                    case 96:
                        {
                            // The payload order is fixed: two booleans, two UTF strings, two ints,
                            // a boolean and a long holding how long ago the player started. That
                            // long is subtracted from the current time to give an absolute start
                            // time.
                            final Player player = new Player();
                            player.seatIndex = dataLength;
                            player.isRegistered = input.readBoolean();
                            player.isSpectator = input.readBoolean();
                            player.name = input.readUTF();
                            player.nickname = input.readUTF();
                            player.points = input.readInt();
                            player.rankPosition = input.readInt();
                            player.isLeader = input.readBoolean();
                            player.startTime = System.currentTimeMillis() - input.readLong();
                            player.user = ChatManager.getInstance().getOrCreateUser(player.seatIndex, player.name, player.rankPosition, player.isRegistered ? 0 : 7);
                            // Every new player record takes the disconnect time that message 800
                            // supplied earlier, or 0 if none has arrived yet.
                            player.durationMillis = this.disconnectTime;
                            final Player p2 = this.findPlayerByName(player.name);
                            // An existing player, matched by name in any case, is updated in
                            // place, so its user profile and durationMillis stay as they were;
                            // only unknown names are appended.
                            if (p2 != null)
                            {
                                p2.seatIndex = player.seatIndex;
                                p2.isRegistered = player.isRegistered;
                                p2.isSpectator = player.isSpectator;
                                p2.nickname = player.nickname;
                                p2.points = player.points;
                                p2.rankPosition = player.rankPosition;
                                p2.isLeader = player.isLeader;
                                p2.startTime = player.startTime;
                                new StringBuilder("changed skat player: ").append(player.name);
                            }
                            else
                            {
                                this.players.add(player);
                                new StringBuilder("new skat player: ").append(player.name);
                            }
                            break;
                        }
                    
                    case 99:
                        {
                            this.removePlayer(dataLength);
                            break;
                        }
                    
                    // This is the message that puts a logged-on client into the lobby state, and
                    // the automatic table is recomputed from the current player-out list.
                    case 101:
                        {
                            this.setStatus(SkatClient.STATE_LEAVING);
                            this.refresh();
                            break;
                        }
                    
                    case 108:
                        {
                            // maps the server's game type to the index of the statistic lists
                            final int[] gameTypeMap = { 4, 5, 1, 0, 0, 3, 2 };
                            // Two leading strings are read and dropped; after them, each entry is
                            // preceded by a true boolean and the list ends with false.
                            input.readUTF();
                            input.readUTF();
                            while (input.readBoolean())
                            {
                                final SkatStatisticEntry item = new SkatStatisticEntry();
                                item.gameId = input.readInt();
                                final Calendar calendar = Calendar.getInstance();
                                // The year comes as a short offset from 2000, followed by five
                                // single bytes passed to Calendar.set in the order month, day,
                                // hour, minute, second; the milliseconds keep the current clock
                                // value.
                                calendar.set(input.readShort() + 2000, input.readByte(), input.readByte(), input.readByte(), input.readByte(), input.readByte());
                                item.date = calendar.getTime();
                                item.gameCount = input.readInt();
                                // The wire value is one-based. A wire value of 3 gives gameType 2,
                                // which the map turns into slot 1; the type must end up in 0–6.
                                item.gameType = input.readInt() - 1;
                                item.firstPlayer = input.readUTF();
                                item.firstPoints = input.readInt();
                                item.secondPlayer = input.readUTF();
                                item.secondPoints = input.readInt();
                                item.thirdPlayer = input.readUTF();
                                item.thirdPoints = input.readInt();
                                item.won = input.readBoolean();
                                item.totalGames = input.readInt();
                                item.totalPoints = input.readInt();
                                item.average = input.readFloat();
                                boolean flag = false;
                                // For game types 0, 1 and 5 the tally adds the entry's own game
                                // count; every other type adds 1 per entry.
                                switch (item.gameType)
                                {
                                    case 0:
                                    case 1:
                                    case 5:
                                    {
                                        flag = true;
                                        break;
                                    }
                                }
                                new StringBuilder("got statistic entry for gameTyp: ").append(item.gameType);
                                final ScoreTally scores = this.statistics[gameTypeMap[item.gameType]];
                                final ScoreTally scoreTally = scores;
                                // gameCount and wins accumulate over all entries, while draws,
                                // losses and ratio are overwritten, so the last entry received
                                // sets them.
                                scoreTally.gameCount += (flag ? item.gameCount : 1);
                                final ScoreTally scoreTally2 = scores;
                                scoreTally2.wins += item.firstPoints;
                                scores.draws = item.totalGames;
                                scores.losses = item.totalPoints;
                                scores.ratio = item.average;
                                boolean inserted = false;
                                final Vector<SkatStatisticEntry> list = this.statisticLists[gameTypeMap[item.gameType]];
                                // Keeps each list sorted by date, oldest first: a new entry goes
                                // before the first entry with a later date, and entries with equal
                                // dates keep their arrival order.
                                for (int j = 0; j < list.size(); ++j)
                                {
                                    final SkatStatisticEntry tempItemStats = (SkatStatisticEntry)list.elementAt(j);
                                    if (item.date.before(tempItemStats.date))
                                    {
                                        list.add(j, item);
                                        inserted = true;
                                        break;
                                    }
                                }
                                if (!inserted)
                                {
                                    list.add(item);
                                }
                            }
                            break;
                        }
                    
                    case 152:
                        {
                            // Only a non-tournament table with that id is removed. If no such
                            // table exists, the null result throws and the message ends before the
                            // current table is touched.
                            final GameTable round2 = this.removeRound(dataLength, false);
                            round2.isFinal = true;
                            if (round2 == this.currentRound)
                            {
                                this.currentRound = null;
                            }
                            break;
                        }
                    
                    case 154:
                    case 155:
                        {
                            // Creates or updates a table: the old entry is taken out of the list
                            // and the fields are read in again. The table goes back into the
                            // sorted list only when the last field, read into seatIndex, is 0; any
                            // other value leaves it out of the list.
                            this.lastRoundId = dataLength;
                            GameTable round3 = this.removeRound(dataLength, false);
                            if (round3 == null)
                            {
                                round3 = new GameTable();
                            }
                            int value = 0;
                            for (int i = 0; i < 3; ++i)
                            {
                                // Three seat ids follow; a value of 0 or less marks an empty seat.
                                // Finding the user's own id makes this table the current one.
                                final int tempUserId = input.readInt();
                                if (tempUserId > 0)
                                {
                                    final Player player3 = this.findPlayerById(tempUserId);
                                    round3.players[i] = player3;
                                    ++value;
                                    if (tempUserId == ChatManager.getInstance().myId)
                                    {
                                        this.currentRound = round3;
                                    }
                                    new StringBuilder("round has player:").append(player3.name);
                                }
                                else
                                {
                                    round3.players[i] = null;
                                }
                            }
                            round3.roundType = dataLength;
                            // isSpecial is true only when all three seats are taken; for example
                            // ids [12, 0, 40] give a count of 2 and false.
                            round3.isSpecial = (value == 3);
                            round3.kind = input.readInt();
                            round3.seat = input.readInt();
                            round3.finished = (input.readInt() > 0);
                            round3.tableNumber = input.readInt();
                            round3.seatIndex = input.readInt();
                            if (round3.seatIndex == 0)
                            {
                                this.insertRound(round3);
                            }
                            break;
                        }
                    
                    case 601:
                        {
                            // The ranking type goes through the same game-type map as the
                            // statistics, and the target list is emptied first, even when no own
                            // entry follows.
                            final int avgTyp = input.readInt();
                            final int[] gameTypeMap = { 4, 5, 1, 0, 0, 3, 2 };
                            final Vector<Average> rankingList = this.rankingLists[gameTypeMap[avgTyp]];
                            rankingList.clear();
                            // A leading true boolean brings the user's own line (name, games,
                            // points, place); other lines follow while each is preceded by true.
                            if (input.readBoolean())
                            {
                                final String playerName = input.readUTF();
                                final int games = input.readInt();
                                final int points = input.readInt();
                                final int ranking = input.readInt();
                                this.ownRankings[gameTypeMap[avgTyp]] = new Average(playerName, points, games, ranking);
                                new StringBuilder("own: ").append(playerName).append(" games:").append(games).append(" points:").append(points);
                                while (input.readBoolean())
                                {
                                    final String playerName2 = input.readUTF();
                                    final int games2 = input.readInt();
                                    final int points2 = input.readInt();
                                    final int ranking2 = input.readInt();
                                    new StringBuilder("entry: ").append(playerName2).append(" games:").append(games2).append(" points:").append(points2).append(" place: ").append(ranking2);
                                    rankingList.add(new Average(playerName2, points2, games2, ranking2));
                                }
                                break;
                            }
                            break;
                        }
                    
                    case 701:
                        {
                            // The knock is kept only while playing and only if the player id is
                            // known; otherwise invitingPlayer is reset to null and the knock is
                            // dropped.
                            this.invitingPlayer = this.findPlayerById(dataLength);
                            if (this.invitingPlayer != null)
                            {
                                new StringBuilder("> ").append(this.invitingPlayer.name).append(" is knocking.");
                                if (this.isPlaying())
                                {
                                   this.listener.onKnock(this.invitingPlayer);
                                }
                                else
                                {
                                    new StringBuilder("> ").append(this.invitingPlayer.name).append(" is knocking but status is ").append(this.status).append(", ignoring...");
                                    this.invitingPlayer = null;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    
                    case 702:
                        // Moves to STATE_INVITED without checking the table id; currentRound must
                        // be set, as sendAccessTable does, or the comparison throws.
                        this.setStatus(SkatClient.STATE_INVITED);
                        if (this.currentRound.roundType == dataLength)
                        {
                            new StringBuilder("Invited from ").append(this.currentRound.players[0].name).append(" to table.");
                            break;
                        }
                        break;
                    
                    case 703:
                    {
                        final String message = input.readUTF();
                        // A rejection counts only while waiting at a table or after an invitation.
                        // Both cases mark the table isSpecial, drop the current table, release the
                        // screen lock and return to the lobby state; in any other state the
                        // message is ignored.
                        if (this.status == SkatClient.STATE_TABLE_WAIT)
                        {
                            new StringBuilder("rejected from ").append(this.currentRound.players[0].name).append(" : ").append(message);
                            this.currentRound.isSpecial = true;
                            this.currentRound = null;
                            clearKeepScreenOn();
                            setStatus(SkatClient.STATE_LEAVING);
                            break;
                        }
                        if (this.status == SkatClient.STATE_INVITED)
                        {
                            new StringBuilder("tableowner ").append(this.currentRound.players[0].name).append(" closed table:").append(message);
                            this.currentRound.isSpecial = true;
                            this.currentRound = null;
                            clearKeepScreenOn();
                            setStatus(SkatClient.STATE_LEAVING);
                            break;
                        }
                        new StringBuilder("Error: rejected from table but status is ").append(this.status);
                        break;
                    }
                    
                    case 710:
                        this.lastTableId = dataLength;
                        break;
                    
                    case 800:
                        {
                            // The layout is: one skipped int, timeout rows 0–2, two skipped ints,
                            // the disconnect time, timeout rows 3–6 and one final skipped int. All
                            // of it must be read in this order to reach the later fields.
                            input.readInt();
                            for (int i = 0; i < 3; ++i)
                            {
                                for (int j = 0; j < 3; ++j)
                                {
                                    this.timeoutTable[i][j] = input.readInt();
                                }
                            }
                            input.readInt();
                            input.readInt();
                            this.disconnectTime = input.readInt();
                            new StringBuilder("disconnect time set to ").append(this.disconnectTime / 1000L).append(" seconds");
                            for (int i = 3; i < 7; ++i)
                            {
                                for (int j = 0; j < 3; ++j)
                                {
                                    this.timeoutTable[i][j] = input.readInt();
                                }
                            }
                            input.readInt();
                            // This configuration message sets STATE_LOGGING_ON again, whatever the
                            // status was before it.
                            this.setStatus(SkatClient.STATE_LOGGING_ON);
                            break;
                        }
                    
                    case 900:
                        {
                            // Tournament tables are looked up by the table number given in the
                            // payload, not by dataLength, and only among tables flagged as
                            // tournaments.
                            final int tableNr = input.readInt();
                            GameTable tournamentRound = this.removeRound(tableNr, true);
                            if (tournamentRound == null)
                            {
                                tournamentRound = new GameTable();
                                tournamentRound.roundType = tableNr;
                            }
                            tournamentRound.maxPlayers = input.readInt();
                            tournamentRound.stakeLabel = input.readUTF();
                            tournamentRound.fallbackValue = input.readInt();
                            tournamentRound.pointLimit = input.readInt();
                            // The int prize amount and each per-place amount below are stored as
                            // text produced by ChatManager.formatMoneyCr.
                            tournamentRound.title = ChatManager.formatMoneyCr(input.readInt());
                            tournamentRound.timestamp = input.readLong();
                            tournamentRound.startTime = input.readInt();
                            tournamentRound.phase = input.readInt();
                            tournamentRound.seatIndex = input.readInt();
                            tournamentRound.tournamentRound = input.readInt();
                            final int placeCount = input.readInt();
                            final Vector<String> folder = new Vector();
                            for (int k = 0; k < placeCount; ++k)
                            {
                                folder.add(ChatManager.formatMoneyCr(input.readInt()));
                            }
                            tournamentRound.names = folder;
                            tournamentRound.isTournament = true;
                            tournamentRound.isPaused = true;
                            // When a tournament record with the same table id exists, the table
                            // copies its finished flag into isOpen. Its entry list is padded with
                            // blank entries or relabelled, so entry z shows the prize text of
                            // place z. Entries beyond placeCount are left alone.
                            for (int k = 0; k < this.tournaments.size(); ++k)
                            {
                                final ResultRecord tournament = this.tournaments.elementAt(k);
                                if (tournament.tableId == tournamentRound.roundType)
                                {
                                    tournamentRound.isOpen = tournament.finished;
                                    for (int z = 0; z < placeCount; ++z)
                                    {
                                        if (z >= tournament.entries.size())
                                        {
                                            final PlayerEntry entry = new PlayerEntry();
                                            entry.label = "";
                                            entry.number = 0;
                                            entry.text = tournamentRound.names.get(z);
                                            tournament.entries.add(entry);
                                        }
                                        else
                                        {
                                            tournament.entries.get(z).text = tournamentRound.names.get(z);
                                        }
                                    }
                                    break;
                                }
                            }
                            // The header goes back into the table list only if maxPlayers is not 4
                            // and seatIndex is 0; otherwise the table stays out of the list after
                            // its removal above.
                            if (tournamentRound.maxPlayers != 4 && tournamentRound.seatIndex == 0)
                            {
                                this.insertRound(tournamentRound);
                            }
                            new StringBuilder("got tournament-header with status ").append(tournamentRound.maxPlayers);
                            break;
                        }
                    
                    case 910:
                    {
                        this.activeInTournament = input.readInt() > 0;
                        new StringBuilder("Is activ in tournament: ").append(this.activeInTournament);
                        break;
                    }
                    
                    case 920:
                    {
                        final int tournamentNr = input.readInt();
                        final int tournamentPlayerCount = input.readInt();
                        final int tournamentPoint = input.readInt();
                        // The round arrives zero-based and is stored one-based, so a wire value 0
                        // is round 1.
                        final int tournamentRound = input.readInt() + 1;
                        final int tournamentLimit = input.readInt();
                        final int tournamentType = input.readInt();
                        this.tournamentTableIds[tournamentType] = tournamentNr;
                        this.tournamentPlayerCounts[tournamentType] = tournamentPlayerCount;
                        this.tournamentPoints[tournamentType] = tournamentPoint;
                        this.tournamentRounds[tournamentType] = tournamentRound;
                        this.tournamentLimits[tournamentType] = tournamentLimit;
                        // Only the first record with the stored table id gets the new active
                        // player count.
                        for (int m = 0; m < this.tournaments.size(); ++m)
                        {
                            final ResultRecord tournament2 = this.tournaments.get(m);
                            if (tournament2.tableId == this.tournamentTableIds[tournamentType])
                            {
                                tournament2.activePlayerCount = this.tournamentPlayerCounts[tournamentType];
                                break;
                            }
                        }
                        break;
                    }
                    
                    case 930:
                    {
                        final int ranking = input.readInt();
                        final int tournamentType2 = input.readInt();
                        this.tournamentRanks[tournamentType2] = ranking;
                        break;
                    }
                    
                    case 950:
                    {
                        final Player player2 = this.findPlayerById(dataLength);
                        // The flag comes from an int greater than zero, and the start time
                        // restarts at the moment of arrival; an unknown player id throws and ends
                        // the message.
                        player2.isLeader = (input.readInt() > 0);
                        player2.startTime = System.currentTimeMillis();
                        new StringBuilder("player ").append(player2.name).append(player2.isLeader ? "disconnected" : "reconnected");
                        break;
                    }
                    
                    default:
                        new StringBuilder("ATTENTION -- Unknown ").append(SkatClient.SERVICE_SKAT).append(" request: ").append(requestID);
                        break;
                }
                this.lastRequest = requestID;
            }
            catch (Exception ex) { }
            for (ObserverCallback o : this.observers)
            {
                o.onRequestHandled(requestID);
            }
            handled = true;
        }
        else if (eventService.equals(SkatClient.SERVICE_TOURNAMENT))
        {
            new StringBuilder("> ").append(SkatClient.SERVICE_TOURNAMENT).append(" : request(").append(requestID).append(")");
            try
            {
                final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                // Receiving any tournament message is taken as proof of a working tournament
                // connection, so sendTournamentLogin stops sending.
                this.tournamentConnected = true;
                switch (requestID)
                {
                    case 100:
                        {
                            // A confirmation carries the request it answers, a joined flag and a
                            // tournament id. For a 140 answer with the flag set, the matching
                            // tournament table is opened and the record marked finished.
                            final int requestOfServer = input.readInt();
                            this.tournamentJoined = (input.readInt() > 0);
                            final int tournamentID = input.readInt();
                            if (requestOfServer == 140)
                            {
                                if (this.tournamentJoined)
                                {
                                    for (int i = 0; i < this.rounds.size(); ++i)
                                    {
                                        final GameTable tournamentRound = (GameTable)this.rounds.elementAt(i);
                                        if (tournamentRound.roundType == tournamentID && tournamentRound.isTournament)
                                        {
                                            tournamentRound.isOpen = true;
                                            new StringBuilder("joined tournament(").append(tournamentID).append(") by request result.");
                                            break;
                                        }
                                    }
                                    for (int i = 0; i < this.tournaments.size(); ++i)
                                    {
                                        final ResultRecord tournament = this.tournaments.elementAt(i);
                                        if (tournament.tableId == tournamentID)
                                        {
                                            tournament.finished = true;
                                            new StringBuilder("joined tournament(").append(tournamentID).append(") by request result.");
                                            break;
                                        }
                                    }
                                }
                                // The request id is rewritten so observers receive 140 instead of
                                // 100 for a confirmed join; all other confirmations reach them as
                                // 100.
                                requestID = 140;
                            }
                            this.lastConfirmedTournamentRequest= requestOfServer;
                            new StringBuilder("last confirmed tournament request: ").append(this.lastConfirmedTournamentRequest);
                            break;
                        }

                    case 120:
                    {
                        final int count = input.readInt();
                        for (int i = 0; i < count; ++i)
                        {
                            final ResultRecord record = new ResultRecord();
                            record.tableId = input.readInt();
                            record.score = input.readInt();
                            // Every occurrence of "Euro" in the name is replaced with "Cr", like
                            // the amounts formatted through formatMoneyCr.
                            record.name = input.readUTF().replace("Euro", "Cr");
                            record.timestamp = input.readLong();
                            record.count = input.readInt();
                            record.maxPlayers = input.readInt();
                            record.finished = (input.readInt() > 0);
                            record.variant = input.readInt();
                            record.prizePool = input.readInt();
                            record.roundCount = input.readInt();
                            record.gamesPerRound = input.readInt();
                            record.minPlayers = input.readInt();
                            record.type = input.readInt();
                            record.round = input.readInt() + 1;
                            record.tableCount = input.readInt();
                            record.timeLimit = input.readInt();
                            final int pCount = input.readInt();
                            for (int j = 0; j < pCount; ++j)
                            {
                                final PlayerEntry playerEntry = new PlayerEntry();
                                playerEntry.label = input.readUTF();
                                playerEntry.number = input.readInt();
                                final int emptyplaces = input.readInt();
                                if (emptyplaces != 0)
                                {
                                    playerEntry.text = ChatManager.formatMoneyCr(emptyplaces);
                                }
                                else
                                {
                                    playerEntry.text = "";
                                }
                                // An entry is kept if it has a label or if the record's score is
                                // below 4; a zero amount gives empty text instead of a formatted
                                // value.
                                if (playerEntry.label.length() > 0 || record.score < 4)
                                {
                                    record.entries.add(playerEntry);
                                }
                            }
                            // The second list has pCount amounts, assigned by position to the
                            // entries kept above. With pCount 3 and the middle entry dropped,
                            // amounts 1 and 2 reach the two kept entries and amount 3 is read and
                            // discarded.
                            for (int j = 0; j < pCount; ++j)
                            {
                                final int cash = input.readInt();
                                if (j < record.entries.size())
                                {
                                    final PlayerEntry resultEntry = record.entries.get(j);
                                    resultEntry.points = cash;
                                }
                            }
                            // The active count is copied only when the record's id matches the
                            // slot for its type: slot 0 for type 0, slot 1 for any higher type.
                            if (record.tableId == this.tournamentTableIds[0] && record.type == 0 || record.tableId == this.tournamentTableIds[1] && record.type > 0)
                            {
                                record.activePlayerCount = this.tournamentPlayerCounts[record.type];
                            }
                            if (record.type == 0)
                            {
                                // Only type-0 records are stored. The scan stops at the first
                                // older record and inserts the new one before it. A record with
                                // the same table id met earlier counts as already present, and the
                                // new one is dropped. Timestamps [30, 20] with a new record of
                                // time 25 give [30, 25, 20].
                                boolean inserted = false;
                                for (int j = 0; j < this.tournaments.size(); ++j)
                                {
                                    final ResultRecord tempResult = this.tournaments.elementAt(j);
                                    if (tempResult.timestamp < record.timestamp)
                                    {
                                        this.tournaments.add(j, record);
                                        inserted = true;
                                        break;
                                    }
                                    if (tempResult.tableId == record.tableId)
                                    {
                                        inserted = true;
                                        break;
                                    }
                                }
                                if (!inserted)
                                {
                                    this.tournaments.add(record);
                                }
                            }
                            // The matching tournament table, if listed, takes the record's
                            // finished flag as its isOpen state.
                            for (int j = 0; j < this.rounds.size(); ++j)
                            {
                                final GameTable tournamentRound2 = (GameTable)this.rounds.elementAt(j);
                                if (tournamentRound2.roundType == record.tableId && tournamentRound2.isTournament)
                                {
                                    tournamentRound2.isOpen = record.finished;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    
                    case 130:
                        {
                            final int aTournamentRound = input.readInt();
                            final int numberOfPlayers = input.readInt();
                            new StringBuilder("TOURNAMENT_REQUEST_GET_PLAYER ").append(numberOfPlayers).append(" players");
                            Vector<PlayerEntry> folder2 = null;
                            // The player list replaces the entries of the matching record, and its
                            // count never shrinks below the player total. Without a match the
                            // entries are still read, so the stream stays in step, but they are
                            // discarded.
                            for (int j = 0; j < this.tournaments.size(); ++j)
                            {
                                final ResultRecord tournament2 = this.tournaments.elementAt(j);
                                if (tournament2.tableId == aTournamentRound)
                                {
                                    tournament2.entries.clear();
                                    folder2 = tournament2.entries;
                                    tournament2.count = Math.max(tournament2.count, numberOfPlayers);
                                    new StringBuilder("TOURNAMENT_REQUEST_GET_PLAYER aTournament ").append(tournament2.count).append(" players");
                                    break;
                                }
                            }
                            for (int j = 0; j < numberOfPlayers; ++j)
                            {
                                final PlayerEntry playerEntry2 = new PlayerEntry();
                                playerEntry2.label = input.readUTF();
                                playerEntry2.points = input.readInt();
                                playerEntry2.number = input.readInt();
                                playerEntry2.gamesPlayed = input.readInt();
                                playerEntry2.gamesWon = input.readInt();
                                playerEntry2.gamesLost = input.readInt();
                                playerEntry2.text = "";
                                if (folder2 != null)
                                {
                                    folder2.add(playerEntry2);
                                }
                            }
                            // The prize list is matched to players by position: an amount of 0
                            // gives empty text, and amounts beyond the player list are read but
                            // unused.
                            final int cashcount = input.readInt();
                            for (int j = 0; j < cashcount; ++j)
                            {
                                final int cash2 = input.readInt();
                                if (folder2 != null && j < folder2.size())
                                {
                                    final PlayerEntry playerEntry3 = folder2.get(j);
                                    if (cash2 != 0)
                                    {
                                        playerEntry3.text = ChatManager.formatMoneyCr(cash2);
                                    }
                                    else
                                    {
                                        playerEntry3.text = "";
                                    }
                                }
                            }
                            break;
                        }
                    
                    case 140:
                        {
                            final int aTournamentRound = input.readInt();
                            final int playerId = input.readInt();
                            for (int j = 0; j < this.tournaments.size(); ++j)
                            {
                                final ResultRecord tournament2 = this.tournaments.elementAt(j);
                                if (tournament2.tableId == aTournamentRound)
                                {
                                    // Someone joined: the count goes up by one, the record counts
                                    // as joined if the player is the user, and a fresh player list
                                    // is requested.
                                    ++tournament2.count;
                                    if (playerId == ChatManager.getInstance().myId)
                                    {
                                        tournament2.finished = true;
                                    }
                                    this.requestTournamentPlayers(tournament2);
                                    break;
                                }
                            }
                            break;
                        }
                    
                    case 150:
                        {
                            final int aTournamentRound = input.readInt();
                            final int newStatus = input.readInt();
                            final int entries = input.readInt();
                            for (int j = 0; j < this.tournaments.size(); ++j)
                            {
                                final ResultRecord tournament2 = this.tournaments.elementAt(j);
                                if (tournament2.tableId == aTournamentRound)
                                {
                                    // The player list is requested again only when the status
                                    // changes to 4; a repeated 4 does not trigger a second
                                    // request.
                                    if (newStatus == 4 && tournament2.score != newStatus)
                                    {
                                        this.requestTournamentPlayers(tournament2);
                                    }
                                    tournament2.score = newStatus;
                                    tournament2.count = entries;
                                    break;
                                }
                            }
                            break;
                        }
                    
                    case 160:
                        {
                            final int aTournamentRound = input.readInt();
                            final String playerToChangePoints = input.readUTF();
                            final int points = input.readInt();
                            for (int j = 0; j < this.tournaments.size(); ++j)
                            {
                                final ResultRecord tournament2 = this.tournaments.elementAt(j);
                                if (tournament2.tableId == aTournamentRound)
                                {
                                    for (int z = 0; z < tournament2.entries.size(); ++z)
                                    {
                                        final PlayerEntry glist = tournament2.entries.elementAt(z);
                                        // The player name is matched without regard to case, and
                                        // only the first matching entry gets the new points.
                                        if (playerToChangePoints.equalsIgnoreCase(glist.label))
                                        {
                                            glist.points = points;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    
                    case 220:
                    {
                        this.pendingCounts[0] = input.readInt();
                        this.pendingCounts[1] = input.readInt();
                        this.pendingScores[0] = input.readInt();
                        this.pendingScores[1] = input.readInt();
                        break;
                    }
                    
                    case 230:
                        {
                            final int aTournamentRound = input.readInt();
                            for (int j = 0; j < this.tournaments.size(); ++j)
                            {
                                final ResultRecord tournament2 = this.tournaments.elementAt(j);
                                if (tournament2.tableId == aTournamentRound)
                                {
                                    ++tournament2.count;
                                    break;
                                }
                            }
                            break;
                        }
                    
                    case 240:
                        {
                            final int tournamentType3 = input.readInt();
                            this.pendingCounts[tournamentType3] = 0;
                            break;
                        }
                    
                    default:
                        new StringBuilder("ATTENTION -- Unknown ").append(SkatClient.SERVICE_TOURNAMENT).append(" request: ").append(requestID);
                        break;
                }
            }
            catch (Exception ex2) { }
            // Observers are notified even when parsing threw, so they must not assume the records
            // were updated.
            new StringBuilder("> ").append(SkatClient.SERVICE_TOURNAMENT).append(" : finished request(").append(requestID).append("), notifiing ").append(this.observers.size()).append(" observer");
            for (ObserverCallback o : this.observers)
            {
                o.onRequestHandled(requestID);
            }
            handled = true;
        }

        // The table listener is refreshed once per handled event, after the observers.
        if (handled)
        {
           this.listener.refresh();
        }
        return handled;
    }
    
    /**
     * The knocking player's seatIndex is sent as the request id: 702 accepts and 703 rejects.
     * invitingPlayer is cleared first, so a second call sends nothing.
     */
    public final void sendInvitationAnswer(boolean accept)
    {
        if (this.invitingPlayer != null)
        {
            final int playerID = this.invitingPlayer.seatIndex;
            this.invitingPlayer = null;
            this.buffer.reset();
            if (accept)
            {
                sendSkatRequest(702, playerID, this.buffer);
            }
            else
            {
                sendSkatRequest(703, playerID, this.buffer);
            }
        }
    }
    
    /**
     * A linear search over the known players by name, ignoring case; it returns the first match or
     * null.
     */
    private Player findPlayerByName(final String playerName)
    {
       Player player = null;
        for (int i = 0; i < this.players.size(); ++i)
        {
            player = (Player)this.players.elementAt(i);
            if (player.name.equalsIgnoreCase(playerName))
            {
                return player;
            }
        }
        return null;
    }
    
    /**
     * Player ids are stored in seatIndex, so this search, removePlayer, and the answer to a knock
     * all match on that field.
     */
    public final Player findPlayerById(int playerId)
    {
       Player player = null;
        for (int i = 0; i < this.players.size(); ++i)
        {
            player = this.players.elementAt(i);
            if (playerId == player.seatIndex)
            {
               return player;
            }
        }
        
        return null;
    }
    
    private Player removePlayer(int playerId)
    {
       Player player = null;
        for (int i = 0; i < this.players.size(); ++i)
        {
            player = this.players.elementAt(i);
            if (playerId == player.seatIndex)
            {
                this.players.remove(i);
                return player;
            }
        }
        
        return null;
    }
    
    /**
     * The tournament flag is part of the key, so a normal table and a tournament table may share
     * the same number without clashing.
     */
    public final GameTable findRound(final int roundType, final boolean tournaments)
    {
        for (int i = 0; i < this.rounds.size(); ++i)
        {
            final GameTable tempRound = (GameTable)this.rounds.elementAt(i);
            if (tempRound.roundType == roundType && tempRound.isTournament == tournaments)
            {
                return tempRound;
            }
        }
        return null;
    }
    
    private GameTable removeRound(int roundID, boolean tournament)
    {
        final GameTable round = this.findRound(roundID, tournament);
        if (round != null)
        {
           this.rounds.remove(round);
        }
        return round;
    }
    
    /**
     * Computes the sort key scoreBase and inserts the table before the first table with a larger
     * key, so tables with equal keys keep their arrival order. A non-tournament table starts at 1
     * plus one per seated player. With all three seats taken, each unregistered player adds 1.
     * Then kind 0 with seat above 0 adds 80 minus seat, and any other kind except 2 adds 100. Kind
     * 2 adds 60, 40, 20 or 10 for seat 0, 1, 6 or any other. A partly filled table adds 5 unless
     * it has kind 2 or kind 0 with seat above 0.
     */
    private void insertRound(GameTable round)
    {
        round.scoreBase = 1;
        if (round.isAutomatic)
        {
            round.scoreBase = 9;
        }
        else if (!round.isTournament)
        {
            for (int i = 0; i < 3; ++i)
            {
                if (round.players[i] != null)
                {
                    ++round.scoreBase;
                }
            }
            // Only a full table reaches this branch, so all three seats are non-null here. For
            // example: one unregistered player, kind 0, seat 30 gives 4 + 1 + 50 = 55.
            if (round.scoreBase == 4)
            {
                for (int i = 0; i < 3; ++i)
                {
                    final Player p = round.players[i];
                    if (!p.isRegistered)
                    {
                        ++round.scoreBase;
                    }
                }
                if (round.kind != 2)
                {
                    if (round.kind == 0 && round.seat > 0)
                    {
                        round.scoreBase += 80 - round.seat;
                    }
                    else
                    {
                        round.scoreBase += 100;
                    }
                }
                else if (round.seat == 0)
                {
                    round.scoreBase += 60;
                }
                else if (round.seat == 1)
                {
                    round.scoreBase += 40;
                }
                else if (round.seat == 6)
                {
                    round.scoreBase += 20;
                }
                else
                {
                    round.scoreBase += 10;
                }
            }
            else if (round.kind != 2 && (round.kind != 0 || round.seat <= 0))
            {
                round.scoreBase += 5;
            }
        }
        else if (round.maxPlayers == 2)
        {
            round.scoreBase = 0;
        }
        else
        {
            round.scoreBase = 10;
        }
        if (round.scoreBase != 0)
        {
            boolean inserted = false;
            for (int j = 0; j < this.rounds.size(); ++j)
            {
                final GameTable tempRound = (GameTable)this.rounds.elementAt(j);
                if (round.scoreBase < tempRound.scoreBase)
                {
                    this.rounds.insertElementAt(round, j);
                    inserted = true;
                    break;
                }
            }
            if (!inserted)
            {
                this.rounds.add(round);
            }
        }
        else
        {
            this.rounds.insertElementAt(round, 0);
        }
    }
    
    /**
     * Same lookup as getTimeout: column 0 of the given row, which must be 0 to 6.
     */
    public final int getTimeoutValue(int index)
    {
        return this.timeoutTable[index][0];
    }
    
    @Override
    public final void onRestoreScrollPosition()
    {
    }
    
    @Override
    public final void onUsersChanged()
    {
    }
    
    @Override
    public final void onUserListLoaded()
    {
    }
    
    /**
     * The window is stored even when it is null, so a later clearKeepScreenOn clears the flag only
     * on the last window given here.
     */
    public final void keepScreenOn(final Window newWindow)
    {
        this.window = newWindow;
        if (this.window != null)
        {
            try
            {
                this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            catch (Exception ex) { }
        }
    }
    
    /**
     * Releases the screen flag on the remembered window; failures from the window are swallowed.
     */
    public final void clearKeepScreenOn()
    {
        if (this.window != null)
        {
            try
            {
               this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            catch (Exception ex) { }
        }
    }
    
    @Override
    public final void onUserAdded(final Profile profile)
    {
       final Player player = this.findPlayerByName(profile.name);
       if (player != null)
       {
          player.user = profile;
       }
    }
    
    /**
     * Called with the id of each skat or tournament message after it has been processed; a
     * confirmed tournament join arrives as 140, not 100.
     */
    public static interface ObserverCallback
    {
        void onRequestHandled(int requestId);
    }
    
    /**
     * refresh is called after every handled service event and on resets; onKnock is called only
     * when a knock arrives while playing.
     */
    public static interface TableListener
    {
        void refresh();
        void onKnock(Player knockingPlayer);
    }
    
    /**
     * Called from refresh when the automatic table's seats change.
     */
    public static interface ConnectionListener
    {
       void connectionBroken();
    }
}
