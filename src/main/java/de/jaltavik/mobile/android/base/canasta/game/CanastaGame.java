/*
 * Keeps the client-side state of one Canasta table and applies its rules to it. Packets from the
 * service enter through handlePacket, which reads each field from a DataInputStream and changes
 * the hand, pile, sets and state. It then always runs updateOwnCards, checkState and
 * updateActivity, so the flags the views read match the new state. User actions go the other way:
 * they check those flags, change the local sets at once and write a move into the shared outBuffer
 * through startMove while holding the lock on out. A first meld waits in meldSets until getScore
 * reaches getNeededPoints, and a set holding the pile's top card is held back until it can be sent
 * as a pile request.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Intent;

import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;
import de.jaltavik.mobile.android.base.canasta.game.cards.PlayerScore;
import de.jaltavik.mobile.android.base.canasta.model.Player;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State and rules of the running Canasta table. The game packets of the service come in through
 * handlePacket, fill the fields below and refresh the activity; the activity and its views read
 * the fields and call the actions, which send the moves as game packets
 * (table id, opcode, own id, ...).
 *
 * States: 0 own turn (draw or take the pile), 1 waiting (another player's turn or after the own
 * discard), 2 own meld and discard phase, 3 round over, 4 round over and pile cleared, 5 game
 * over, 6 game over and the result seen.
 */
public class CanastaGame {
    private static final String TAG = CanastaGame.class.getName();

    // packets from the service
    public static final int START = 10;
    /**
     * Opcodes compared only in handlePacket's switch. CHAT and OFFLINE share their values with
     * MOVE_DRAW and MOVE_PICK_UP_PILE, but the two groups are used in opposite directions, inbound
     * and outbound.
     */
    static final int DEAL = 20;
    static final int TURN = 30;
    static final int DRAWN = 40;
    static final int RED_THREE = 45;
    static final int PILE = 50;
    static final int MELD = 60;
    static final int DISCARD = 70;
    static final int ROUND_END = 80;
    static final int GAME_END = 90;
    static final int CHAT = 100;
    static final int OFFLINE = 110;
    static final int REFUSED = 120;

    // moves sent to the service
    static final int MOVE_DRAW = 100;
    static final int MOVE_PICK_UP_PILE = 110;
    static final int MOVE_MELD = 130;
    static final int MOVE_NEW_GAME = 150;
    static final int MOVE_GIVE_UP = 160;
    static final int MOVE_CHAT = 200;

