/*
 * Decodes binary packets from the game server for a two-player backgammon table and applies each
 * one to the shared BackgammonGameController singleton, then asks it to redraw. handleRankingData
 * reads a leading packet id and dispatches on it to start or resume a game, apply partner moves
 * and dice throws, change turns, undo moves and report results, starting or raising
 * BackgammonGameActivity when needed. When the activity is showing, partner moves and throws are
 * animated with overlay images whose listeners finish the update; otherwise the controller is
 * updated directly. The two other handlers fill per-game-type ranking and statistics slots kept in
 * this object.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient.StreamDataHandler;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.PartnerFirstThrowListener;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.PartnerSecondDieListener;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.PartnerThrowListener;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.PartnerMoveListener;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameController;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Holds two slots of ranking and statistics data, one per supported game type; the slot index
 * comes from the position of the server's type id in gameTypeIds.
 */
public class BackgammonPacketHandler implements StreamDataHandler {
	private static final String TAG = BackgammonPacketHandler.class.getName();
	
	/**
	 * Maps server game-type ids to slot indexes: id 2 uses slot 0 and id 1 uses slot 1; the
	 * lookups below fall back to slot 0 for any other id.
	 */
	int[] gameTypeIds;
	/**
	 * Per-slot summary of the player's own ranking, overwritten field by field by
	 * handleStatisticsData.
	 */
	TableSchedule ownRankings[];
	/**
	 * Per-slot ranking tables, each entry a TableSchedule built by handleStatisticsData.
	 */
	Vector rankingLists[];
	/**
	 * Per-slot totals object, replaced as a whole at the end of each handleAchievementData call.
	 */
	TableSchedule statisticsTotals[];
	/**
	 * Per-slot lists of statistic entries filled by handleAchievementData.
	 */
	Vector statisticsLists[];
	
	/**
	 * Allocates all four arrays with two slots and fills every slot with an empty container, so
	 * the handlers can write into any slot without null checks; the loop bound taken from
	 * rankingLists also covers the other arrays because all have length 2.
	 */
	public BackgammonPacketHandler()
	{
		gameTypeIds = new int[] {2, 1};
		ownRankings = new TableSchedule[2];
		rankingLists = new Vector[2];
		statisticsTotals = new TableSchedule[2];
		statisticsLists = new Vector[2];
		for(int i=0; i<rankingLists.length; i++) {
			rankingLists[i] = new Vector();
			ownRankings[i] = new TableSchedule();
			statisticsLists[i] = new Vector();
			statisticsTotals[i] = new TableSchedule();			
		}
	}
	
