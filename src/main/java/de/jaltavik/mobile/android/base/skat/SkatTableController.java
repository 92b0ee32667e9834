/*
 * Keeps the client-side state of one three-player Skat table and turns binary server messages into
 * that state for the game screen to draw. onServerMessage reads each message from a
 * DataInputStream in a fixed field order, updates hands, tricks, bids, buttons, speech bubbles and
 * scores, then asks the attached activity to redraw. User actions from the screen (bids, discards,
 * card plays, button presses, chat) go back through the SkatClient connection, mostly as
 * submitButtonPress calls tagged with the current request code and table id. A once-per-second
 * handler task drives the answer countdown, expires bubbles after ten seconds and refreshes the
 * offline indicators. Seat order matters throughout: message 202 must arrive first, because it
 * fills players, ownPlayer, leftPlayer and rightPlayer, which later messages dereference.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.Card;
import de.jaltavik.mobile.android.base.skat.bidding.GameState;
import de.jaltavik.mobile.android.base.skat.bidding.Player;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

public class SkatTableController
{
  private static final String TAG = SkatTableController.class.getName();
  /**
   * Set whenever the hand is replaced or grows, so the view knows to redraw the cards.
   */
  boolean               cardsChanged;
  boolean               bidDialogVisible;
  boolean               discardRequested;
  boolean               playRequested;
  boolean               continueOffered;
  boolean               resultPending;
  String                infoText;
  String                title;
  private boolean       joined;
  private String        currentTitle;
  private int           tableId;
  private int           kind;
  private int           tableSetting;
  private boolean       tableFlag;
  private int           tableCount;
  private int           tableCode;
  private int           trickCount;
  /**
   * Request code from the last button message (10); countdown expiry, button presses and card
   * plays are all answered under this code.
   */
  private int           currentRequest;
  private boolean       showSchenkenButton;
  /**
   * Countdown used for non-highlighted button requests; nothing in this class assigns it.
   */
  private int           defaultCountdown;
  /**
   * True while opponents' revealed cards (message 421) are shown; the next empty button message or
   * any button press hides them again.
   */
  private boolean       pendingStichChoice;
  private boolean       skatTaken;
  private boolean       restrictedGame;
  private boolean       isDeclarer;
  /**
   * Set by a 430 request and cleared by a new game (202); isUnlocked reports its inverse.
   */
  private boolean       continueRequested;
  int                   bidTarget;
  /**
   * Earliest time in milliseconds at which the next queued sound may start; playSoundResource
   * moves it forward one second per sound.
   */
  private long          nextSoundTime;

  SkatGameActivity activity;
  Player           leftPlayer;
  Player           ownPlayer;
  Player           rightPlayer;
  /**
   * Table rules value from message 202; values above 1 make isRulesGame true and also enable the
   * continue offer.
   */
  int              rules;
  boolean          canRequest;
  boolean          canShowHand;
  boolean          canDoubleRound;
  String           errormessage;
  /**
   * Seconds left to answer; decremented once per second by tickCountdown, and zero means no
   * countdown is running.
   */
  int              countdown;
  int              currentGameKind;
  int              bidLevel;
  int              trickOwner;
  /**
   * Every detailed result (message 135) received since the last game start, oldest first.
   */
  Vector<GameState>results                 = new Vector<GameState>();
  /**
   * Most recent detailed result; updateScoreText reads its values and does nothing while it is
   * null.
   */
  private   GameState        lastResult              = null;
  /**
   * The three seated players in server order; findPlayerById only searches the first three
   * entries, so this must be filled by message 202 first.
   */
  Vector<Player>   players                 = new Vector<Player>();
  /**
   * Speech bubble slots: 0 left player, 1 right player, 2 own player, 3 game announcements; each
   * slot is paired with a timestamp in bubbleTimes.
   */
  String[]         bubbleMessages          = new String[4];
  private   long[]           bubbleTimes             = new long[4];
  String           scoreTitle              = "";
  String           scoreNames              = "";
  String           scoreValues             = "";
  /**
   * Players in the order they play into the current trick, as announced by message 412.
   */
  private   Player[]         stichPlayers            = new Player[3];
  /**
   * Maps play order to display slot: 0 for the left player, 1 for the right player, 2 for the own
   * seat.
   */
  int[]            stichSeats              = new int[3];
  /**
   * Cards currently on the table, indexed by display slot rather than by play order.
   */
  Card[]           stichCards              = new Card[3];
  Vector<Card>     lastStich               = new Vector<Card>();
  Vector<String>   buttonLabels            = new Vector<String>();
  Vector<Boolean>  buttonEnabled           = new Vector<Boolean>();
  Vector<Card>     handCards               = new Vector<Card>();
  /**
   * Lines of the round summary from message 422, used as the score title.
   */
  private   Vector<String>   roundInfo               = new Vector<String>();
  Vector<Card>     extraCards              = new Vector<Card>();
  String[]         playerNames             = new String[2];
  private   Handler          handler                 = new Handler();
  private   boolean          running                 = true;
  /**
   * Runs on the handler's thread every 1000 ms and always reposts itself, so the timer keeps
   * ticking for the lifetime of this controller.
   */
  private   Runnable         timerTask               = new Runnable()
  {
    @Override
    public final void run()
    {
      if (running)
      {
        tickCountdown();
        expireBubbles();
        if (activity != null)
        {
          if (activity.game.leftPlayer != null)
          {
            // The offline image and remaining-time text for each side player are shown only while
            // that player's isLeader flag is set.
            activity.leftPlayerOfflineImage.setVisibility(activity.game.leftPlayer.isLeader ? View.VISIBLE : View.INVISIBLE);
            activity.leftPlayerOfflineCountdown.setVisibility(activity.game.leftPlayer.isLeader ? View.VISIBLE : View.INVISIBLE);
            activity.leftPlayerOfflineCountdown.setText(activity.game.leftPlayer.getRemainingTime());
          }
          if (activity.game.rightPlayer != null)
          {
            activity.rightPlayerOfflineImage.setVisibility(activity.game.rightPlayer.isLeader ? View.VISIBLE : View.INVISIBLE);
            activity.rightPlayerOfflineCountdown.setVisibility(activity.game.rightPlayer.isLeader ? View.VISIBLE : View.INVISIBLE);
            activity.rightPlayerOfflineCountdown.setText(activity.game.rightPlayer.getRemainingTime());
          }
        }
      }
      handler.postDelayed(this, 1000);
    }
  };
  private Random random = new Random();
  private volatile Vector<Integer> pendingRequests = new Vector<Integer>();
  int dealerSeat = 0;
  SkatClient connection;

  /**
   * Called once per second; when the countdown runs out it answers requests 436 and 437
   * automatically with 1, does nothing for 434 and, for any other request, hides the dialogs,
   * shows the timeout text and leaves the table.
   */
  private void tickCountdown()
  {
    if (countdown > 0)
    {
      countdown--;
      if (countdown <= 0)
      {
        countdown = 0;
        // The labels are cleared and the view redrawn before sending, so the buttons disappear at
        // once instead of waiting for the server.
        if (currentRequest == 436)
        {
          buttonLabels.clear();
          if (activity != null)
          {
            activity.refreshGameView();
          }
          connection.submitButtonPress(currentRequest, 1, tableId);
        }
        else
        {
          if (currentRequest == 437)
          {
            buttonLabels.clear();
            if (activity != null)
            {
              activity.refreshGameView();
            }
            connection.submitButtonPress(currentRequest, 1, tableId);
          }
          else
          {
            if (currentRequest != 434)
            {
              bidDialogVisible = false;
              discardRequested = false;
              playRequested = false;
              buttonLabels.clear();
              errormessage = ChatManager.getInstance().getContext().getString(R.string.skat_timeout);
              if (activity != null)
              {
                activity.refreshGameView();
              }
              connection.leaveTable(tableId);
            }
          }
        }
      }
      else
      {
        // Both bounds hold only when countdown equals 20, so the warning sound plays exactly once,
        // twenty seconds before expiry.
        if ((countdown - 20 >= 0) && (countdown - 20 <= 0))
        {
          playSoundResource(R.raw.warning);
        }
      }
      // Redraws the countdown on every tick while it is running, including the tick that reaches
      // zero.
      if (activity != null)
      {
        activity.updateCountdown();
      }
    }
  }

  /**
   * Clears any bubble older than ten seconds; for example, a message stored at time t disappears
   * on the first tick after t + 10000 ms, and the chat is redrawn only if at least one slot was
   * cleared.
   */
  private void expireBubbles()
  {
    boolean updateChat = false;
    for (int i = 0; i < 4; i++)
    {
      if (bubbleMessages[i] != null)
      {
        if (System.currentTimeMillis() - bubbleTimes[i] > 10 * 1000)
        {
          bubbleMessages[i] = null;
          updateChat = true;
        }
      }
    }
    if (updateChat)
    {
      if (activity != null)
      {
        activity.updateChat();
      }
    }
  }

  /**
   * Starts the one-second timer at once; the activity and players are attached later, which is why
   * the timer checks them for null.
   */
  public SkatTableController(SkatClient skatclient)
  {
    connection = skatclient;
    handler.postDelayed(timerTask, 1000);
  }

  /**
   * Cycles dealerSeat through 0 to 3 to switch the hand's sort mode and deck style; for example 2
   * becomes 3, which sorts like 0 but sets Card.alternateDeck to false. With an empty hand nothing
   * changes.
   */
  public void changeOrder()
  {
    if (handCards.size() > 0)
    {
      dealerSeat = (dealerSeat + 1) % 4;
      sortCards(handCards, currentGameKind);
      Card.alternateDeck = (dealerSeat != 3);
      if (activity != null)
      {
        activity.refreshGameView();
      }
    }
  }

  /**
   * Exchange sort into descending order of the key: whenever an earlier card has a lower key than
   * a later one, the two are swapped. Seats 0 and 3 use getSortValue without the flag, seat 1 with
   * it, and seat 2 uses the card's fixed sortKey.
   */
  private void sortCards(Vector<Card> vector, int gameKind)
  {
    int startSeat = dealerSeat > 2 ? 0 : dealerSeat;
    for (int i = 0; i < vector.size(); i++)
    {
      for (int j = i + 1; j < vector.size(); j++)
      {
        Card lowerCard = vector.get(i);
        Card higherCard = vector.get(j);
        int lowerValue = startSeat == 2 ? lowerCard.sortKey : lowerCard.getSortValue(gameKind, startSeat == 1);
        int higherValue = startSeat == 2 ? higherCard.sortKey : higherCard.getSortValue(gameKind, startSeat == 1);
        if (lowerValue < higherValue)
        {
          // The swap is done by remove and insert at the same index; after the first pair of calls
          // the higher card is back at index j, so removing at j takes it out again before the
          // lower card is put there.
          vector.remove(i);
          if (i < vector.size())
          {
            vector.add(i, higherCard);
          }
          else
          {
            vector.add(higherCard);
          }
          vector.remove(j);
          if (j < vector.size())
          {
            vector.add(j, lowerCard);
          }
          else
          {
            vector.add(lowerCard);
          }
        }
      }
    }
  }

  /**
   * Linear search over the first three seated players by seatIndex; returns null when none
   * matches, and fails if fewer than three players are seated.
   */
  private Player findPlayerById(int id)
  {
    int index = 0;
    do
    {
      if (index < 3)
      {
        Player aPlayer = players.get(index);
        if (aPlayer.seatIndex != id)
        {
          index++;
          continue;
        }
        return aPlayer;
      }
      return null;
    }
    while (true);
  }

  /**
   * Dispatches one server message: messageId selects the case, value carries a per-message
   * argument and the stream holds the payload. The fields must be read in exactly the order the
   * server writes them, because any misread shifts every following field.
   */
  public final void onServerMessage(int messageId, int value, DataInputStream is)
  {
    // The first message received starts the game activity in a new task; later only a game start
    // (202) brings the existing activity to the front.
    if (!joined)
    {
      joined = true;
      Intent intent = new Intent(ChatManager.getInstance().getContext(), SkatGameActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ChatManager.getInstance().getContext().startActivity(intent);
    }
    else
    {
      if (messageId == 202)
      {
        Intent intent = new Intent(ChatManager.getInstance().getContext(), SkatGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ChatManager.getInstance().getContext().startActivity(intent);
      }
    }
    // Any read or state error aborts the rest of the current case and is swallowed; the view is
    // still refreshed below with whatever was updated so far.
    try
    {
      switch (messageId)
      {
        case 10:    // button array
        {
          currentRequest = value;
          int count = is.readInt();
          // A request 431 with no buttons keeps the previous labels on screen; every other message
          // replaces them.
          if (value != 431 || count > 0)
          {
            buttonLabels.clear();
          }
          for (int i = 0; i < count; i++)
          {
            // fill buttonCaptions
            String caption = is.readUTF();
            buttonLabels.add(caption);
          }
          errormessage = is.readUTF();
          infoText = errormessage;
          // Announcements of the game being played are copied into the game bubble; the text is
          // cut at the first "!" (or before " ! Ob " in the second form) so only the statement
          // itself is shown.
          if (errormessage.indexOf("Sie spielen bei") >= 0)
          {
            if (errormessage.indexOf("!") >= 0)
            {
              bubbleMessages[3] = errormessage.substring(0, errormessage.indexOf("!"));
            }
            else
            {
              bubbleMessages[3] = errormessage;
            }
            bubbleTimes[3] = System.currentTimeMillis();
          }
          else
          {
            if (errormessage.indexOf(" spielt bei ") >= 0)
            {
              if (errormessage.indexOf(" ! Ob ") >= 0)
              {
                bubbleMessages[3] = errormessage.substring(0, errormessage.indexOf(" ! Ob "));
              }
              else
              {
                bubbleMessages[3] = errormessage;
              }
              bubbleTimes[3] = System.currentTimeMillis();
            }
          }
          // A positive highlight byte marks an action the user must answer, which gets the longer
          // fixed countdown and enables the extra play options below.
          int highlight_index = is.read();
          boolean important_action = highlight_index > 0;

          // read enabledFlags
          int flagCount = is.readInt();
          buttonEnabled.clear();
          if (flagCount > 0)
          {
            for (int i = 0; i < flagCount; i++)
            {
              // fill buttonFlags
              boolean flag = is.read() > 0;
              buttonEnabled.add(flag);
            }
          }

          // Buttons present: 430 opens the continue offer instead of a countdown; otherwise
          // highlighted requests get 10 seconds for 436 and 437 and 60 for the rest.
          if (count > 0)
          {
            bidDialogVisible = false;
            if (currentRequest == 430)
            {
              if ((rules > 1) || (kind > 0))
              {
                continueOffered = true;
              }
              continueRequested = true;
            }
            else
            {
              if (important_action)
              {
                countdown = currentRequest == 436 || currentRequest == 437 ? 10 : 60;
              }
              else
              {
                countdown = defaultCountdown;
              }
            }
          }
          else
          {
            // No buttons means nothing is awaited, so revealed cards, countdown and play options
            // are all reset.
            if (pendingStichChoice)
            {
              pendingStichChoice = false;
              leftPlayer.cards = null;
              rightPlayer.cards = null;
            }
            countdown = 0;
            if (currentRequest != 431)
            {
              buttonLabels.clear();
            }
            playRequested = false;
            canRequest = false;
            canShowHand = false;
            canDoubleRound = false;
          }
          if (currentRequest == 405)
          {
            // discard-request
            buttonLabels.clear();
            skatTaken = true;
            discardRequested = true;
          }
          else
          {
            discardRequested = false;
          }
          // Requests 416 to 418 ask this player to play a card: the schenken request is offered
          // only to a non-declarer when the server has enabled it, showing the hand only to a
          // declarer in a game kind other than 0, and the doubling option only to a declarer
          // outside game kind 99 and restricted games.
          if (currentRequest == 416 || currentRequest == 417 || currentRequest == 418)
          {
            buttonLabels.clear();
            playRequested = true;
            canRequest = showSchenkenButton && important_action && !isDeclarer;
            canShowHand = isDeclarer && currentGameKind != 0;
            canDoubleRound = isDeclarer && currentGameKind != 99 && !restrictedGame && important_action;
          }
        }
        break;
        case 135:    // game over, with more info
        {
          GameState state = new GameState();
          state.points = is.readInt();
          state.bidType = is.readInt();
          state.declarer = is.readInt();
          state.bidLevel = is.readInt();
          state.hand = is.readInt() > 0;
          state.schneider = is.readInt() > 0;
          state.schwarz = is.readInt() > 0;
          state.announced = is.readInt() > 0;
          state.won = is.readInt() > 0;
          state.ouvert = is.readInt() > 0;
          state.bid = is.readInt();
          // The server's level value is rotated the same way as the player records below; for
          // example 0 becomes 2, 1 becomes 0 and 2 becomes 1.
          state.gameLevel = (is.readInt() + 2) % 3;

          String[] playerNamesTmp = new String[3];
          int[] bidvalues = new int[3];
          int[] cardvalues = new int[3];
          int[] tricks = new int[3];
          for (int i = 0; i < 3; i++)            // 0, 1, 2
          {
            int computedIndex = (i + 2) % 3;    // 2, 0, 1
            playerNamesTmp[computedIndex] = is.readUTF();
            bidvalues[computedIndex] = is.readInt();
            cardvalues[computedIndex] = is.readInt();
            tricks[computedIndex] = is.readInt();
          }
          // Copies the rotated per-player arrays into the result in the order names, bid values,
          // card values, trick counts.
          for (int i = 0; i < 3; i++)
          {
            state.playerNames.add(playerNamesTmp[i]);
            state.bidValues.add(bidvalues[i]);
            state.trickCards.add(cardvalues[i]);
            state.skatCards.add(tricks[i]);
          }
          state.gameSuit = is.readInt();
          state.played = is.readInt() > 0;
          state.finished = is.readInt() > 0;
          state.started = is.readInt() > 0;
          state.locked = is.readInt() > 0;
          results.add(state);
          lastResult = state;
          // If the round summary (422) already arrived, the score text is rebuilt now that the
          // detailed result exists.
          if (resultPending)
          {
            updateScoreText();
          }
          // Counts finished games and shows an ad once the count reaches skatGamesUntilAd, then
          // starts counting again; hidden and free users are skipped.
          if (!ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isFreeUser())
          {
            ChatManager chatManager = ChatManager.getInstance();
            chatManager.gameCounter++;
            if (chatManager.gameCounter >= chatManager.skatGamesUntilAd)
            {
              chatManager.gameCounter = 0;
              ChatManager.getInstance();
              ChatManager.getAdManager(activity).showAd(false);
            }
          }
        }
        break;
        case 202:    // game start
        {
          // A game start discards all results and table state; players are looked up through the
          // connection by the ids in the stream, in server order.
          results.clear();
          lastResult = null;
          players.clear();
          for (int i = 0; i < 3; i++)
          {
            int playerId = is.readInt();
            Player player = connection.findPlayerById(playerId);
            players.add(player);
          }
          tableId = is.readInt();
          rules = is.readInt();
          kind = is.readInt();
          tableSetting = is.readInt();
          tableFlag = is.readInt() > 0;
          tableCount = is.readInt();
          tableCode = is.readInt();

          int[] wins = new int[3];
          for (int i = 0; i < 3; i++)
          {
            wins[i] = is.readInt();
          }
          int active = is.readInt();
          // Rankings are requested for the other two players only on rule 2 tables, or rule 0
          // tables with a kind above 0.
          for (int i = 0; i < 3; i++)
          {
            Player player = players.get(i);
            if (player.seatIndex != ChatManager.getInstance().myId && (rules == 2 || (rules == 0 && kind > 0)))
            {
              SkatClient.requestRanking(player.name);
            }
            player.wins = wins[i];
            player.isActive = i == active;
            if (player.seatIndex == ChatManager.getInstance().myId)
            {
              ownPlayer = player;
              // Neighbours follow server order: if the own player is at index i, the left player
              // is at (i + 1) % 3 and the right player at (i + 2) % 3; for example own index 1
              // gives left 2 and right 0.
              switch (i)
              {
                case 0:
                  leftPlayer = players.get(1);
                  rightPlayer = players.get(2);
                  break;
                case 1:
                  leftPlayer = players.get(2);
                  rightPlayer = players.get(0);
                  break;
                case 2:
                  leftPlayer = players.get(0);
                  rightPlayer = players.get(1);
                  break;
              }
            }
            player.setTitle("");
          }
          for (int i = 0; i < 4; i++)
          {
            bubbleMessages[i] = null;
            bubbleTimes[i] = 0;
          }
          // Sprecherstimme fuer die Ansagen (sp1, sp2, sp3)
          boolean bot1 = (ownPlayer.user.flags & 6) == 2;
          boolean bot2 = (ownPlayer.user.flags & 6) == 4;
          boolean bot3 = (ownPlayer.wins & 1) > 0;
          if (!bot1 && (bot2 || !bot3))
          {
            ownPlayer.losses = 2;
          }
          else if ((ownPlayer.wins & 2) > 0)
          {
            ownPlayer.losses = 0;
          }
          else
          {
            ownPlayer.losses = 1;
          }
          bot1 = (leftPlayer.user.flags & 6) == 2;
          bot2 = (leftPlayer.user.flags & 6) == 4;
          bot3 = (leftPlayer.wins & 1) > 0;
          boolean leftFirstVoice = false;
          boolean leftSecondVoice = false;
          if (!bot1 && (bot2 || !bot3))
          {
            leftPlayer.losses = 2;
          }
          else if ((leftPlayer.wins & 2) > 0)
          {
            leftPlayer.losses = 0;
            leftFirstVoice = true;
          }
          else
          {
            leftPlayer.losses = 1;
            leftSecondVoice = true;
          }
          bot1 = (rightPlayer.user.flags & 6) == 2;
          bot2 = (rightPlayer.user.flags & 6) == 4;
          bot3 = (rightPlayer.wins & 1) > 0;
          if (!bot1 && (bot2 || !bot3))
          {
            rightPlayer.losses = 2;
          }
          else
          {
            // For the right player, voices 0 and 1 are chosen so they differ from the left
            // player's: a left voice of 0 gives 1, a left voice of 1 gives 0, and if the left
            // player has voice 2 the right player's own wins bit 1 decides.
            if (((rightPlayer.wins & 2) <= 0 && !leftSecondVoice) || leftFirstVoice)
            {
              rightPlayer.losses = 1;
            }
            else
            {
              rightPlayer.losses = 0;
            }
          }
          continueOffered = false;
          resultPending = false;
          continueRequested = false;
          for (int i = 0; i < 3; i++)
          {
            stichCards[i] = null;
          }
          buttonLabels.clear();
          errormessage = "";
        }
        break;
        case 300:    // title card (neue runde)
        {
          // A new round: the headline string is read only to keep the stream aligned, and the ten
          // dealt cards are sorted with game kind 10 until a game is announced.
          currentTitle = is.readUTF();
          title = currentTitle;
          String headline = is.readUTF();
          handCards.clear();
          for (int i = 0; i < 10; i++)
          {
            Card aCard = new Card();
            aCard.gameType = is.readInt();
            aCard.suit = is.readInt();
            aCard.cardIndex = is.readInt();
            aCard.description = is.readUTF();
            handCards.add(aCard);
          }
          sortCards(handCards, 10);
          infoText = is.readUTF();
          // The avatarUrl fields hold role captions here: both side captions are cleared, then the
          // two players named by id receive the forehand and dealer captions.
          leftPlayer.avatarUrl = "";
          rightPlayer.avatarUrl = "";
          Player aPlayer1 = findPlayerById(is.readInt());
          aPlayer1.avatarUrl = ChatManager.getInstance().getContext().getString(R.string.skat_vorhand);
          Player aPlayer2 = findPlayerById(is.readInt());
          aPlayer2.avatarUrl = ChatManager.getInstance().getContext().getString(R.string.skat_geber);
          lastResult = null;
          trickCount = 0;
          extraCards.clear();
          canRequest = false;
          lastStich.clear();
          scoreTitle = "";
          for (int i = 0; i < 3; i++)
          {
            stichCards[i] = null;
          }
          leftPlayer.cards = null;
          rightPlayer.cards = null;
          // Each opponent starts the round with ten hidden cards; every card they play decrements
          // this count.
          leftPlayer.draws = 10;
          rightPlayer.draws = 10;
          for (int i = 0; i < players.size(); i++)
          {
            Player aPlayer = players.get(i);
            aPlayer.setTitle("");
          }
          cardsChanged = true;
          resultPending = false;
        }
        break;
        // Shows a text under one seat and plays the matching announcement if a sound resource
        // exists; other seats are cleared only when the flag asks for it.
        case 395:    // info message
        {
          int playerSeat = is.readInt();
          String message = is.readUTF();
          boolean clearOthers = is.readInt() > 0;
          for (int i = 0; i < players.size(); i++)
          {
            Player player = players.get(i);
            if (player.seatIndex == playerSeat)
            {
              player.setTitle(message);
              playNamedSound(message, player);
            }
            else
            {
              if (clearOthers)
              {
                player.setTitle("");
              }
            }
          }
        }
        break;
        case 396:    // reizen beginnt
        {
          bidLevel = 0;
          playerNames[0] = "";
          playerNames[1] = "";
          bidDialogVisible = true;
          cardsChanged = true;
        }
        break;
        case 397:
        {
          bidDialogVisible = false;
        }
        break;
        // At least two names must be sent, because the first two are copied into the bid dialog;
        // one byte in the payload is skipped.
        case 399:    // reizanfrage
        {
          int playersCount = is.readInt();
          String[] names = new String[playersCount];
          for (int i = 0; i < playersCount; i++)
          {
            names[i] = is.readUTF();
          }
          infoText = is.readUTF();
          is.read();
          bidTarget = is.readInt();
          playerNames[0] = names[0];
          playerNames[1] = names[1];
          bidDialogVisible = true;
          // If the bid asked for does not exceed bidLevel, the answer is sent automatically as
          // acceptance; otherwise the user gets 60 seconds to decide.
          if (bidTarget <= bidLevel)
          {
            sendBidAnswer(true);
          }
          else
          {
            countdown = 60;
          }
        }
        break;
        // Adds the two skat cards to the own hand, giving twelve cards until discardCards removes
        // two.
        case 405:    // skat aufgenommen, ownPlayer
        {
          for (int i = 0; i < 2; i++)
          {
            Card aCard = new Card();
            aCard.gameType = is.readInt();
            aCard.suit = is.readInt();
            aCard.cardIndex = is.readInt();
            aCard.description = is.readUTF();
            handCards.add(aCard);
          }
          sortCards(handCards, 10);
          cardsChanged = true;
        }
        break;
        case 411:    // spiel angesagt, value = spielart
        {
          // The announced kind becomes the sort key for the hand and the rule for isCardPlayable;
          // only the declarer's avatarUrl gets the declarer caption.
          currentGameKind = value;
          infoText = is.readUTF();
          title = infoText;
          String declarerTitle = is.readUTF();
          int declarerId = is.readInt();
          is.readUTF();
          restrictedGame = is.readInt() > 0;
          for (int i = 0; i < players.size(); i++)
          {
            Player player = players.get(i);
            if (player.seatIndex == declarerId)
            {
              player.avatarUrl = declarerTitle;
            }
            else
            {
              player.avatarUrl = "";
            }
            player.setTitle("");
          }
          isDeclarer = declarerId == ChatManager.getInstance().myId;
          sortCards(handCards, currentGameKind);
          canRequest = false;
          canShowHand = false;
          canDoubleRound = false;
        }
        break;
        case 412:    // neuer stich
        {
          for (int i = 0; i < 3; i++)
          {
            stichPlayers[i] = findPlayerById(is.readInt());
            // The same display slots are used in messages 416 to 419, which place cards by play
            // position through this mapping.
            stichSeats[i] = stichPlayers[i] == leftPlayer ? 0 : stichPlayers[i] == rightPlayer ? 1 : 2;
            stichCards[i] = null;
          }
        }
        break;
        // Places the first card of the trick in its display slot; a side player's hidden count
        // drops by one, while for the own seat the card is found in the hand by cardIndex, removed
        // and the hand re-sorted.
        case 416:    // ersterSpieler
        {
          Card aCard = new Card();
          aCard.gameType = is.readInt();
          aCard.suit = is.readInt();
          aCard.cardIndex = is.readInt();
          aCard.description = is.readUTF();
          stichCards[stichSeats[0]] = aCard;
          if (stichPlayers[0] == leftPlayer)
          {
            leftPlayer.draws--;
            leftPlayer.removeCard(aCard);
          }
          else
          {
            if (stichPlayers[0] == rightPlayer)
            {
              rightPlayer.draws--;
              rightPlayer.removeCard(aCard);
            }
            else
            {
              for (int i = 0; i < handCards.size(); i++)
              {
                Card fromHand = handCards.get(i);
                if (fromHand.cardIndex == aCard.cardIndex)
                {
                  handCards.remove(i);
                  sortCards(handCards, currentGameKind);
                  break;
                }
              }
            }
          }
          for (int i = 0; i < players.size(); i++)
          {
            Player aPlayer = players.get(i);
            aPlayer.setTitle("");
          }
          playRandomCardSound();
        }
        break;
        // Same handling as the first card, for the second player in the trick.
        case 417:    // zweiterSpieler
        {
          Card aCard = new Card();
          aCard.gameType = is.readInt();
          aCard.suit = is.readInt();
          aCard.cardIndex = is.readInt();
          aCard.description = is.readUTF();
          stichCards[stichSeats[1]] = aCard;
          if (stichPlayers[1] == leftPlayer)
          {
            leftPlayer.draws--;
            leftPlayer.removeCard(aCard);
          }
          else
          {
            if (stichPlayers[1] == rightPlayer)
            {
              rightPlayer.draws--;
              rightPlayer.removeCard(aCard);
            }
            else
            {
              for (int i = 0; i < handCards.size(); i++)
              {
                Card fromHand = handCards.get(i);
                if (fromHand.cardIndex == aCard.cardIndex)
                {
                  handCards.remove(i);
                  sortCards(handCards, currentGameKind);
                  break;
                }
              }
            }
          }
          playRandomCardSound();
        }
        break;
        // Same handling as the first card, for the third player in the trick.
        case 418:    // dritterspieler
        {
          Card aCard = new Card();
          aCard.gameType = is.readInt();
          aCard.suit = is.readInt();
          aCard.cardIndex = is.readInt();
          aCard.description = is.readUTF();
          stichCards[stichSeats[2]] = aCard;
          if (stichPlayers[2] == leftPlayer)
          {
            leftPlayer.draws--;
            leftPlayer.removeCard(aCard);
          }
          else
          {
            if (stichPlayers[2] == rightPlayer)
            {
              rightPlayer.draws--;
              rightPlayer.removeCard(aCard);
            }
            else
            {
              for (int i = 0; i < handCards.size(); i++)
              {
                Card fromHand = handCards.get(i);
                if (fromHand.cardIndex == aCard.cardIndex)
                {
                  handCards.remove(i);
                  sortCards(handCards, currentGameKind);
                  break;
                }
              }
            }
          }
          playRandomCardSound();
        }
        break;
        case 419:    // neuer stichbesitzer, value = stichOwner
        {
          // The owner is mapped to display slots in the same way as stichSeats, and lastStich
          // keeps the finished trick in play order.
          trickCount = is.readInt();
          Player aPlayer = findPlayerById(value);
          if (aPlayer == leftPlayer)
          {
            trickOwner = 0;
          }
          else if (aPlayer == rightPlayer)
          {
            trickOwner = 1;
          }
          else
          {
            trickOwner = 2;
          }
          lastStich.clear();
          for (int i = 0; i < 3; i++)
          {
            lastStich.add(stichCards[stichSeats[i]]);
          }
        }
        break;
        case 421:    // karten eines spielers aufdecken
        {
          errormessage = is.readUTF();
          infoText = errormessage;
          Player aPlayer = findPlayerById(is.readInt());
          Vector<Card> dCards = new Vector<Card>();
          // Each card is preceded by a byte that is positive while more cards follow; at most ten
          // cards are read.
          for (int i = 0; (is.read() > 0) && (i < 10); i++)
          {
            Card aCard = new Card();
            aCard.gameType = is.readInt();
            aCard.suit = is.readInt();
            aCard.cardIndex = is.readInt();
            aCard.description = is.readUTF();
            dCards.add(aCard);
          }
          sortCards(dCards, currentGameKind);
          boolean allowed = is.read() > 0;
          // The reveal only starts the pending state when the payload flag allows it and the game
          // is not restricted.
          pendingStichChoice = allowed && !restrictedGame;
          if (aPlayer == leftPlayer)
          {
            leftPlayer.cards = dCards;
          }
          else
          {
            if (aPlayer == rightPlayer)
            {
              rightPlayer.cards = dCards;
            }
          }
        }
        break;
        case 422:    // game over
        {
          roundInfo.clear();
          // Of five summary strings the first is always dropped and empty ones are skipped; the
          // remaining fields are read only to keep the stream aligned.
          for (int i = 0; i < 5; i++)
          {
            String str = is.readUTF().trim();
            if ((i > 0) && str.length() > 0)
            {
              roundInfo.add(str);
            }
          }
          is.readUTF();
          findPlayerById(is.readInt());
          for (int i = 0; i < 3; i++)
          {
            is.readInt();
            is.readInt();
          }
          for (int i = 0; i < 3; i++)
          {
            stichCards[i] = null;
          }
          // resultPending lets a later detailed result (135) rebuild the score text, because the
          // two messages can arrive in either order.
          updateScoreText();
          resultPending = true;
          playRequested = false;
          canRequest = false;
          canShowHand = false;
          canDoubleRound = false;
          countdown = 0;
        }
        break;
        case 424:    // player left midway, value=playerSeat
        {
          Player aPlayer = findPlayerById(value);
          countdown = 0;
        }
        break;
        // Game messages go to the announcement slot; otherwise the sender's name is matched
        // case-insensitively against the left player, then the right player (each only with a user
        // record whose verified flag is false), then the own nickname.
        case 425:    // chat message
        {
          String playerName = is.readUTF();
          String playerMessage = is.readUTF();
          boolean gameMessage = is.readInt() > 0;
          if (gameMessage)
          {
            bubbleMessages[3] = playerMessage;
            bubbleTimes[3] = System.currentTimeMillis();
          }
          else
          {
            if (playerName.equalsIgnoreCase(leftPlayer.name) && leftPlayer.user != null && !leftPlayer.user.verified)
            {
              bubbleMessages[0] = playerMessage;
              bubbleTimes[0] = System.currentTimeMillis();
            }
            else
            {
              if (playerName.equalsIgnoreCase(rightPlayer.name) && rightPlayer.user != null && !rightPlayer.user.verified)
              {
                bubbleMessages[1] = playerMessage;
                bubbleTimes[1] = System.currentTimeMillis();
              }
              else
              {
                if (playerName.equalsIgnoreCase(ChatManager.getInstance().myNickname))
                {
                  bubbleMessages[2] = playerMessage;
                  bubbleTimes[2] = System.currentTimeMillis();
                }
              }
            }
          }
        }
        break;
        case 427:    // schenken-button anzeigen
        {
          showSchenkenButton = value == 0 ? false : true;
        }
        break;
        case 435:    // zwei zusaetzliche karten
        {
          Card card1 = new Card();
          card1.gameType = is.readInt();
          card1.suit = is.readInt();
          card1.cardIndex = is.readInt();
          card1.description = is.readUTF();
          Card card2 = new Card();
          card2.gameType = is.readInt();
          card2.suit = is.readInt();
          card2.cardIndex = is.readInt();
          card2.description = is.readUTF();
          extraCards.add(card1);
          extraCards.add(card2);
          is.readUTF();
        }
        break;
        case 438:    // zwei karten aus der hand entfernen
        {
          int firstCard = is.readInt();
          int secondCard = is.readInt();
          // Stepping i back after each removal keeps the next card from being skipped, since the
          // list shifts left.
          for (int i = 0; i < handCards.size(); i++)
          {
            Card card = handCards.get(i);
            if (card.cardIndex == firstCard || card.cardIndex == secondCard)
            {
              handCards.remove(i);
              i--;
            }
          }
          sortCards(handCards, 10);
        }
        break;
        case 440:    // info message
        {
          is.readInt();
          errormessage = is.readUTF();
          infoText = errormessage;
          is.readInt();
        }
        break;
        // Unlike message 395, every other seat's text is always cleared.
        case 441:    // player command changed
        {
          int playerSeat = is.readInt();
          String command = is.readUTF();
          for (int i = 0; i < players.size(); i++)
          {
            Player player = players.get(i);
            if (player.seatIndex == playerSeat)
            {
              player.setTitle(command);
              playNamedSound(command, player);
            }
            else
            {
              player.setTitle("");
            }
          }
        }
        break;
        // Restores the hand and the last trick after a reconnect; both lists use the same
        // positive-byte prefix before each card as message 421.
        case 960:    // spielstand wiederherstellen
        {
          handCards.clear();
          for (int i = 0; (is.read() > 0) && (i < 10); i++)
          {
            Card aCard = new Card();
            aCard.gameType = is.readInt();
            aCard.suit = is.readInt();
            aCard.cardIndex = is.readInt();
            aCard.description = is.readUTF();
            handCards.add(aCard);
          }
          sortCards(handCards, 10);
          lastStich.clear();
          for (int i = 0; (is.read() > 0) && (i < 3); i++)
          {
            Card aCard = new Card();
            aCard.gameType = is.readInt();
            aCard.suit = is.readInt();
            aCard.cardIndex = is.readInt();
            aCard.description = is.readUTF();
            lastStich.add(aCard);
          }
          Player aPlayer = findPlayerById(is.readInt());
          lastStich.clear();
          if (aPlayer == leftPlayer)
          {
            trickOwner = 0;
          }
          else if (aPlayer == rightPlayer)
          {
            trickOwner = 1;
          }
          else if (aPlayer == ownPlayer)
          {
            trickOwner = 2;
          }
          trickCount = is.readInt();
        }
        break;
      }
    }
    catch (final Exception ignored)
    {
    }
    if (activity != null)
    {
      activity.refreshGameView();
    }
  }

  /**
   * Builds the resource name from the voice index and the lower-cased text; for example voice 1
   * and "Passe" give "sp2_skat_passe". When getIdentifier returns 0 no sound is played.
   */
  private void playNamedSound(String message, Player rater)
  {
    String soundName = "sp" + (rater.losses + 1) + "_skat_" + message.toLowerCase();
    int soundResource = ChatManager.getInstance().getContext().getResources().getIdentifier(soundName, "raw", ChatManager.getInstance().getContext().getPackageName());
    if (soundResource > 0)
    {
      playSoundResource(soundResource);
    }
  }

  /**
   * Picks one of the resources karte0 to karte2 at random.
   */
  private void playRandomCardSound()
  {
    int soundResource = ChatManager.getInstance().getContext().getResources().getIdentifier("karte" + random.nextInt(3), "raw", ChatManager.getInstance().getContext().getPackageName());
    playSoundResource(soundResource);
  }

  /**
   * Plays sounds at least one second apart: at time t with nothing queued the sound starts at once
   * and the next slot becomes t + 1000; a second call at t + 200 then waits 1800 ms, so it starts
   * at t + 2000, and the slot moves to t + 3000.
   */
  private void playSoundResource(int resource)
  {
    if (ChatManager.getInstance().soundInGames)
    {
      long soundRelease = System.currentTimeMillis();
      long soundWaiting = 0;
      if (soundRelease < nextSoundTime)
      {
        soundWaiting = nextSoundTime - soundRelease + 1000;
      }
      else
      {
        nextSoundTime = soundRelease;
      }
      nextSoundTime += 1000;
      new SkatSoundThread(resource, soundWaiting).start();
    }
  }

  /**
   * Builds the score breakdown as two parallel lists, labels and running values: non-null games
   * start from the matador count (declarer if positive, else bidLevel) plus one for the game
   * itself, null games (bidType 23) start at 1, each set bonus flag adds one, and each doubling
   * flag and a loss double the value.
   */
  private void updateScoreText()
  {
    if (lastResult != null)
    {
      GameState gamestate = lastResult;
      Vector vector = new Vector<String>();
      Vector vector1 = new Vector<String>();
      Vector<Vector<String>> vector2 = new Vector<Vector<String>>();
      vector2.add(vector);
      vector2.add(vector1);
      if (gamestate.bidType > 0)
      {
        int points;
        if (gamestate.bidType != 23)
        {
          if (gamestate.declarer > 0)
          {
            points = gamestate.declarer;
          }
          else
          {
            points = gamestate.bidLevel;
          }
          // For example "mit 2" starts at 2 and the increment below gives 3; a hand bonus then
          // makes 4, and one doubling flag makes 8.
          vector.add((gamestate.declarer > 0 ? ChatManager.getInstance().getContext().getString(R.string.skat_mit) : ChatManager.getInstance().getContext().getString(R.string.skat_ohne)) + " " + points + ", " + ChatManager.getInstance().getContext().getString(R.string.skat_gespielt));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        else
        {
          points = 1;
        }
        if (gamestate.hand && gamestate.bidType != 23)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_hand));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.schneider)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_schneider));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.schwarz)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_schneider_angesagt));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.announced)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_schwarz));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.won)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_schwarz_angesagt));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.ouvert && gamestate.bidType != 23)
        {
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_offen));
          String str = Integer.toString(++points);
          vector1.add(str);
        }
        if (gamestate.started)
        {
          points *= 2;
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_bockrunde));
          String str1 = Integer.toString(points);
          vector1.add(str1);
        }
        if (gamestate.played)
        {
          points *= 2;
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_contra));
          String str1 = Integer.toString(points);
          vector1.add(str1);
        }
        if (gamestate.finished)
        {
          points *= 2;
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_re));
          String str1 = Integer.toString(points);
          vector1.add(str1);
        }

        if (gamestate.bid < 0)
        {
          points *= 2;
          vector.add(ChatManager.getInstance().getContext().getString(R.string.skat_verloren));
          String str1 = Integer.toString(points);
          vector1.add(str1);
        }
        // The final entry has an empty label and the signed multiplier, which becomes the
        // multiplier on the base-value line; it is not printed as its own line.
        vector.add("");
        String str1 = (gamestate.bid < 0 ? "-" : "") + Integer.toString(points);
        vector1.add(str1);
      }
      Vector vector3 = vector2.get(0);
      Vector vector4 = vector2.get(1);
      scoreTitle = "";
      scoreNames = "";
      scoreValues = "";
      int i = 0;
      for (i = 0; i < roundInfo.size(); i++)
      {
        scoreTitle += roundInfo.get(i) + (i + 1 < roundInfo.size() ? "\n" : "");
      }
      // Only filled when the bid type produced entries; the last, unlabeled entry is skipped by
      // the loop and used as the multiplier instead.
      if (vector3.size() > 0)
      {
        for (i = 0; i < vector3.size() - 1; i++)
        {
          scoreNames += (String) vector3.get(i) + "\n";
          scoreValues += (String) vector4.get(i) + "\n";
        }
        int gameindex = 0;
        String gamename = "";
        // Maps the result's game value to a display name; for example 24 with a multiplier of 8
        // prints "Grand" and "24 * 8". Unlisted values print an empty name and 0.
        if (lastResult.getGameValue() == 9)
        {
          gameindex = 9;
          gamename = "Karo";
        }
        else if (lastResult.getGameValue() == 10)
        {
          gameindex = 10;
          gamename = "Herz";
        }
        else if (lastResult.getGameValue() == 11)
        {
          gameindex = 11;
          gamename = "Pik";
        }
        else if (lastResult.getGameValue() == 12)
        {
          gameindex = 12;
          gamename = "Kreuz";
        }
        else if (lastResult.getGameValue() == 23)
        {
          gameindex = 23;
          gamename = "Null";
        }
        else if (lastResult.getGameValue() == 35)
        {
          gameindex = 35;
          gamename = "Null hand";
        }
        else if (lastResult.getGameValue() == 46)
        {
          gameindex = 46;
          gamename = "Null ouvert";
        }
        else if (lastResult.getGameValue() == 59)
        {
          gameindex = 59;
          gamename = "Null ouvert hand";
        }
        else if (lastResult.getGameValue() == 24)
        {
          gameindex = 24;
          gamename = "Grand";
        }
        scoreNames = scoreNames + gamename + "\n";
        scoreValues = scoreValues + gameindex + " * " + ((String) vector4.lastElement()) + "\n";

        // With gameSuit 0 a fixed 50 is added for a positive bid or subtracted otherwise, and the
        // total shows bid plus or minus 50.
        if (gamestate.gameSuit == 0)
        {
          scoreNames = scoreNames + (gamestate.bid > 0 ? ChatManager.getInstance().getContext().getString(R.string.skat_win) : ChatManager.getInstance().getContext().getString(R.string.skat_loose)) + "\n";
          scoreValues = scoreValues + (gamestate.bid > 0 ? "+ 50" : "- 50") + "\n";
        }
        scoreNames = scoreNames + ChatManager.getInstance().getContext().getString(R.string.skat_total);
        int aValue = gamestate.bid;
        aValue += gamestate.gameSuit == 0 ? (gamestate.bid > 0 ? 50 : -50) : 0;

        String intValue = "" + aValue;
        scoreValues += intValue;
      }
    }
  }

  /**
   * Sends 1 to pass and 0 to accept; only passing closes the bid dialog, and both clear the shown
   * bidder names and stop the countdown.
   */
  public final void sendBidAnswer(boolean c)
  {
    if (!c)
    {
      bidDialogVisible = false;
    }
    playerNames[0] = "";
    playerNames[1] = "";
    countdown = 0;
    connection.submitButtonPress(398, !c ? 1 : 0, tableId);
  }

  /**
   * The label count is captured before clearing because the continue dialog treats one button
   * differently from several.
   */
  public void requestButtonPressed(int requestCode)
  {
    countdown = 0;
    int size = buttonLabels.size();
    buttonLabels.clear();
    if (pendingStichChoice)
    {
      pendingStichChoice = false;
      leftPlayer.cards = null;
      rightPlayer.cards = null;
    }
    // In the continue dialog code 0 leaves: the refusal is only sent when several buttons were
    // shown, then the client is reset, its status is capped at STATE_LEAVING and the screen
    // closes.
    if (currentRequest == 430 || currentRequest == 431)
    {
      if (requestCode == 0)
      {
        if (size > 1)
        {
          connection.submitButtonPress(431, requestCode, tableId);
        }
        if (!ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isFreeUser())
        {
          pauseConnection();
        }
        SkatClient.resetRequestSender();
        connection.resetState();
        // Caps the status at STATE_LEAVING.
        connection.setStatus(connection.status > SkatClient.STATE_LEAVING ? SkatClient.STATE_LEAVING : connection.status);
        connection.currentRound = null;

        closeActivity();
      }
      else
      {
        // Continuing requires both the total count and the free count to reach the timeout value
        // for this table kind; otherwise the screen closes and a refusal is sent.
        if (ChatManager.getInstance().getTotalCount() >= connection.getTimeoutValue(kind) && ChatManager.getInstance().freeCount >= connection.getTimeoutValue(kind))
        {
          // weiterspielen
          connection.submitButtonPress(431, requestCode, tableId);
        }
        else
        {
          // zu wenig coins oder zu wenig gold
          ChatManager.getInstance().getTotalCount();
          connection.getTimeoutValue(kind);
          closeActivity();
          connection.submitButtonPress(431, 0, tableId);
        }
      }
    }
    else
    {
      connection.submitButtonPress(currentRequest, requestCode, tableId);
    }
  }

  public final void closeActivity()
  {
    if (activity != null)
    {
      activity.finish();
    }
  }

  /**
   * Removes both discarded cards by cardIndex, re-sorts with game kind 10, and sends both indices
   * as request 405; the shared buffer is reset first so no earlier payload is sent along.
   */
  public final void discardCards(int aCard1, int aCard2)
  {
    int i;

    discardRequested = false;
    for (i = 0; i < handCards.size(); i++)
    {
      Card card = handCards.get(i);
      if (card.cardIndex == aCard1 || card.cardIndex == aCard2)
      {
        handCards.remove(i);
        i--;
      }
    }
    sortCards(handCards, 10);
    countdown = 0;
    SkatClient client = connection;
    try
    {
      client.buffer.reset();
      client.output.writeInt(aCard1);
      client.output.writeInt(aCard2);
      SkatClient.sendSkatRequest(405, 0, client.buffer);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The played card is moved into display slot 2, the own seat, at once, before the server
   * confirms it.
   */
  public final void selectSkatCard(int cardIndex)
  {
    playRequested = false;
    for (int i = 0; i < handCards.size(); i++)
    {
      Card card = handCards.get(i);
      if (card.cardIndex == cardIndex)
      {
        handCards.remove(i);
        // replace stich[2], soll defakto immer die stelle für den ichspieler sein...
        stichCards[2] = card;
        break;
      }
    }
    sortCards(handCards, currentGameKind);
    countdown = 0;
    connection.submitButtonPress(currentRequest, cardIndex, tableId);
  }

  /**
   * With no lead card on the table any card is playable. Otherwise the card is blocked only when
   * another hand card satisfies the lead card's beats test for the current game kind and this card
   * does not; a card not in the hand returns false.
   */
  public final boolean isCardPlayable(int cardIndex)
  {
    if (stichCards[stichSeats[0]] != null)
    {
      for (int i = 0; i < handCards.size(); i++)
      {
        Card card = handCards.get(i);
        if (card.cardIndex == cardIndex)
        {
          boolean hasSuitCard = false;
          for (int i2 = 0; i2 < handCards.size(); i2++)
          {
            if ((i2 != i) && (stichCards[stichSeats[0]].beats(handCards.get(i2), currentGameKind)))
            {
              hasSuitCard = true;
              break;
            }
          }
          if (hasSuitCard && !stichCards[stichSeats[0]].beats(card, currentGameKind))
          {
            return false;
          }
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Blank messages are ignored; others are shown in the own bubble at once and sent as request
   * 425.
   */
  public void sendMessage(String message)
  {
    if (message != null && message.trim().length() > 0)
    {
      bubbleMessages[2] = message;
      bubbleTimes[2] = System.currentTimeMillis();
      SkatClient client = connection;
      try
      {
        client.buffer.reset();
        client.output.writeUTF(message);
        SkatClient.sendSkatRequest(425, 0, client.buffer);
      }
      catch (Exception e)
      {
      }
    }
  }

  public final boolean isRulesGame()
  {
    return rules > 1;
  }

  public final boolean isSpecialGame()
  {
    return rules > 1 && kind == 2;
  }

  /**
   * False from the moment a continue request (430) arrives until the next game start.
   */
  public final boolean isUnlocked()
  {
    return !continueRequested;
  }

  public void leaveTable()
  {
    connection.leaveTable(tableId);
  }

  public final void pauseConnection()
  {
    connection.connected = true;
  }

  /**
   * Toggles the ignore state by name and clears that player's bubble at once; the own and
   * announcement bubbles are left unchanged.
   */
  public void ignorePlayer(Player player)
  {
    if (player != null)
    {
      ChatManager.getInstance().toggleIgnore(player.name);
      if (player == leftPlayer)
      {
        bubbleMessages[0] = null;
        bubbleTimes[0] = 0;
      }
      else
      {
        if (player == rightPlayer)
        {
          bubbleMessages[1] = null;
          bubbleTimes[1] = 0;
        }
      }
      if (activity != null)
      {
        activity.refreshGameView();
      }
    }
  }
}
