/*
 * Keeps one shared controller for a dice table game. It tracks the player's turn state, the dice
 * held locally and the tables of the current round. Each user action is written as an int request
 * code, plus any operands, into one reused byte buffer and sent over the game connection. Writes
 * to that buffer synchronize on the data stream so requests do not interleave. Results are shown
 * on the attached activity when one is set, and state changes still happen with no activity
 * attached. A turn moves from first roll to second roll to hold through repeated shakle calls,
 * with a reveal phase in between that restoreState ends.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Controller whose only instance comes from getInstance, because the constructor is private.
 */
public class KnobelController{
    /**
     * Pairs a seat number and player name with the table object that occupies it.
     */
    final public class Seat {
        public int seatNumber;
        public String playerName;
        public PhoenixTable table;

        public Seat(int seatNumber, String playerName, PhoenixTable table) {
            super();
            this.seatNumber = seatNumber;
            this.playerName = playerName;
            this.table = table;
        }

    }

    /**
     * Countdown data for the current turn; updateTimer fills it and stopTimer clears active.
     */
    final public class TurnTimer {
        /**
         * Volatile so a drawing thread sees activation and stop without locking.
         */
        public volatile boolean active;
        public int rollIndex;
        public long deadlineMs;
        public long durationMs;
    }

    final static String TAG = KnobelController.class.getName();
    private static KnobelController instance = null;
    String statusText;
    int turnCount;
    Vector<KnobelTable> seats = new Vector<KnobelTable>();
    boolean started = false;
    int STATE_IDLE = 0;
    int STATE_FIRST_ROLL = 1;
    int STATE_SECOND_ROLL = 2;
    private int STATE_THIRD_ROLL = 3;
    int STATE_HOLD = 4;
    private int STATE_ROUND_END = 5;
    int STATE_SCORED = 6;
    int STATE_REVEAL = 7;
    int STATE_RESERVED = 8;
    int STATE_FINISHED = 9;
    int STATE_LEFT = 10;
    int STATE_EXITED = 11;
    /**
     * Current turn phase, one of the STATE_ values above; nextState holds the phase to resume
     * after STATE_REVEAL.
     */
    volatile int state = STATE_IDLE;
    volatile int nextState = STATE_IDLE;
    /**
     * Reused for every request: each sender resets it inside a block synchronized on out, writes
     * its fields, then sends the buffer.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    DataOutputStream out = new DataOutputStream(buffer);

    Vector<PhoenixTable> tables = new Vector<PhoenixTable>();
    PhoenixTable currentTable;
    String statusMessage = "";
    Vector<Integer> keptDice = new Vector<Integer>();
    /**
     * diceValues are local, they show what we actually only have holded,
     * keptDice keeps track of all Dices we already have, which have not may been
     * rolled from the cup
     */
    int[] diceValues = new int[5];
    Vector<Integer> selectedDice = new Vector<Integer>();
    String notice = "";

    GameServiceClient connection;

    /**
     * Volatile so readers outside the controller see the current timer object.
     */
    volatile TurnTimer turnTimer = new TurnTimer();

    /**
     * The connection is read once here, so the chat manager's game client must exist before the
     * first getInstance call.
     */
    private KnobelController() {
        connection = ChatManager.getInstance().knobelGame;
    }

    public static KnobelController getInstance() {
        if (instance == null) {
            KnobelController.instance = new KnobelController();
        }

        return KnobelController.instance;
    }

    int pendingCount;

    KnobelGameActivity activity;

    PhoenixTable nextTable;

    /**
     * Game data sent with the start of a game (100/105) and with the partner turns (150/160).
     */
    PhoenixTable owner;
    int color;
    String published;
    boolean partnerGame;
    int startTime;
    int note;
    int roundType;
    int[] partners = new int[4];
    Vector<Integer> unreadyPartners = new Vector<Integer>();

    private String[] tournamentNotices = {"Die von Ihnen erreichte Punktzahl wurde aufgenommen und wird bei der Turnier-",
            "auswertung um 24:00 teilnehmen. Um Ihr Ergebnis zu verbessern, spielen ",
            "Sie einfach nochmals. Wir wünschen Ihnen viel Erfolg!"};
    int waitingCount;
    boolean timerEnabled;

    /**
     * Passing null detaches the UI. With a non-null activity, the first flag is true in
     * FIRST_ROLL, SECOND_ROLL, THIRD_ROLL and HOLD. The second flag is true in SECOND_ROLL,
     * THIRD_ROLL, HOLD, ROUND_END and SCORED. In IDLE, both flags are false.
     */
    public final void setActivity(final KnobelGameActivity a) {
        this.activity = a;
        if (a != null) {
            new StringBuilder("setKnobelActivity: mode is ").append(this.state);
            a.setControlsEnabled(
                    (this.state == this.STATE_FIRST_ROLL) || (this.state == this.STATE_SECOND_ROLL) || (this.state == this.STATE_THIRD_ROLL) || (this.state == this.STATE_HOLD),
                    (this.state == this.STATE_SECOND_ROLL) || (this.state == this.STATE_THIRD_ROLL) || (this.state == this.STATE_HOLD) || (this.state == this.STATE_ROUND_END) || (this.state == this.STATE_SCORED));


        }
    }