	/**
	 * Reads one int packet id and then a payload whose layout depends on that id; unknown ids read
	 * nothing more. Any exception, such as a short stream, is caught here, which also skips the
	 * final refreshView.
	 */
	@Override
	public final void handleRankingData(DataInputStream in) {
		int packetID;

		BackgammonGameController bgMgr=BackgammonGameController.getInstance();

		try {
			packetID = in.readInt();
			
			// In mode 10 only a start packet (50) is processed; every other id returns before the
			// activity is touched.
			if (bgMgr.mode == 10 && packetID != 50)
			{
				new StringBuilder().append("received request(").append(packetID)
						.append(") for a closed bg-game");
				return;
			}
			// The first packet of any id while no game is started launches the game screen;
			// NEW_TASK lets startActivity succeed from a context that is not an Activity. A start
			// packet in this state takes only this branch.
			if (!bgMgr.started) {
				bgMgr.started = true;
				Intent intent = new Intent(
						ChatManager.getInstance().getContext(),
						BackgammonGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ChatManager.getInstance().getContext().startActivity(intent);
			}
			else if (packetID == 50) {
				Intent intent=new Intent(ChatManager.getInstance().getContext(),BackgammonGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ChatManager.getInstance().getContext().startActivity(intent);
			}

			switch (packetID) {
				// Start of a new game. Payload order: side flag (0 means white moves), partner id,
				// stake id, timeout seconds, pending count, status text, then a title prefix.
				case 50 : {
					int partnerID;
					int stake;
					String player;
					
					bgMgr.mode = 1;
					bgMgr.whiteToMove = (in.readInt() == 0);
					partnerID = in.readInt();
					bgMgr.partner = bgMgr.getBottomChecker(partnerID);
					new StringBuilder().append("playing against ")
							.append(bgMgr.partner.name);

					// game-mode / stake
					stake = in.readInt();
					bgMgr.opponent = bgMgr.getTopChecker(stake);
					
					// timeout
					bgMgr.timeoutSeconds = in.readInt();

					bgMgr.pendingCount = in.readInt();

					// receive status text & prefix of the game title
					bgMgr.setStatusText(in.readUTF());
					player = in.readUTF();
					// A non-empty prefix gets a separator, so "Table 3" becomes "Table 3, " in
					// front of the stake title.
					if (player.length() > 0)
						player += ", ";

					// init variables
					bgMgr.goldSide = (bgMgr.opponent.points > 0);
					bgMgr.animationIndex = -1;
					bgMgr.moveCount = -1;
					bgMgr.stateDepth = 0;
					bgMgr.resultCode = 0;
					bgMgr.lastResult = 0;
					bgMgr.previousResultCode = 0;
					bgMgr.previousLastResult = 0;
					// Builds the title as prefix + stake title + money text: with limit 100 and
					// points 50 the tail is the formatted 100 followed by the formatted 50 in
					// brackets; with equal values the bracket part is empty, and with limit 0 or
					// less the whole tail is empty, leaving a trailing space.
					bgMgr.opponentName = player
							+ bgMgr.opponent.title + " "
							+ (bgMgr.opponent.limit > 0 ? ChatManager
									.getInstance()
									.formatMoneyCr(
											bgMgr.opponent.limit)
									+ (bgMgr.opponent.limit != bgMgr.opponent.points ? (" ("
											+ ChatManager
													.getInstance()
													.formatMoneyCr(
															bgMgr.opponent.points) + ")")
											: "") : "");
					bgMgr.gamesPlayed = 1;
					bgMgr.dice1 = -1;
					bgMgr.dice2 = -1;
					bgMgr.rematchPending = true;
					bgMgr.diceRolling = true;
					bgMgr.movePlayed = false;
					bgMgr.canMove = false;
					bgMgr.selectedSource = -1;
					bgMgr.board.reset();
					bgMgr.savedBoard.reset();
					bgMgr.game.invitations.removeAllElements();
					bgMgr.savedText = "";
					bgMgr.started = true;
					bgMgr.deadlines[0] = 0;
					bgMgr.deadlines[1] = 0;
					
					// A ranking request for the partner is sent only for stakes with points or
					// when pendingCount is positive.
					if (bgMgr.opponent.points > 0 || bgMgr.pendingCount > 0)
						ConnectionService
								.getInstance().keepAliveSender.requestMyPlayerRanking(
										bgMgr.partner.name,
										2);

					// reply with a start packet
					try {
						// The shared buffer and writer are guarded by the writer's lock, and the
						// buffer is reset first so the reply carries only the id 50; a failed send
						// is ignored and setup continues.
						synchronized (bgMgr.packetWriter) {
							bgMgr.packetBuffer.reset();
							bgMgr.packetWriter
									.writeInt(50);
							bgMgr.game.sendStreamRequest(bgMgr.packetBuffer);
						}
					} catch (Exception e) {
					}

					// init
					bgMgr.calculateVoices();
					// The activity is null until the game screen exists, for example right after
					// it was launched above, so only the model is updated then.
					if (bgMgr.activity != null) {
						bgMgr.activity.messageEditLayout.setVisibility(View.INVISIBLE);
						bgMgr.activity.partnerDoubleLayout.setVisibility(View.INVISIBLE);
						bgMgr.activity.shureDoubleLayout.setVisibility(View.INVISIBLE);
					}

					new StringBuilder().append("> started ")
							.append(bgMgr.opponent.title)
							.append(" with player ")
							.append(bgMgr.partner.name);

					break;
				}

				// Partner move: the state is pushed before the move is applied, so a later packet
				// 123 can pop back to the position before it.
				case 121 : {
					bgMgr.pushState();

					int source = in.readInt();
					int target = in.readInt();
					boolean capture;
					boolean moved;
					
					bgMgr.setStatusText(in.readUTF());

					// update their board
					capture = bgMgr.board.isBlot(target, (bgMgr.whiteToMove) ? 0 : 1);
					moved = bgMgr.board.tryMove((bgMgr.whiteToMove) ? 1 : 0, source, target, bgMgr.movesLeft);
					new StringBuilder()
							.append("myBoard.makeMove: ")
							.append(source)
							.append(" -> ")
							.append(target)
							.append("    ")
							.append(moved ? "success" : "failed");
					// movePlayed turns true only when no dice values remain in movesLeft after
					// this move.
					bgMgr.movePlayed = (bgMgr.movesLeft.size() == 0);

					if (bgMgr.activity != null) {
						// A captured chip gets its own animation at the target point before the
						// moving chip flies there.
						if (capture)
							bgMgr.activity.animateChip(target, true,
									bgMgr.whiteToMove);

						// fly a chip from the source point to the target point
						Rect targetRc = bgMgr.activity.boardView
								.getTargetRect(target, false);
						// The board reports point rectangles relative to itself; adding its left
						// and top offsets puts them in the coordinates of the root layout that
						// hosts the flying chip.
						targetRc.left += bgMgr.activity.boardView
								.getLeft();
						targetRc.right += bgMgr.activity.boardView
								.getLeft();
						targetRc.top += bgMgr.activity.boardView
								.getTop();
						targetRc.bottom += bgMgr.activity.boardView
								.getTop();

						Rect sourceRc = bgMgr.activity.boardView
								.getSourceRect(source, false);
						sourceRc.left += bgMgr.activity.boardView
								.getLeft();
						sourceRc.right += bgMgr.activity.boardView
								.getLeft();
						sourceRc.top += bgMgr.activity.boardView
								.getTop();
						sourceRc.bottom += bgMgr.activity.boardView
								.getTop();

						// Chip image: with white to move gold or red, otherwise silver or white,
						// the choice between each pair following goldSide.
						ImageView imageView = new ImageView(
								bgMgr.activity);
						imageView
								.setBackgroundResource(bgMgr.activity.game.whiteToMove
										? bgMgr.activity.game.goldSide ? R.drawable.bg_chip_gold : R.drawable.bg_chip_red
										: bgMgr.activity.game.goldSide ? R.drawable.bg_chip_silver : R.drawable.bg_chip_white);
						// The flying chip is sized like the source point's chip rectangle and,
						// having no layout rules, starts at the layout's top-left corner, so the
						// absolute translation values below are its on-screen positions.
						imageView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										sourceRc.right - sourceRc.left,
										sourceRc.bottom - sourceRc.top));
						// Inserting at the message editor's index places the chip before the
						// editor in drawing order, so the editor stays drawn over it.
						bgMgr.activity.rootLayout
								.addView(
										imageView,
										bgMgr.activity.rootLayout
												.indexOfChild(bgMgr.activity.messageEditLayout));

						AnimationSet animSet = new AnimationSet(false);
						animSet.setDuration(500);
						animSet.setStartOffset(0);

						// Moves the chip in 500 ms from the source rectangle's top-left to the
						// target's; PartnerMoveListener receives the image and both points to act
						// when the animation ends.
						Animation animX = new TranslateAnimation(
								Animation.ABSOLUTE,
								sourceRc.left,
								Animation.ABSOLUTE,
								targetRc.left,
								Animation.ABSOLUTE,
								sourceRc.top,
								Animation.ABSOLUTE,
								targetRc.top);
						animX
								.setAnimationListener(new PartnerMoveListener(bgMgr.activity,
										target, imageView, source));
						animSet.addAnimation(animX);
						// The target point is told that an animated chip is on its way before the
						// animation starts.
						bgMgr.activity.boardView.addAnimatedChip(target, false);
						imageView.startAnimation(animSet);
						// Target 100 selects the second sound; every other target plays the
						// sliding sound.
						bgMgr.playSound(target != 100 ? R.raw.bg_steinschieben : R.raw.bg_steinrausnehmen);
					} else {
						// Without a screen, the end-of-move step is called at once instead of from
						// the animation listener.
						bgMgr.animatePartnerMoveEnded(source, target);
					}

					new StringBuilder().append("> received move from partner : ")
							.append(source).append(" -> ")
							.append(target);
					
					break;
				}
				
				// Undo: restores the state pushed by the last move packet or replay step.
				case 123 : {
					bgMgr.setStatusText(in.readUTF());
					bgMgr.popState();
					break;
				}
				
				// The leading int is read only to keep the stream aligned; the current status text
				// is kept in pendingText before the new text replaces it.
				case 130 : {
					in.readInt();

					bgMgr.pendingText = bgMgr.statusText;
					bgMgr.setStatusText(in.readUTF());

					bgMgr.mode = 4;
					bgMgr.playSound(R.raw.piep_single);

					bgMgr.startTimer(true);
					bgMgr.resumeTimer(false);

					break;
				}

				// Both leading ints are skipped; gamesPlayed is the exponent of the multiplier in
				// packet 80, so each 131 doubles it, for example from 2 to 4 when gamesPlayed goes
				// from 2 to 3.
				case 131 : {
					in.readInt();
					in.readInt();

					bgMgr.setStatusText(in.readUTF());

					bgMgr.gamesPlayed++;
					bgMgr.rematchPending = false;

					bgMgr.mode = 5;

					bgMgr.pauseTimer(true);
					bgMgr.resetTimer(false);

					break;
				}

				// Stores the new status text in savedText as well and switches to mode 7 with the
				// timers restarted.
				case 70 : {
					bgMgr.setStatusText(in.readUTF());
					bgMgr.savedText = bgMgr.statusText;

					bgMgr.mode = 7;

					bgMgr.startTimer(true);
					bgMgr.resetTimer(false);

					break;
				}

				// Resets the table for another game against the same stake: the title becomes
				// stake title, " - " and the received text, dice and moves are cleared and mode
				// returns to 0.
				case 60 : {
					bgMgr.opponentName = bgMgr.opponent.title
							+ " - "
							+ in.readUTF();

					// set vars
					bgMgr.stateDepth = 0;
					bgMgr.gamesPlayed = 1;
					bgMgr.dice1 = -1;
					bgMgr.dice2 = -1;
					bgMgr.diceRolling = true;
					bgMgr.rematchPending = true;
					bgMgr.movesLeft.removeAllElements();
					bgMgr.board.reset();
					bgMgr.mode = 0;

					break;
				}

				// Partner's first throw: moveCount carries the thrown value, and dice1 is hidden
				// until the animation's listener reveals it.
				case 101 : {
					bgMgr.moveCount = in.readInt();
					bgMgr
							.setStatusText(in.readUTF());

					// reset timer
					bgMgr
							.resetTimer(false);

					// start rolling the dice
					new StringBuilder()
							.append("> received first_throw from partner ")
							.append(bgMgr.moveCount);
					bgMgr.dice1 = -1;
					if (bgMgr.activity != null) {
						// play throw sound
						bgMgr
								.playSound(R.raw.bg_1wuerfel);

						// display the rotating dice
						Rect rc = bgMgr.activity.boardView
								.getTopDiceRect();
						rc.left += bgMgr.activity.boardView
								.getLeft();
						rc.right += bgMgr.activity.boardView
								.getLeft();
						rc.top += bgMgr.activity.boardView
								.getTop();
						rc.bottom += bgMgr.activity.boardView
								.getTop();

						// The rolling die starts at the board's right edge with the width of the
						// target rect: with a target from 200 to 260 and a board right of 800 it
						// flies from 740..800 to 200..260 on the same row.
						Rect startRc = new Rect(
								bgMgr.activity.boardView
										.getRight()
										- rc.right
										+ rc.left,
								rc.top,
								bgMgr.activity.boardView
										.getRight(),
								rc.bottom);

						ImageView imageView = new ImageView(
								bgMgr.activity);
						imageView
								.setBackgroundResource(R.drawable.dice_roll_backgammon);
						imageView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										startRc.right - startRc.left,
										startRc.bottom - startRc.top));
						bgMgr.activity.rootLayout
								.addView(
										imageView,
										bgMgr.activity.rootLayout
												.indexOfChild(bgMgr.activity.messageEditLayout));

						AnimationSet animSet = new AnimationSet(false);
						animSet.setDuration(500);
						animSet.setStartOffset(0);

						final Animation animX = new TranslateAnimation(
								Animation.ABSOLUTE,
								startRc.left,
								Animation.ABSOLUTE,
								rc.left,
								Animation.ABSOLUTE,
								startRc.top,
								Animation.ABSOLUTE,
								rc.top);
						animX
								.setAnimationListener(new PartnerFirstThrowListener(bgMgr.activity,
										imageView,
										bgMgr.moveCount));
						animSet.addAnimation(animX);

						imageView.startAnimation(animSet);
					} else {
						// Without a screen the value is set directly, skipping the animation.
						bgMgr.setDice1(bgMgr.moveCount);
					}
					break;
				}

				// Resume of a running game. After the same header as packet 50 it carries both
				// scores, rematch flag, gamesPlayed, the full board, optional remaining dice, the
				// move history and finally the title prefix.
				case 200 : {
					int firstMoveFlag, player, dice1, dice2, i;
					String player_tmp;
					
					firstMoveFlag = in.readInt();
					bgMgr.mode = 9;
					
					bgMgr.whiteToMove = (in.readInt() == 0);
					bgMgr.partner = bgMgr.getBottomChecker(in.readInt());
					new StringBuilder().append("playing against ")
							.append(bgMgr.partner.name);
					bgMgr.opponent = bgMgr.getTopChecker(in.readInt());

					// timeout
					bgMgr.timeoutSeconds = in.readInt();

					bgMgr.pendingCount = in.readInt();
					bgMgr.resultCode = in.readInt();
					bgMgr.lastResult = in.readInt();
					bgMgr.previousResultCode = bgMgr.resultCode;
					bgMgr.previousLastResult = bgMgr.lastResult;

					bgMgr.rematchPending = in.readBoolean();
					bgMgr.gamesPlayed = in.readInt();

					// init variables
					bgMgr.goldSide = (bgMgr.opponent.points > 0);
					bgMgr.animationIndex = -1;
					bgMgr.moveCount = -1;
					bgMgr.stateDepth = 0;
					bgMgr.dice1 = -1;
					bgMgr.dice2 = -1;
					// firstMoveFlag selects the phase: 0 or 1 means the dice are still rolling and
					// no move is allowed; 2 or more allows moves and shows the remaining dice read
					// below.
					bgMgr.diceRolling = (firstMoveFlag < 2);
					bgMgr.movePlayed = false;
					bgMgr.canMove = (firstMoveFlag > 1);
					bgMgr.selectedSource = -1;
					bgMgr.board.reset();
					bgMgr.savedBoard.reset();

					// get board 1
					int boardBar[] = bgMgr.board.bar;
					int savedBar[] = bgMgr.savedBoard.bar;

					// get board 2
					int boardBorneOff[] = bgMgr.board.borneOff;
					int savedBorneOff[] = bgMgr.savedBoard.borneOff;

					// get board 3
					int boardPoints[][] = bgMgr.board.points;
					// pointsCopy refers to savedBoard.points, so each point value is written into
					// both the live board and the saved board.
					int pointsCopy[][] = bgMgr.savedBoard.points;

					// read data
					for (player = 0; player < 2; player++) {
						// For each player the stream holds bar count, borne-off count and 24 point
						// counts, 52 ints in total, each written to both boards by chained
						// assignment.
						boardBar[player] = savedBar[player] = in
								.readInt();
						boardBorneOff[player] = savedBorneOff[player] = in
								.readInt();
						for (i = 0; i < 24; i++)
							boardPoints[i][player] = pointsCopy[i][player] = in
									.readInt();
					}

					// read moves left
					if (in.readBoolean()) {
						dice1 = in.readInt();
						dice2 = in.readInt();

						bgMgr.movesLeft
								.removeAllElements();
						bgMgr.movesLeft
								.addElement(new Integer(dice1));
						if (dice1 == dice2) {
							bgMgr.movesLeft
									.addElement(new Integer(dice1));
							bgMgr.movesLeft
									.addElement(new Integer(dice2));
						}
						bgMgr.movesLeft
								.addElement(new Integer(dice2));

						if (firstMoveFlag > 1) {
							bgMgr.dice1 = dice1;
							bgMgr.dice2 = dice2;
						}
					}

					// replay prev moves
					int moveCount = in.readInt();
					int movePlayer, sourcePoint, targetPoint;
					// Each history move is replayed on the live board only, with a pushState
					// before it like packet 121, so undo packets can step back through it;
					// savedBoard keeps the position as read from the stream.
					for (i = 0; i < moveCount; i++) {
						movePlayer = in.readInt();
						sourcePoint = in.readInt();
						targetPoint = in.readInt();

						bgMgr.pushState();
						bgMgr.board
								.tryMove(movePlayer,
										sourcePoint, targetPoint,
										bgMgr.movesLeft);
					}

					bgMgr.game.invitations
							.removeAllElements();
					bgMgr.started = true;

					if (bgMgr.opponent.points > 0 || bgMgr.pendingCount > 0)
						ConnectionService
								.getInstance().keepAliveSender.requestMyPlayerRanking(
										bgMgr.partner.name,
										2);

					// init display text
					bgMgr.statusText = "";

					player_tmp = in.readUTF();
					if (player_tmp.length() > 0)
						player_tmp += ", ";
					bgMgr.opponentName = player_tmp
							+ bgMgr.opponent.title + " "
							+ (bgMgr.opponent.limit > 0 ? ChatManager
									.getInstance()
									.formatMoneyCr(
											bgMgr.opponent.limit)
									+ (bgMgr.opponent.limit != bgMgr.opponent.points ? (" ("
											+ ChatManager
													.getInstance()
													.formatMoneyCr(
		bgMgr.opponent.points) + ")") : "")
									: "");
					bgMgr.calculateVoices();

					new StringBuilder().append("> started ")
							.append(bgMgr.opponent.title)
							.append(" with player ")
							.append(bgMgr.partner.name);
					break;
				}

				case 210 : {
					bgMgr.partner = bgMgr.getBottomChecker(in.readInt());
					break;
				}

				// Game result. The first int is the result kind, followed by the new own and
				// partner scores and a status text.
				case 80 : {
					int resultCode;

					resultCode = in.readInt();
					bgMgr.resultCode = in.readInt();
					bgMgr.lastResult = in.readInt();

					bgMgr.setStatusText(in.readUTF());

					// Multiplier 2^(gamesPlayed-1): gamesPlayed 1 gives 1 and 3 gives 4. With
					// gamesPlayed 0 or less the cast gives 0, the division below throws and the
					// outer catch ends handling.
					int maxValue = (int) Math.pow(2,
							bgMgr.gamesPlayed - 1);
					new StringBuilder().append(
							"### playVoice myScore=").append(
							bgMgr.resultCode).append(
							", oppScore=").append(
							bgMgr.lastResult).append(
							", oldMyScore=").append(
							bgMgr.previousResultCode).append(
							", oldOppScore=").append(
							bgMgr.previousLastResult).append(
							", doubleValue=").append(
							bgMgr.gamesPlayed).append(
							", multiplier=").append(
							maxValue);
					// Voice choice from the score gain divided by the multiplier, own score first:
					// with multiplier 2, a gain from 4 to 8 gives 2 and picks voiceResIds[0][0]; a
					// quotient of 3 picks column 1. Integer division makes a gain of 5 also count
					// as 2.
					int resID = -1;
					if ((bgMgr.resultCode - bgMgr.previousResultCode)
							/ maxValue == 2) {
						resID=bgMgr.voiceResIds[0][0];
					} else {
						if ((bgMgr.lastResult - bgMgr.previousLastResult)
								/ maxValue == 2) {
							resID=bgMgr.voiceResIds[1][0];
						} else {
							if ((bgMgr.resultCode - bgMgr.previousResultCode)
									/ maxValue == 3) {
								resID=bgMgr.voiceResIds[0][1];
							} else {
								if ((bgMgr.lastResult - bgMgr.previousLastResult)
										/ maxValue == 3) {
									resID=bgMgr.voiceResIds[1][1];
								}
							}
						}
					}
					// The previous scores are updated in every case, so the next result compares
					// against these values.
					bgMgr.previousResultCode = bgMgr.resultCode;
					bgMgr.previousLastResult = bgMgr.lastResult;
					if (resID >= 0) {
						bgMgr.playSound(resID);
					}

					// Result kind 6: mode 8 for stakes with points or whose title contains
					// "Turnier", otherwise mode 9; applause plays when the own score is higher.
					if (resultCode == 6) {
						bgMgr.savedText = bgMgr.statusText;

						// reset timer
						bgMgr.resetTimer(true);
						bgMgr.resetTimer(false);

						bgMgr.mode = (bgMgr.opponent.points > 0 || bgMgr.opponent.title.indexOf("Turnier") >= 0) ? 8
								: 9;

						if (bgMgr.resultCode > bgMgr.lastResult)
							bgMgr.playSound(R.raw.applaus);
						
						break;
					}
					else {
						// For other result kinds, users who are neither premium nor free count
						// games; reaching backgammonGamesUntilAd resets the counter to 0 and shows
						// an ad.
						ChatManager chatMgr = ChatManager.getInstance();
						if (!chatMgr.isPremium
								&& !chatMgr.isFreeUser()) {
							chatMgr.gameCounter++;
							
							if (chatMgr.gameCounter >= chatMgr
									.backgammonGamesUntilAd) {
								chatMgr.gameCounter = 0;
								ChatManager.getAdManager(bgMgr.activity)
										.showAd(false);
							}
						}
					}
					
					break;
				}

				// Clears the remaining dice, stores the received index and starts both timers in
				// mode 2.
				case 100 : {
					bgMgr.movesLeft.removeAllElements();
					bgMgr.animationIndex = in.readInt();

					bgMgr.setStatusText(in.readUTF());

					bgMgr.mode = 2;

					bgMgr.playSound(R.raw.piep_single);
					bgMgr.startTimer(true);

					bgMgr.startTimer(false);

					break;
				}

				// Dice for the next turn. partnerState is compared with the own user id: a match
				// starts the own turn in mode 6 with a beep, any other id sets mode 0 with the
				// partner's timer running.
				case 102 : {
					int partnerState = in.readInt();
					int dice1 = in.readInt();
					int dice2 = in.readInt();

					bgMgr.setStatusText(in.readUTF());

					bgMgr.movesLeft.removeAllElements();
					bgMgr.movesLeft
							.addElement(new Integer(dice1));
					if (dice1 == dice2) {
						bgMgr.movesLeft
								.addElement(new Integer(dice1));
						bgMgr.movesLeft
								.addElement(new Integer(dice2));
					}
					bgMgr.movesLeft
							.addElement(new Integer(dice2));

					bgMgr.movePlayed = false;
					bgMgr.canMove = true;
					bgMgr.stateDepth = 0;
					bgMgr.diceRolling = false;

					if (partnerState == ChatManager.getInstance().myId) {
						bgMgr.mode = 6;
						bgMgr.startTimer(true);
						bgMgr.resetTimer(false);
						bgMgr
								.playSound(R.raw.piep_single);
					} else {
						bgMgr.mode = 0;
						bgMgr.startTimer(false);
						bgMgr.resetTimer(true);
					}

					break;
				}

				// Like packet 102, but marks the move as played; the new pending count is stored
				// only when the packet names the own user, who then goes to mode 5.
				case 110 : {
					int partnerState = in.readInt();
					int dice1 = in.readInt();
					int dice2 = in.readInt();
					int newPendingCount = in.readInt();

					bgMgr.setStatusText(in.readUTF());

					bgMgr.movesLeft.removeAllElements();
					bgMgr.movesLeft
							.addElement(new Integer(dice1));
					if (dice1 == dice2) {
						bgMgr.movesLeft
								.addElement(new Integer(dice1));
						bgMgr.movesLeft
								.addElement(new Integer(dice2));
					}
					bgMgr.movesLeft
							.addElement(new Integer(dice2));

					bgMgr.selectedSource = -1;
					bgMgr.stateDepth = 0;
					bgMgr.movePlayed = true;

					if (partnerState == ChatManager.getInstance().myId) {
						bgMgr.pendingCount = newPendingCount;
						bgMgr.mode = 5;
						bgMgr
								.playSound(R.raw.piep_single);
						bgMgr.startTimer(true);
						bgMgr.resetTimer(false);
					} else {
						bgMgr.mode = 0;
						bgMgr.resetTimer(true);
						bgMgr.startTimer(false);
					}

					break;
				}

				// Partner throw with two dice. With a screen, both dice are hidden and two rolling
				// images fly in from the right edge; their listeners reveal the values when they
				// land.
				case 111 : {
					int dice1 = in.readInt();
					int dice2 = in.readInt();

					bgMgr.setStatusText(in.readUTF());

					bgMgr.movesLeft.removeAllElements();
					bgMgr.movesLeft
							.addElement(new Integer(dice1));
					if (dice1 == dice2) {
						bgMgr.movesLeft
								.addElement(new Integer(dice1));
						bgMgr.movesLeft
								.addElement(new Integer(dice2));
					}
					bgMgr.movesLeft
							.addElement(new Integer(dice2));

					bgMgr.stateDepth = 0;
					bgMgr.diceRolling = false;
					bgMgr.movePlayed = false;

					bgMgr.mode = 0;

					new StringBuilder().append(
							"> received partner throw ").append(
							dice1).append(", ").append(dice2);
					if (bgMgr.activity != null) {
						bgMgr.dice1 = -1;
						bgMgr.dice2 = -1;

						// play throw two dice sound
						bgMgr
								.playSound(R.raw.bg_2wuerfel);

						// display the rotating dice
						Rect rc = bgMgr.activity.boardView
								.getBottomDiceRect();
						rc.left += bgMgr.activity.boardView
								.getLeft();
						rc.right += bgMgr.activity.boardView
								.getLeft();
						rc.top += bgMgr.activity.boardView
								.getTop();
						rc.bottom += bgMgr.activity.boardView
								.getTop();

						Rect startRc = new Rect(
								bgMgr.activity.boardView.getRight()
										- rc.right + rc.left,
								rc.top,
								bgMgr.activity.boardView.getRight(),
								rc.bottom);

						ImageView imageView = new ImageView(
								bgMgr.activity);
						imageView
								.setBackgroundResource(R.drawable.dice_roll_backgammon);
						imageView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										startRc.right - startRc.left,
										startRc.bottom - startRc.top));
						bgMgr.activity.rootLayout.addView(
								imageView, bgMgr.activity.rootLayout
										.indexOfChild(bgMgr.activity.messageEditLayout));

						AnimationSet animSet = new AnimationSet(false);
						animSet.setDuration(500);
						animSet.setStartOffset(0);

						Animation animX = new TranslateAnimation(
								Animation.ABSOLUTE,
								startRc.left,
								Animation.ABSOLUTE,
								rc.left,
								Animation.ABSOLUTE,
								startRc.top,
								Animation.ABSOLUTE,
								rc.top);
						// The first image lands on the bottom dice rect and its listener receives
						// only dice2.
						animX
								.setAnimationListener(new PartnerSecondDieListener(bgMgr.activity,
										imageView, dice2));
						animSet.addAnimation(animX);
						imageView.startAnimation(animSet);

						Rect rc2 = bgMgr.activity.boardView
								.getTopDiceRect();
						rc2.left += bgMgr.activity.boardView
								.getLeft();
						rc2.right += bgMgr.activity.boardView
								.getLeft();
						rc2.top += bgMgr.activity.boardView
								.getTop();
						rc2.bottom += bgMgr.activity.boardView
								.getTop();

						Rect rc3 = new Rect(
								bgMgr.activity.boardView.getRight()
										- rc2.right + rc2.left,
								rc2.top,
								bgMgr.activity.boardView.getRight(),
								rc2.bottom);

						ImageView imageView2 = new ImageView(
								bgMgr.activity);
						imageView2
								.setBackgroundResource(R.drawable.dice_roll_backgammon);
						imageView2
								.setLayoutParams(new RelativeLayout.LayoutParams(
										rc3.right - rc3.left,
										rc3.bottom - rc3.top));
						// The second image is appended at the end of the root layout, so unlike
						// the first it is drawn above the message editor.
						bgMgr.activity.rootLayout
								.addView(imageView2);

						AnimationSet animSet2 = new AnimationSet(false);
						animSet2.setDuration(500);
						animSet2.setStartOffset(0);

						Animation animX2 = new TranslateAnimation(
								Animation.ABSOLUTE,
								rc3.left,
								Animation.ABSOLUTE,
								rc2.left,
								Animation.ABSOLUTE,
								rc3.top,
								Animation.ABSOLUTE,
								rc2.top);
						// This listener receives both values.
						animX2
								.setAnimationListener(new PartnerThrowListener(bgMgr.activity,
										imageView2, dice1, dice2));
						animSet2.addAnimation(animX2);
						imageView2.startAnimation(animSet2);
					} else {
						// Without a screen both values are set at once.
						bgMgr.setDiceValues(dice1, dice2);
					}

