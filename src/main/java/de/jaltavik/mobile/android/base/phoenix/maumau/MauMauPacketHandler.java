/*
 * Parses binary packets from the game server's stream and turns them into MauMau state.
 * handleRankingData reads an event code and, for each code, updates the shared MauMauGame
 * singleton (players, hands, top card, turn, mode, messages) and plays sounds, then asks the game
 * to redraw. handleAchievementData and handleStatisticsData each read one table's record into one
 * of six slots chosen through keyOrder. They fill the arrays of DateFormatter records, the type
 * that RankingAdapter and StatisticAdapter display. Every handler reads fields in a fixed wire
 * order, so one read skipped or added shifts every later field, and a failed read is swallowed and
 * ends that packet.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Intent;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Player;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Translator;

import java.io.DataInputStream;
import java.util.Iterator;
import java.util.Vector;

public class MauMauPacketHandler
  implements GameServiceClient.StreamDataHandler
{
  private static final String logTag = MauMauPacketHandler.class.getName();
  /**
   * Maps a table key to a slot: the slot is the key's index here, so key 4 uses slot 0 and key 1
   * uses slot 3; a key not listed falls back to slot 0 and shares it with key 4.
   */
  int[] keyOrder = { 4, 5, 6, 1, 2, 3 };
  /**
   * Per-slot summary and entry list written by handleStatisticsData; a slot is overwritten each
   * time a record for its key arrives.
   */
  DateFormatter[] rankingTotals = new DateFormatter[6];
  Vector[] rankingEntries = new Vector[6];
  /**
   * Per-slot summary and entry list written by handleAchievementData.
   */
  DateFormatter[] statisticTotals = new DateFormatter[6];
  Vector[] statisticEntries = new Vector[6];

  /**
   * Fills every slot up front, so the handlers can write into any slot without null checks.
   */
  public MauMauPacketHandler()
  {
    int i = 0;
    while (i < this.rankingEntries.length)
    {
      this.rankingEntries[i] = new Vector();
      this.rankingTotals[i] = new DateFormatter();
      this.statisticEntries[i] = new Vector();
      this.statisticTotals[i] = new DateFormatter();
      ++i;
    }
  }

  /**
   * Reads one table's record into statisticTotals and statisticEntries at the slot for its key.
   * Each entry has a kind, two values built by DateFormatter.formatDateTime from five ints each,
   * exactly four name and score pairs, a count and a flag byte. Scores whose name matches the own
   * nickname, ignoring case, add up into the slot's amount, and the counts add up into its
   * playerCount; own scores of 3 and 5 in two entries give an amount of 8.
   */
  @Override
  public final void handleAchievementData(DataInputStream stream)
  {
    try
    {
      int tableKey = stream.readInt();
      int gameCountSum = 0;
      // The table must be found in lobbyTables, because every entry reads table.playerCount; if it
      // is missing, the loop throws and the catch ends the parse.
      PhoenixTable table = ChatManager.getInstance().mauMauGame.findTableById(tableKey, ChatManager.getInstance().mauMauGame.lobbyTables);

      // slot of the table key, first slot if the key is unknown
      int k = 0;
      while (true)
      {
        if (k >= this.keyOrder.length)
        {
          k = 0;
          break;
        }
        if (this.keyOrder[k] == tableKey) {
          break;
        }
        ++k;
      }

      String tableName = stream.readUTF();
      this.statisticTotals[k].name = tableName;
      // Skips a string field that is not kept.
      stream.readUTF();
      this.statisticEntries[k].clear();

      int wins = stream.readInt();
      int losses = stream.readInt();
      float average = stream.readFloat();
      this.statisticEntries[k].clear();

      int entryCount = stream.readInt();
      int myPoints = 0;
      for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex)
      {
        DateFormatter entry = new DateFormatter();
        entry.table = table;
        entry.kind = stream.readInt();
        entry.playerCount = table.playerCount;
        entry.host = DateFormatter.formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
        entry.location = DateFormatter.formatDateTime(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
        int playerIndex = 0;
        // Always four pairs per entry, whatever count is read after them; StatisticAdapter reads
        // positions 0 to 3 of both lists.
        while (playerIndex < 4)
        {
          String str = stream.readUTF();
          entry.playerNames.add(str);
          int score = stream.readInt();
          entry.playerScores.add(Integer.valueOf(score));
          if (str.equalsIgnoreCase(ChatManager.getInstance().myNickname)) {
            myPoints += score;
          }
          ++playerIndex;
        }
        entry.playerCount = stream.readInt();
        gameCountSum += entry.playerCount;
        // read() returns -1 at end of stream, which also gives false.
        entry.open = (stream.read() > 0);
        this.statisticEntries[k].add(entry);
      }
      // Totals are written only after all entries parse, so a failed read leaves the old totals
      // apart from the name, while the entry list is already cleared and partly filled. Wins go to
      // ownerId, losses to level and the average to rating.
      this.statisticTotals[k].amount = myPoints;
      this.statisticTotals[k].ownerId = wins;
      this.statisticTotals[k].level = losses;
      this.statisticTotals[k].playerCount = gameCountSum;
      this.statisticTotals[k].rating = average;
      this.statisticTotals[k].table = table;

      new StringBuilder().append("received ").append(entryCount).append(" statistic entries for ").append(tableName);
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Reads one game event: an int code, then a body whose layout depends on the code. While
   * gameMode is 12, only code 100 is processed; any other packet is dropped unread and no redraw
   * happens. Otherwise the game activity is started if needed, the body is applied to the
   * MauMauGame singleton, and refreshView runs once at the end; a failed read skips that redraw.
   */
  @Override
  public final void handleRankingData(DataInputStream stream)
  {
    MauMauGame mauMauGame = MauMauGame.getInstance();
    try
    {
      int i = stream.readInt();
      if ((mauMauGame.gameMode == 12) && (i != 100))
      {
        new StringBuilder().append("received request(").append(i).append(") for a closed bg-game");
      }
      else
      {
        // The first event launches the activity; FLAG_ACTIVITY_NEW_TASK is needed when starting
        // from a non-activity context.
        if (!mauMauGame.inSuitChoice)
        {
          mauMauGame.inSuitChoice = true;
          Intent intent = new Intent(ChatManager.getInstance().getContext(), MauMauGameActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          ChatManager.getInstance().getContext().startActivity(intent);
        }
        else if (i == 100)
        {
          Intent intent = new Intent(ChatManager.getInstance().getContext(), MauMauGameActivity.class);
          // A new game reuses the running screen.
          intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          ChatManager.getInstance().getContext().startActivity(intent);
        }
        switch (i)
        {
        // Full table snapshot: players with their sort order, then session, turn timeout, message,
        // and five state flags and counters.
        case 105:
        {
          int count = stream.readInt();
          mauMauGame.players.clear();
          for (int j = 0; j < count; ++j)
          {
            PhoenixTable user = mauMauGame.connection.findPlayerById(stream.readInt());
            Player player = new Player(user);
            player.sortOrder = stream.readInt();
            player.isWonRound = false;
            mauMauGame.players.add(player);
          }
          mauMauGame.refreshPlayersOnTable();
          mauMauGame.sortPlayers();
          mauMauGame.session = mauMauGame.connection.findTableById(stream.readInt(), mauMauGame.connection.openTables);
          mauMauGame.turnTimeoutMs = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          for (int k = 0; k < mauMauGame.players.size(); ++k)
          {
            Player player = mauMauGame.players.elementAt(k);
            // For a session whose limit is above zero, this asks for the ranking of each player
            // whose user.tableId differs from the own id. The own player is matched by userId and
            // stored as ownPlayer.
            if ((mauMauGame.session.limit > 0) && (player.user.tableId != ChatManager.getInstance().myId)) {
              ConnectionService.getInstance().keepAliveSender.requestMyPlayerRanking(player.userName, 6);
            }
            if (player.userId == ChatManager.getInstance().myId) {
              mauMauGame.ownPlayer = player;
            }
          }
          // Hints follow the session limit and are on only when it is above zero.
          mauMauGame.showHints = ((mauMauGame.session.limit <= 0) ? false : true);
          mauMauGame.active = stream.readBoolean();
          mauMauGame.roundCount = stream.readInt();
          mauMauGame.clockwise = stream.readBoolean();
          mauMauGame.hasPendingAction = stream.readBoolean();
          mauMauGame.mauDeclared = stream.readBoolean();
          break;
        }
        // New game: resets suit, pending action, direction and skip state before reading the
        // players, who arrive without a sort order.
        case 100:
        {
          mauMauGame.players.clear();
          mauMauGame.chosenSuit = -1;
          mauMauGame.hasPendingAction = false;
          mauMauGame.clockwise = true;
          mauMauGame.skipPending = false;
          int count = stream.readInt();
          mauMauGame.players.clear();
          for (int j = 0; j < count; ++j)
          {
            PhoenixTable user = mauMauGame.connection.findPlayerById(stream.readInt());
            Player player = new Player(user);
            player.isWonRound = false;
            mauMauGame.players.add(player);
          }
          mauMauGame.refreshPlayersOnTable();

          // The session must be set before the loop below, because the loop reads session.limit and
          // session.limit.
          mauMauGame.session = mauMauGame.connection.findTableById(stream.readInt(), mauMauGame.connection.openTables);
          mauMauGame.turnTimeoutMs = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          for (int k = 0; k < mauMauGame.players.size(); ++k)
          {
            Player player = mauMauGame.players.elementAt(k);
            if ((mauMauGame.session.limit > 0) && (player.user.tableId != ChatManager.getInstance().myId)) {
              ConnectionService.getInstance().keepAliveSender.requestMyPlayerRanking(player.userName, 6);
            }
            if (player.userId == ChatManager.getInstance().myId) {
              mauMauGame.ownPlayer = player;
            }
          }
          mauMauGame.showHints = ((mauMauGame.session.limit <= 0) ? false : true);
          mauMauGame.statusText = stream.readUTF();
          mauMauGame.active = stream.readBoolean();
          mauMauGame.roundCount = stream.readInt();
          // An int in the body that is not kept.
          stream.readInt();
          // Mode 0 replaces any earlier mode, including 12, so later events of this game are
          // processed again.
          mauMauGame.gameMode = 0;
          mauMauGame.sortPlayers();
          // Answers with code 100 written after the shared buffer is reset; a send failure is
          // ignored, so the new game state above and the redraw still apply.
          try
          {
            mauMauGame.buffer.reset();
            mauMauGame.out.writeInt(100);
            mauMauGame.connection.sendStreamRequest(mauMauGame.buffer);
          }
          catch (Exception sendException)
          {
          }
          break;
        }
        // Deals hands: card blocks arrive in the current order of players, each a count followed
        // by card codes, so the list must already match the server's order from event 100 or 105.
        case 110:
          for (int j = 0; j < mauMauGame.players.size(); ++j)
          {
            Player player = mauMauGame.players.elementAt(j);
            player.cards.clear();
            int k = stream.readInt();
            for (int m = 0; m < k; ++m)
            {
              Card card = Card.getCard(stream.readInt());
              player.cards.add(card);
              card.flagged = false;
              new StringBuilder().append(player.userName).append(" got ").append(card.toString());
            }
          }
          // -1 clears any suit set by event 150.
          mauMauGame.chosenSuit = -1;
          mauMauGame.drawCount = stream.readInt();
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.topCard = Card.getCard(stream.readInt());
          mauMauGame.clockwise = stream.readBoolean();
          mauMauGame.hasPendingAction = stream.readBoolean();

          break;
        case 120:
        {
          int userKey = stream.readInt();
          mauMauGame.currentPlayer = mauMauGame.findPlayer(userKey);
          mauMauGame.setMessage(stream.readUTF());
          if (userKey == ChatManager.getInstance().myId)
          {
            mauMauGame.gameMode = 3;
            // With exactly two players, the beep is skipped when there is no top card or its code
            // ends in 1; code 21 stays silent and code 23 beeps. With any other player count it
            // always beeps.
            if ((mauMauGame.players.size() != 2) || ((mauMauGame.topCard != null) && (mauMauGame.topCard.code % 10 != 1)))
              mauMauGame.playSound(R.raw.piep_single);
          }
          else
          {
            mauMauGame.gameMode = 0;
            // For another player's turn, the own selection is cleared, which needs ownPlayer set
            // by event 100 or 105.
            mauMauGame.ownPlayer.clearCardSelection();
          }
          mauMauGame.setCurrentPlayer(userKey);
          break;
        }
        case 130:
        {
          int userKey = stream.readInt();
          int turnIndex = stream.readInt();
          Card card = Card.getCard(stream.readInt());
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          Player player = mauMauGame.findPlayer(userKey);
          player.turnIndex = turnIndex;
          // Removes every card with that code; j-- keeps the index on the element that slid into
          // the gap. A hand of [12, 30, 12] that plays 12 becomes [30].
          for (int j = 0; j < player.cards.size(); ++j)
            if (player.cards.elementAt(j).code == card.code)
              player.cards.removeElementAt(j--);
          mauMauGame.topCard = card;
          mauMauGame.chosenSuit = -1;
          mauMauGame.hasPendingAction = false;
          mauMauGame.playRandomCardSound();
          // Needs mauMauGame.activity to be set; if it is null, the catch ends the handler before
          // refreshView.
          MauMauGameActivity activity = mauMauGame.activity;
          activity.stackView.activity = activity;
          break;
        }
        // The own turn sets mode 4; the turn counter is read for every player.
        case 140:
        {
          int userKey = stream.readInt();
          mauMauGame.turnCounter = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          if (userKey == ChatManager.getInstance().myId)
          {
            mauMauGame.gameMode = 4;
            mauMauGame.playSound(R.raw.piep_single);
          }
          else
          {
            mauMauGame.gameMode = 0;
            mauMauGame.ownPlayer.clearCardSelection();
          }
          mauMauGame.setCurrentPlayer(userKey);
          break;
        }
        // Suit chosen for the next play, replacing -1.
        case 150:
          mauMauGame.chosenSuit = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());

          break;
        // Mode 5 for the own player and 6 for others; mau and penalty marks are cleared for
        // everyone.
        case 160:
        {
          int userKey = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          if (userKey == ChatManager.getInstance().myId)
            mauMauGame.gameMode = 5;
          else
            mauMauGame.gameMode = 6;
          for (Player player : mauMauGame.players)
          {
            player.hasSaidMau = false;
            player.hasPenalty = false;
          }

          break;
        }
        // The own player must act again: mode 3 with a pending action.
        case 170:
        {
          int userKey = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          if (userKey == ChatManager.getInstance().myId) {
            mauMauGame.gameMode = 3;
            mauMauGame.hasPendingAction = true;
          } else {
            mauMauGame.gameMode = 0;
          }
          for (Player player : mauMauGame.players)
          {
            player.hasSaidMau = false;
            player.hasPenalty = false;
          }

          break;
        }
        // A player drew a card; the pending action is set only when the own player drew.
        case 190:
        {
          int userKey = stream.readInt();
          mauMauGame.drawCount = stream.readInt();
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          Player player = mauMauGame.findPlayer(userKey);
          player.turnIndex = stream.readInt();
          Card card = Card.getCard(stream.readInt());
          card.flagged = false;

          player.cards.add(card);
          if (userKey == ChatManager.getInstance().myId) {
            mauMauGame.hasPendingAction = true;
          }
          else {
            mauMauGame.hasPendingAction = false;
          }
          mauMauGame.playRandomCardSound();

          break;
        }
        case 200:
          mauMauGame.drawCount = stream.readInt();
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          mauMauGame.playSound(R.raw.mischen_2);
          mauMauGame.gameMode = 0;
          break;
        // Round result: count sort values are applied to players by list position, so count must
        // not exceed the size of the player list. sortPlayers runs once the new values are in
        // place.
        case 210:
        {
          int count = stream.readInt();
          for (int j = 0; j < count; ++j) {
            Player player = mauMauGame.players.elementAt(j);

            player.sortOrder = stream.readInt();
          }
          mauMauGame.gameOver = stream.readBoolean();
          mauMauGame.setMessage(stream.readUTF());
          for (Player player : mauMauGame.players)
          {
            player.timeoutAt = 0L;
            player.isTurn = false;
            player.hasPenalty = false;
          }
          mauMauGame.sortPlayers();
          mauMauGame.playSound(R.raw.maumau0);
          break;
        }
        case 220:
          mauMauGame.clockwise = stream.readBoolean();
          mauMauGame.setMessage(stream.readUTF());
          break;
        // Own turn of a third kind, mode 7.
        case 230:
        {
          int userKey = stream.readInt();
          mauMauGame.currentPlayer = mauMauGame.findPlayer(userKey);
          mauMauGame.setMessage(stream.readUTF());
          if (userKey == ChatManager.getInstance().myId) {
            mauMauGame.gameMode = 7;
            mauMauGame.playSound(R.raw.piep_single);
          }
          else {
            mauMauGame.gameMode = 0;
            mauMauGame.ownPlayer.clearCardSelection();
          }
          mauMauGame.setCurrentPlayer(userKey);
          break;
        }
        case 250:
        {
          mauMauGame.setMessage(stream.readUTF());
          mauMauGame.playSound(R.raw.mau0);

          Iterator<Player> playerIterator = mauMauGame.players.iterator();
          while (playerIterator.hasNext()) {
            Player player = playerIterator.next();
            player.hasPenalty = false;
          }
          break;
        }
        // Marks one player with a penalty; mode 8 is set whichever player it is.
        case 260:
        {
          int userKey = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          mauMauGame.findPlayer(userKey).hasPenalty = true;
          mauMauGame.gameMode = 8;
          break;
        }
        // Draw with a mau mark, like event 190, but it ends in mode 0 and plays one of two sounds.
        case 270:
        {
          int userKey = stream.readInt();
          mauMauGame.drawCount = stream.readInt();
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          Player player = mauMauGame.findPlayer(userKey);
          player.turnIndex = stream.readInt();
          Card card = Card.getCard(stream.readInt());
          card.flagged = false;

          player.cards.add(card);
          player.hasSaidMau = true;

          // Even values pick button0. Integer.MIN_VALUE stays negative under Math.abs but is even,
          // so it also gives 0 and picks button0.
          if (Math.abs(mauMauGame.random.nextInt()) % 2 == 0)
            mauMauGame.playSound(R.raw.button0);
          else {
            mauMauGame.playSound(R.raw.button1);
          }
          mauMauGame.gameMode = 0;
          break;
        }
        // Same body as event 270, with a fixed sound.
        case 280:
        {
          int userKey = stream.readInt();
          mauMauGame.drawCount = stream.readInt();
          mauMauGame.scoreRound = stream.readInt();
          mauMauGame.setMessage(stream.readUTF());
          Player player = mauMauGame.findPlayer(userKey);
          player.turnIndex = stream.readInt();
          Card card = Card.getCard(stream.readInt());
          card.flagged = false;

          player.cards.add(card);
          player.hasSaidMau = true;

          mauMauGame.playSound(R.raw.strafkarte);
          mauMauGame.gameMode = 0;
          break;
        }
        // Game end: the message is kept as pendingMessage and translated when the country code is
        // not de. The mode becomes 10 for a session with a limit above zero, else 11, but mode 12
        // is kept.
        case 300:
        {
          boolean withApplause = stream.readBoolean();
          mauMauGame.pendingMessage = stream.readUTF();
          if (!ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de"))
            mauMauGame.pendingMessage = Translator.translate(mauMauGame.pendingMessage);
          for (Player player : mauMauGame.players)
          {
            player.timeoutAt = 0L;
            player.isTurn = false;
            player.hasPenalty = false;
          }
          if (mauMauGame.session.limit > 0) {
            mauMauGame.gameMode = 10;
          }
          else if (mauMauGame.gameMode != 12) {
            mauMauGame.gameMode = 11;
          }
          if (withApplause) {
            mauMauGame.playSound(R.raw.applaus);
          }

          break;
        }
        // Closing message: lastMessage is copied into pendingMessage and the mode becomes 9.
        case 310:
          mauMauGame.setMessage(stream.readUTF());
          mauMauGame.pendingMessage = mauMauGame.lastMessage;
          mauMauGame.gameMode = 9;
          for (Player player : mauMauGame.players)
          {
            player.timeoutAt = 0L;
            player.isTurn = false;
            player.hasPenalty = false;
          }
          mauMauGame.playSound(R.raw.applaus);

          break;
        case 320:
          mauMauGame.setMessage(stream.readUTF());

          break;
        // Reconnect: the extra int naming the new user is read only inside the match, so if no
        // player holds oldKey it stays unread in the stream.
        case 330:
        {
          String userName = stream.readUTF();
          int oldKey = stream.readInt();
          int newKey = stream.readInt();
          // only the first player with the old key takes over the new connection
          Iterator<Player> playerIterator = mauMauGame.players.iterator();
          while (playerIterator.hasNext()) {
            Player player = playerIterator.next();

            if (player.userId != oldKey) {
              continue;
            }
            PhoenixTable user = mauMauGame.connection.findPlayerById(stream.readInt());
            player.userId = newKey;
            player.userName = user.name;
            player.user = user;
            new StringBuilder().append("> maumau : user(").append(userName).append(") reconnected in current game. ").append("oldKey(").append(oldKey).append("), newKey(").append(newKey).append(")");
            break;
          }

          break;
        }
        default:
          break;
        }

        mauMauGame.refreshView();
      }
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Reads one table's ranking into rankingTotals and rankingEntries at the slot for its key; the
   * name in the totals is the own nickname. Each entry is read in full before the check, so
   * entries with a playerCount of zero or less are dropped without shifting the stream.
   */
  @Override
  public final void handleStatisticsData(DataInputStream stream)
  {
    try
    {
      int tableKey = stream.readInt();
      ChatManager.getInstance().mauMauGame.findTableById(tableKey, ChatManager.getInstance().mauMauGame.lobbyTables);
      // slot of the table key, first slot if the key is unknown
      int j = 0;
      while (true)
      {
        if (j >= this.keyOrder.length)
        {
          j = 0;
          break;
        }
        if (this.keyOrder[j] == tableKey) {
          break;
        }
        ++j;
      }

      // Skips a string field that is not kept.
      stream.readUTF();

      this.rankingTotals[j].name = ChatManager.getInstance().myNickname;
      this.rankingTotals[j].maxPlayers = stream.readInt();
      this.rankingTotals[j].playerCount = stream.readInt();
      this.rankingTotals[j].amount = stream.readInt();
      this.rankingTotals[j].rating = stream.readFloat();
      this.rankingEntries[j].clear();
      int k = stream.readInt();
      for (int m = 0; m < k; ++m)
      {
        DateFormatter entry = new DateFormatter();
        entry.kind = stream.readInt();
        entry.name = stream.readUTF();
        entry.amount = stream.readInt();
        entry.playerCount = stream.readInt();
        entry.rating = stream.readFloat();
        if (entry.playerCount <= 0) continue;
        this.rankingEntries[j].add(entry);
      }
    }
    catch (Exception exception)
    {
    }
  }
}
