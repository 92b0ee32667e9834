/*
 * Keeps the client-side state of one named game service and talks to it through ConnectionService.
 * handleServiceRequest decodes incoming binary messages in a fixed field order and updates shared
 * vectors: players, lobby game types, open tables and headers, observed tables, invitations,
 * tournaments and single tournaments. It then calls ServiceListener.onUpdated. The send methods
 * write requests into one shared buffer while holding the lock on out, then forward them with a
 * numeric request code and the session id. A numeric status field tracks progress; setStatus
 * mirrors it into a per-service waiting flag in ChatManager and tells StatusListeners. run drives
 * a one-second timer, and refresh rebuilds the auto table from the chat's player list.
 */
package de.jaltavik.mobile.android.base.phoenix;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class GameServiceClient implements ChatManager.ChatListener, Runnable {
   private static final String TAG = GameServiceClient.class.getName();
   public boolean loggedIn;
   /**
    * Start time of a knock on a random table; run treats only positive values as a running timer,
    * 0 means never started and -1 means already timed out.
    */
   private long knockStartMillis;
   /**
    * Table the local user is seated at or knocking on; set by replies 131, 135, 141, 155 and 195,
    * and cleared by 181, 186, 171 and resetState.
    */
   public PhoenixTable currentTable;
   /**
    * Holds a player entry from players, not a table: the user knocking on our table while status
    * is 10; accept, reject and reply 175 clear it.
    */
   public PhoenixTable knockingTable;
   /**
    * Non-null while a random table search is running; replies 165 and 171 use it to decide between
    * retrying and returning to status 5.
    */
   public PhoenixTable randomTable;
   public PhoenixTable joinedTournament;
   public PhoenixTable pendingTournament;
   public boolean joiningTournament;
   public String knockingTeam;
   public int dayRank;
   public int dayMatches;
   public int dayPoints;
   public int knobelPointsNeeded;
   /**
    * Starts at 1, the same value reset and the down message set; 7 is the only value that sets the
    * ChatManager waiting flag.
    */
   public int status = 1;
   /**
    * Copied before iteration in setStatus, so a listener may add or remove listeners during its
    * callback.
    */
   private Vector<StatusListener> statusListeners = new Vector<>();
   /**
    * Shared request buffer; every sender resets it while holding the lock on out, so concurrent
    * sends cannot interleave their fields.
    */
   public ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
   public DataOutputStream out = new DataOutputStream(buffer);
   /**
    * Player records keyed by tableId, which here holds the user id; lookups by id and by name both
    * scan this list linearly.
    */
   public Vector<PhoenixTable> players = new Vector<>();
   /**
    * Game types filled by reply 105; new open tables and single tournaments look up their game
    * type here by id.
    */
   public Vector<PhoenixTable> lobbyTables = new Vector<>();
   /**
    * Kept in ascending computeScore order by insertTableSorted; it holds ordinary tables, the auto
    * table and headers flagged isTournamentRound, which findTableById skips here.
    */
   public Vector<PhoenixTable> openTables = new Vector<>();
   public Vector<PhoenixTable> observedTables = new Vector<>();
   public Vector<PhoenixTable> invitations = new Vector<>();
   /**
    * Ten seconds; run stops a random knock once this much time passes without an answer.
    */
   public int knockTimeoutMillis = 10000;
   public Vector<PhoenixTable> tournaments = new Vector<>();
   /**
    * Two lists filled by reply 940; a player value of 2 selects index 0 and any other value
    * selects index 1.
    */
   public Vector<PhoenixTable>[] dayEntries = new Vector[]{new Vector<PhoenixTable>(), new Vector<PhoenixTable>()};
   public Vector<PhoenixTable> singleTournaments = new Vector<>();
   public int[] knobelJackpots = new int[]{0, 0};
   /**
    * Replaced by the second int of logon reply 101 or reconnect reply 103.
    */
   public int maxDisconnectedSeconds = 240;
   private int fineForCancel = 0;
   /**
    * Pseudo-table placed into openTables by refresh when a player from the chat's player list is
    * known to this service.
    */
   public PhoenixTable autoTable = new PhoenixTable();
   private String serviceName;
   /**
    * Written as the first field of the logon payload.
    */
   private int serviceId;
   /**
    * Fixed at 1; service messages with a non-negative room id are processed only when it equals
    * this value, and every request after logon carries it.
    */
   public int sessionId;
   public ServiceListener listener;
   /**
    * Fixed at 1 and compared with game type ids in reply 105 and knockOnNextRandomTable; it is
    * also the value sent with requests 190 and 200.
    */
   private int localUserId;
   public StreamDataHandler statisticsHandler;
   /**
    * Key passed to ChatManager.getPlayerOutList in refresh.
    */
   private String playerListKey;

   /**
    * Both the session id and localUserId start as 1; the listener and statistics handler are used
    * without null checks, so callers must pass non-null ones.
    */
   public GameServiceClient(String serviceName, int serviceId, ServiceListener listener, StreamDataHandler statisticsHandler, String playerListKey) {
      this.serviceName = serviceName;
      this.serviceId = serviceId;
      this.sessionId = 1;
      this.listener = listener;
      this.localUserId = 1;
      this.statisticsHandler = statisticsHandler;
      this.playerListKey = playerListKey;
      // The auto table starts locked, with two players and status 1. Its participants are refilled
      // by refresh.
      this.autoTable.locked = true;
      this.autoTable.playerCount = 2;
      this.autoTable.status = 1;
      this.autoTable.participants = new Vector<>();
   }

   @Override
   public final void reset() {
      // Status 1 is set before the vectors are emptied, so StatusListeners already see the broken
      // state when they run.
      this.setStatus(1);
      (new StringBuilder("> GameServiceClient: ")).append(this.serviceName).append(" connection broken");
      this.resetState();
      this.listener.onUpdated();
   }

   @Override
   public final boolean handleServiceRequest(int messageType, int requestId, int roomId, byte[] data, String service) {
      boolean handled = false;
      // Service names match without regard to case, so "Backgammon" and "backgammon" reach the
      // same client.
      if (service.equalsIgnoreCase(this.serviceName)) {
         // 26005 moves to status 2 and, when the chat is logged on, sends the logon, which then
         // sets status 3.
         if (messageType == 26005) {
            handled = true;
            this.setStatus(2);
            (new StringBuilder("> ")).append(service).append(" is alive.");
            this.listener.onUpdated();
            if (ChatManager.getInstance().loggedOn) {
               (new StringBuilder("> ")).append(service).append(" sending logon to alive service...");
               this.sendLogon();
            }
         } else if (messageType == 26006) {
            handled = true;
            this.setStatus(1);
            (new StringBuilder("> ")).append(service).append(" is down.");
            this.resetState();
            this.listener.onUpdated();
         } else if (messageType == 26004 && (roomId < 0 || this.sessionId == roomId)) {
            // Each case below reads its fields in a fixed order; reading one field too few or too
            // many shifts every later field of that message.
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            (new StringBuilder("> ")).append(service).append(" : request(").append(requestId).append(")");
            try {
               // requestId selects the reply type; cases that only set a status read no payload.
               switch (requestId) {
               case 101: {
                  // Logon reply 101 reads two ints, moves to status 4 and answers with request 110
                  // with an empty body; a failure while sending is ignored, so status stays 4.
                  this.fineForCancel = stream.readInt();
                  this.maxDisconnectedSeconds = stream.readInt();
                  (new StringBuilder("> logon success to service(")).append(this.serviceName).append(")");
                  (new StringBuilder("> fineForCancel(")).append(this.fineForCancel).append("), maxDisconnectedSeconds(").append(this.maxDisconnectedSeconds).append(")");
                  this.setStatus(4);
                  try {
                     synchronized (this.out) {
                        // The buffer is emptied and sent as is, so request 110 carries no payload
                        // bytes.
                        this.buffer.reset();
                        this.forwardToConnection(110, this.sessionId, this.buffer);
                     }
                  } catch (Exception e) {
                  }
                  break;
               }
               // Reconnect reply 103 reads the same two ints as 101 but sends no follow-up
               // request.
               case 103: {
                  this.fineForCancel = stream.readInt();
                  this.maxDisconnectedSeconds = stream.readInt();
                  (new StringBuilder("> reconnect success to service(")).append(this.serviceName).append(")");
                  (new StringBuilder("> fineForCancel(")).append(this.fineForCancel).append("), maxDisconnectedSeconds(").append(this.maxDisconnectedSeconds).append(")");
                  this.setStatus(4);
                  break;
               }
               case 105: {
                  // Game type record 105: id, name and seven ints; value5 goes to the constructor
                  // before the name and value3 and value4 after it, so the argument order differs
                  // from the read order.
                  int gameTypeId = stream.readInt();
                  String gameName = stream.readUTF();
                  int value1 = stream.readInt();
                  int value2 = stream.readInt();
                  int value3 = stream.readInt();
                  int value4 = stream.readInt();
                  int value5 = stream.readInt();
                  int value6 = stream.readInt();
                  int value7 = stream.readInt();
                  PhoenixTable gameType = new PhoenixTable(gameTypeId, value1, value2, value5, gameName, value3, value4, value6, value7);
                  // Entries are appended without a duplicate check, so a repeated 105 for the same
                  // id adds a second entry, and lookups return the first.
                  this.lobbyTables.addElement(gameType);
                  // The game type whose id equals localUserId, which is 1, becomes the auto
                  // table's game type.
                  if (gameTypeId == this.localUserId) {
                     this.autoTable.tournament = gameType;
                  }
                  break;
               }
               // Room entered: refresh runs first, so the auto table is rebuilt before status 5
               // reaches listeners.
               case 111: {
                  (new StringBuilder("> entered room(")).append(roomId).append(")");
                  this.refresh();
                  this.setStatus(5);
                  break;
               }
               // Failed room entry still refreshes the auto table but leaves the status unchanged.
               case 112: {
                  (new StringBuilder("> enter room(")).append(roomId).append(") failed, probably allready entered ?!");
                  this.refresh();
                  break;
               }
               // Player record 115 updates an existing entry in place, without its name, or
               // appends a new one.
               case 115: {
                  int userId = stream.readInt();
                  String userName = stream.readUTF();
                  int type = stream.readInt();
                  int ranking = stream.readInt();
                  int upperRank = stream.readInt();
                  boolean isPrivate = stream.readBoolean();
                  // access is the current epoch second minus a received int, e.g. now 1,000,000
                  // and received 300 gives 999,700; the long is cast to int before subtracting.
                  int access = (int) (System.currentTimeMillis() / 1000L) - stream.readInt();
                  PhoenixTable player = this.findTableById(userId, this.players);
                  if (player != null) {
                     player.type = type;
                     player.ranking = ranking;
                     player.upperRank = upperRank;
                     player.isPrivate = isPrivate;
                     player.access = access;
                     break;
                  }
                  PhoenixTable newPlayer = new PhoenixTable(userId, userName, type, ranking, upperRank, isPrivate, access);
                  (new StringBuilder("> ")).append(service).append(" : new user(").append(userName).append("), vk(").append(upperRank).append(")");
                  this.players.addElement(newPlayer);
                  break;
               }
               // Reply 116 reads the new id first and the old id second, looks the player up by
               // the old id and rebinds it to the new id and that id's chat profile.
               case 116: {
                  int newId = stream.readInt();
                  PhoenixTable player = this.findTableById(stream.readInt(), this.players);
                  if (player != null) {
                     player.tableId = newId;
                     player.isPrivate = false;
                     player.profile = ChatManager.getInstance().findUserById(newId);
                     (new StringBuilder("> ")).append(service).append(" : reconnect, user(").append(player.name).append(") found with new id(").append(newId).append(")");
                     break;
                  }
                  (new StringBuilder("> bg reconnect, no user found with id(")).append(newId).append(")");
                  break;
               }
               // Removes only the first player whose id matches.
               case 125: {
                  int userId = stream.readInt();
                  for (int index = 0; index < this.players.size(); index++) {
                     PhoenixTable player = this.players.elementAt(index);
                     if (player.tableId == userId) {
                        (new StringBuilder("> ")).append(service).append(" : user(").append(player.name).append(") leaves service ").append(this.serviceName);
                        this.players.removeElementAt(index);
                        break;
                     }
                  }
                  break;
               }
               // Looks the table up in openTables; table status 2 gives status 11, while any other
               // status, or no table found, gives status 7.
               case 131:
                  this.currentTable = this.findTableById(stream.readInt(), this.openTables);
                  if (this.currentTable != null && this.currentTable.status == 2) {
                     this.setStatus(11);
                     break;
                  }
                  this.setStatus(7);
                  break;
               case 132:
                  this.setStatus(5);
                  break;
               // Table record 135; the whole record, including participants and the trailing flags
               // and int, is read before any list changes.
               case 135: {
                  int tableId = stream.readInt();
                  int gameTypeId = stream.readInt();
                  int tableStatus = stream.readInt();
                  int participantCount = stream.readInt();
                  boolean containsMe = false;
                  Vector<PhoenixTable> participants = new Vector<>();
                  for (int index = 0; index < participantCount; index++) {
                     int playerId = stream.readInt();
                     int elo = stream.readInt();
                     // Only participants already in players are collected; an unknown participant
                     // forces tableStatus to 0, so the table is dropped instead of shown.
                     PhoenixTable player = this.findTableById(playerId, this.players);
                     if (player != null) {
                        player.elo = elo;
                        participants.addElement(player);
                        // containsMe marks a table that lists the local chat id, so a newly added
                        // table becomes currentTable.
                        if (playerId == ChatManager.getInstance().myId) {
                           containsMe = true;
                        }
                     } else {
                        // an unknown participant makes the table count as closed
                        tableStatus = 0;
                     }
                  }
                  boolean firstFlag = stream.readBoolean();
                  boolean secondFlag = stream.readBoolean();
                  int extraValue = stream.readInt();
                  // Status 0 removes the table from openTables, sets its status and notifies its
                  // listeners; an unknown table id is ignored.
                  if (tableStatus == 0) {
                     PhoenixTable table = this.findTableById(tableId, this.openTables);
                     if (table != null) {
                        table.status = 0;
                        removeTableFromList(tableId, this.openTables);
                        table.notifyListeners();
                     }
                     break;
                  }
                  // Records with the second flag set are neither updated nor added.
                  if (!secondFlag) {
                     PhoenixTable table = this.findTableById(tableId, this.openTables);
                     if (table != null) {
                        // The table is taken out and put back only when its status changes; a
                        // change of participants alone keeps its position.
                        boolean statusChanged = table.status != tableStatus;
                        table.status = tableStatus;
                        table.participants = participants;
                        if (statusChanged) {
                           removeTableFromList(tableId, this.openTables);
                           this.insertTableSorted(table);
                        }
                        table.notifyListeners();
                        break;
                     }
                     // A new table needs a known game type; otherwise the record is skipped and
                     // the lists stay as they were.
                     PhoenixTable gameType = this.findTableById(gameTypeId, this.lobbyTables);
                     if (gameType != null) {
                        PhoenixTable newTable = new PhoenixTable(tableId, tableStatus, gameType, participants, firstFlag, secondFlag, extraValue);
                        // For backgammon game types whose title contains "Turnier" and whose limit
                        // is 0, the new table takes its name from the last header in openTables.
                        if (this.serviceName.equalsIgnoreCase("backgammon") && gameType.title.indexOf("Turnier") >= 0 && gameType.limit == 0) {
                           PhoenixTable header = this.findRandomHeader();
                           if (header != null) {
                              newTable.name = header.name;
                           }
                        }
                        this.insertTableSorted(newTable);
                        if (containsMe) {
                           this.currentTable = newTable;
                        }
                        break;
                     }
                     (new StringBuilder(">skipping table(")).append(tableId).append(") with unknown gameTyp(").append(gameTypeId).append(")");
                  }
                  break;
               }
               // Knock reply 141: when the table equals randomTable the status becomes 12;
               // otherwise it is 9 and the table becomes currentTable.
               case 141: {
                  PhoenixTable table = this.findTableById(stream.readInt(), this.openTables);
                  if (table == this.randomTable) {
                     this.setStatus(12);
                     (new StringBuilder("> knocking on a random table ")).append(table.tableId);
                     break;
                  }
                  this.setStatus(9);
                  this.currentTable = table;
                  (new StringBuilder("> knocking on a table ")).append(table.tableId);
                  break;
               }
               // Refused knock 142: shows a message naming the table's first participant, clears
               // isFull and returns to status 5.
               case 142: {
                  PhoenixTable table = this.findTableById(stream.readInt(), this.openTables);
                  if (table != null) {
                     Vector participants = table.participants;
                     if (participants != null && participants.size() > 0) {
                        this.showMessage(((PhoenixTable) participants.elementAt(0)).name + " ist leider schon verabredet.");
                     }
                     table.isFull = false;
                  }
                  this.setStatus(5);
                  break;
               }
               // Knock request 145 is acted on only in status 7 and only for the current table by
               // a known player; otherwise its fields are read and dropped.
               case 145: {
                  int tableId = stream.readInt();
                  int playerId = stream.readInt();
                  int elo = stream.readInt();
                  PhoenixTable player = this.findTableById(playerId, this.players);
                  if (this.status == 7 && this.currentTable.tableId == tableId && player != null) {
                     player.elo = elo;
                     this.setStatus(10);
                     // knockingTable then holds the knocking player's entry, and the listener is
                     // asked to show the request.
                     this.knockingTable = player;
                     (new StringBuilder("> ")).append(this.knockingTable.name).append(" is knocking.");
                     this.listener.onKnockRequested(this.knockingTable);
                  }
                  break;
               }
               case 151:
                  this.setStatus(7);
                  break;
               // 152 returns to status 7 only from the pending status 6 that sendRequestWithId
               // sets; in any other status it does nothing.
               case 152:
                  if (this.status == 6) {
                     this.setStatus(7);
                  }
                  break;
               // Accept reply 155 ends any random search; a positive third int means the game
               // starts right away (status 11), otherwise the status is 8.
               case 155: {
                  int tableId = stream.readInt();
                  int playerId = stream.readInt();
                  boolean startGame = stream.readInt() > 0;
                  this.currentTable = this.findTableById(tableId, this.openTables);
                  this.randomTable = null;
                  PhoenixTable owner = this.findTableById(playerId, this.players);
                  this.setStatus(startGame ? 11 : 8);
                  (new StringBuilder("> accepted on ")).append(owner.name).append("'s table.").append(startGame ? " starting game" : "");
                  break;
               }
               case 161:
                  this.setStatus(7);
                  break;
               case 162:
                  if (this.status == 6) {
                     this.setStatus(7);
                  }
                  break;
               // Rejection 165 clears isFull on the table so knockOnNextRandomTable will not pick
               // it again.
               case 165: {
                  int tableId = stream.readInt();
                  PhoenixTable owner = this.findTableById(stream.readInt(), this.players);
                  PhoenixTable table = this.findTableById(tableId, this.openTables);
                  if (table != null) {
                     table.isFull = false;
                  }
                  (new StringBuilder("> rejected on ")).append(owner.name).append("'s table.");
                  // Without a random search the status goes back to 5 and a message names the
                  // table owner.
                  if (this.randomTable == null) {
                     this.setStatus(5);
                     this.showMessage(owner.name + " ist leider schon verabredet.");
                     break;
                  }
                  // During a random search the status goes to 12 and the next eligible open table
                  // is tried; if none is left, request 190 asks the server for a random table.
                  this.setStatus(12);
                  if (!this.knockOnNextRandomTable()) {
                     this.sendKnockRandom();
                  }
                  break;
               }
               // Stop-knock reply 171: like 165 but with no message; it ends the random knock or
               // moves on to the next candidate.
               case 171: {
                  PhoenixTable table = this.findTableById(stream.readInt(), this.openTables);
                  if (this.randomTable == null) {
                     this.setStatus(5);
                     this.currentTable = null;
                     break;
                  }
                  this.setStatus(12);
                  if (table != null) {
                     table.isFull = false;
                  }
                  if (!this.knockOnNextRandomTable()) {
                     this.sendKnockRandom();
                  }
                  break;
               }
               // 175 is read only in status 10; the first int is skipped and the second names the
               // player who stopped knocking.
               case 175:
                  if (this.status == 10) {
                     stream.readInt();
                     PhoenixTable player = this.findTableById(stream.readInt(), this.players);
                     // Only the player currently stored in knockingTable can end the request;
                     // another id leaves status 10.
                     if (this.knockingTable == player) {
                        this.setStatus(7);
                        this.knockingTable = null;
                        (new StringBuilder("> ")).append(player.name).append(" stoped knocking.");
                     }
                  }
                  break;
               case 181:
                  this.currentTable = null;
                  this.setStatus(5);
                  break;
               case 182: {
                  (new StringBuilder("> leave table failed, status is ")).append(this.status);
                  break;
               }
               // Table closed 186: the string is read and dropped, and only a close of
               // currentTable changes status and currentTable.
               case 186: {
                  int tableId = stream.readInt();
                  stream.readUTF();
                  if (this.currentTable != null && this.currentTable.tableId == tableId) {
                     this.setStatus(5);
                     this.currentTable = null;
                  }
                  break;
               }
               case 191:
                  this.setStatus(12);
                  break;
               case 192:
                  this.setStatus(5);
                  break;
               // Status 11 is set before currentTable is looked up, so StatusListeners see the old
               // currentTable.
               case 195:
                  this.setStatus(11);
                  this.currentTable = this.findTableById(stream.readInt(), this.openTables);
                  break;
               case 201:
                  this.setStatus(5);
                  break;
               case 202: {
                  (new StringBuilder("> leaving random list failed, status = ")).append(this.status);
                  break;
               }
               // 211 and 221 are read only to keep the stream position; they change nothing.
               case 211: {
                  stream.readInt();
                  break;
               }
               // Observed tables are appended without a duplicate check.
               case 215: {
                  int tableId = stream.readInt();
                  String firstName = stream.readUTF();
                  int firstValue = stream.readInt();
                  String secondName = stream.readUTF();
                  int secondValue = stream.readInt();
                  int thirdValue = stream.readInt();
                  this.observedTables.addElement(new PhoenixTable(tableId, firstName, firstValue, secondName, secondValue, thirdValue));
                  break;
               }
               case 221: {
                  stream.readInt();
                  stream.readInt();
                  break;
               }
               // Invitation 225 is kept only when it is for currentTable; its fields are read in
               // every case.
               case 225: {
                  int tableId = stream.readInt();
                  int invitationId = stream.readInt();
                  String firstName = stream.readUTF();
                  int firstValue = stream.readInt();
                  String secondName = stream.readUTF();
                  int secondValue = stream.readInt();
                  int thirdValue = stream.readInt();
                  if (this.currentTable != null && this.currentTable.tableId == tableId) {
                     this.invitations.addElement(new PhoenixTable(invitationId, firstName, firstValue, secondName, secondValue, thirdValue));
                  }
                  break;
               }
               // Game start 230 moves to status 11 and drops all pending invitations.
               case 230: {
                  (new StringBuilder("> ")).append(service).append(" : game started");
                  this.setStatus(11);
                  this.invitations.removeAllElements();
                  this.findTableById(stream.readInt(), this.openTables);
                  break;
               }
               // Ranking, achievement and statistics replies go to statisticsHandler with the
               // stream positioned at the start of the payload.
               case 500:
                  this.statisticsHandler.handleRankingData(stream);
                  break;
               case 701:
                  this.statisticsHandler.handleAchievementData(stream);
                  break;
               case 711:
                  this.statisticsHandler.handleStatisticsData(stream);
                  break;
               // These reply codes are accepted without reading, but still trigger onUpdated
               // below.
               case 721:
               case 723:
               case 731:
               case 900:
                  break;
               // Header update 810; the dice count is checked by newIntArray before the array is
               // allocated, and the remaining ints and the long are read in order.
               case 810: {
                  int tournamentId = stream.readInt();
                  int headerStatus = stream.readInt();
                  String title = stream.readUTF();
                  int diceCount = stream.readInt();
                  int[] dice = newIntArray(diceCount, stream);
                  for (int index = 0; index < diceCount; index++) {
                     dice[index] = stream.readInt();
                  }
                  int bet = stream.readInt();
                  int value4 = stream.readInt();
                  int value5 = stream.readInt();
                  int value6 = stream.readInt();
                  int value7 = stream.readInt();
                  int value8 = stream.readInt();
                  long remaining = stream.readLong();
                  boolean flag = stream.readInt() > 0;
                  new PhoenixTable(tournamentId, headerStatus, title, dice, bet, value4, value5, value6, value7, value8, remaining, flag);
                  // The loop scans openTables itself because findTableById skips entries flagged
                  // isTournamentRound.
                  for (int index = 0; index < this.openTables.size(); index++) {
                     PhoenixTable header = this.openTables.elementAt(index);
                     if (header.isTournament && tournamentId == header.tableId && header.isTournamentRound) {
                        // Any status other than 1 or 2 removes the header; statuses 1 and 2 update
                        // it.
                        if (headerStatus != 1 && headerStatus != 2) {
                           (new StringBuilder("> removed turnier header with id(")).append(tournamentId).append(")");
                           this.openTables.removeElementAt(index);
                           break;
                        }
                        boolean statusChanged = header.status != headerStatus;
                        header.status = headerStatus;
                        header.bet = bet;
                        header.dice = dice;
                        // The received long is cast to int and stored in timeStamp, which run then
                        // counts down once a second.
                        header.timeStamp = (int) remaining;
                        // The header is re-sorted only when its status changes, as in case 135.
                        if (statusChanged) {
                           this.openTables.removeElementAt(index);
                           this.insertTableSorted(header);
                        }
                        break;
                     }
                  }
                  break;
               }
               // Tournament status 820 updates status, dice and bet of a known tournament; an
               // unknown id is read and ignored.
               case 820: {
                  int tournamentId = stream.readInt();
                  int tournamentStatus = stream.readInt();
                  int diceCount = stream.readInt();
                  int[] dice = newIntArray(diceCount, stream);
                  for (int index = 0; index < diceCount; index++) {
                     dice[index] = stream.readInt();
                  }
                  int bet = stream.readInt();
                  PhoenixTable tournament = this.findTableById(tournamentId, this.tournaments);
                  if (tournament != null) {
                     tournament.status = tournamentStatus;
                     tournament.dice = dice;
                     tournament.bet = bet;
                  }
                  break;
               }
               // Player status 830 updates a player found by name in the tournament's groups, or
               // adds a new one through addPlayerToTeam.
               case 830: {
                  int tournamentId = stream.readInt();
                  String userName = stream.readUTF();
                  int userStatus = stream.readInt();
                  (new StringBuilder("> user(")).append(userName).append(") got status(").append(userStatus).append(")");
                  PhoenixTable tournament = this.findTableById(tournamentId, this.tournaments);
                  if (tournament != null && tournament.participants != null) {
                     PhoenixTable player = findPlayerInTeams(tournament, userName);
                     if (player != null) {
                        player.status = userStatus;
                        break;
                     }
                     addPlayerToTeam(tournament, new PhoenixTable(userName, userStatus));
                  }
                  break;
               }
               // Join confirmation 840 marks the tournament as joined and ends both the pending
               // and the joining state.
               case 840: {
                  int tournamentId = stream.readInt();
                  stream.readUTF();
                  this.joinedTournament = this.findTableById(tournamentId, this.tournaments);
                  (new StringBuilder("> joined turnier(")).append(this.joinedTournament.name).append(")");
                  this.joinedTournament.isAutomatic = true;
                  this.pendingTournament = null;
                  this.joiningTournament = false;
                  break;
               }
               // Join rejection 850 clears pendingTournament but leaves joiningTournament as it
               // was, and shows the reason text.
               case 850: {
                  int tournamentId = stream.readInt();
                  String reason = stream.readUTF();
                  this.pendingTournament = null;
                  (new StringBuilder("> rejected from  turnier(")).append(this.findTableById(tournamentId, this.tournaments).name).append("), reason(").append(reason).append(")");
                  this.showMessage(reason);
                  break;
               }
               // Full snapshot 880 rebuilds participants from players (grouped in threes) and
               // matches, and relatedTables from teams; an unknown tournament id ends the message
               // after its first int.
               case 880: {
                  PhoenixTable tournament = this.findTableById(stream.readInt(), this.tournaments);
                  if (tournament != null) {
                     tournament.participants = new Vector<>();
                     int playerCount = stream.readInt();
                     for (int index = 0; index < playerCount; index++) {
                        String playerName = stream.readUTF();
                        int playerStatus = stream.readInt();
                        (new StringBuilder("received player(")).append(playerName).append(") with status(").append(playerStatus).append(")");
                        addPlayerToTeam(tournament, new PhoenixTable(playerName, playerStatus));
                     }
                     tournament.relatedTables = new Vector<>();
                     int teamCount = stream.readInt();
                     for (int index = 0; index < teamCount; index++) {
                        int teamId = stream.readInt();
                        int tickets = stream.readInt();
                        int ladder = stream.readInt();
                        String teamName = stream.readUTF();
                        (new StringBuilder("team : ")).append(ladder).append(" -> ").append(teamName);
                        int memberCount = stream.readInt();
                        PhoenixTable team = new PhoenixTable();
                        team.isTournamentRound = true;
                        team.name = teamName;
                        Vector members = new Vector<>();
                        for (int member = 0; member < memberCount; member++) {
                           members.addElement(stream.readUTF());
                        }
                        // Teams are added in received order and then sorted once the list is
                        // complete.
                        tournament.relatedTables.addElement(new PhoenixTable(teamId, tickets, ladder, teamName, members));
                     }
                     // Teams are ordered by descending ladder so the rank list is ready before
                     // matches look up their teams by id.
                     sortTeamsByRank(tournament.relatedTables);
                     int matchCount = stream.readInt();
                     for (int index = 0; index < matchCount; index++) {
                        int matchId = stream.readInt();
                        int matchTournamentId = stream.readInt();
                        int bet = stream.readInt();
                        int firstTeamId = stream.readInt();
                        int level = stream.readInt();
                        int secondTeamId = stream.readInt();
                        int round = stream.readInt();
                        boolean dropOut = stream.readInt() > 0;
                        int timeLimit = stream.readInt();
                        int moveTime = stream.readInt();
                        String matchLabel = stream.readUTF();
                        int matchOrder = stream.readInt();
                        // A match without a known second team gets a placeholder team named with
                        // dashes; the first team may stay null.
                        PhoenixTable secondTeam = this.findTableById(secondTeamId, tournament.relatedTables);
                        if (secondTeam == null) {
                           secondTeam = new PhoenixTable();
                           secondTeam.name = "---------";
                        }
                        PhoenixTable firstTeam = this.findTableById(firstTeamId, tournament.relatedTables);
                        // The match goes before the first entry that has a bonus below matchOrder
                        // or is not a single game, so it lands ahead of the player groups.
                        for (int position = 0; position < tournament.participants.size(); position++) {
                           PhoenixTable entry = tournament.participants.elementAt(position);
                           if (entry.bonus < matchOrder || !entry.singleGame) {
                              tournament.participants.insertElementAt(new PhoenixTable(matchId, matchTournamentId, bet, firstTeam, level, secondTeam, round, dropOut, timeLimit, moveTime, matchLabel, matchOrder), position);
                              break;
                           }
                        }
                     }
                  }
                  break;
               }
               // Tournament list 890 keeps tournaments in descending id order without duplicates.
               case 890: {
                  int tournamentCount = stream.readInt();
                  for (int index = 0; index < tournamentCount; index++) {
                     int tournamentId = stream.readInt();
                     int tournamentStatus = stream.readInt();
                     int value3 = stream.readInt();
                     String title = stream.readUTF();
                     int value4 = stream.readInt();
                     int diceCount = stream.readInt();
                     int[] dice = newIntArray(diceCount, stream);
                     for (int position = 0; position < diceCount; position++) {
                        dice[position] = stream.readInt();
                     }
                     boolean firstFlag = stream.readInt() > 0;
                     int value6 = stream.readInt();
                     int value7 = stream.readInt();
                     int value8 = stream.readInt();
                     int value9 = stream.readInt();
                     int value10 = stream.readInt();
                     int value11 = stream.readInt();
                     boolean secondFlag = stream.readInt() > 0;
                     // The constructor takes value3 near the end, so its argument order differs
                     // from the read order.
                     PhoenixTable tournament = new PhoenixTable(tournamentId, tournamentStatus, title, value4, dice, firstFlag, value6, value7, value8, value9, value10, value11, value3, secondFlag);
                     // keep the list ordered by descending id without duplicates
                     boolean placed = false;
                     // Example with ids [9,5,2]: a new 7 is inserted at index 1, a new 5 is
                     // dropped in favour of the existing entry, and a new 1 is appended.
                     for (int position = 0; position < this.tournaments.size(); position++) {
                        PhoenixTable existing = this.tournaments.elementAt(position);
                        if (tournament.tableId > existing.tableId) {
                           this.tournaments.insertElementAt(tournament, position);
                           placed = true;
                           break;
                        }
                        if (tournament.tableId == existing.tableId) {
                           placed = true;
                           break;
                        }
                     }
                     if (!placed) {
                        this.tournaments.addElement(tournament);
                     }
                  }
                  break;
               }
               // Team record 910 updates tickets and ladder of a known team or appends a new team,
               // then sorts again; the name and members of a known team stay as they were.
               case 910: {
                  int tournamentId = stream.readInt();
                  int teamId = stream.readInt();
                  int tickets = stream.readInt();
                  int ladder = stream.readInt();
                  String teamName = stream.readUTF();
                  Vector members = new Vector<>();
                  int memberCount = stream.readInt();
                  for (int index = 0; index < memberCount; index++) {
                     members.addElement(stream.readUTF());
                  }
                  (new StringBuilder("> TURNIER_TEAM : ")).append(tournamentId).append(", ").append(teamId).append(", ").append(tickets).append(", ").append(ladder);
                  PhoenixTable tournament = this.findTableById(tournamentId, this.tournaments);
                  // Without a snapshot from 880, relatedTables is null and the record is dropped.
                  if (tournament != null && tournament.relatedTables != null) {
                     PhoenixTable team = this.findTableById(teamId, tournament.relatedTables);
                     if (team != null) {
                        team.ticketCount = tickets;
                        team.ladder = ladder;
                     } else {
                        tournament.relatedTables.addElement(new PhoenixTable(teamId, tickets, ladder, teamName, members));
                     }
                     sortTeamsByRank(tournament.relatedTables);
                     break;
                  }
                  if (tournament == null) {
                     (new StringBuilder("> turnier not found with id(")).append(tournamentId).append(")");
                  }
                  break;
               }
               // Match record 920 updates an existing single-game entry with the same id in place,
               // or inserts a new match.
               case 920: {
                  int tournamentId = stream.readInt();
                  int matchId = stream.readInt();
                  int matchTournamentId = stream.readInt();
                  int bet = stream.readInt();
                  int firstTeamId = stream.readInt();
                  int level = stream.readInt();
                  int secondTeamId = stream.readInt();
                  int round = stream.readInt();
                  boolean dropOut = stream.readInt() > 0;
                  int timeLimit = stream.readInt();
                  int moveTime = stream.readInt();
                  String matchLabel = stream.readUTF();
                  int matchOrder = stream.readInt();
                  (new StringBuilder("> TURNIER_MATCH ")).append(tournamentId).append(", ").append(matchId).append(", ").append(matchTournamentId).append(", ").append(firstTeamId).append(", ").append(level).append(", ").append(secondTeamId).append(", ").append(round).append(", ").append(dropOut).append(", ").append(moveTime).append(", ").append(matchLabel).append(", ").append(matchOrder);
                  PhoenixTable tournament = this.findTableById(tournamentId, this.tournaments);
                  if (tournament != null && tournament.participants != null) {
                     // Lookup considers only single-game entries, so a player group with the same
                     // id never matches.
                     PhoenixTable match = findJoinableTournament(matchId, tournament.participants);
                     if (match != null) {
                        match.tournamentId = matchTournamentId;
                        match.bet = bet;
                        match.level = level;
                        match.round = round;
                        match.timeLimit = timeLimit;
                        match.moveTime = moveTime;
                        match.dropOut = dropOut;
                        break;
                     }
                     PhoenixTable firstTeam = this.findTableById(firstTeamId, tournament.relatedTables);
                     PhoenixTable secondTeam = this.findTableById(secondTeamId, tournament.relatedTables);
                     if (secondTeam == null) {
                        secondTeam = new PhoenixTable();
                        secondTeam.name = "---------";
                     }
                     PhoenixTable newMatch = new PhoenixTable(matchId, matchTournamentId, bet, firstTeam, level, secondTeam, round, dropOut, timeLimit, moveTime, matchLabel, matchOrder);
                     // Unlike snapshot 880, equal bonus values count here: the match goes before
                     // the first entry with bonus at most matchOrder, or at the end when there is
                     // none.
                     boolean placed = false;
                     for (int position = 0; position < tournament.participants.size(); position++) {
                        if (tournament.participants.elementAt(position).bonus <= matchOrder) {
                           tournament.participants.insertElementAt(newMatch, position);
                           placed = true;
                           break;
                        }
                     }
                     if (!placed) {
                        tournament.participants.addElement(newMatch);
                     }
                     break;
                  }
                  if (tournament == null) {
                     (new StringBuilder("> turnier not found with id(")).append(tournamentId).append(")");
                  }
                  break;
               }
               // Day results 940: the day totals are overwritten, the fourth int is skipped, and
               // the selected dayEntries list is rebuilt.
               case 940: {
                  int player = stream.readInt();
                  this.dayMatches = stream.readInt();
                  this.dayPoints = stream.readInt();
                  stream.readInt();
                  this.dayRank = stream.readInt();
                  this.dayEntries[player == 2 ? 0 : 1].removeAllElements();
                  int entryCount = stream.readInt();
                  for (int index = 0; index < entryCount; index++) {
                     // Java evaluates constructor arguments left to right, so the name and both
                     // ints are read in stream order.
                     PhoenixTable entry = new PhoenixTable(stream.readUTF(), stream.readInt(), stream.readInt());
                     // Only entries with non-zero sortIndex and non-negative order are kept; bonus
                     // is the 1-based position in the received list, so if the second entry is
                     // dropped the third still gets bonus 3.
                     if (entry.sortIndex != 0 && entry.order >= 0) {
                        entry.bonus = index + 1;
                        this.dayEntries[player == 2 ? 0 : 1].addElement(entry);
                     }
                  }
                  (new StringBuilder("received ")).append(entryCount).append(" day entries for player(").append(player).append(")");
                  break;
               }
               // Team knock 950: the first int is skipped; a positive flag clears knockingTeam,
               // otherwise the team name is stored.
               case 950: {
                  stream.readInt();
                  String teamName = stream.readUTF();
                  boolean stopped = stream.readInt() > 0;
                  if (stopped) {
                     this.knockingTeam = null;
                  } else {
                     this.knockingTeam = teamName;
                  }
                  (new StringBuilder()).append(teamName).append(stopped ? " stoped knocking on team" : " is knocking on team");
                  break;
               }
               // Message 960 ends any pending or running join and shows the text; both ints are
               // skipped.
               case 960: {
                  stream.readInt();
                  String message = stream.readUTF();
                  stream.readInt();
                  this.pendingTournament = null;
                  this.joiningTournament = false;
                  this.showMessage(message);
                  break;
               }
               // Single tournament update 1000; the two strings after the title are skipped, and
               // the dice count is checked before allocation.
               case 1000: {
                  int tournamentId = stream.readInt();
                  int tournamentStatus = stream.readInt();
                  int value2 = stream.readInt();
                  String title = stream.readUTF();
                  stream.readUTF();
                  stream.readUTF();
                  int diceCount = stream.readInt();
                  int[] dice = newIntArray(diceCount, stream);
                  for (int index = 0; index < diceCount; index++) {
                     dice[index] = stream.readInt();
                  }
                  int bet = stream.readInt();
                  PhoenixTable tournament = this.findTableById(tournamentId, this.singleTournaments);
                  // The ranking entry fields are present in the stream only when bet is positive,
                  // so the layout of the rest of the message depends on bet.
                  if (bet > 0) {
                     String entryName = stream.readUTF();
                     int entryValue1 = stream.readInt();
                     int entryValue2 = stream.readInt();
                     float entryScore = stream.readFloat();
                     int entryValue3 = stream.readInt();
                     int entryValue4 = stream.readInt();
                     // A new entry is prepended only while the stored status equals the received
                     // one, and the list is capped at 100 by dropping its last entry.
                     if (tournament != null && tournament.participants != null && tournament.status == tournamentStatus) {
                        tournament.participants.insertElementAt(new PhoenixTable(entryName, entryValue1, entryValue2, entryScore, entryValue3, entryValue4), 0);
                        if (tournament.participants.size() > 100) {
                           tournament.participants.removeElementAt(tournament.participants.size() - 1);
                        }
                     }
                     // Receiving an entry under the user's own nickname marks the tournament as
                     // isAutomatic.
                     if (tournament != null && ChatManager.getInstance().myNickname.equalsIgnoreCase(entryName)) {
                        tournament.isAutomatic = true;
                     }
                  }
                  boolean skipHeader = stream.readInt() > 0;
                  int seats = stream.readInt();
                  // Each date text is built from five ints read left to right, and both are read
                  // even when the header is skipped.
                  String startText = ChatManager.getInstance().formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                  String endText = ChatManager.getInstance().formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                  // A positive flag keeps the header part out; otherwise the tournament and its
                  // header in openTables are updated.
                  if (!skipHeader) {
                     if (tournament != null) {
                        tournament.status = tournamentStatus;
                        tournament.bet = bet;
                        tournament.dice = dice;
                        tournament.seats = seats;
                     }
                     PhoenixTable newHeader = new PhoenixTable(tournamentId, tournamentStatus, value2, title, dice, bet, startText, endText);
                     boolean found = false;
                     for (int index = 0; index < this.openTables.size(); index++) {
                        PhoenixTable header = this.openTables.elementAt(index);
                        if (!header.isTournament || tournamentId != header.tableId || !header.isTournamentRound) {
                           continue;
                        }
                        // Statuses other than 1 or 2 remove the header; found is set in both
                        // branches, so no new header is added for that id.
                        if (tournamentStatus != 1 && tournamentStatus != 2) {
                           (new StringBuilder("> removed turnier header with id(")).append(tournamentId).append(")");
                           this.openTables.removeElementAt(index);
                        } else {
                           boolean statusChanged = header.status != tournamentStatus;
                           header.status = tournamentStatus;
                           header.bet = bet;
                           header.dice = dice;
                           if (statusChanged) {
                              this.openTables.removeElementAt(index);
                              this.insertTableSorted(header);
                           }
                        }
                        found = true;
                        break;
                     }
                     // A header missing from openTables is inserted only for status 1 or 2.
                     if (!found && (tournamentStatus == 1 || tournamentStatus == 2)) {
                        (new StringBuilder("> inserted turnier header with id(")).append(tournamentId).append(")");
                        this.insertTableSorted(newHeader);
                     }
                  }
                  break;
               }
               // Single tournament list 1020 replaces singleTournaments; its payload has four
               // passes over count tournaments: base records, seats, rankings and date texts.
               case 1020: {
                  int gameTypeId = stream.readInt();
                  int count = stream.readInt();
                  this.singleTournaments.removeAllElements();
                  for (int index = 0; index < count; index++) {
                     PhoenixTable tournament = new PhoenixTable();
                     // Every tournament in this message shares the game type named by the first
                     // int.
                     tournament.tournament = this.findTableById(gameTypeId, this.lobbyTables);
                     tournament.tableId = stream.readInt();
                     tournament.name = stream.readUTF();
                     tournament.limit = stream.readInt();
                     tournament.scoreLabel = stream.readUTF();
                     // The raw text has its "24:" parts turned into "0:", e.g. "24:15" becomes
                     // "0:15".
                     tournament.secondName = stream.readUTF().replace("24:", "0:");
                     tournament.status = stream.readInt();
                     int diceCount = stream.readInt();
                     int[] dice = newIntArray(diceCount, stream);
                     for (int position = 0; position < diceCount; position++) {
                        dice[position] = stream.readInt();
                     }
                     tournament.dice = dice;
                     tournament.bet = stream.readInt();
                     tournament.isAutomatic = stream.readBoolean();
                     tournament.isLocal = stream.readBoolean();
                     this.singleTournaments.addElement(tournament);
                  }
                  // Seats form the second pass; a failed read gives 0 for that tournament instead
                  // of ending the message.
                  for (int index = 0; index < count; index++) {
                     int seats;
                     try {
                        seats = stream.readInt();
                     } catch (Exception e) {
                        seats = 0;
                     }
                     this.singleTournaments.elementAt(index).seats = seats;
                  }
                  for (int index = 0; index < count; index++) {
                     PhoenixTable tournament = this.singleTournaments.elementAt(index);
                     Vector<PhoenixTable> ranking = new Vector<>();
                     int entryCount = stream.readInt();
                     for (int position = 0; position < entryCount; position++) {
                        String entryName = stream.readUTF();
                        int ladder = stream.readInt();
                        int entryValue = stream.readInt();
                        // The fifth constructor argument is the tournament's 1-based position in
                        // this message, the same for all its ranking entries.
                        PhoenixTable entry = new PhoenixTable(entryName, entryValue, 0, 0.0F, index + 1, 0);
                        entry.ladder = ladder;
                        ranking.add(entry);
                     }
                     tournament.participants = ranking;
                  }
                  for (int index = 0; index < count; index++) {
                     PhoenixTable tournament = this.singleTournaments.elementAt(index);
                     // The fourth pass overwrites scoreLabel and secondName with formatted date
                     // texts.
                     tournament.scoreLabel = ChatManager.getInstance().formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                     tournament.secondName = ChatManager.getInstance().formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  // Entries flagged isLocal are removed; index is stepped back so the element that
                  // shifts into the freed slot is checked too, e.g. two local entries in a row are
                  // both removed.
                  for (int index = 0; index < this.singleTournaments.size(); index++) {
                     if (this.singleTournaments.elementAt(index).isLocal) {
                        this.singleTournaments.remove(index);
                        index--;
                     }
                  }
                  (new StringBuilder("received ")).append(this.singleTournaments.size()).append(" singleplayer tournaments");
                  break;
               }
               // Ranking list 1040 replaces the participants of one single tournament, creating
               // the list when it is missing.
               case 1040: {
                  int tournamentId = stream.readInt();
                  int count = stream.readInt();
                  PhoenixTable tournament = this.findTableById(tournamentId, this.singleTournaments);
                  if (tournament.participants == null) {
                     tournament.participants = new Vector<>();
                  } else {
                     tournament.participants.removeAllElements();
                  }
                  for (int index = 0; index < count; index++) {
                     String entryName = stream.readUTF();
                     int entryValue1 = stream.readInt();
                     int entryValue2 = stream.readInt();
                     float entryScore = stream.readFloat();
                     int entryValue3 = stream.readInt();
                     int entryValue4 = stream.readInt();
                     tournament.participants.addElement(new PhoenixTable(entryName, entryValue1, entryValue2, entryScore, entryValue3, entryValue4));
                  }
                  break;
               }
               // Jackpots 1050: two jackpot values and the points needed, in that order.
               case 1050: {
                  this.knobelJackpots[0] = stream.readInt();
                  this.knobelJackpots[1] = stream.readInt();
                  this.knobelPointsNeeded = stream.readInt();
                  (new StringBuilder("> updated knobel jackpots: ")).append(this.knobelJackpots[0]).append(", ").append(this.knobelJackpots[1]).append(", points needed: ").append(this.knobelPointsNeeded);
                  break;
               }
               // Unknown codes still count as handled and still trigger onUpdated.
               default: {
                  (new StringBuilder("> unknown service request(")).append(requestId).append(") for service(").append(this.serviceName).append(").");
                  break;
               }
               }
               // Runs after every case that finishes without an exception, including the cases
               // that ignore their message.
               this.listener.onUpdated();
               handled = true;
            } catch (Exception e) {
               handled = true;
            }
         }
      }
      return handled;
   }

   /**
    * Returns false, with no request sent, when the chat has no own user or writing fails.
    */
   public final boolean sendLogon() {
      boolean sent = false;
      Profile user = ChatManager.getInstance().getMyUser();
      if (user != null) {
         // Bit 1 is set for a user who is not hidden and bit 2 for an owner, so a visible owner
         // sends 3.
         int flags = user.isNotHidden() ? 1 : 0;
         if (user.isOwner()) {
            flags += 2;
         }

         (new StringBuilder("sending logon to service(")).append(this.serviceName).append(") with name: ").append(user.name).append(", with id:").append(user.balance);

         try {
            synchronized (this.out) {
               this.buffer.reset();
               // Payload order: service id, name, state, role, 2 for premium or 1 otherwise,
               // flags, password, and 1 for an English country code.
               this.out.writeInt(this.serviceId);
               this.out.writeUTF(user.name);
               this.out.writeInt(user.state);
               this.out.writeInt(user.role);
               this.out.writeInt(user.isPremium() ? 2 : 1);
               this.out.writeInt(flags);
               this.out.writeUTF(ChatManager.getInstance().logonPassword);
               this.out.writeInt(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("en") ? 1 : 0);
               // Logon goes out with session 0, since the session is not in use before the service
               // accepts the logon.
               this.forwardToConnection(100, 0, this.buffer);
               // Assigned directly rather than through setStatus, so neither the waiting flag nor
               // StatusListeners see status 3.
               this.status = 3;
               sent = true;
            }
         } catch (Exception e) {
         }
      }

      return sent;
   }

   /**
    * Request 130 with the int 10 and two false flags; no status change.
    */
   public final void sendLobbyRequest() {
      try {
         synchronized (this.out) {
            this.buffer.reset();
            this.out.writeInt(10);
            this.out.writeBoolean(false);
            this.out.writeBoolean(false);
            this.forwardToConnection(130, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Sends request 130 like sendLobbyRequest, but with the id of the matching lobby game type; an
    * unknown id throws inside the try, so nothing is sent.
    */
   public final void sendLeaveTable(int gameTypeId) {
      PhoenixTable gameType = this.findTableById(gameTypeId, this.lobbyTables);

      try {
         synchronized (this.out) {
            this.buffer.reset();
            this.out.writeInt(gameType.tableId);
            this.out.writeBoolean(false);
            this.out.writeBoolean(false);
            this.forwardToConnection(130, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Request 180 for currentTable; does nothing when no table is set, and the reply is 181 or 182.
    */
   public final void sendLeaveCurrentTable() {
      if (this.currentTable != null) {
         this.sendRequestWithId(180, this.currentTable.tableId);
      }
   }

   /**
    * Request 140 puts the status to 6 until reply 141 moves it to 9 or 12.
    */
   public final void sendKnockOnTable(PhoenixTable table) {
      this.sendRequestWithId(140, table.tableId);
   }

   /**
    * Request 170 is answered by 171, which ends the knock or moves on to the next random
    * candidate.
    */
   public final void sendStopKnock(PhoenixTable table) {
      (new StringBuilder("> trying to stop knocking on table ")).append(table.tableId);
      this.sendRequestWithId(170, table.tableId);
   }

   /**
    * knockingTable is cleared before sending, so hasKnockRequest turns false at once; request 150
    * carries the current table id and then the player id.
    */
   public final void sendAcceptKnock() {
      if (this.knockingTable != null) {
         int playerId = this.knockingTable.tableId;
         this.knockingTable = null;
         // currentTable must be set here, which reply 145 ensures because it accepts knocks only
         // for the current table.
         this.sendRequestWithTwoValues(150, this.currentTable.tableId, playerId);
      }
   }

   /**
    * Same order as sendAcceptKnock but with request 160.
    */
   public final void sendRejectKnock() {
      if (this.knockingTable != null) {
         int playerId = this.knockingTable.tableId;
         this.knockingTable = null;
         this.sendRequestWithTwoValues(160, this.currentTable.tableId, playerId);
      }
   }

   public final boolean hasKnockRequest() {
      return this.knockingTable != null;
   }

   /**
    * Asks the server for a random table (request 190); replies 191 and 195 set status 12 or 11.
    */
   public final void sendKnockRandom() {
      this.sendRequestWithId(190, this.localUserId);
   }

   /**
    * Request 200 leaves the random list; reply 201 sets status 5.
    */
   public final void sendLeaveRandomList() {
      this.sendRequestWithId(200, this.localUserId);
   }

   /**
    * Request 220 with the current table id and the text; unlike sendRequestWithId it keeps the
    * status, and it sends nothing when currentTable is null.
    */
   public final void sendTableMessage(String message) {
      try {
         synchronized (this.out) {
            this.buffer.reset();
            this.out.writeInt(this.currentTable.tableId);
            this.out.writeUTF(message);
            this.forwardToConnection(220, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Sends the caller's own stream as request 500, so it neither takes the lock on out nor touches
    * the shared buffer.
    */
   public final void sendStreamRequest(ByteArrayOutputStream stream) {
      this.forwardToConnection(500, this.sessionId, stream);
   }

   /**
    * The flag chooses request 710 for the current month or 715 otherwise; the body holds only the
    * game type id.
    */
   public final void sendRanking(int gameTypeId, boolean currentMonth) {
      try {
         synchronized (this.out) {
            this.buffer.reset();
            this.out.writeInt(gameTypeId);
            this.forwardToConnection(currentMonth ? 710 : 715, this.sessionId, this.buffer);
            (new StringBuilder("sendGetRanking: requested ranking for gameTypId: ")).append(gameTypeId).append(", currentMonth: ").append(currentMonth);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Request 700 with the statistic id and the user name; the reply arrives as 711 and goes to
    * statisticsHandler.
    */
   public final void sendStatisticRequest(int statisticId, String userName) {
      try {
         (new StringBuilder("requesting statistic with id(")).append(statisticId).append(") for user(").append(userName).append(")");
         synchronized (this.out) {
            this.buffer.reset();
            this.out.writeInt(statisticId);
            this.out.writeUTF(userName);
            this.forwardToConnection(700, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   public final PhoenixTable findPlayerById(int playerId) {
      return this.findTableById(playerId, this.players);
   }

   /**
    * Returns the first player whose name matches without regard to case, or null.
    */
   private PhoenixTable findPlayerByName(String name) {
      for (int index = 0; index < this.players.size(); ++index) {
         PhoenixTable player = this.players.elementAt(index);
         if (player.name.equalsIgnoreCase(name)) {
            return player;
         }
      }

      return null;
   }

   public final PhoenixTable findLobbyTableById(int gameTypeId) {
      return this.findTableById(gameTypeId, this.lobbyTables);
   }

   /**
    * Linear search returning the first entry with the id; in openTables, entries flagged
    * isTournamentRound are skipped, while other lists accept any entry.
    */
   public final PhoenixTable findTableById(int id, Vector<PhoenixTable> tables) {
      for (int index = 0; index < tables.size(); ++index) {
         PhoenixTable table = tables.elementAt(index);
         if (table.tableId == id && (tables != this.openTables || tables == this.openTables && !table.isTournamentRound)) {
            return table;
         }
      }

      return null;
   }

   /**
    * Clears randomTable first, so a false result also ends the random search state.
    */
   private boolean knockOnNextRandomTable() {
      this.randomTable = null;
      for (int index = 0; index < this.openTables.size(); ++index) {
         PhoenixTable table = this.openTables.elementAt(index);
         // Candidates are unlocked, non-header open tables of game type localUserId with status 1
         // and isFull set; the first one in sort order wins.
         if (table.tournament != null && table.tournament.tableId == this.localUserId && table.status == 1 && table.isFull && !table.isTournamentRound && !table.locked) {
            this.randomTable = table;
            // The timestamp starts the timeout that run checks, and sendKnockOnTable then sets
            // status 6.
            this.knockStartMillis = System.currentTimeMillis();
            (new StringBuilder("> knockOnNextRandomTable : knocking on table ")).append(this.randomTable.tableId);
            this.sendKnockOnTable(this.randomTable);
            return true;
         }
      }

      return false;
   }

   private static int[] newIntArray(int count, DataInputStream stream) throws IOException {
      // Each int in the payload takes four bytes, so a count that cannot fit in the remaining
      // bytes is rejected before the array is allocated. For example, a count of 10 with 12 bytes
      // left gives 12 / 4 = 3, which is less than 10, so an EOFException is thrown. The outer
      // catch in handleServiceRequest still marks the message as handled but skips
      // listener.onUpdated().
      if (count > stream.available() / 4) {
         throw new EOFException();
      }
      return new int[count];
   }

   /**
    * Removes only the first matching non-header entry, holding the list's lock during the scan.
    */
   private static void removeTableFromList(int tableId, Vector<PhoenixTable> tables) {
      synchronized (tables) {
         for (int index = 0; index < tables.size(); ++index) {
            PhoenixTable table = tables.elementAt(index);
            if (table.tableId == tableId && !table.isTournamentRound) {
               tables.removeElementAt(index);
               break;
            }
         }
      }
   }

   /**
    * Inserts before the first entry whose score is at least the new one, so equal scores go ahead
    * of existing ones, e.g. scores [2,5,5,8] and a new 5 give index 1.
    */
   private void insertTableSorted(PhoenixTable table) {
      synchronized (this.openTables) {
         boolean inserted = false;

         for (int index = 0; index < this.openTables.size(); ++index) {
            if (table.computeScore() <= this.openTables.elementAt(index).computeScore()) {
               this.openTables.insertElementAt(table, index);
               inserted = true;
               break;
            }
         }

         if (!inserted) {
            this.openTables.addElement(table);
         }
      }
   }

   /**
    * Status 6 is set before sending, so replies such as 152 and 162 can check for a pending
    * request.
    */
   private void sendRequestWithId(int request, int value) {
      try {
         synchronized (this.out) {
            this.setStatus(6);
            this.buffer.reset();
            this.out.writeInt(value);
            this.forwardToConnection(request, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Same as sendRequestWithId with two ints in the body.
    */
   private void sendRequestWithTwoValues(int request, int firstValue, int secondValue) {
      try {
         synchronized (this.out) {
            this.setStatus(6);
            this.buffer.reset();
            this.out.writeInt(firstValue);
            this.out.writeInt(secondValue);
            this.forwardToConnection(request, this.sessionId, this.buffer);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Every request goes through the connection's keep-alive sender with this service's name.
    */
   public final void forwardToConnection(int request, int session, ByteArrayOutputStream stream) {
      ConnectionService.getInstance().keepAliveSender.sendServiceRequest(this.serviceName, request, session, stream);
   }

   /**
    * The loop has no exit; every exception, interruption included, is caught and the next second's
    * pass follows.
    */
   @Override
   public void run() {
      while (true) {
         try {
            // The timeout applies only while a random knock runs, e.g. start at 1,000 ms and check
            // at 11,001 ms gives 10,001 > 10,000, so the knock is stopped.
            if (this.randomTable != null && this.knockStartMillis > 0L && System.currentTimeMillis() - this.knockStartMillis > (long) this.knockTimeoutMillis) {
               // Set to -1 before stopping, so each random knock is stopped at most once.
               this.knockStartMillis = -1L;
               this.sendStopKnock(this.randomTable);
            }

            boolean changed = false;
            synchronized (this.openTables) {
               for (int index = 0; index < this.openTables.size(); ++index) {
                  PhoenixTable table = this.openTables.elementAt(index);
                  // Headers with a positive timeStamp lose one second per pass; onUpdated runs
                  // only when at least one was counted down.
                  if (table.isTournamentRound && table.isTournament && table.timeStamp > 0) {
                     --table.timeStamp;
                     changed = true;
                  }
               }
            }

            if (changed) {
               this.listener.onUpdated();
            }

            Thread.sleep(1000L);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Clears the per-session lists and references and the service's waiting flag; day entries,
    * jackpots, joinedTournament, knockingTeam and the auto table keep their values.
    */
   private void resetState() {
      this.players.removeAllElements();
      this.lobbyTables.removeAllElements();
      this.openTables.removeAllElements();
      this.observedTables.removeAllElements();
      this.invitations.removeAllElements();
      this.singleTournaments.removeAllElements();
      this.currentTable = null;
      this.knockingTable = null;
      this.randomTable = null;
      this.pendingTournament = null;
      this.knockStartMillis = 0L;
      this.tournaments.removeAllElements();
      if (this.serviceName.equalsIgnoreCase("knobel")) {
         ChatManager.getInstance().knobelWaiting = false;
      } else if (this.serviceName.equalsIgnoreCase("backgammon")) {
         ChatManager.getInstance().backgammonWaiting = false;
      } else if (this.serviceName.equalsIgnoreCase("maumau")) {
         ChatManager.getInstance().maumauWaiting = false;
      }
   }

   /**
    * Selection sort by descending ladder done in place; strict comparison keeps the earlier of
    * equal teams, e.g. ladders [3,7,5] become [7,3,5] and then [7,5,3].
    */
   private static void sortTeamsByRank(Vector<PhoenixTable> teams) {
      for (int index = 0; index < teams.size() - 1; ++index) {
         PhoenixTable best = teams.elementAt(index);
         int bestIndex = index;

         for (int other = index + 1; other < teams.size(); ++other) {
            PhoenixTable candidate = teams.elementAt(other);
            if (best.ladder < candidate.ladder) {
               bestIndex = other;
               best = candidate;
            }
         }

         if (bestIndex != index) {
            teams.removeElementAt(bestIndex);
            teams.insertElementAt(best, index);
         }
      }
   }

   /**
    * Searches the given entries for a single-game entry with the id, so player groups with the
    * same id are passed over.
    */
   private static PhoenixTable findJoinableTournament(int id, Vector<PhoenixTable> entries) {
      for (int index = 0; index < entries.size(); ++index) {
         PhoenixTable entry = entries.elementAt(index);
         if (id == entry.tableId && entry.singleGame) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Adds the player to the first group entry that is not a single game and has fewer than three
    * members, or starts a new group, so seven players end up as groups of 3, 3 and 1.
    */
   private static void addPlayerToTeam(PhoenixTable tournament, PhoenixTable player) {
      boolean added = false;
      // tournament.participants must not be null here; both callers check or create it first.
      Vector<PhoenixTable> groups = tournament.participants;

      for (int index = 0; index < groups.size(); ++index) {
         PhoenixTable group = groups.elementAt(index);
         if (!group.singleGame && group.tables.size() < 3) {
            group.tables.addElement(player);
            added = true;
            break;
         }
      }

      if (!added) {
         PhoenixTable group = new PhoenixTable();
         group.tables = new Vector<>();
         group.tables.addElement(player);
         groups.addElement(group);
      }
   }

   /**
    * The outer loop goes on after a match, so when a name appears in several groups the last one
    * is returned.
    */
   private static PhoenixTable findPlayerInTeams(PhoenixTable tournament, String name) {
      PhoenixTable result = null;
      Vector<PhoenixTable> groups = tournament.participants;

      for (int index = 0; index < groups.size(); ++index) {
         PhoenixTable group = groups.elementAt(index);
         if (!group.singleGame) {
            for (int member = 0; member < group.tables.size(); ++member) {
               PhoenixTable player = group.tables.elementAt(member);
               if (player.name.equalsIgnoreCase(name)) {
                  result = player;
                  break;
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the last header flagged isTournament and isTournamentRound in list order, or null.
    */
   private PhoenixTable findRandomHeader() {
      PhoenixTable result = null;

      for (int index = 0; index < this.openTables.size(); ++index) {
         PhoenixTable table = this.openTables.elementAt(index);
         if (table.isTournament && table.isTournamentRound) {
            result = table;
         }
      }

      return result;
   }

   /**
    * Returns the last header in openTables with sumDice set, or null.
    */
   public final PhoenixTable findPendingHeader() {
      PhoenixTable result = null;

      for (int index = 0; index < this.openTables.size(); ++index) {
         PhoenixTable table = this.openTables.elementAt(index);
         if (table.sumDice && table.isTournamentRound) {
            result = table;
         }
      }

      return result;
   }

   private void showMessage(String message) {
      this.listener.onMessage(message);
   }

   /**
    * The waiting flag of the service named knobel, backgammon or maumau is true only in status 7;
    * other service names touch no flag.
    */
   private void setStatus(int newStatus) {
      this.status = newStatus;
      if (this.serviceName.equalsIgnoreCase("knobel")) {
         ChatManager.getInstance().knobelWaiting = this.status == 7;
      } else if (this.serviceName.equalsIgnoreCase("backgammon")) {
         ChatManager.getInstance().backgammonWaiting = this.status == 7;
      } else if (this.serviceName.equalsIgnoreCase("maumau")) {
         ChatManager.getInstance().maumauWaiting = this.status == 7;
      }

      // A copy of the list is iterated, so listeners that add or remove listeners during the
      // callback do not disturb the loop.
      for (StatusListener statusListener : new Vector<>(this.statusListeners)) {
         statusListener.onStatusChanged(this.status);
      }
   }

   /**
    * The same listener is added only once.
    */
   public final void addStatusListener(StatusListener statusListener) {
      if (!this.statusListeners.contains(statusListener)) {
         this.statusListeners.add(statusListener);
      }
   }

   public final void removeStatusListener(StatusListener statusListener) {
      this.statusListeners.remove(statusListener);
   }

   @Override
   public final void refresh() {
      // With more than one name the list is emptied, so only zero or one name can fill the auto
      // table.
      Vector<String> playerNames = ChatManager.getInstance().getPlayerOutList(this.playerListKey);
      this.autoTable.participants.clear();
      if (playerNames.size() > 1) {
         (new StringBuilder("automaticPlayerStatusChanged: playerNames(")).append(playerNames.size()).append(") -> cleared all");
         playerNames.clear();
      }

      // Every name must match a known player; one unknown name means the auto table is removed
      // below.
      boolean allFound = true;
      Iterator<String> iterator = playerNames.iterator();
      while (iterator.hasNext()) {
         String playerName = iterator.next();
         if (this.findPlayerByName(playerName) == null) {
            (new StringBuilder("automaticPlayerStatusChanged(")).append(this.serviceName).append("): no playerName(").append(playerName).append(")");
            allFound = false;
            break;
         }
      }

      boolean changed;
      if (playerNames.size() != 0 && allFound) {
         // The participants were emptied above, so with at least one name changed starts true and
         // the auto table is re-sorted into openTables.
         changed = this.autoTable.participants.size() != playerNames.size();

         for (int index = 0; index < Math.min(playerNames.size(), 4); ++index) {
            PhoenixTable player;
            if (index < playerNames.size()) {
               player = this.findPlayerByName(playerNames.elementAt(index));
            } else {
               player = null;
            }

            (new StringBuilder("automaticPlayerStatusChanged(")).append(this.serviceName).append("): player is ").append(player != null ? player.name : "null");
            if (player != null) {
               this.autoTable.participants.add(player);
            } else {
               changed = false;
            }
         }

         if (changed) {
            this.openTables.remove(this.autoTable);
            this.insertTableSorted(this.autoTable);
         }
      } else {
         (new StringBuilder("automaticPlayerStatusChanged(")).append(this.serviceName).append("): no playerNames");
         // Without names, listeners hear of it only when the auto table was in openTables.
         changed = this.openTables.remove(this.autoTable);
      }

      if (changed) {
         this.listener.onUpdated();
         this.autoTable.notifyListeners();
      }
   }

   /**
    * A chat user who joins later is linked to a player entry with the same name; users unknown to
    * this service are ignored.
    */
   @Override
   public final void onUserAdded(Profile profile) {
      PhoenixTable player = this.findPlayerByName(profile.name);
      if (player != null) {
         player.profile = profile;
      }
   }

   /**
    * Callbacks from handleServiceRequest, refresh and run: any change to the lists, a message to
    * show, and a player knocking on our table.
    */
   public interface ServiceListener {
      void onUpdated();

      void onMessage(String message);

      void onKnockRequested(PhoenixTable player);
   }

   /**
    * Receives every status set through setStatus, right after the ChatManager waiting flag is
    * updated.
    */
   public interface StatusListener {
      void onStatusChanged(int status);
   }

   /**
    * Reads the payload of replies 701, 500 and 711 from the stream handed over by
    * handleServiceRequest.
    */
   public interface StreamDataHandler {
      void handleAchievementData(DataInputStream stream);

      void handleRankingData(DataInputStream stream);

      void handleStatisticsData(DataInputStream stream);
   }
}