    /**
     * May be null; every call into it is guarded. Without an activity, the work normally done
     * after an animation runs at once (see meldSet and the own PILE case).
     */
    public CanastaGameActivity activity;
    public CanastaClient connection;
    /**
     * One buffer serves all moves. startMove resets it, so a move has to be fully written and sent
     * before the next one starts; that is why every writer holds the lock on out across build and
     * send.
     */
    public ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);
    public DataOutputStream out = new DataOutputStream(outBuffer);
    /**
     * Written as the first int of every move.
     */
    public int tableId;

    /**
     * Seats counted from the own seat, filled by START. With two players only topPlayer is set;
     * with three, left and top.
     */
    public Player leftPlayer, topPlayer, rightPlayer;
    /** The player on turn; null while it is the own turn. */
    public Player pendingPlayer;
    /**
     * From START. Only the value 4 makes topPlayer a partner whose sets count in getTeamSets.
     */
    public int playerCount;
    /** Melded sets of every player, keyed by player id. */
    public Hashtable<Integer, Vector<CardSet>> setsByPlayer = new Hashtable<Integer, Vector<CardSet>>();
    /**
     * Other players only. The own player is never added, so findPlayer(myId) returns null.
     */
    private Vector<Player> players = new Vector<Player>();
    /**
     * Filled by ignorePlayer; the CHAT case skips notes from these ids.
     */
    private Vector<Integer> ignoredIds = new Vector<Integer>();

    /**
     * The selection lives on each card's selectable flag, not in a separate list; getSelectedCards
     * reads it from here.
     */
    public Vector<Card> ownCards = new Vector<Card>();
    /** The discard pile; the last element is the top card. */
    public Vector<Card> stackCards = new Vector<Card>();
    /** Own cards put into sets this turn that are not sent yet (first meld below the needed points). */
    public Vector<Card> meldCards = new Vector<Card>();
    /** Own cards put into sets this turn. */
    public Vector<Card> meldedCards = new Vector<Card>();
    /**
     * Snapshot taken by updateOwnCards. Actions read the live selection through getSelectedCards
     * instead.
     */
    public Vector<Card> selectedCards = new Vector<Card>();
    /** New sets of this turn that are not sent yet. */
    public Vector<CardSet> meldSets = new Vector<CardSet>();
    /**
     * Includes the bonus set of red threes (order 0), and for a while the set holding the taken
     * pile card. New sets get negative orders from nextSetOrder.
     */
    public Vector<CardSet> ownSets = new Vector<CardSet>();
    /** The card lying across the pile (a wild card that froze it). */
    public Card openCard;
    /**
     * DISCARD updates it only for other players' discards. It is set to null once the own side
     * takes this card into a set or the pile is cleared.
     */
    public Card lastThrown;
    public Card previousThrown;
    /** The top card of the pile taken into a new set this turn. */
    public Card takenStackCard;
    public CardSet selectedMeld;
    /**
     * DRAWN lowers it by the number of cards drawn and clamps at 0; drawFromTalon refuses when it
     * is 0.
     */
    public int talonSize;
    /**
     * Counted separately from stackCards: DEAL sets 1, another player's DISCARD adds 1, PILE sets
     * 0, and checkState adds 1 when it puts a taken card back.
     */
    public int stackSize;
    /**
     * Changes only when melds are actually sent, or through DEAL, DRAWN, PILE and RED_THREE.
     * Staged cards still count, so this may differ from ownCards.size() during a turn.
     */
    public int ownCardCount;
    /**
     * Counts only the own red threes laid out by RED_THREE.
     */
    public int bonusCount;
    /**
     * Counts down: new sets take the current value and move it on, giving -1, -2, -3 within a
     * round. resetRound(true) restores -1.
     */
    public int nextSetOrder = -1;
    /**
     * Starts at 1 (waiting); TURN moves it to 0 for the own id, and own DRAWN and PILE move it to
     * 2.
     */
    public int state = 1;

    /**
     * These flags are recomputed by checkState and updateOwnCards after every action and packet,
     * and the views read them. waitingForMeld is true while a pile request is out, or while a
     * taken pile card sits in a set in states 0 to 2.
     */
    public boolean waitingForMeld;
    public boolean stackEnabled;
    public boolean throwCardEnabled;
    public boolean talonAllowed;
    public boolean stackAllowed;
    /** A set flies to the table and the selection waits for it. */
    public boolean canastaOpen;
    /**
     * True when hasMeldableCards finds the selection meldable alone or added to a set of the own
     * side.
     */
    public boolean meldReady;
    /**
     * Needs a valid meld of selection plus pile card, a valid selected set, a free meld phase and
     * a canasta of the own side.
     */
    public boolean canFinish;
    /**
     * Exactly one selected card during the discard phase.
     */
    public boolean singleCard;
    /**
     * Set by throwCard when ownCardCount is 0 or below at the moment of the discard.
     */
    public boolean keepCardCount;
    /**
     * Taken from DEAL.
     */
    public boolean lastRound;
    public boolean finished;
    public boolean rankingVisible;
    public boolean showEndOfGame;
    public boolean priceMode;
    public String infoText = "";
    /**
     * Stamped when the own turn starts and when a card is discarded.
     */
    public long lastActionTime;
    /**
     * Stamped on every packet, known or not.
     */
    public long lastUpdate;
    /** A move that waits for the service's answer. */
    public Object pendingAction;
    public Refresher refresher;
    /**
     * Replaced by each ROUND_END. START moves a non-empty list to fallbackScores before clearing
     * it.
     */
    public Vector<PlayerScore> playerScores = new Vector<PlayerScore>();
    /** The scores of the last finished game, shown while the new game has none yet. */
    public Vector<PlayerScore> fallbackScores = new Vector<PlayerScore>();

    /**
     * Own side's score from DEAL; getNeededPoints picks the first-meld minimum from it.
     */
    private int teamScore;
    /**
     * True from requestPile until the own PILE, REFUSED or resetRound. While it is true, the set
     * with takenStackCard counts as opened and can no longer be undone.
     */
    private boolean pileRequested;
    /**
     * Placeholder for a new set, offered by getOwnSets(true). Its cards are cleared on each call,
     * and meldSet recognises it by identity and builds a real set in its place.
     */
    private CardSet emptySet = new CardSet();

    /** Called by the views after they changed the selection. */
    public interface Refresher {
        public void refresh();
    }


    /**
     * The refresher runs checkState before updateActivity, so flags are recomputed before the
     * views redraw. The activity is attached later through the public field.
     */
    public CanastaGame(CanastaClient connection, int tableId) {
        this.connection = connection;
        this.tableId = tableId;
        this.refresher = new Refresher() {
            public void refresh() {
                checkState();
                updateActivity();
            }
        };
    }


    // rules

    /**
     * The selected cards form a valid meld; of the pile only its top card may be among them.
     */
    public static boolean isValidMeld(Vector<Card> selected, Vector<Card> pile) {
        // Only the pile's top card may join a meld; any deeper pile card makes the meld invalid
        // before the meld rules run. The top is compared by identity, while pile.contains uses
        // Card.equals.
        if (pile != null && pile.size() > 0) {
            Card top = pile.lastElement();
            for (Card card : selected) {
                if (card != top && pile.contains(card)) {
                    return false;
                }
            }
        }
        return CardSet.isValidMeld(selected);
    }


    /**
     * The pile may be taken with the selected cards: exactly one of them (the top card of the pile)
     * is not in the hand, it is a natural card other than a three, and it forms a valid meld with
     * the others.
     */
    public static boolean canTakeStack(Vector<Card> selected, Vector<Card> hand) {
        // Example: two own sevens plus the pile's top seven leave top as that seven and go on to
        // the meld check. Two cards missing from the hand return false at once; none at all leaves
        // top null and returns false.
        Card top = null;
        for (Card card : selected) {
            if (!hand.contains(card)) {
                if (top != null) {
                    return false;
                }
                top = card;
            }
        }
        // A wild card or any three on top cannot be taken this way, whatever the meld.
        if (top == null || top.isWild() || top.isRedThree() || top.isBlackThree()) {
            return false;
        }
        return CardSet.isValidMeld(selected);
    }


    /**
     * Plain sum of each card's points field; an empty list gives 0.
     */
    private static int countPoints(Vector<Card> cards) {
        int points = 0;
        for (Card card : cards) {
            points += card.points;
        }
        return points;
    }


    /**
     * openCard is set only when another player discards a wild card onto a pile without one, and
     * that card is marked openStart.
     */
    private boolean isPileFrozen() {
        return openCard != null && openCard.openStart;
    }


    /**
     * The own side has a set on the table (red threes, sets of this turn not sent yet and a set
     * with the top card of the pile not sent yet do not count).
     */
    private boolean hasOpened() {
        // Example: right after taking the pile into a new set, before any request, that set is
        // skipped. If it is the side's only set, the side still has not opened, and the set must
        // reach the needed points on its own.
        for (CardSet set : getTeamSets()) {
            if (!isBonus(set) && !meldSets.contains(set)
                    && (takenStackCard == null || pileRequested || !set.cards.contains(takenStackCard))) {
                return true;
            }
        }
        return false;
    }


    /**
     * An empty set is not a bonus, so emptySet and freshly created sets never count as the
     * red-three set.
     */
    private static boolean isBonus(CardSet set) {
        if (set.cards.size() == 0) {
            return false;
        }
        for (Card card : set.cards) {
            if (!card.isRedThree()) {
                return false;
            }
        }
        return true;
    }


    /** Own sets and, with four players, the partner's. */
    private Vector<CardSet> getTeamSets() {
        // Returns a copy, so callers may iterate it while ownSets changes. The partner's list is
        // read directly from setsByPlayer.
        Vector<CardSet> sets = new Vector<CardSet>(ownSets);
        if (playerCount == 4 && topPlayer != null && setsByPlayer.get(topPlayer.playerId) != null) {
            sets.addAll(setsByPlayer.get(topPlayer.playerId));
        }
        return sets;
    }


    // queries

    public final String getStatusText() {
        // Never returns null, even if a packet left infoText null.
        return infoText != null ? infoText : "";
    }


    public final boolean isOwnTurn() {
        // pendingPlayer is cleared only by the own TURN and by ROUND_END, so state 0 together with
        // null pendingPlayer means the own turn.
        return state == 0 && pendingPlayer == null && !finished;
    }


    /** Own turn, and the top card of the pile may be taken. */
    public final boolean isStackTurn() {
        // lastThrown must still lie in stackCards. After the own side takes it (lastThrown null),
        // or another player's MELD removes it from the pile, this is false.
        return isOwnTurn() && stackAllowed && lastThrown != null && stackCards.contains(lastThrown);
    }


    public final boolean isMeldPhase() {
        // True once the own player has drawn, taken the pile card into a set, or may still take
        // the pile.
        return canLayOut() || isStackTurn();
    }


    /** After drawing, or after taking the top card of the pile into a set. */
    private boolean canLayOut() {
        // State 0 with a taken pile card lets further sets be built before the pile request goes
        // out.
        return state == 2 || (state == 0 && takenStackCard != null);
    }


    public final boolean isDiscardPhase() {
        // Only after drawing or receiving the pile (state 2), and not while a draw or pile request
        // is still open.
        return state == 2 && pendingAction == null;
    }


    /** The own side has a canasta, so it may go out. */
    public final boolean isComplete() {
        // Any non-bonus set of seven or more cards on the own side, including the partner's with
        // four players.
        for (CardSet set : getTeamSets()) {
            if (!isBonus(set) && set.cards.size() >= 7) {
                return true;
            }
        }
        return false;
    }


    public final boolean isActive() {
        // States 5 and 6 and the finished flag mark a game that is over.
        return state < 5 && !finished;
    }


    /** Cards may be laid out (a first meld waits in meldSets until it reaches the needed points). */
    public final boolean canMeld() {
        return isMeldPhase() && pendingAction == null;
    }


    public final boolean canUndo() {
        // Sets already sent cannot be taken back. Only a pile card not yet requested, or staged
        // first-meld sets, can.
        return (takenStackCard != null && !pileRequested) || meldSets.size() > 0;
    }


    /** The selected cards form a meld alone or with one of the own side's sets. */
    public final boolean hasMeldableCards() {
        // Each trial combines the selection with a copy of a set's cards, so no set is changed.
        // The pile's top card is not part of the test.
        Vector<Card> selected = getSelectedCards(false);
        if (selected.size() == 0) {
            return false;
        }
        if (CardSet.isValidMeld(selected)) {
            return true;
        }
        for (CardSet set : getTeamSets()) {
            Vector<Card> meld = new Vector<Card>(set.cards);
            meld.addAll(selected);
            if (!isBonus(set) && CardSet.isValidMeld(meld)) {
                return true;
            }
        }
        return false;
    }


    /** Points of the sets laid out this turn and not sent yet. */
    public final int getScore() {
        // Only staged sets count; sets already in ownSets do not add to the score.
        int points = 0;
        for (CardSet set : meldSets) {
            points += countPoints(set.cards);
        }
        return points;
    }


    /** Points the first meld needs, by the own side's score; 0 once the side has opened. */
    public final int getNeededPoints() {
        // Example: teamScore -20 needs 15, 0 to 1499 needs 50, 1500 to 2999 needs 90, and 3000 or
        // more needs 120. An opened side needs 0, so any meld is sent at once.
        if (hasOpened()) {
            return 0;
        }
        if (teamScore < 0) {
            return 15;
        }
        if (teamScore < 1500) {
            return 50;
        }
        if (teamScore < 3000) {
            return 90;
        }
        return 120;
    }


    /** The own sets, the sets laid out this turn and, when asked, an empty set for a new meld. */
    public final Vector<CardSet> getOwnSets(boolean withNewSet) {
        // Staged sets follow the own sets without duplicates, since a set can be in both lists for
        // a moment during commitStackTake.
        Vector<CardSet> sets = new Vector<CardSet>(ownSets);
        for (CardSet set : meldSets) {
            if (!sets.contains(set)) {
                sets.add(set);
            }
        }
        if (withNewSet && canLayOut()) {
            // Clearing here drops any cards left on the placeholder by an earlier meld attempt.
            // The placeholder also shows the order the next new set will get.
            emptySet.cards.clear();
            emptySet.order = nextSetOrder;
            sets.add(emptySet);
        }
        return sets;
    }


    public final Vector<CardSet> getTopSets() {
        // Without a top player or list, a fresh empty vector comes back, so adding to it changes
        // nothing in the game.
        Vector<CardSet> sets = topPlayer != null ? setsByPlayer.get(topPlayer.playerId) : null;
        return sets != null ? sets : new Vector<CardSet>();
    }


    public final Vector<CardSet> getSelectedSets() {
        // A list of at most one set, the current target of addToSet.
        Vector<CardSet> sets = new Vector<CardSet>();
        if (selectedMeld != null) {
            sets.add(selectedMeld);
        }
        return sets;
    }


    /** The selected own cards and, when asked and the pile may be taken, its top card. */
    public final Vector<Card> getSelectedCards(boolean withStackCard) {
        // The pile card is added only while isStackTurn holds, so callers may ask for it at any
        // time.
        Vector<Card> cards = new Vector<Card>();
        for (Card card : ownCards) {
            if (card.selectable) {
                cards.add(card);
            }
        }
        if (withStackCard && isStackTurn()) {
            cards.add(lastThrown);
        }
        return cards;
    }


    public final Card getLastThrown() {
        return lastThrown;
    }


    /** The own set of red threes, or null. */
    public final CardSet getBonusSet() {
        // The first red-three set in ownSets, which RED_THREE creates with order 0.
        for (CardSet set : ownSets) {
            if (isBonus(set)) {
                return set;
            }
        }
        return null;
    }


    // actions

    public final void toggleCard(Card card) {
        // The flags depend on the selection, so they are recomputed before the views redraw.
        card.selectable = !card.selectable;
        updateOwnCards();
        checkState();
        updateActivity();
    }


    /** Selects a set as the target of the selected cards and lays them on it when they fit. */
    public final void addToSet(CardSet set) {
        // Tapping the same set again clears the target, but the meld is still tried. If the
        // combined cards are valid, the set is passed on with the view it is drawn in, depending
        // on whether it belongs to the partner's list.
        selectedMeld = selectedMeld == set ? null : set;
        Vector<Card> selected = getSelectedCards(false);
        Vector<Card> meld = new Vector<Card>(set.cards);
        meld.addAll(selected);
        if (activity != null && selected.size() > 0 && CardSet.isValidMeld(meld)) {
            meldSet(set, getTopSets().contains(set) ? activity.topSetsView : activity.ownSetsView);
        } else {
            updateActivity();
        }
    }


    /** Lays the selected cards on a set (the empty set makes a new one); the activity animates it. */
    public final void meldSet(CardSet set, CanastaSetsView view) {
        // Nothing happens without selected cards, outside the meld phase, or while a draw or pile
        // request waits.
        Vector<Card> selected = getSelectedCards(false);
        if (selected.size() == 0 || !canLayOut() || pendingAction != null) {
            return;
        }
        Vector<Card> meld = new Vector<Card>(set.cards);
        meld.addAll(selected);
        if (!CardSet.isValidMeld(meld)) {
            return;
        }
        // For an existing set, its own order is carried through the animation unchanged.
        int newSetId = set.order;
        CardSet target = set;
        // The placeholder is replaced by a real set with the next negative order. Example: with
        // nextSetOrder -1, the new set gets -1 and the counter moves to -2.
        if (set == emptySet) {
            target = new CardSet();
            target.order = nextSetOrder--;
            newSetId = target.order;
            // Once the side has opened, a new set is final at once; otherwise it is staged until
            // the first meld is big enough.
            if (hasOpened()) {
                ownSets.add(target);
            } else {
                meldSets.add(target);
            }
        }
        // the cards stand in the set while they fly, so the sets view knows their places
        for (Card card : selected) {
            if (!target.cards.contains(card)) {
                target.cards.add(card);
            }
        }
        // Holds the selection until animateCardsToSetFinished clears the flag.
        canastaOpen = true;
        if (activity != null) {
            // The activity is expected to call animateCardsToSetFinished when the cards land;
            // without an activity it is called directly.
            activity.animateCardsToSet(selected, target, view, newSetId);
        } else {
            animateCardsToSetFinished(selected, target, newSetId);
        }
    }


    /**
     * The cards of a meld landed: they join the set, and the set goes to the service unless it is
     * part of a first meld that does not reach the needed points yet.
     */
    public final void animateCardsToSetFinished(Vector<Card> cards, CardSet set, int newSetId) {
        // Runs after the flight. The cards are already in the set from meldSet, so the contains
        // check keeps them from being added twice.
        canastaOpen = false;
        for (Card card : cards) {
            card.selectable = false;
            ownCards.remove(card);
            if (!set.cards.contains(card)) {
                set.cards.add(card);
            }
        }
        // Restores the order passed through the animation, in case the set's order changed
        // meanwhile.
        set.order = newSetId;
        set.reorderCards();
        meldedCards.addAll(cards);
        // Example: 50 points needed; a first staged set of 30 is held, and a second of 25 brings
        // getScore to 55, so sendStagedMelds sends both.
        if (meldSets.contains(set)) {
            meldCards.addAll(cards);
            if (getScore() >= getNeededPoints()) {
                sendStagedMelds();
            }
        } else {
            // A set from the partner's list is sent under the partner's id; any other set under
            // the own id.
            sendMeld(ownerOf(set), set.order, cards);
            ownCardCount -= cards.size();
        }
        selectedMeld = null;
        updateOwnCards();
        checkState();
        updateActivity();
    }


    /**
     * Sets not found in the top player's list are treated as the own player's.
     */
    private int ownerOf(CardSet set) {
        if (topPlayer != null && getTopSets().contains(set)) {
            return topPlayer.playerId;
        }
        return ChatManager.getInstance().myId;
    }


    /** The first meld reached the needed points: all sets of this turn go to the service. */
    private void sendStagedMelds() {
        // Each staged set moves to ownSets. The one holding takenStackCard goes as a pile request
        // so the pile comes with it; the others go as plain melds. With no taken card,
        // contains(null) finds nothing.
        for (CardSet set : meldSets) {
            if (!ownSets.contains(set)) {
                ownSets.add(set);
            }
            if (set.cards.contains(takenStackCard)) {
                requestPile(set);
            } else {
                sendMeld(ChatManager.getInstance().myId, set.order, set.cards);
                ownCardCount -= set.cards.size();
            }
        }
        // All staged sets are sent at this point, so the staging lists start empty again.
        meldSets.clear();
        meldCards.clear();
    }


    /**
     * Move layout: table id, MOVE_MELD, own id, owner id, set order, card count, then each card's
     * deck id.
     */
    private void sendMeld(int ownerId, int order, Vector<Card> cards) {
        try {
            synchronized (out) {
                startMove(MOVE_MELD);
                out.writeInt(ownerId);
                out.writeInt(order);
                out.writeInt(cards.size());
                for (Card card : cards) {
                    out.writeInt(card.deck);
                }
                connection.send(outBuffer);
            }
        } catch (IOException e) {
        }
    }


    /** Sends the meld with the top card of the pile; the service answers with the pile. */
    private void requestPile(CardSet set) {
        // The flags are set before sending, so canUndo, drawFromTalon and the discard phase are
        // blocked from this point on.
        pileRequested = true;
        waitingForMeld = true;
        pendingAction = "pile";
        try {
            synchronized (out) {
                startMove(MOVE_PICK_UP_PILE);
                out.writeInt(set.order);
                out.writeInt(set.cards.size());
                for (Card card : set.cards) {
                    out.writeInt(card.deck);
                }
                connection.send(outBuffer);
            }
        } catch (IOException e) {
        }
        // The pile card never counted toward the hand, so only the hand's cards in the set lower
        // ownCardCount. Example: two sevens plus the top seven lower it by 2.
        for (Card card : set.cards) {
            if (card != takenStackCard) {
                ownCardCount--;
            }
        }
    }


    /**
     * Takes the pile: with a set already made from its top card that set is sent, else the
     * selected cards and the top card make the new set.
     */
    public final void pickUpPile() {
        // Only one pile request at a time; a repeat tap while it is out is ignored.
        if (pileRequested) {
            return;
        }
        // With no set built yet, the selected cards plus the top card form one; the checks in
        // checkState decide through stackEnabled.
        if (takenStackCard == null) {
            Vector<Card> selected = getSelectedCards(true);
            if (!stackEnabled || !canTakeStack(selected, ownCards)) {
                return;
            }
            CardSet set = new CardSet(selected);
            set.order = nextSetOrder--;
            ownSets.add(set);
            meldedCards.addAll(selected);
            // The top card leaves the pile and lastThrown is cleared, so isStackTurn becomes false
            // and the pile cannot be taken twice.
            takenStackCard = lastThrown;
            lastThrown = null;
            stackCards.remove(takenStackCard);
            for (Card card : selected) {
                card.selectable = false;
                ownCards.remove(card);
            }
        }
        // Both paths end here, whether the set was built just now or earlier through meldSet on
        // the placeholder.
        commitStackTake();
        updateActivity();
    }


    /** A set made with the top card of the pile goes out when the side has opened or it is enough. */
    private void commitStackTake() {
        // Does nothing without a set holding the taken card, or once the request is out.
        CardSet set = findSetWith(takenStackCard);
        if (set == null || pileRequested) {
            return;
        }
        for (Card card : set.cards) {
            card.selectable = false;
            ownCards.remove(card);
        }
        // Once the pile card is in a set, neither drawing nor another pile take is offered this
        // turn.
        talonAllowed = false;
        stackAllowed = false;
        // A set that is not staged yet adds its own points. Example: staged sets worth 40 plus a
        // new pile set worth 30 give 70 against the needed points.
        int points = getScore() + (meldSets.contains(set) ? 0 : countPoints(set.cards));
        if (hasOpened() || points >= getNeededPoints()) {
            // Removing and adding again moves the set to the end of ownSets.
            ownSets.remove(set);
            ownSets.add(set);
            meldSets.remove(set);
            // With other staged sets, the pile set joins them and all go out through
            // sendStagedMelds, which finds it through takenStackCard.
            if (meldSets.size() > 0) {
                meldSets.add(set);
                sendStagedMelds();
            } else {
                requestPile(set);
            }
        } else if (!meldSets.contains(set)) {
            // part of a first meld that is not enough yet
            ownSets.remove(set);
            meldSets.add(set);
            for (Card card : set.cards) {
                if (card != takenStackCard && !meldCards.contains(card)) {
                    meldCards.add(card);
                }
            }
        }
    }


    /**
     * Searches own and staged sets. A null card returns null at once, so callers need no check of
     * their own.
     */
    private CardSet findSetWith(Card card) {
        if (card == null) {
            return null;
        }
        for (CardSet set : getOwnSets(false)) {
            if (set.cards.contains(card)) {
                return set;
            }
        }
        return null;
    }


    /** Takes back the sets of this turn that are not sent yet, and the top card of the pile. */
    public final void undoPickup(CanastaSetsView view) {
        // Both parts below may run together: first the pile set, then any other staged sets.
        if (!canUndo()) {
            return;
        }
        // The pile set's hand cards go back to the hand and the staging records forget them.
        if (takenStackCard != null && !pileRequested) {
            CardSet set = findSetWith(takenStackCard);
            if (set != null) {
                ownSets.remove(set);
                meldSets.remove(set);
                for (Card card : set.cards) {
                    if (card != takenStackCard && !ownCards.contains(card)) {
                        ownCards.add(card);
                    }
                    meldCards.remove(card);
                    meldedCards.remove(card);
                }
            }
            // The card goes back on top and becomes lastThrown again, so isStackTurn can hold once
            // more.
            stackCards.add(takenStackCard);
            lastThrown = takenStackCard;
            takenStackCard = null;
            // Only during the own turn is the choice between drawing and taking the pile offered
            // again.
            if (state == 0) {
                talonAllowed = true;
                stackAllowed = true;
            }
        }
        // Sets staged from the hand lose their cards back to the hand; the empty staged sets are
        // then dropped.
        for (CardSet set : meldSets) {
            for (Card card : set.cards) {
                if (!ownCards.contains(card)) {
                    ownCards.add(card);
                }
                meldedCards.remove(card);
            }
        }
        meldSets.clear();
        meldCards.clear();
        // Returned cards are appended at the end, so the hand is sorted by rank again.
        sortOwnCards(true);
        updateOwnCards();
        checkState();
        // REFUSED passes null, since it runs without a view.
        if (view != null) {
            view.invalidate();
        }
        updateActivity();
    }


    /** Discards the one selected card; the activity animates it and sends the discard. */
    public final void throwCard() {
        // Needs the discard phase and exactly one selected card.
        Vector<Card> selected = getSelectedCards(false);
        if (!isDiscardPhase() || selected.size() != 1) {
            return;
        }
        // going out with the last card needs a canasta of the own side
        if (ownCards.size() == 1 && !isComplete()) {
            // The hand would be empty after the discard, and the side has no canasta yet.
            return;
        }
        Card card = selected.elementAt(0);
        card.selectable = false;
        // Sent melds may already have brought the counter to 0.
        if (ownCardCount <= 0) {
            keepCardCount = true;
        }
        lastActionTime = System.currentTimeMillis();
        // Without an activity nothing more happens here; the card is only deselected.
        if (activity != null) {
            activity.animateHandToStack(card);
        }
    }


    public final void drawFromTalon() {
        // Allowed only once per turn: talonAllowed is set by the own TURN and cleared on the first
        // draw.
        if (!isOwnTurn() || !talonAllowed || talonSize <= 0 || pendingAction != null) {
            return;
        }
        // Every source is closed and the draw marked pending before sending, so repeated taps do
        // nothing. The own DRAWN clears pendingAction and moves to state 2.
        talonAllowed = false;
        stackAllowed = false;
        stackEnabled = false;
        pendingAction = "draw";
        try {
            synchronized (out) {
                // The move carries only the three-int header.
                startMove(MOVE_DRAW);
                connection.send(outBuffer);
            }
        } catch (IOException e) {
        }
        updateActivity();
    }


    /** Sorts the hand by rank (true) or by suit (false); wild cards go to the end. */
    public final void sortOwnCards(final boolean byRank) {
        // Example: by rank, 5 of one suit, 5 of another, 9, joker; by suit, cards are grouped by
        // suit value and ordered by rank inside each group. Wild cards always come last.
        Collections.sort(ownCards, new Comparator<Card>() {
            public int compare(Card a, Card b) {
                if (a.isWild() != b.isWild()) {
                    return a.isWild() ? 1 : -1;
                }
                if (byRank) {
                    return a.rank != b.rank ? a.rank - b.rank : a.suit - b.suit;
                }
                return a.suit != b.suit ? a.suit - b.suit : a.rank - b.rank;
            }
        });
    }


    /** Brings the selection and the flags that follow from it in line with the hand. */
    public final void updateOwnCards() {
        // Called before checkState, which reads singleCard and the selection.
        selectedCards = getSelectedCards(false);
        singleCard = selectedCards.size() == 1 && isDiscardPhase();
        meldReady = hasMeldableCards();
        // A target set that was undone or cleared is dropped, so addToSet never aims at a set no
        // longer shown.
        if (selectedMeld != null && !getOwnSets(false).contains(selectedMeld) && !getTopSets().contains(selectedMeld)) {
            selectedMeld = null;
        }
    }


    /**
     * Works out what may be done now. After the own discard (state 1) a top card of the pile that
     * was not sent with its set goes back, and so do the sets of this turn that were not sent.
     */
    public final void checkState() {
        // In state 1 the turn has passed (own discard or another player's turn) while a taken pile
        // card was never requested. Its set is dropped, and the card goes back into the pile just
        // below the current last element, so whatever lies on top stays on top.
        if (state == 1 && takenStackCard != null && !pileRequested) {
            CardSet set = findSetWith(takenStackCard);
            if (set != null) {
                ownSets.remove(set);
                meldSets.remove(set);
                for (Card card : set.cards) {
                    // The set's other cards are only noted in meldCards, not put back in the hand,
                    // unless they are already there.
                    if (card != takenStackCard && !meldCards.contains(card) && !ownCards.contains(card)) {
                        meldCards.add(card);
                    }
                }
            }
            if (stackCards.size() > 0) {
                stackCards.insertElementAt(takenStackCard, stackCards.size() - 1);
            } else {
                stackCards.add(takenStackCard);
            }
            stackSize++;
            takenStackCard = null;
        }
        // In states 0 and 2 a waiting pile set is offered again to commitStackTake, which sends it
        // once the points suffice.
        if (state != 1 && takenStackCard != null && !pileRequested) {
            commitStackTake();
        }
        stackEnabled = false;
        // Example: top card 8 with two natural 8s selected gives naturals 2 and enables taking,
        // even on a frozen pile. One 8 plus a joker gives 1, which is enough only on an unfrozen
        // pile with the side already opened.
        if (isStackTurn() && takenStackCard == null) {
            Vector<Card> selected = getSelectedCards(true);
            if (canTakeStack(selected, ownCards)) {
                int naturals = 0;
                for (Card card : selected) {
                    if (card != lastThrown && card.rank == lastThrown.rank) {
                        naturals++;
                    }
                }
                // a frozen pile, or a first meld, needs a natural pair for the top card
                stackEnabled = naturals >= 2 || (!isPileFrozen() && hasOpened());
            }
        }
        // True while a request is out, or while a pile set sits unsent in the states before round
        // end.
        waitingForMeld = pileRequested || (takenStackCard != null && state <= 2);
        throwCardEnabled = isDiscardPhase() && singleCard && takenStackCard == null;
        // The selection plus pile card must form a valid meld, and the target set must be valid,
        // while the own side holds a canasta.
        canFinish = isValidMeld(getSelectedCards(true), stackCards) && isMeldPhase() && pendingAction == null
                && selectedMeld != null && selectedMeld.isValid() && isComplete();
    }


    /**
     * Clears the turn: selection, sets of this turn and open moves. A new round (true) also clears
     * the hand, the pile and all sets.
     */
    public final void resetRound(boolean newRound) {
        // Turn-level state is always cleared. A new round also drops everything on the table and
        // resets the counters.
        for (Card card : ownCards) {
            card.selectable = false;
        }
        selectedCards.clear();
        meldCards.clear();
        meldedCards.clear();
        meldSets.clear();
        selectedMeld = null;
        takenStackCard = null;
        pileRequested = false;
        pendingAction = null;
        waitingForMeld = false;
        stackEnabled = false;
        throwCardEnabled = false;
        canastaOpen = false;
        singleCard = false;
        meldReady = false;
        canFinish = false;
        if (newRound) {
            ownCards.clear();
            stackCards.clear();
            ownSets.clear();
            setsByPlayer.clear();
            // Each other player gets an empty list again, so getSets and the views find an entry
            // for everyone.
            for (Player player : players) {
                getSets(player.playerId);
            }
            openCard = null;
            lastThrown = null;
            previousThrown = null;
            bonusCount = 0;
            talonSize = 0;
            stackSize = 0;
            ownCardCount = 0;
            nextSetOrder = -1;
        }
        checkState();
        updateActivity();
    }


    /** Answers the new-game question: play on (true) or leave the table (false). */
    public final void newGame(boolean again) {
        // The answer is sent before anything is torn down, so it goes out while the table is still
        // joined.
        try {
            synchronized (out) {
                startMove(MOVE_NEW_GAME);
                out.writeBoolean(again);
                connection.send(outBuffer);
            }
        } catch (IOException e) {
        }
        finished = false;
        if (!again) {
            // Marks the client before leaving; the activity is then closed.
            connection.adPending = true;
            leaveTable();
            if (activity != null) {
                activity.finish();
            }
        } else {
            updateActivity();
        }
    }


    /** The game screen is closed; giving up (true) leaves the running game. */
    public final void hide(boolean giveUp) {
        // Giving up is sent only while the game runs. In both cases an inactive game sets
        // adPending.
        if (giveUp && isActive()) {
            try {
                synchronized (out) {
                    startMove(MOVE_GIVE_UP);
                    connection.send(outBuffer);
                }
            } catch (IOException e) {
            }
        }
        if (!isActive()) {
            connection.adPending = true;
        }
    }


    public final void leaveTable() {
        connection.leaveTable(tableId);
    }


    /**
     * A message longer than writeUTF's 65535 encoded bytes throws inside the try, so nothing is
     * sent.
     */
    public final void sendMessage(String message) {
        try {
            synchronized (out) {
                startMove(MOVE_CHAT);
                out.writeUTF(message);
                connection.send(outBuffer);
            }
        } catch (IOException e) {
        }
    }


    /** Chat lines of this player are no longer shown. */
    public final void ignorePlayer(Player player) {
        // The player's current note is cleared at once; later CHAT packets from them are skipped.
        if (player != null) {
            if (!ignoredIds.contains(player.playerId)) {
                ignoredIds.add(player.playerId);
            }
            player.note = null;
            updateActivity();
        }
    }


    /** Shows the card of the named player. */
    public final void showVK(String name) {
        // An unknown name gets a fresh profile in state 0. It is stored as ChatManager's myUser
        // before the card screen opens with the name.
        if (activity == null || name == null || name.length() == 0) {
            return;
        }
        Profile user = ChatManager.getInstance().findUserByName(name);
        if (user == null) {
            user = new Profile(name);
            user.setState(0);
        }
        Intent intent = new Intent(activity, ReadCardActivity.class);
        intent.putExtra("username", name);
        ChatManager.getInstance().myUser = user;
        if (!ChatManager.getInstance().isHidden()) {
            intent.putExtra("disable_write_button", "disable_write_button");
        }
        activity.startActivity(intent);
    }


    /**
     * Every move starts with table id, opcode and own id. Resetting first drops whatever an
     * earlier move left in the buffer.
     */
    private void startMove(int opcode) throws IOException {
        outBuffer.reset();
        out.writeInt(tableId);
        out.writeInt(opcode);
        out.writeInt(ChatManager.getInstance().myId);
    }


    /**
     * Without an activity, state changes are kept but nothing is drawn.
     */
    private void updateActivity() {
        if (activity != null) {
            activity.updateViews();
        }
    }


    // packets from the service

    private static Card readCard(DataInputStream in) throws IOException {
        // Five ints in the order of Card's constructor; the arguments are evaluated left to right,
        // so the stream order is kept.
        return new Card(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }


    /**
     * Linear search over the other players; the own id and unknown ids give null.
     */
    private Player findPlayer(int playerId) {
        for (Player player : players) {
            if (player.playerId == playerId) {
                return player;
            }
        }
        return null;
    }


    /**
     * The own id maps to ownSets. Any other id gets a list created on first use, so the result is
     * never null.
     */
    private Vector<CardSet> getSets(int playerId) {
        if (playerId == ChatManager.getInstance().myId) {
            return ownSets;
        }
        Vector<CardSet> sets = setsByPlayer.get(playerId);
        if (sets == null) {
            sets = new Vector<CardSet>();
            setsByPlayer.put(playerId, sets);
        }
        return sets;
    }


    /**
     * Each case reads its packet fields in the order the inline comments give. Every packet, known
     * or unknown, then ends with updateOwnCards, checkState and updateActivity.
     */
    public final void handlePacket(int opcode, DataInputStream in) throws IOException {
        int myId = ChatManager.getInstance().myId;
        lastUpdate = System.currentTimeMillis();
        switch (opcode) {
            case START: { // [playerCount, n x (playerId, UTF name, seat), bool priceMode]
                playerCount = in.readInt();
                players.clear();
                int ownSeat = 0;
                // At least one slot, so the modulo below never divides by zero. Seats outside 0 to
                // count-1 are not placed.
                Player[] bySeat = new Player[Math.max(playerCount, 1)];
                for (int index = 0; index < playerCount; index++) {
                    Player player = new Player();
                    player.playerId = in.readInt();
                    player.name = in.readUTF();
                    player.place = in.readInt();
                    player.profile = ChatManager.getInstance().findUserByName(player.name);
                    if (player.playerId == myId) {
                        ownSeat = player.place;
                    } else {
                        players.add(player);
                    }
                    if (player.place >= 0 && player.place < bySeat.length) {
                        bySeat[player.place] = player;
                    }
                }
                priceMode = in.readBoolean();
                // Example: four players with own seat 2 give left seat 3, top seat 0 and right
                // seat 1.
                int count = bySeat.length;
                leftPlayer = null;
                topPlayer = null;
                rightPlayer = null;
                if (playerCount == 2) {
                    topPlayer = bySeat[(ownSeat + 1) % count];
                } else if (playerCount == 3) {
                    leftPlayer = bySeat[(ownSeat + 1) % count];
                    topPlayer = bySeat[(ownSeat + 2) % count];
                } else if (playerCount >= 4) {
                    leftPlayer = bySeat[(ownSeat + 1) % count];
                    topPlayer = bySeat[(ownSeat + 2) % count];
                    rightPlayer = bySeat[(ownSeat + 3) % count];
                }
                // The old scores stay visible as fallback until the new game's first ROUND_END.
                if (playerScores.size() > 0) {
                    fallbackScores = playerScores;
                    playerScores = new Vector<PlayerScore>();
                }
                finished = false;
                rankingVisible = false;
                showEndOfGame = false;
                state = 1;
                resetRound(true);
                break;
            }
            case DEAL: { // [round, bool lastRound, teamScore, talonSize, open card, k own cards, m x (playerId, count)]
                // The round number is read and dropped.
                in.readInt();
                lastRound = in.readBoolean();
                teamScore = in.readInt();
                // The reset runs before the deal is read, so the cards land in cleared lists.
                resetRound(true);
                talonSize = in.readInt();
                Card open = readCard(in);
                stackCards.add(open);
                // The dealt card starts the pile and may be taken if the rules allow.
                lastThrown = open;
                stackSize = 1;
                int count = in.readInt();
                for (int index = 0; index < count; index++) {
                    ownCards.add(readCard(in));
                }
                ownCardCount = count;
                // Other players' card counts are stored in their score field; later packets add to
                // it and subtract from it.
                count = in.readInt();
                for (int index = 0; index < count; index++) {
                    Player player = findPlayer(in.readInt());
                    int cards = in.readInt();
                    if (player != null) {
                        player.score = cards;
                    }
                }
                sortOwnCards(true);
                showEndOfGame = false;
                state = 1;
                infoText = "";
                break;
            }
            case TURN: { // [playerId, UTF status]
                int playerId = in.readInt();
                infoText = in.readUTF();
                // Each turn drops selection, staged sets and open moves before the new player is
                // set.
                resetRound(false);
                if (playerId == myId) {
                    pendingPlayer = null;
                    state = 0;
                    talonAllowed = true;
                    stackAllowed = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    pendingPlayer = findPlayer(playerId);
                    state = 1;
                    talonAllowed = false;
                    stackAllowed = false;
                }
                break;
            }
            case DRAWN: { // [playerId, n, n cards for the own player]
                int playerId = in.readInt();
                int count = in.readInt();
                // The talon never goes below 0, even if more cards are reported than are counted.
                talonSize = Math.max(talonSize - count, 0);
                if (playerId == myId) {
                    for (int index = 0; index < count; index++) {
                        ownCards.add(readCard(in));
                    }
                    ownCardCount += count;
                    sortOwnCards(true);
                    pendingAction = null;
                    state = 2;
                } else {
                    Player player = findPlayer(playerId);
                    if (player != null) {
                        // Another player's hand count grows by the cards drawn.
                        player.score += count;
                    }
                }
                break;
            }
            case RED_THREE: { // [playerId, card]: laid out as a bonus
                int playerId = in.readInt();
                Card card = readCard(in);
                Vector<CardSet> sets = getSets(playerId);
                CardSet bonus = null;
                // With more than one match the last one is used.
                for (CardSet set : sets) {
                    if (isBonus(set)) {
                        bonus = set;
                    }
                }
                if (bonus == null) {
                    bonus = new CardSet();
                    bonus.order = 0;
                    sets.add(bonus);
                }
                bonus.cards.add(card);
                if (playerId == myId) {
                    // If the card is not in the hand, remove finds nothing and only the counters
                    // change.
                    ownCards.remove(findOwnCard(card.deck));
                    ownCardCount--;
                    bonusCount++;
                } else {
                    Player player = findPlayer(playerId);
                    if (player != null) {
                        // Clamped at 0.
                        player.score = Math.max(player.score - 1, 0);
                    }
                }
                break;
            }
            case PILE: { // [playerId, n, n cards]: the pile was taken
                int playerId = in.readInt();
                int count = in.readInt();
                Vector<Card> cards = new Vector<Card>();
                for (int index = 0; index < count; index++) {
                    cards.add(readCard(in));
                }
                // The pile is gone whoever took it.
                stackSize = 0;
                if (playerId == myId) {
                    pileRequested = false;
                    pendingAction = null;
                    takenStackCard = null;
                    state = 2;
                    for (Card card : cards) {
                        // New cards stay hidden until the animation shows them.
                        card.hidden = true;
                        ownCards.add(card);
                    }
                    ownCardCount += cards.size();
                    sortOwnCards(true);
                    if (activity != null) {
                        activity.animateStackToHand(cards);
                    } else {
                        // Without an activity, the clean-up after the animation is done here.
                        for (Card card : cards) {
                            card.hidden = false;
                        }
                        stackCards.clear();
                        lastThrown = null;
                        previousThrown = null;
                        openCard = null;
                        waitingForMeld = false;
                    }
                } else {
                    Player player = findPlayer(playerId);
                    if (player != null) {
                        player.score += cards.size();
                    }
                    // Another player's pile take clears the pile and the frozen card at once, then
                    // animates.
                    stackCards.clear();
                    lastThrown = null;
                    previousThrown = null;
                    openCard = null;
                    if (activity != null) {
                        activity.animateCardsToPlayer(playerId, cards);
                    }
                }
                break;
            }
            case MELD: { // [playerId, ownerId, setOrder, n, n cards]
                int playerId = in.readInt();
                int ownerId = in.readInt();
                int order = in.readInt();
                int count = in.readInt();
                Vector<Card> cards = new Vector<Card>();
                for (int index = 0; index < count; index++) {
                    cards.add(readCard(in));
                }
                // The cards are read before this check, so the packet is fully consumed either
                // way.
                if (playerId == myId) {
                    // the own melds are on the table already
                    break;
                }
                Vector<CardSet> sets = getSets(ownerId);
                CardSet target = null;
                for (CardSet set : sets) {
                    // With more than one match the last one is used.
                    if (set.order == order) {
                        target = set;
                    }
                }
                // a card of the pile in the meld is its top card
                if (lastThrown != null) {
                    // The matching card is swapped for the pile's Card object by deck id, so the
                    // same object leaves stackCards and lands in the set.
                    for (int index = 0; index < cards.size(); index++) {
                        if (cards.get(index).deck == lastThrown.deck) {
                            cards.set(index, lastThrown);
                            stackCards.remove(lastThrown);
                        }
                    }
                }
                Player player = findPlayer(playerId);
                if (player != null) {
                    // The melding player's hand count drops by the cards played, clamped at 0.
                    player.score = Math.max(player.score - cards.size(), 0);
                }
                // An unknown order makes a new set for the owner; a known one grows.
                if (target == null) {
                    target = new CardSet(cards);
                    target.order = order;
                    sets.add(target);
                    target.reorderCards();
                    if (activity != null && playerId != myId) {
                        activity.animateNewOpponentSet(ownerId, target);
                    }
                } else {
                    for (Card card : cards) {
                        target.cards.add(card);
                    }
                    target.reorderCards();
                    if (activity != null && playerId != myId) {
                        for (Card card : cards) {
                            activity.animateOpponentCard(ownerId, card);
                        }
                    }
                }
                break;
            }
            case DISCARD: { // [playerId, card, cardsLeft]
                int playerId = in.readInt();
                Card card = readCard(in);
                int cardsLeft = in.readInt();
                // Own discards are skipped here; the own player's pile and count are not changed
                // by this packet.
                if (playerId != myId) {
                    stackCards.add(card);
                    stackSize++;
                    previousThrown = lastThrown;
                    lastThrown = card;
                    // The first wild card thrown by another player onto a pile without one freezes
                    // the pile for isPileFrozen.
                    if (card.isWild() && openCard == null) {
                        openCard = card;
                        openCard.openStart = true;
                    }
                    Player player = findPlayer(playerId);
                    if (player != null) {
                        // The packet gives the hand size directly, replacing the counted value.
                        player.score = cardsLeft;
                    }
                }
                break;
            }
            case ROUND_END: { // [n scores, bool gameOver, UTF text]
                // Each score record holds two strings followed by eight ints, read in this order.
                int count = in.readInt();
                Vector<PlayerScore> scores = new Vector<PlayerScore>();
                for (int index = 0; index < count; index++) {
                    PlayerScore score = new PlayerScore();
                    score.name = in.readUTF();
                    score.setDescription(in.readUTF());
                    score.start = in.readInt();
                    score.setRound(in.readInt());
                    score.setTotal(in.readInt());
                    score.setBonus(in.readInt());
                    score.setPenalty(in.readInt());
                    score.setMinimum(in.readInt());
                    score.setCount(in.readInt());
                    score.setLimit(in.readInt());
                    scores.add(score);
                }
                playerScores = scores;
                boolean gameOver = in.readBoolean();
                infoText = in.readUTF();
                pendingPlayer = null;
                showEndOfGame = true;
                rankingVisible = gameOver;
                // State 5 when the game is over, else 3. The ranking is shown only when the game
                // is over.
                state = gameOver ? 5 : 3;
                talonAllowed = false;
                stackAllowed = false;
                break;
            }
            case GAME_END: { // [UTF text]: asks for a new game
                infoText = in.readUTF();
                finished = true;
                showEndOfGame = false;
                // A game already at 6 keeps that state.
                if (state < 5) {
                    state = 5;
                }
                break;
            }
            case CHAT: { // [playerId, UTF text]
                int playerId = in.readInt();
                String text = in.readUTF();
                Player player = findPlayer(playerId);
                // Notes from ignored players or unknown ids are dropped.
                if (player != null && !ignoredIds.contains(playerId)) {
                    player.setNote(text);
                }
                break;
            }
            case OFFLINE: { // [playerId, bool offline]
                Player player = findPlayer(in.readInt());
                boolean offline = in.readBoolean();
                if (player != null) {
                    // The offline flag is stored in player.ready, and the time in whole seconds
                    // since the epoch.
                    player.ready = offline;
                    player.disconnectTime = (int) (System.currentTimeMillis() / 1000);
                }
                break;
            }
            case REFUSED: { // [UTF text]: the last move was not taken; the turn starts over
                infoText = in.readUTF();
                // pileRequested is cleared before undoPickup, so canUndo lets the taken pile card
                // and the staged sets go back.
                pileRequested = false;
                pendingAction = null;
                undoPickup(null);
                if (state == 0) {
                    talonAllowed = true;
                    stackAllowed = true;
                }
                break;
            }
            default:
                new StringBuilder("unknown canasta packet ").append(opcode);
        }
        // Runs for every packet, including unknown opcodes.
        updateOwnCards();
        checkState();
        updateActivity();
    }


    /**
     * Matches by deck id; null when the hand has no such card.
     */
    private Card findOwnCard(int id) {
        for (Card card : ownCards) {
            if (card.deck == id) {
                return card;
            }
        }
        return null;
    }
}