    final void showStatus(final String status) {
        if (this.activity != null) {
            this.activity.setStatus(status);
        }
        // Stored even with no activity attached, so the last status remains in statusMessage.
        this.statusMessage = status;
    }

    public final boolean hasWaiting() {
        return this.waitingCount > 0;
    }

    public final boolean isFinished() {
        return this.state == this.STATE_FINISHED;
    }

    public final boolean isActive() {
        // Any state other than LEFT, EXITED or FINISHED counts as active, including IDLE and
        // REVEAL.
        return (this.state != this.STATE_LEFT) && (this.state != this.STATE_EXITED) && (this.state != this.STATE_FINISHED);
    }

    public void sendMessage(final String message) {
        this.connection.sendTableMessage(message);
    }

    /**
     * Leaves the reveal phase by switching to the phase shakle queued in nextState; in any other
     * state it does nothing.
     */
    public final void restoreState() {
        if (this.state == this.STATE_REVEAL) {
            this.state = this.nextState;
        }
    }

    public final boolean isThrowing() {
        return (this.state == this.STATE_FIRST_ROLL) || (this.state == this.STATE_SECOND_ROLL) || (this.state == this.STATE_HOLD);
    }

    /**
     * Advances the roll sequence. From FIRST_ROLL it sets turnCount to 1, reloads kept dice, sends
     * 110 and enters REVEAL with SECOND_ROLL queued. From SECOND_ROLL it sends 120, and from HOLD
     * it sends 130; both go to IDLE. In any other state, including REVEAL, the call does nothing.
     */
    public void shakle() {
        new StringBuilder("shakle ").append(this.state);
        if ((this.state == this.STATE_FIRST_ROLL) || (this.state == this.STATE_SECOND_ROLL) || (this.state == this.STATE_HOLD)) {
            if (this.state == this.STATE_FIRST_ROLL) {
                this.nextState = this.STATE_SECOND_ROLL;
            } else if (this.state == this.STATE_SECOND_ROLL) {
                this.nextState = this.STATE_HOLD;
            } else if (this.state == this.STATE_HOLD) {
                this.nextState = this.STATE_SCORED;
            }

            if (this.nextState == this.STATE_SECOND_ROLL) {
                this.turnCount = 1;
                if (this.activity != null) {
                    this.activity.updateRounds();
                }
                this.restoreKeptDice();
                try {
                    synchronized (this.out) {
                        this.buffer.reset();
                        this.out.writeInt(110);

                        this.connection.sendStreamRequest(this.buffer);
                    }
                } catch (final Exception ignored) {
                }

                // Sets state to REVEAL; SECOND_ROLL takes effect only after restoreState.
                this.animateReveal();
            } else if (this.nextState == this.STATE_HOLD) {
                this.state = this.STATE_IDLE;

                try {
                    synchronized (this.out) {
                        this.buffer.reset();
                        this.out.writeInt(120);

                        this.connection.sendStreamRequest(this.buffer);
                    }
                } catch (final Exception ignored) {
                }
            } else if (this.nextState == this.STATE_SCORED) {
                this.state = this.STATE_IDLE;

                try {
                    synchronized (this.out) {
                        this.buffer.reset();
                        this.out.writeInt(130);

                        this.connection.sendStreamRequest(this.buffer);
                    }
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * Clears everything round-specific; diceValues becomes all -1 rather than being emptied.
     */
    final void resetRound() {
        this.turnCount = 0;
        this.tables.removeAllElements();
        this.currentTable = null;
        this.selectedDice.removeAllElements();
        this.clearDice();
        this.keptDice.removeAllElements();
        this.seats.removeAllElements();
    }

    /**
     * Moves one die from the local slots to the selection. For example, diceValues {3,5,-1,-1,-1}
     * with va 1 becomes {3,-1,-1,-1,-1}, selectedDice gains 5, and the request 170 then 5 is sent.
     * A slot already at -1 sends nothing.
     */
    public void selectDice(final int va) {
        if ((this.state != this.STATE_IDLE) && (this.state != this.STATE_REVEAL)) {
            final int diceValue = this.diceValues[va];
            // -1 means we dont have this diceStick any more
            if (diceValue >= 0) {
                this.diceValues[va] = -1;
                this.selectedDice.addElement(diceValue);
                new StringBuilder("selected diceValue ").append(diceValue).append(" on index ").append(va);

                try {
                    synchronized (this.out) {
                        this.buffer.reset();
                        this.out.writeInt(170);
                        this.out.writeInt(diceValue);

                        this.connection.sendStreamRequest(this.buffer);
                    }
                } catch (final Exception ignored) {
                }

                if (this.activity != null) {
                    this.activity.refreshView();
                }
            }
        }
    }

    /**
     * Reverses a selection by selectedDice index. The value goes into the first -1 slot, not
     * necessarily where it came from: with diceValues {3,-1,-1,-1,-1}, unselecting 5 puts it at
     * index 1. It then sends 180 with the value.
     */
    public void unSelectDice(final int va) {
        if ((this.state != this.STATE_IDLE) && (this.state != this.STATE_REVEAL)) {
            final int diceValue = this.selectedDice.elementAt(va).intValue();
            this.selectedDice.removeElementAt(va);

            for (int i = 0; i < this.diceValues.length; i++) {
                if (this.diceValues[i] == -1) {
                    this.diceValues[i] = diceValue;
                    break;
                }
            }
            new StringBuilder("unselected diceValue ").append(diceValue).append(" on index ").append(va);

            try {
                synchronized (this.out) {
                    this.buffer.reset();
                    this.out.writeInt(180);
                    this.out.writeInt(diceValue);

                    this.connection.sendStreamRequest(this.buffer);
                }
            } catch (final Exception ignored) {
            }

            if (this.activity != null) {
                this.activity.refreshView();
            }
        }
    }

    /**
     * Scans all seats without stopping early, so when several share the id the last match is
     * returned. Returns null when none match.
     */
    public final KnobelTable findSeat(final int id) {
        KnobelTable seat = null;
        for (int i = 0; i < this.seats.size(); i++) {
            seat = this.seats.elementAt(i).id == id ? this.seats.elementAt(i) : seat;
        }
        return seat;
    }

    /**
     * Clears the activity before asking to leave, so later updates do not reach the closing
     * screen.
     */
    public void leaveTable() {
        if (!ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isFreeUser()) {
            this.connection.loggedIn = true;
        }
        this.setActivity(null);

        this.connection.sendLeaveCurrentTable();
    }

    public void close() {
        this.state = this.STATE_EXITED;
    }

    /**
     * getInstance returns this same object, so the animation receives this controller's keptDice
     * list.
     */
    final void animateReveal() {
        this.state = this.STATE_REVEAL;
        if (this.activity != null) {
            this.activity.animateStackToCup(KnobelController.getInstance().keptDice);
        }
    }

    public void exitGame() {
        this.state = this.STATE_EXITED;
        this.connection.sendLeaveCurrentTable();
    }

    /**
     * The state becomes IDLE only if writing and sending succeed. An exception is swallowed and
     * leaves the state unchanged.
     */
    public final void sendStandUp(final boolean keepChips) {
        try {
            synchronized (this.out) {
                this.buffer.reset();
                this.out.writeInt(220);
                this.out.writeBoolean(keepChips);
                this.connection.sendStreamRequest(this.buffer);
                this.state = this.STATE_IDLE;
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Locates currentTable in tables, falling back to index 0 when it is absent or null. The
     * deadline is the current time plus durationMs; with a durationMs of 30000 it falls 30 seconds
     * later. When timers are disabled, the timer is only deactivated and the view is not
     * refreshed.
     */
    final void updateTimer() {
        if (this.timerEnabled) {
            int index = 0;
            for (int i = 0; i < this.tables.size(); i++) {
                if (this.currentTable == this.tables.elementAt(i)) {
                    index = i;
                    break;
                }
            }
            this.turnTimer.rollIndex = index;
            this.turnTimer.deadlineMs = System.currentTimeMillis() + this.turnTimer.durationMs;
            this.turnTimer.active = true;
            if (this.activity != null) {
                this.activity.refreshView();
            }
        } else {
            this.turnTimer.active = false;
        }
    }

    final void stopTimer() {
        this.turnTimer.active = false;
        if (this.activity != null) {
            this.activity.refreshView();
        }
    }

    /**
     * diceValues are local, they show what we actually only have holded,
     * keptDice keeps track of all Dices we already have, which have not may been
     * rolled from the cup
     */
    final void restoreKeptDice() {
        // Copies kept dice into the first slots and fills the rest with -1; keptDice {2,6} gives
        // {2,6,-1,-1,-1}. Any kept dice past the fifth are not copied.
        for (int i = 0; i < this.diceValues.length; i++) {
            this.diceValues[i] = i < this.keptDice.size() ? this.keptDice.elementAt(i).intValue() : -1;
        }
    }

    final void clearDice() {
        // -1 marks an empty slot, which selectDice skips and unSelectDice refills.
        for (int i = 0; i < this.diceValues.length; i++) {
            this.diceValues[i] = -1;
        }
    }
}
