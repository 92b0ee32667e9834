/*
 * Holds the client-side state of one Mau-Mau table as a singleton: players and seating, the top
 * card, a numeric game mode, turn flags and the last status message. Views read the public fields
 * directly, and refreshView asks the attached activity to redraw after changes. Requests are
 * written into one shared buffer, an int message code first, and passed to the connection taken
 * from ChatManager when the instance is built.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.media.MediaPlayer;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

public class MauMauGame {

	private static final String TAG = MauMauGame.class.getName();

	public GameServiceClient connection;
	/**
	 * Every send resets and refills it, so two sends must not run at once or one request would
	 * carry the other's bytes.
	 */
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
	public DataOutputStream out = new DataOutputStream(buffer);

	private final int messageCode1 = 100;
	private final int messageCode2 = 105;
	private final int messageCode3 = 110;
	private final int messageCode4 = 120;
	private final int messageCode5 = 130;
	private final int messageCode6 = 140;
	private final int messageCode7 = 150;
	private final int messageCode8 = 160;
	private final int messageCode9 = 170;
	private final int messageCode10 = 180;
	private final int messageCode11 = 190;
	private final int messageCode12 = 200;
	private final int messageCode13 = 210;
	private final int messageCode14 = 220;
	private final int messageCode15 = 230;
	private final int messageCode16 = 240;
	private final int messageCode17 = 250;
	private final int messageCode18 = 260;
	private final int messageCode19 = 270;
	private final int messageCode20 = 280;
	private final int messageCode21 = 300;
	private final int messageCode22 = 310;
	private final int messageCode23 = 320;
	private final int messageCode24 = 330;

	/**
	 * Decides which actions apply: answerPlayAgain acts only in mode 9, hidePressed only in 10 or
	 * 11, onMauButton handles 8 apart, and both exit paths set 12.
	 */
	public int gameMode = 0;
	public int pendingMode = gameMode;

	public Vector<Player> players = new Vector<Player>();
	public Player ownPlayer, currentPlayer;
	Vector<Player> sortedPlayers = new Vector<Player>();
	Vector<Player> playersOnTable = new Vector<Player>();

	public Card topCard;

	public int chosenSuit = -1;
	public boolean hasPendingAction = false;
	public boolean clockwise = true;
	public boolean mauDeclared = false;
	public boolean skipPending = false;
	public int turnTimeoutMs = 0;
	public String lastMessage = "";
	public boolean showHints = false;
	public String statusText = "";
	public boolean active = true;
	public int roundCount = 0;
	public int drawCount = 0;
	public int scoreRound = 0;
	public int turnCounter = 0;
	public boolean gameOver = false;
	public String pendingMessage = "";
	public MauMauGameActivity activity;
	private boolean isInitialized = false;

	public boolean inSuitChoice = false;
	private static MauMauGame instance;
	public Random random;

	/**
	 * Creates the instance lazily without synchronization, so the first call must not race; later
	 * calls share one state and one connection.
	 */
	public static MauMauGame getInstance() {
		if (instance == null) {
			instance = new MauMauGame();
		}
		return instance;
	}

	private MauMauGame() {
		connection = ChatManager.getInstance().mauMauGame;
		random = new Random(System.currentTimeMillis());
	}

	private Translator translator = new Translator();

	public PhoenixTable session;

	public final void setActivity(MauMauGameActivity activity) {
		this.activity = activity;
		refreshView();
	}

	/**
	 * Kept as received when the country code is "de" in any letter case; otherwise it is
	 * translated from German to English.
	 */
	public final void setMessage(String message) {
		if (ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de")) {
			lastMessage = message;
		} else {
			lastMessage = Translator.translate(message);
		}
	}

	/**
	 * One MediaPlayer per call, released on completion, so overlapping sounds each own one; a null
	 * from create means the sound is skipped.
	 */
	public final void playSound(int resID) {
		if (ChatManager.getInstance().soundInGames) {
			MediaPlayer player;
			player = MediaPlayer.create(ChatManager.getInstance().getContext(),
					resID);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release(); // Resources freigeben
				}
			});
			player.start();
		}
	}

	public final void playRandomCardSound() {
		// Math.abs(Integer.MIN_VALUE) stays negative and gives remainder -2, which falls into the
		// last branch.
		int i = Math.abs(random.nextInt()) % 3;
		if (i == 0) {
			playSound(R.raw.karte0);
		} else if (i == 1) {
			playSound(R.raw.karte1);
		} else {
			playSound(R.raw.karte2);
		}
	}

	/**
	 * Insertion by descending sortOrder: a player goes before the first entry with a smaller
	 * value, so ties keep their order, and 2, 5, 2 yields 5, 2, 2.
	 */
	public final void sortPlayers() {
		sortedPlayers.clear();
		boolean inserted;
		for (Player s : players) {
			inserted = false;
			for (int i = 0; i < sortedPlayers.size(); i++) {
				if (sortedPlayers.elementAt(i).sortOrder >= s.sortOrder) {
					continue;
				}
				inserted = true;
				sortedPlayers.insertElementAt(s, i);
				break;
			}
			if (!inserted) {
				sortedPlayers.add(s);
			}
		}
	}

	public final Player findPlayer(int id) {
		Player back = null;
		for (Player s : players) {
			if (s.userId == id) {
				back = s;
				break;
			}
		}
		return back;
	}

	/**
	 * Rotates the seating to start after the own seat and leaves the own player out: earlier
	 * players are appended, later ones inserted from the front in order, so A, B, own, C, D gives
	 * C, D, A, B.
	 */
	public final void refreshPlayersOnTable() {
		playersOnTable.clear();
		boolean to1, to2;
		to1 = true;
		int i1 = 0;
		for (int i = 0; i < players.size(); i++) {
			Player elementAt = players.elementAt(i);
			to2 = elementAt.user.tableId == ChatManager.getInstance().myId;
			if (to2) {
				to1 = false;
			} else {
				if (to1) {
					playersOnTable.add(elementAt);
				} else {
					i1++;
					playersOnTable.insertElementAt(elementAt, i1 - 1);
				}
			}
		}
	}

	/**
	 * One opponent is only top; two are first and right; three are first, top and right; with four
	 * or more only getFirstOpponent returns a player.
	 */
	public final Player getFirstOpponent() {
		return playersOnTable.size() >= 2 ? playersOnTable.elementAt(0) : null;
	}

	public final Player getTopOpponent() {
		return playersOnTable.size() == 1 ? playersOnTable.elementAt(0)
				: playersOnTable.size() == 3 ? playersOnTable.elementAt(1)
						: null;
	}

	public final Player getRightOpponent() {
		return playersOnTable.size() == 2 ? playersOnTable.elementAt(1)
				: playersOnTable.size() == 3 ? playersOnTable.elementAt(2)
						: null;
	}

	private void sendMauDecision(boolean yes) {
		try {
			buffer.reset();
			out.writeInt(messageCode17); // (len 8)
			out.writeInt(yes ? 1 : 0);
			connection.sendStreamRequest(buffer);
		} catch (Exception e) {

		}
	}

	/**
	 * Only the matching player gets the turn and a deadline turnTimeoutMs from now; every player's
	 * penalty and Mau flags and mauDeclared are reset, so Mau can be declared once per turn.
	 */
	public final void setCurrentPlayer(int id) {
		for (Player player : players) {
			if (id == player.userId) {
				currentPlayer = player;
				player.isTurn = true;
				player.timeoutAt = System.currentTimeMillis() + turnTimeoutMs;
			} else {
				player.timeoutAt = 0;
				player.isTurn = false;
			}
			player.hasPenalty = false;
			player.hasSaidMau = false;
		}
		mauDeclared = false;
	}

	public final void refreshView() {
		if (activity != null) {
			activity.updateViews();
		}
	}

	public final void confirmPendingCard(Card card) {
		card.flagged = false;
		gameMode = pendingMode;
		refreshView();
	}

	public final boolean isModeTen() {
		return gameMode == 10;
	}

	public final boolean isModeEleven() {
		return gameMode == 11 ? true : false;
	}

	/**
	 * In mode 8 any call resets the mode to 0 and sends a refusal; otherwise only a press in mode
	 * 3, 4 or 7 with exactly two own cards sends a declaration, once until mauDeclared is cleared.
	 */
	public final void onMauButton(boolean pressed) {

		if (gameMode == 8) {
			gameMode = 0;
			sendMauDecision(false);
		} else {
			if (pressed) {
				if (gameMode == 3 || gameMode == 7 || gameMode == 4) {
					if (ownPlayer.cards.size() == 2) {
						if (!mauDeclared) {
							mauDeclared = true;
							sendMauDecision(true);
						}
					}
				}
			}
		}
	}

	public final boolean isCurrentPlayer(Player player) {
		boolean back = player == currentPlayer;
		return back;
	}

	/**
	 * Only for a non-null unverified profile: scans invitations from the newest end and returns
	 * the subtitle of the first case-insensitive name match, else null.
	 */
	public final String getLastMessageFrom(Profile usr) {
		String sBack = null;
		if (usr != null && !usr.verified) {
			for (int i = connection.invitations.size() - 1; i >= 0; i--) {
				PhoenixTable aMessage = connection.invitations.get(i);
				new StringBuilder("getChatMessage: user(").append(usr.name)
						.append(") - aMessage.user(").append(aMessage.name)
						.append(") - text: ").append(aMessage.subtitle);
				if (aMessage.name.equalsIgnoreCase(usr.name)) {
					sBack = aMessage.subtitle;
					break;
				}
			}
		} else {
			new StringBuilder("getChatMessage: ignored user ").append(usr != null ? usr.name : null);
			sBack = null;
		}
		return sBack;
	}

	public void sendMessage(String text) {
		connection.sendTableMessage(text);
	}

	public void hidePressed() {
		if (gameMode == 11 || gameMode == 10) {
			gameMode = 12;
			connection.sendLeaveCurrentTable();
			if (!ChatManager.getInstance().isHidden()) {
				if (!ChatManager.getInstance().isFreeUser()) {
					connection.loggedIn = true;
				}
			}
		} else {
			new StringBuilder("hidePressed: mode is ").append(gameMode);
		}
	}

	/**
	 * The own timer is cleared in any mode, but only mode 9 is handled: yes goes to 0, no saves
	 * lastMessage and goes to 10 with hints or 11 without. Code 310 is followed by a single byte.
	 */
	public final void answerPlayAgain(boolean answerYes) {
		ownPlayer.timeoutAt = 0L;
		if (gameMode == 9) {
			if (answerYes) {
				gameMode = 0;
			} else {
				pendingMessage = lastMessage;
				if (showHints) {
					gameMode = 10;
				} else {
					gameMode = 11;
				}
			}
			try {
				buffer.reset();
				out.writeInt(messageCode22);
				out.write(answerYes ? 1 : 0);
				connection.sendStreamRequest(buffer);
			} catch (Exception e) {
			}
			refreshView();
		}
	}

	public void exitGame() {
		gameMode = 12;
		connection.sendLeaveCurrentTable();
	}

}