					break;
				}

				// Turn change by user id: the own id gives mode 6 with the own timer; any other id
				// gives mode 0 and the partner_turn text with the partner's name. Strings come
				// from the activity when present, otherwise from the ChatManager context.
				case 220 : {
					int partnerID = in.readInt();
					if (partnerID == ChatManager.getInstance().myId) {
						if (bgMgr.activity != null)
							bgMgr
									.setStatusText(bgMgr.activity
											.getString(R.string.player_turn));
						else
						{
							bgMgr
							.setStatusText(ChatManager.getInstance()
									.getContext().getString(
											R.string.player_turn));
						}
						bgMgr.movePlayed = false;
						bgMgr.mode = 6;
						bgMgr.startTimer(true);
					} else {
						bgMgr.mode = 0;

						if (bgMgr.activity != null) {
							bgMgr
									.setStatusText(bgMgr.activity
											.getString(
													R.string.partner_turn,
													bgMgr.partner.name));
						} else {
							bgMgr
									.setStatusText(ChatManager.getInstance()
											.getContext().getString(
													R.string.partner_turn,
													bgMgr.partner.name));
						}
						bgMgr.startTimer(false);
					}
					break;
				}

				// Sets only the second die and the status text.
				case 230 : {
					bgMgr.dice2 = in.readInt();

					bgMgr.setStatusText(in.readUTF());
					break;
				}

				case 240 : {
					bgMgr.setStatusText(in.readUTF());

					break;
				}

				default : {
					break;
				}
			}
			
			// Every packet that was read without an exception, including unknown ids, ends with a
			// redraw.
			bgMgr.refreshView();
		} catch (Exception e) {
		}

	}

	/**
	 * Reads a statistics block for one game type. The list for the slot is cleared before reading,
	 * so a read failure leaves a partial list and keeps the previous totals object for that slot.
	 */
	@Override
	public final void handleAchievementData(DataInputStream in) {
		try {
			int gameTypeId=in.readInt(); 
			int gameId=0;
			int position;
			for(position=0; position<gameTypeIds.length; position++) {
				if (gameTypeIds[position]==gameTypeId) {
					gameId = position;
					break;
				}
			}
			String eventName = in.readUTF();
			// The second string is read only to keep the stream aligned.
			in.readUTF();
			Vector statisticList=statisticsLists[gameId];
			statisticList.clear();

			TableSchedule ranking;
			int numPositions = in.readInt();
			int totalGameCount = 0;
			int totalPositionPointsPrize=0;
			int totalPositionEloPrize=0;
			int totalPositionMobilePrize=0;
			// Each entry holds seven ints (seats, prize, day, month, year, hour, minute) and then,
			// for both players, a name and three ints.
			for(int i=0; i<numPositions; i++) {
				ranking = new TableSchedule();
				ranking.id = gameTypeId;
				ranking.seats = in.readInt();
				ranking.prize = in.readInt();
				ranking.day = in.readInt();
				ranking.month = in.readInt();
				ranking.year = in.readInt();
				ranking.hour = in.readInt();
				ranking.minute = in.readInt();
				ranking.formatDateTime();
				for(int j=0; j<2; j++) {
					ranking.playerNames[j] = in.readUTF();
					ranking.playerRankings[j] = in.readInt();
					ranking.playerElos[j] = in.readInt();
					ranking.playerMobile[j] = in.readInt();
				}
				ranking.formatDateTime();
				statisticList.addElement(ranking);
				// Totals add the second player's values and the prize of each entry: prizes 3 and
				// 4 give a total prize of 7.
				totalPositionPointsPrize+=ranking.playerRankings[1];
				totalPositionEloPrize+=ranking.playerElos[1];
				totalPositionMobilePrize+=ranking.playerMobile[1];
				totalGameCount+=ranking.prize;
			}
			TableSchedule rankingTotal = new TableSchedule();
			rankingTotal.isActive=true;
			rankingTotal.title=eventName;
			// The totals reuse TableSchedule fields: entryFee holds the ranking sum, startMinute
			// the elo sum and startHour the third sum.
			rankingTotal.entryFee=totalPositionPointsPrize;
			rankingTotal.startMinute=totalPositionEloPrize;
			rankingTotal.startHour=totalPositionMobilePrize;
			rankingTotal.prize=totalGameCount;
			
			this.statisticsTotals[gameId]=rankingTotal;
			
			new StringBuilder()
					.append("received ")
					.append(numPositions)
					.append(" statistic entries for ")
					.append(eventName);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the own ranking and the ranking table for one game type; an unknown type id falls back
	 * to slot 0 as in handleAchievementData.
	 */
	@Override
	public final void handleStatisticsData(DataInputStream in) {
		int gameTypeId;

		try {
			gameTypeId=in.readInt(); 
			int gameId=0;
			int position;
			for(position=0; position<gameTypeIds.length; position++) {
				if (gameTypeIds[position]==gameTypeId) {
					gameId = position;
					break;
				}
			}
			// The own-ranking object is updated in place, seven fields in stream order.
			ownRankings[gameId].seats = in.readInt();
			ownRankings[gameId].title = in.readUTF();
			ownRankings[gameId].prize = in.readInt();
			ownRankings[gameId].startMinute = in.readInt();
			ownRankings[gameId].startHour = in.readInt();
			ownRankings[gameId].startDay = in.readInt();
			ownRankings[gameId].roundCount = in.readInt();
			new StringBuilder().append("> own ranking : ")
					.append(ownRankings[gameId].entryFee)
					.append(" points in ")
					.append(ownRankings[gameId].prize)
					.append(" games.");

			// The list is emptied before the new entries are read; a read failure leaves it partly
			// filled.
			rankingLists[gameId].removeAllElements();
			int numRankingEntries = in.readInt();
			new StringBuilder().append("> ranking : received ").append(numRankingEntries).append(" entries for gameTypId: ").append(gameTypeId);

			// All ten fields of every entry are read even when the entry is skipped, keeping the
			// stream aligned; the rank is the stream position plus one, so skipped entries leave
			// gaps: entries at positions 0 and 2 with a skipped one between get ranks 1 and 3.
			for(position=0; position<numRankingEntries; position++) {
				int userGameId = in.readInt();
				String userName = in.readUTF();
				int points = in.readInt();
				int gamesPlayed = in.readInt();
				float elo = in.readFloat();
				int gamesWon = in.readInt();
				int gamesLost = in.readInt();
				int gamesDrawn = in.readInt();
				int positionIncreased = in.readInt();
				int positionDecreased = in.readInt();
				// skip entries without played games
				if (gamesPlayed > 0) rankingLists[gameId].addElement(new TableSchedule(gameTypeId, userGameId, userName, points, gamesPlayed, elo, gamesWon, gamesLost, gamesDrawn, position+1, positionIncreased, positionDecreased));
			}	
			return;
			
		} catch (Exception e) {
		}
	}

	
}
