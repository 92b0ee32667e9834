/*
 * Runs the client side of one backgammon table. A single shared instance holds the board, dice,
 * remaining die values and a mode number, and the mode decides which user actions are accepted.
 * Touches and dialog answers from BackgammonGameActivity come in through touchSelected,
 * throwDices, respondToDouble and similar methods, which change the mode, update the Board and
 * write int-coded packets through the shared packetWriter to the GameServiceClient. A Handler tick
 * runs every second to drop expired invitations and refresh timers. pushState and popState
 * snapshot the board and moves so that a rejected or undone move can be rolled back.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.backgammon.board.Board;
import de.jaltavik.mobile.android.base.phoenix.backgammon.board.Turn;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class BackgammonGameController {

	/**
	 * Created lazily by getInstance and then shared. The constructor builds a Handler with the
	 * no-argument form, so the first getInstance call must come from a thread that has a Looper.
	 */
	private static BackgammonGameController instance;

	/**
	 * MODE_INIT is also the idle state entered right after an accepted roll or move, so further
	 * taps are ignored until something sets a new mode.
	 */
	private static final int MODE_INIT = 0;

	private static final int MODE_CANTHROWDICE = 2;

	private static final int MODE_CANSELECT = 5;

	private static final int MODE_CANMOVE = 6;

	private static final int MODE_CANPLAYAGAIN = 7;

	private static final int MODE_WAITFORDOUBLE = 8;

	private static final int MODE_WAITFORREMATCH = 9;

	private static final int MODE_LEFT_TABLE = 10;

	/**
	 * Position value for the bar, kept apart from the board points 0 to 23 that touchSelected
	 * accepts.
	 */
	private static final int BAR = 200;

	private Handler handler;

	private boolean running;

	/**
	 * Each tick removes invitations whose deadline has passed, refreshes the views if any were
	 * removed, may play the warning sound and updates the timers.
	 */
	private Runnable tickTask = new Runnable() {

		@Override
		public final void run() {
			if (running) {
				boolean tablesExpired = false;
				long now = System.currentTimeMillis();

				int i = 0;
				while (i < game.invitations.size()) {
					if (game.invitations.get(i).deadline < now) {
						// Decrementing i after the removal cancels the following i++, so the
						// element that shifted into slot i is checked as well.
						game.invitations.remove(i--);
						tablesExpired = true;
					}
					i++;
				}
				if (tablesExpired && activity != null) {
					activity.refreshViews();
				}

				// warn when the countdown reaches 20
				if (countdown - 20 >= 0 && countdown - 20 <= 0) {
					// The two bounds together hold only when countdown equals 20 exactly.
					playSound(R.raw.warning);
				}
				if (activity != null && countdown >= 0) {
					// update timers
					activity.updateTimers();
				}

			}
			// The task is reposted even when running is false, so the loop keeps going and only
			// skips its work.
			handler.postDelayed(this, 1000);
		}

	};

	public int mode = 0;

	public GameServiceClient game;

	public PhoenixTable partner;

	public PhoenixTable opponent;

	public BackgammonGameActivity activity;

	public boolean whiteToMove;

	public boolean canMove;

	public boolean movePlayed;

	int countdown;

	public int lastResult;

	public boolean goldSide;

	public ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream(1024);

	public DataOutputStream packetWriter = new DataOutputStream(packetBuffer);

	public int timeoutSeconds;

	public boolean rematchPending;

	public Board board = new Board();

	public Board savedBoard = new Board();

	public String opponentName;

	public int selectedSource;

	/**
	 * Slot 0 or 1 is chosen by the timer methods. A positive value is an absolute deadline in
	 * epoch milliseconds, a negative value is the remaining milliseconds of a paused timer, and 0
	 * means reset.
	 */
	public long[] deadlines = new long[2];

	public int resultCode;

	/** resultCode and lastResult as they were before the last score update */
	public int previousResultCode;

	public int previousLastResult;

	public int dice1 = -1;

	public int dice2 = -1;

	public boolean started;

	/**
	 * Fixed pool of four snapshots reused by pushState. stateDepth counts the snapshots in use and
	 * is also the index of the next free slot, so at most four can be held at once.
	 */
	private Turn[] stateStack = new Turn[4];

	public Vector<Integer> movesLeft = new Vector<Integer>();

	public int stateDepth;

	public String statusText;

	public String savedText;

	public String pendingText;

	public int moveCount;

	public int gamesPlayed = 1;

	public int extraValue;

	public int extraCount;

	public int[][] voiceResIds = new int[2][2];

	public boolean diceRolling;

	public int animationIndex;

	public int pendingCount;

	/**
	 * The Turn objects are allocated here so that pushState only has to copy into existing
	 * objects.
	 */
	public static BackgammonGameController getInstance() {
		if (instance == null) {
			instance = new BackgammonGameController();
			for (int i = 0; i < 4; i++) {
				instance.stateStack[i] = new Turn();
				instance.board.reset();
				instance.savedBoard.reset();
			}
		}
		return instance;
	}

	private static final String TAG = BackgammonGameController.class.getName();

	private BackgammonGameController() {
		handler = new Handler();
		running = true;
		game = ChatManager.getInstance().backgammonGame;
		handler.postDelayed(tickTask, 1000);
	}

	public final PhoenixTable getTopChecker(int i) {
		return game.findTableById(i, game.lobbyTables);
	}

	public final PhoenixTable getBottomChecker(int i) {
		return game.findTableById(i, game.players);
	}

	/**
	 * The text is translated phrase by phrase unless the country code is "de", in which case it is
	 * stored unchanged.
	 */
	public final void setStatusText(String val) {
		if (!ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de")) {
			statusText = BackgammonTextTranslator.translate(val);
		} else {
			statusText = val;
		}
	}

	/**
	 * A selection of 200 (the bar) is kept, because touchSelected forces the bar as the source
	 * while checkers remain there.
	 */
	public final void clearSelection() {
		if (selectedSource != 200) {
			selectedSource = -1;
			refreshView();
		}
	}

	/**
	 * Both accepted branches switch to MODE_INIT before the animation starts, so a second tap
	 * during the roll falls into the last branch. MODE_CANTHROWDICE animates one die at
	 * animationIndex, while MODE_CANSELECT animates both dice from the first two entries of
	 * movesLeft, so it needs at least two values there.
	 */
	public void throwDices() {
		if (mode == MODE_CANTHROWDICE) {
			diceRolling = false;
			resetTimer(true);
			mode = MODE_INIT;
			dice2 = -1;
			refreshView();
			playSound(R.raw.bg_1wuerfel);
			activity.animateDice(animationIndex);
		} else if (mode == MODE_CANSELECT) {
			diceRolling = false;
			mode = MODE_INIT;
			dice1 = -1;
			dice2 = -1;
			refreshView();
			playSound(R.raw.bg_2wuerfel);
			activity.animateDices(movesLeft.get(0), movesLeft.get(1));
		} else {
			new StringBuilder("throwDices: mode is ").append(mode);
		}
	}

	public final void setDice1(int dice) {
		dice1 = dice;
		refreshView();
	}

	public final void animatePartnerMoveEnded(int from, int to) {
		new StringBuilder("animatePartnerMoveEnded: ").append(from).append(" -> ").append(to);
		refreshView();
	}

	/**
	 * This is true only in move mode with a source selected, when isForcedMove accepts the step
	 * and Board.move also reports success.
	 */
	public final boolean canMoveSelectedTo(int to) {
		if (mode == MODE_CANMOVE && selectedSource >= 0) {
			int side = whiteToMove ? 0 : 1;
			if (board.isForcedMove(side, selectedSource, to, movesLeft)) {
				return board.move(side, selectedSource, to, movesLeft, false);
			}
		}
		return false;
	}

	public final boolean canThrowDice() {
		return mode == MODE_CANTHROWDICE || mode == MODE_CANSELECT;
	}

	public final boolean isWaitingForDouble() {
		return mode == MODE_WAITFORDOUBLE;
	}

	/**
	 * Copies the board and the remaining die values into the next pooled Turn and then raises
	 * stateDepth.
	 */
	public final void pushState() {
		Turn turn = stateStack[stateDepth];

		turn.board = this.board.copyInto(turn.board);

		turn.pendingMoves.removeAllElements();
		for (int i = 0; i < this.movesLeft.size(); i++) {
			turn.pendingMoves.addElement(this.movesLeft.elementAt(i));
		}
		stateDepth++;

		new StringBuilder("pushState ended ").append(stateDepth);
	}

	/**
	 * Restores the board and movesLeft from the newest snapshot and drops it. It returns false,
	 * leaving everything unchanged, when no snapshot exists.
	 */
	public final boolean popState() {
		boolean result = false;

		if (stateDepth > 0) {
			stateDepth--;
			Turn tmp = stateStack[stateDepth];

			tmp.board.copyInto(this.board);

			tmp = stateStack[stateDepth];

			movesLeft.removeAllElements();

			for (int i = 0; i < tmp.pendingMoves.size(); i++) {
				movesLeft.addElement(tmp.pendingMoves.elementAt(i));
			}
			new StringBuilder("popState ended ").append(stateDepth);
			for (int i = 0; i < this.movesLeft.size(); i++) {
				new StringBuilder().append(this.movesLeft.elementAt(i).intValue());
			}
			result = true;

			activity.refreshViews();
		}
		return result;
	}

	/**
	 * Returns false when canMove is false and true once movePlayed is set. When the dice differ
	 * and some values remain, the result is true only if exactly one value remains and target
	 * differs from it. For example, with dice 3 and 5 and movesLeft [5], a target of 5 gives false
	 * and 3 gives true.
	 */
	public final boolean isLegalTarget(int target, int AC) {
		boolean result = false;
		if (canMove) {
			if (!movePlayed) {
				if (dice1 != dice2 && dice1 != -1 && dice2 != -1 && movesLeft.size() > 0) {
					if (movesLeft.size() < 2) {
						for (int i = 0; i < movesLeft.size(); i++) {
							if (target == movesLeft.elementAt(i)) {
								return result;
							}
						}
						result = true;
					}
					return result;
				}
				// This is reached with doubles, an unset die or an empty movesLeft. It gives false
				// when AC is 1 and more than two values remain, when AC is 2 and any value
				// remains, or when none remain; otherwise it gives true.
				if (AC == 1 && movesLeft.size() > 2 || AC == 2 && movesLeft.size() > 0
						|| movesLeft.size() == 0) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * The packet is the int 131 followed by 1 or 0. The buffer is reset, written and sent under
	 * the packetWriter lock, so two senders cannot interleave in the shared buffer. Send failures
	 * are dropped.
	 */
	private void sendStateUpdate(boolean playAgain) {
		try {
			synchronized (packetWriter) {
				packetBuffer.reset();
				packetWriter.writeInt(131);
				packetWriter.writeInt(playAgain ? 1 : 0);
				game.sendStreamRequest(packetBuffer);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * The mode changes only in MODE_CANPLAYAGAIN, but the answer packet, the int 60 followed by 1
	 * or 0, is sent in any mode.
	 */
	public final void sendPlayAgainAnswer(boolean playAgain) {
		resetTimer(true);
		if (mode == MODE_CANPLAYAGAIN) {
			if (playAgain) {
				mode = MODE_INIT;
			} else {
				setStatusText(activity
						.getString(R.string.you_dont_wanna_play));
				savedText = statusText;
				// A declining player waits for the double if the opponent has points and waits for
				// a rematch otherwise. Both of these states make isPlaying false and allow
				// hidePressed.
				if (opponent.points > 0) {

					mode = MODE_WAITFORDOUBLE;
				} else {
					mode = MODE_WAITFORREMATCH;
				}
			}
		}
		try {
			synchronized (this.packetWriter) {
				this.packetBuffer.reset();
				this.packetWriter.writeInt(60);
				this.packetWriter.writeInt(!playAgain ? 0 : 1);
				this.game.sendStreamRequest(this.packetBuffer);
			}
		} catch (Exception exception) {
		}
		refreshView();
	}

	public void sendMessage(String message) {
		game.sendTableMessage(message);
	}

	/**
	 * Each player releases itself on completion; create() can return null, and then no sound
	 * plays.
	 */
	public final void playSound(int id) {
		if (ChatManager.getInstance().soundInGames) {
			MediaPlayer mk = MediaPlayer.create(ChatManager.getInstance()
					.getContext(), id);
			if (mk == null) {
				return;
			}
			mk.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public final void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mk.start();
		}
	}

	/**
	 * Fills row 0 for the local user and row 1 for the partner, each with its two clips. The local
	 * row uses the sp1 clips when the user is read-only, or when the partner is write-only and the
	 * user is not; otherwise it uses sp3. The partner row uses sp3 when the partner is write-only
	 * and not read-only; otherwise it uses sp2.
	 */
	public final void calculateVoices() {
		Profile myUser = ChatManager.getInstance().getMyUser();
		Profile second = ChatManager.getInstance().findUserById(
				this.partner.tableId);

		new StringBuilder("calculateVoices: partner is ").append(second.name);

		this.voiceResIds[0][0] = myUser.isReadOnly() ? R.raw.bg_sp1_doppelte_wertung
				: !myUser.isWriteOnly() && second.isWriteOnly() ? R.raw.bg_sp1_doppelte_wertung
						: R.raw.bg_sp3_doppelte_wertung;
		this.voiceResIds[0][1] = myUser.isReadOnly() ? R.raw.bg_sp1_dreifache_wertung
				: !myUser.isWriteOnly() && second.isWriteOnly() ? R.raw.bg_sp1_dreifache_wertung
						: R.raw.bg_sp3_dreifache_wertung;
		this.voiceResIds[1][0] = !second.isReadOnly()
				&& second.isWriteOnly() ? R.raw.bg_sp3_doppelte_wertung
				: R.raw.bg_sp2_doppelte_wertung;
		this.voiceResIds[1][1] = !second.isReadOnly()
				&& second.isWriteOnly() ? R.raw.bg_sp3_dreifache_wertung
				: R.raw.bg_sp2_dreifache_wertung;
	}

	public final void startTimer(boolean myTimer) {
		// When whiteToMove is true, the own timer is slot 0 and the other is slot 1; when it is
		// false, the slots swap.
		int timerIndex = (myTimer ? whiteToMove : !whiteToMove) ? 0 : 1;
		long now = System.currentTimeMillis();
		deadlines[timerIndex] = now + (timeoutSeconds * 1000);
	}

	public final void pauseTimer(boolean myTimer) {
		int timerIndex = (myTimer ? whiteToMove : !whiteToMove) ? 0 : 1;
		long now = System.currentTimeMillis();
		// Stores the remaining time as a negative number. For example, a deadline of now+30000
		// becomes -30000.
		deadlines[timerIndex] = -(deadlines[timerIndex] - now);
	}

	public final void resumeTimer(boolean myTimer) {
		int timerIndex = (myTimer ? whiteToMove : !whiteToMove) ? 0 : 1;
		long now = System.currentTimeMillis();
		// Only valid after pauseTimer. With a stored value of -30000, resuming at time t gives
		// t+30000, so the paused time is not counted.
		deadlines[timerIndex] = now - deadlines[timerIndex];
	}

	public final void resetTimer(boolean myTimer) {
		int timerIndex = (myTimer ? whiteToMove : !whiteToMove) ? 0 : 1;
		deadlines[timerIndex] = 0;
	}

	public final void setDiceValues(int d1, int d2) {
		dice1 = d1;
		dice2 = d2;
		refreshView();
	}

	public final void refreshView() {
		if (activity != null) {
			activity.refreshViews();
			activity.updateTimers();
		}
	}

	/**
	 * False only in the two waiting states that follow a finished game.
	 */
	public final boolean isPlaying() {
		return mode != MODE_WAITFORREMATCH && mode != MODE_WAITFORDOUBLE;
	}

	/**
	 * Leaves the table only from the post-game waiting states; in any other mode it does nothing.
	 */
	public void hidePressed() {
		if (mode == MODE_WAITFORREMATCH || mode == MODE_WAITFORDOUBLE) {
			this.mode = MODE_LEFT_TABLE;
			this.game.sendLeaveCurrentTable();
			if (!ChatManager.getInstance().isHidden()
					&& !ChatManager.getInstance().isFreeUser()) {
				this.game.loggedIn = true;
			}
		} else {
			new StringBuilder("hidePressed: mode is ").append(mode);
		}
	}

	public void exitGame() {
		this.mode = MODE_LEFT_TABLE;
		this.game.sendLeaveCurrentTable();
	}

	/**
	 * The first valid touch selects a source: the bar if it holds own checkers, or a point 0 to 23
	 * with own checkers. The next touch tries a move to pos. Touching the same non-bar point again
	 * clears the selection. It returns false only when the move is illegal.
	 */
	public final boolean touchSelected(int pos, boolean noAnimation) {
		new StringBuilder("touchSelected: ").append(pos).append(", mode is ")
				.append(mode == MODE_CANMOVE ? "MOVE" : "INVALID");

		int side = whiteToMove ? 0 : 1;
		boolean result = true;
		boolean soundEnded;

		if (mode == MODE_CANMOVE) {
			if (selectedSource == -1) {
				if (pos != -1) {
					if ((pos == BAR && board.bar[side] > 0)
							|| (pos >= 0 && pos <= 23 && board.points[pos][side] > 0)) {
						selectedSource = pos;

						new StringBuilder("touchSelected: selectedSource: ").append(this.selectedSource);
					}
				}
			} else if (selectedSource != pos || selectedSource == BAR) {
				// The blot is checked on the opponent's side before the move changes the board, so
				// the capture animation can still be decided.
				boolean isBlot = board.isBlot(pos, whiteToMove ? 1 : 0);
				// The snapshot is taken before tryMove so that either failure branch can roll the
				// board and movesLeft back with popState.
				pushState();
				if (board.tryMove(side, selectedSource, pos, movesLeft)) {
					mode = MODE_INIT;
					int oldSource = selectedSource;
					// While checkers remain on the bar, the bar stays selected as the only allowed
					// source.
					selectedSource = hasCheckersOnBar() ? BAR : -1;
					// soundEnded is true only when further moves are possible. That flag is what
					// later restores MODE_CANMOVE through enterMoveMode.
					if (movesLeft.size() == 0 || !board.canMove(side, movesLeft)) {
						soundEnded = false;
						movePlayed = true;
					} else {
						soundEnded = true;
					}
					try {
						synchronized (packetWriter) {
							packetBuffer.reset();
							// The move packet is the int 120 followed by the source and the
							// target.
							packetWriter.writeInt(120);
							packetWriter.writeInt(oldSource);
							packetWriter.writeInt(pos);
							game.sendStreamRequest(packetBuffer);
						}
					} catch (Exception e) {
					}
					if (isBlot) {
						activity.animateChip(pos, false, !whiteToMove);
					}
					if (!noAnimation) {
						activity.animateMove(oldSource, pos, soundEnded);
						playSound(pos != 100 ? R.raw.bg_steinschieben
								: R.raw.bg_steinrausnehmen);
					} else {
						playSound(pos != 100 ? R.raw.bg_steinschieben
								: R.raw.bg_steinrausnehmen);
						enterMoveMode(soundEnded);
					}
				} else if (selectedSource != BAR && !noAnimation && pos >= 0 && pos <= 23
						&& board.points[pos][side] > 0) {
					// A rejected move onto an own occupied point re-selects that point instead of
					// failing. This does not apply when the source was the bar or when animation
					// is off.
					popState();
					selectedSource = pos;
					new StringBuilder("touchSelected: changed selectedSource: ").append(selectedSource);
				} else {
					popState();
					result = false;
					new StringBuilder("touchSelected: illegal move ").append(selectedSource).append(" -> ")
							.append(pos);
				}
			} else {
				selectedSource = -1;

				new StringBuilder("touchSelected: cleared selectedSource: ").append(selectedSource);
			}
			refreshView();
		}
		return result;
	}

	/**
	 * With soundEnded false the mode stays as it is, so the turn remains closed after its last
	 * move.
	 */
	public final void enterMoveMode(boolean soundEnded) {
		if (soundEnded) {
			mode = MODE_CANMOVE;
		}
		refreshView();
	}

	final boolean hasCheckersOnBar() {
		return this.board.bar[this.whiteToMove ? 0 : 1] > 0;
	}

	/**
	 * Accepting raises gamesPlayed. rematchPending is set only while the new count is below 7, so
	 * moving from 6 to 7 leaves it unset. Both answers return to MODE_INIT and send packet 131.
	 */
	public final void respondToRematch(boolean reemtch) {
		if (reemtch) {
			resetTimer(true);
			pauseTimer(false);
			++gamesPlayed;
			if (gamesPlayed < 7) {
				rematchPending = true;
			}
			this.statusText = this.pendingText;
			mode = MODE_INIT;
			sendStateUpdate(true);
		} else {
			resetTimer(true);
			resetTimer(false);
			mode = MODE_INIT;
			sendStateUpdate(false);
		}
		refreshView();
	}

	/**
	 * Accepting resumes the own timer, starts the other one and sends the int 130. The status text
	 * falls back to the application context when no activity is attached. Declining restores
	 * pendingText and returns to MODE_CANSELECT, so the dice can be thrown.
	 */
	public final void respondToDouble(boolean yes) {
		if (yes) {
			resumeTimer(true);
			startTimer(false);

			if (this.activity != null) {
				setStatusText(this.activity.getString(R.string.waiting_for_partner_akzept,
						this.partner.name));
			} else {
				this.setStatusText(ChatManager.getInstance().getContext().getString(R.string.waiting_for_partner_akzept,
						this.partner.name));
			}
			this.mode = MODE_INIT;
			try {
				synchronized (this.packetWriter) {
					this.packetBuffer.reset();
					this.packetWriter.writeInt(130);
					this.game.sendStreamRequest(this.packetBuffer);
				}
			} catch (Exception exception) {
			}
		} else {
			this.statusText = this.pendingText;
			this.mode = MODE_CANSELECT;
		}
		refreshView();
	}

	/**
	 * The result is whole seconds left, rounded down. A deadline 12500 ms ahead gives 12, while
	 * paused or reset timers give 0 because negative differences are clamped.
	 */
	public final int getRemainingSeconds(boolean bottom) {
		return (int) (Math.max(
				0,
				(deadlines[bottom ? 0 : 1] - System.currentTimeMillis())) / 1000);
	}

	/**
	 * Searches the invitations from the newest and returns the subtitle of the last one named
	 * after the own nickname.
	 */
	public final String getSelfStatus() {
		for (int i = game.invitations.size() - 1; i >= 0; i--) {
			final PhoenixTable table = game.invitations.get(i);
			if (table.name.equalsIgnoreCase(ChatManager.getInstance().myNickname)) {
				return table.subtitle;
			}
		}
		return null;
	}

	/**
	 * Returns the subtitle of the last invitation not named after the own nickname, but only when
	 * the partner has no profile or is not hidden.
	 */
	public final String getPartnerStatus() {
		if (partner.profile == null || partner.profile.isNotHidden()) {
			for (int i = game.invitations.size() - 1; i >= 0; i--) {
				final PhoenixTable table = game.invitations.get(i);
				if (!table.name
						.equalsIgnoreCase(ChatManager.getInstance().myNickname)) {
					return table.subtitle;
				}
			}
		}
		return null;
	}

	/**
	 * Opens ReadCardActivity for the nickname, except while a move is being made.
	 */
	public void showVK(String nickname) {
		if (mode != MODE_CANMOVE) {
			Intent intent = new Intent(activity, ReadCardActivity.class);
			intent.putExtra("username", nickname);
			activity.startActivity(intent);
		}
	}

	/**
	 * A game against a partner at a server table; undos are then told to the server.
	 */
	public final boolean isRemoteGame() {
		return partner != null;
	}

	/**
	 * Undo needs move mode and at least one snapshot for popState to restore.
	 */
	public final boolean canUndo() {
		return mode == MODE_CANMOVE && stateDepth > 0;
	}

}
