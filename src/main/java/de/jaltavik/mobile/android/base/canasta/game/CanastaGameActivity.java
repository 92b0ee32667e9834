/*
 * Shows a Canasta table on screen from a CanastaGame held in the ChatManager singleton, and
 * registers itself as that game's activity so the game can call back into it. updateViews copies
 * game fields into the card, set, talon, player, chat and overlay views, and is run after nearly
 * every change. The animate methods place a temporary card image in mainLayout, move and scale it
 * from one view's frame to another, and in the end listener update game state, refresh the views
 * and remove the image. Closing goes through closeActivityIfAllowed, which can stop the close and
 * show an exit prompt instead.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.canasta.model.Player;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Seats the local player at the bottom and up to three opponents at the left, top and right. Each
 * opponent seat has its own player view, sets view, chat bubble and photo; an empty seat is
 * hidden.
 */
public class CanastaGameActivity extends Activity {
	static final String TAG = CanastaGameActivity.class.getName();
	/**
	 * Shared with ChatManager and assigned in onCreate; every other method reads it without a null
	 * check, so none may run before onCreate.
	 */
	CanastaGame game;
	RelativeLayout mainLayout;
	LinearLayout	partnerLayout;
	CanastaOwnCardsView ownCardsView;
	HorizontalScrollView ownCardsScrollView;
	LinearLayout centerLayout;
	CanastaPlayerView leftPlayerView;
	CanastaPlayerView topPlayerView;
	CanastaPlayerView rightPlayerView;
	CanastaSetsView ownSetsView;
	CanastaSetsView topSetsView;
	CanastaTalonView talonView;
	TextView countdownText;
	LinearLayout leftChatLayout;
	TextView leftChatText;
	LinearLayout topChatLayout;
	TextView topChatText;
	LinearLayout rightChatLayout;
	TextView rightChatText;
	LinearLayout ownChatLayout;
	TextView ownChatText;
	LinearLayout messageEditLayout;
	/**
	 * Length in milliseconds of each card flight; animateStackToHand also staggers its cards by
	 * half of it, 150 ms.
	 */
	int animationDuration = 300;
	
	private CanastaSetsView leftSetsView;
	private CanastaSetsView rightSetsView;
	private TextView statusText;
	private EditText messageEdit;
	private ImageView topFieldLine;
	private ImageView bottomFieldLine;
	private ImageView leftFieldLine;
	private ImageView rightFieldLine;
	private ImageView topPriceLine;
	private ImageView bottomPriceLine;
	private ImageView leftPriceLine;
	private ImageView rightPriceLine;
	private ImageView leftTopFieldLine;
	private ImageView topRightFieldLine;
	private LinearLayout rankingLayout;
	private TextView endText;
	private Button rateButton0;
	private ImageView ratePositive0;
	private LinearLayout rateNegative0;
	private Button rateButton1;
	private ImageView ratePositive1;
	private LinearLayout rateNegative1;
	private Button rateButton2;
	private ImageView ratePositive2;
	private LinearLayout rateNegative2;
	private LinearLayout newGameLayout;
	private LinearLayout endOfGameLayout;
	private TextView endOfGameText;
	
	private LinearLayout exitGameLayout;
	private ImageView leftPlayerImage;
	private ImageView topPlayerImage;
	private ImageView rightPlayerImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN is given as both flag and mask, so only that bit changes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.canasta_game);
		// Setting game.activity lets game code reach this activity; animateStackToHand and
		// animateHandToStack themselves call updateViews through game.activity.
		game = ChatManager.getInstance().canastaGame.game;
		game.activity = this;
		mainLayout = (RelativeLayout)findViewById(R.id.canastagame_main_layout);
		exitGameLayout = (LinearLayout)findViewById(R.id.canasta_game_exitgame_layout);
		exitGameLayout.setVisibility(View.INVISIBLE);
		partnerLayout = (LinearLayout)findViewById(R.id.canasta_game_partner_layout);
		centerLayout = (LinearLayout)findViewById(R.id.canasta_game_center_layout);
		ownCardsView = (de.jaltavik.mobile.android.base.canasta.game.CanastaOwnCardsView)findViewById(R.id.canasta_game_own_cards);
		ownCardsView.setGame(game);
		ownCardsScrollView = (HorizontalScrollView)findViewById(R.id.canasta_game_own_cards_scroll_view);
		// The scroll view receives the touch events first, so the card view's own listener is
		// attached to it and the card view is given the scroll view as well.
		ownCardsScrollView.setOnTouchListener(ownCardsView.getTouchListener());
		ownCardsView.setScrollView(ownCardsScrollView);
		leftPlayerImage = (ImageView)findViewById(R.id.left_player_image);
		topPlayerImage = (ImageView)findViewById(R.id.top_player_image);
		rightPlayerImage = (ImageView)findViewById(R.id.right_player_image);
		leftPlayerView = (de.jaltavik.mobile.android.base.canasta.game.CanastaPlayerView)findViewById(R.id.left_player);
		leftPlayerView.setGame(game);
		topPlayerView = (de.jaltavik.mobile.android.base.canasta.game.CanastaPlayerView)findViewById(R.id.top_player);
		topPlayerView.setGame(game);
		rightPlayerView = (de.jaltavik.mobile.android.base.canasta.game.CanastaPlayerView)findViewById(R.id.right_player);
		rightPlayerView.setGame(game);
		ownSetsView = (de.jaltavik.mobile.android.base.canasta.game.CanastaSetsView)findViewById(R.id.canasta_own_sets);
		ownSetsView.setGame(game);
		leftSetsView = (de.jaltavik.mobile.android.base.canasta.game.CanastaSetsView)findViewById(R.id.canasta_left_Player_sets);
		leftSetsView.setGame(game);
		topSetsView = (de.jaltavik.mobile.android.base.canasta.game.CanastaSetsView)findViewById(R.id.canasta_top_Player_sets);
		topSetsView.setGame(game);
		rightSetsView = (de.jaltavik.mobile.android.base.canasta.game.CanastaSetsView)findViewById(R.id.canasta_right_Player_sets);
		rightSetsView.setGame(game);
		talonView = (de.jaltavik.mobile.android.base.canasta.game.CanastaTalonView)findViewById(R.id.canasta_game_talon);
		talonView.setGame(game);
		statusText = (TextView)findViewById(R.id.canasta_game_status);
		countdownText = (TextView)findViewById(R.id.canasta_game_countdown);
		leftChatLayout = (LinearLayout)findViewById(R.id.canasta_game_leftplayer_chatlayout);
		leftChatText = (TextView)findViewById(R.id.canasta_game_leftplayer_chattext);
		topChatLayout = (LinearLayout)findViewById(R.id.canasta_game_topplayer_chatlayout);
		topChatText = (TextView)findViewById(R.id.canasta_game_topplayer_chattext);
		rightChatLayout = (LinearLayout)findViewById(R.id.canasta_game_rightplayer_chatlayout);
		rightChatText = (TextView)findViewById(R.id.canasta_game_rightplayer_chattext);
		ownChatLayout = (LinearLayout)findViewById(R.id.canasta_game_ownplayer_chatlayout);
		ownChatText = (TextView)findViewById(R.id.canasta_game_ownplayer_chattext);
		messageEdit = (EditText)findViewById(R.id.canasta_game_message_edit);
		// Keeps the keyboard from opening a full-screen edit box in landscape.
		messageEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		messageEditLayout = (LinearLayout)findViewById(R.id.canasta_game_message_edit_layout);
		
		topFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_top);
		bottomFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_bottom);
		leftFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_left);
		rightFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_right);
		topPriceLine = (ImageView)findViewById(R.id.canasta_fieldline_price_top);
		bottomPriceLine = (ImageView)findViewById(R.id.canasta_fieldline_price_bottom);
		leftPriceLine = (ImageView)findViewById(R.id.canasta_fieldline_price_left);
		rightPriceLine = (ImageView)findViewById(R.id.canasta_fieldline_price_right);
		leftTopFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_left_top);
		topRightFieldLine = (ImageView)findViewById(R.id.canasta_fieldline_top_right);
		rankingLayout = (LinearLayout)findViewById(R.id.canasta_game_ranking_layout);
		endText = (TextView)findViewById(R.id.canasta_game_end_text);
		rateButton0 = (Button)findViewById(R.id.canasta_game_rateplayer0);
		ratePositive0 = (ImageView)findViewById(R.id.canasta_game_ratePlayer0_positiv);
		rateNegative0 = (LinearLayout)findViewById(R.id.canasta_game_ratePlayer0_negativ);
		rateButton1 = (Button)findViewById(R.id.canasta_game_rateplayer1);
		ratePositive1 = (ImageView)findViewById(R.id.canasta_game_ratePlayer1_positiv);
		rateNegative1 = (LinearLayout)findViewById(R.id.canasta_game_ratePlayer1_negativ);
		rateButton2 = (Button)findViewById(R.id.canasta_game_rateplayer2);
		ratePositive2 = (ImageView)findViewById(R.id.canasta_game_ratePlayer2_positiv);
		rateNegative2 = (LinearLayout)findViewById(R.id.canasta_game_ratePlayer2_negativ);
		newGameLayout = (LinearLayout)findViewById(R.id.canasta_game_newgame_layout);
		endOfGameLayout = (LinearLayout)findViewById(R.id.canasta_game_end_of_game_layout);
		endOfGameText = (TextView)findViewById(R.id.canasta_game_end_of_game_text);
	}
	
	/**
	 * Sets currentActivity and refreshes every view before the activity shows, because the game
	 * may have changed while another activity, such as statistics or rating, was on top.
	 */
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		updateViews();
		super.onResume();
	}
	
	/**
	 * For each seated opponent whose ready flag is set, shows the seconds left of
	 * game.connection.disconnectSeconds as a mm:ss string; an opponent without the flag gets null,
	 * which clears the countdown. Empty seats are skipped and their views keep whatever they had.
	 */
	public final void updateDisconnectCountdowns() {
		Player player = game.leftPlayer;
		if(player != null) {
			if(player.ready) {
				// Remaining = limit minus seconds since disconnectTime, floored at 0. Example:
				// limit 120, disconnectTime 1000, now 1045 gives 120 - 45 = 75 seconds, so min 1
				// and sec 15.
				int countdown = Math.max(game.connection.disconnectSeconds - ((int)(System.currentTimeMillis() / 1000) - player.disconnectTime), 0);
				int min = countdown / 60;
				int sec = countdown % 60;
				// Pads both parts to two digits: 75 seconds becomes "01:15", 5 seconds becomes
				// "00:05". Minutes of 100 or more are printed with all their digits.
				String timeStr = (min < 10 ? "0" : "") + min + (sec < 10 ? ":0" : ":") + sec;
				leftPlayerView.setDisconectCountdown(timeStr);
			}
			else {
				leftPlayerView.setDisconectCountdown(null);
			}
		}
		player = game.topPlayer;
		if(player != null) {
			if(player.ready) {
				new StringBuilder("updateDisconnectedUser: ").append((int)(System.currentTimeMillis() / 1000)).append(", ").append(player.disconnectTime).append(", ").append((int)(System.currentTimeMillis() / 1000) - player.disconnectTime);
				int countdown = Math.max(game.connection.disconnectSeconds - ((int)(System.currentTimeMillis() / 1000) - player.disconnectTime), 0);
				int min = countdown / 60;
				int sec = countdown % 60;
				String timeStr = (min < 10 ? "0" : "") + min + (sec < 10 ? ":0" : ":") + sec;
				topPlayerView.setDisconectCountdown(timeStr);
			}
			else {
				topPlayerView.setDisconectCountdown(null);
			}
		}
		player = game.rightPlayer;
		if(player != null) {
			if(player.ready) {
				int countdown = Math.max(game.connection.disconnectSeconds - ((int)(System.currentTimeMillis() / 1000) - player.disconnectTime), 0);
				int min = countdown / 60;
				int sec = countdown % 60;
				String timeStr = (min < 10 ? "0" : "") + min + (sec < 10 ? ":0" : ":") + sec;
				rightPlayerView.setDisconectCountdown(timeStr);
			}
			else {
				rightPlayerView.setDisconectCountdown(null);
			}
		}
	}
	
	/**
	 * Pushes the whole game state into the views and can be called any number of times. Most
	 * visibility changes check the current visibility first, so a repeated call only rewrites the
	 * card, set, talon and player data.
	 */
	public final void updateViews() {
		// The ranking buttons are filled only when the layout goes from hidden to shown, so a name
		// or score that changes while it is open is not reflected until it has been hidden and
		// shown again.
		if(game.rankingVisible && rankingLayout.getVisibility() != View.VISIBLE && !game.finished) {
			rankingLayout.setVisibility(View.VISIBLE);		
			Player player = game.leftPlayer;
			if(player != null) {
				new StringBuilder("showRankingButtons leftPlayer: ").append(player.name).append(", ranking: ").append(player.getScore());
				rateButton0.setText(player.name);
				rateButton0.setVisibility(View.VISIBLE);
				// Score above 0 shows only the positive mark, below 0 only the negative one, and 0
				// shows neither.
				ratePositive0.setVisibility(player.getScore() > 0 ? View.VISIBLE : View.GONE);
				rateNegative0.setVisibility(player.getScore() < 0 ? View.VISIBLE : View.GONE);
			}
			else {
				// INVISIBLE keeps the empty seat's button taking up space, so the other buttons
				// stay where they are.
				rateButton0.setVisibility(View.INVISIBLE);
				ratePositive0.setVisibility(View.GONE);
				rateNegative0.setVisibility(View.GONE);
			}
			player = game.topPlayer;
			if(player != null) {
				new StringBuilder("showRankingButtons topPlayer: ").append(player.name).append(", ranking: ").append(player.getScore());
				rateButton1.setText(player.name);
				rateButton1.setVisibility(View.VISIBLE);
				ratePositive1.setVisibility(player.getScore() > 0 ? View.VISIBLE : View.GONE);
				rateNegative1.setVisibility(player.getScore() < 0 ? View.VISIBLE : View.GONE);
			}
			else {
				rateButton1.setVisibility(View.INVISIBLE);
				ratePositive1.setVisibility(View.GONE);
				rateNegative1.setVisibility(View.GONE);
			}
			player = game.rightPlayer;
			if(player != null) {
				new StringBuilder("showRankingButtons rightPlayer: ").append(player.name).append(", ranking: ").append(player.getScore());
				rateButton2.setText(player.name);
				rateButton2.setVisibility(View.VISIBLE);
				ratePositive2.setVisibility(player.getScore() > 0 ? View.VISIBLE : View.GONE);
				rateNegative2.setVisibility(player.getScore() < 0 ? View.VISIBLE : View.GONE);
			}
			else {
				rateButton2.setVisibility(View.INVISIBLE);
				ratePositive2.setVisibility(View.GONE);
				rateNegative2.setVisibility(View.GONE);
			}
		}
		else	if((!game.rankingVisible || game.finished) && rankingLayout.getVisibility() != View.GONE)
				rankingLayout.setVisibility(View.GONE);
		ownCardsView.setCards(game.ownCards);
		statusText.setText(game.getStatusText());
		talonView.setTalonSize(game.talonSize);
		talonView.setStackSize(game.stackSize);
		talonView.setStackCards(game.stackCards);
		// The talon can be drawn from only on the local player's turn and only while it holds at
		// least one card.
		talonView.setTalonEnable(game.isOwnTurn() && game.talonSize > 0);
		talonView.setThrowCardEnabled(game.throwCardEnabled);
		talonView.setStackEnable(game.stackEnabled);
		talonView.invalidate();
		int proPoints = game.getScore();
		int neededPoints = game.getNeededPoints();
		// Shows progress toward the points needed, e.g. "40 / 50", outside the last round, when it
		// is the local turn, the stack turn or state 2, and only while the score is short;
		// otherwise null clears the label.
		if(!game.lastRound && (game.isOwnTurn() || game.isStackTurn() || game.state == 2) && proPoints < neededPoints)
				ownSetsView.setNeededPoints((new StringBuilder()).append(proPoints).append(" / ").append(neededPoints).toString());
		else	ownSetsView.setNeededPoints(null);
		// The pile set is drawn open only while the game is waiting for a meld.
		ownSetsView.pileSet.open = game.waitingForMeld;
		Vector<CardSet> vector = game.getOwnSets(true);
		new StringBuilder("update: setOwnSets: ").append(vector.size());
		ownSetsView.setSets(vector);
		ownSetsView.highlightMeldableSets(game.selectedCards, game.canMeld());
		// The sets view is redrawn only when the undo state really changes, not on every refresh.
		boolean undoEnabled = game.canUndo();
		if(ownSetsView.undoEnabled != undoEnabled) {
			ownSetsView.undoEnabled = undoEnabled;
			ownSetsView.invalidate();
		}
		Vector<CardSet> selectedSets = game.getSelectedSets();
		ownSetsView.highlightSelectedSets(selectedSets);
		Player player = game.leftPlayer;
		// Left and right opponents read their sets from setsByPlayer by player id, while the top
		// seat asks getTopSets.
		if(player != null) {
			leftPlayerView.setPlayerName(player.name);
			leftPlayerView.setCardNumber(player.score);
			leftPlayerView.setVisibility(View.VISIBLE);
			leftSetsView.setSets(game.leftPlayer != null ? (Vector<CardSet>)game.setsByPlayer.get(game.leftPlayer.playerId) : null);
			leftSetsView.setVisibility(View.VISIBLE);
			if(player.note != null) {
				leftChatText.setText(player.note);
				leftChatLayout.setVisibility(View.VISIBLE);
			} else	leftChatLayout.setVisibility(View.INVISIBLE);
			// The photo shows only when a profile exists and isOwner returns true; the placeholder
			// image is set first, so something is shown until showFirstImage replaces it.
			if(player.profile != null && player.profile.isOwner()) {
				leftPlayerImage.setVisibility(View.VISIBLE);
				leftPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.showFirstImage(leftPlayerImage,null);
			} else { leftPlayerImage.setVisibility(View.INVISIBLE);}
		}
		else	{
			// An empty left seat keeps its player view's space (INVISIBLE) but removes its sets
			// view (GONE).
			leftPlayerImage.setVisibility(View.INVISIBLE);
			leftPlayerView.setVisibility(View.INVISIBLE);
			leftSetsView.setVisibility(View.GONE);
			leftChatLayout.setVisibility(View.INVISIBLE);
		}
		player = game.topPlayer;
		if(player != null) {
			topPlayerView.setPlayerName(player.name);
			topPlayerView.setCardNumber(player.score);
			topPlayerView.setVisibility(View.VISIBLE);
			topSetsView.setSets(game.getTopSets());
			topSetsView.setVisibility(View.VISIBLE);
			if(player.note != null) {
				topChatText.setText(player.note);
				topChatLayout.setVisibility(View.VISIBLE);
			} else	topChatLayout.setVisibility(View.INVISIBLE);
			// Top sets react to card selection only with 4 players. With fewer players their
			// highlights are left as they were.
			if(game.playerCount == 4) {
				topSetsView.highlightMeldableSets(game.selectedCards, game.canMeld());
				topSetsView.highlightSelectedSets(selectedSets);
			}
			if(player.profile != null && player.profile.isOwner()) {
				topPlayerImage.setVisibility(View.VISIBLE);
				topPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.showFirstImage(topPlayerImage,null);
			} else { topPlayerImage.setVisibility(View.INVISIBLE);}
		}
		else	{
			// Unlike the side seats, an empty top seat uses GONE for the player view and chat, so
			// that space collapses.
			topPlayerImage.setVisibility(View.INVISIBLE);
			topPlayerView.setVisibility(View.GONE);
			topSetsView.setVisibility(View.GONE);
			topChatLayout.setVisibility(View.GONE);
		}
		player = game.rightPlayer;
		if(player != null) {
			rightPlayerView.setPlayerName(player.name);
			rightPlayerView.setCardNumber(player.score);
			rightPlayerView.setVisibility(View.VISIBLE);
			rightSetsView.setSets(game.rightPlayer != null ? (Vector<CardSet>)game.setsByPlayer.get(game.rightPlayer.playerId) : null);
			rightSetsView.setVisibility(View.VISIBLE);
			if(player.note != null) {
				rightChatText.setText(player.note);
				rightChatLayout.setVisibility(View.VISIBLE);
			} else	rightChatLayout.setVisibility(View.INVISIBLE);
			if(player.profile != null && player.profile.isOwner()) {
				rightPlayerImage.setVisibility(View.VISIBLE);
				rightPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.showFirstImage(rightPlayerImage,null);
			} else { rightPlayerImage.setVisibility(View.INVISIBLE);}
		}
		else	{
			// Same handling as an empty left seat: the view keeps its space, the sets view is
			// removed.
			rightPlayerImage.setVisibility(View.INVISIBLE);
			rightPlayerView.setVisibility(View.INVISIBLE);
			rightSetsView.setVisibility(View.GONE);
			rightChatLayout.setVisibility(View.INVISIBLE);
		}
		updateDisconnectCountdowns();
		// The field lines and the price lines are two groups that replace each other; topPriceLine
		// and topFieldLine serve as markers, so the eight views are switched only when priceMode
		// has changed.
		if(game.priceMode && topPriceLine.getVisibility() != View.VISIBLE) {
			topFieldLine.setVisibility(View.GONE);
			bottomFieldLine.setVisibility(View.GONE);
			leftFieldLine.setVisibility(View.GONE);
			rightFieldLine.setVisibility(View.GONE);
			topPriceLine.setVisibility(View.VISIBLE);
			bottomPriceLine.setVisibility(View.VISIBLE);
			leftPriceLine.setVisibility(View.VISIBLE);
			rightPriceLine.setVisibility(View.VISIBLE);
		} else if(!game.priceMode && topFieldLine.getVisibility() != View.VISIBLE){
			topFieldLine.setVisibility(View.VISIBLE);
			bottomFieldLine.setVisibility(View.VISIBLE);
			leftFieldLine.setVisibility(View.VISIBLE);
			rightFieldLine.setVisibility(View.VISIBLE);
			topPriceLine.setVisibility(View.GONE);
			bottomPriceLine.setVisibility(View.GONE);
			leftPriceLine.setVisibility(View.GONE);
			rightPriceLine.setVisibility(View.GONE);
		}
		// A finished game shows the new-game layout and removes the end-of-game layout in the same
		// step; an unfinished game hides the new-game layout.
		if(game.finished && newGameLayout.getVisibility() == View.GONE) {
			newGameLayout.setVisibility(View.VISIBLE);
			endOfGameLayout.setVisibility(View.GONE);
		} else if(!game.finished && newGameLayout.getVisibility() != View.GONE) {
			newGameLayout.setVisibility(View.GONE);
		}
		// The end-of-game overlay opens only once, only while the game is not finished, and shows
		// the current status text.
		if(game.showEndOfGame && endOfGameLayout.getVisibility() == View.GONE) {
			if(!game.finished) {
				endOfGameText.setText(game.getStatusText());
				endOfGameLayout.setVisibility(View.VISIBLE);
			} else if(endOfGameLayout.getVisibility() != View.GONE){
				endOfGameLayout.setVisibility(View.GONE);
			}
		} else if(!game.showEndOfGame && endOfGameLayout.getVisibility() != View.GONE) {	//remove end game layout
			// Removes the overlay as soon as showEndOfGame is cleared.
			endOfGameLayout.setVisibility(View.GONE);
		}
		// Two players hide the left-top connector. Only four players show the top-right one.
		leftTopFieldLine.setVisibility(game.playerCount == 2 ? View.GONE : View.VISIBLE);
		// With 2 players both connectors are hidden, with 3 only the left-top one shows, and with
		// 4 both show.
		topRightFieldLine.setVisibility(game.playerCount != 4 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Flies each card of a set an opponent has just laid from that opponent's card frame to the
	 * card's slot in their sets view. A playerId that matches no seat leaves start null, and
	 * nothing is drawn. Each card stays hidden in the sets view during its flight and is shown
	 * again when the flight ends.
	 */
	public final void animateNewOpponentSet(final int playerId, final CardSet set) {
		CanastaSetsView setsView = null;
		Rect start = null;
		Player leftPlayer = game.leftPlayer;
		Player topPlayer = game.topPlayer;
		Player rightPlayer = game.rightPlayer;
		if(leftPlayer != null && leftPlayer.playerId == playerId) {
			setsView = leftSetsView;
			start = leftPlayerView.getCardFrame();
			// Only the horizontal offset of the player view is added to its card frame; the
			// vertical values are used as getCardFrame returns them.
			start.left += leftPlayerView.getLeft();
			start.right += leftPlayerView.getLeft();
		} else if(topPlayer != null && topPlayer.playerId == playerId) {
			setsView = topSetsView;
			start = topPlayerView.getCardFrame();
			start.left += topPlayerView.getLeft();
			start.right += topPlayerView.getLeft();
		} else if(rightPlayer != null && rightPlayer.playerId == playerId) {
			setsView = rightSetsView;
			start = rightPlayerView.getCardFrame();
			start.left += rightPlayerView.getLeft();
			start.right += rightPlayerView.getLeft();
		}
		// An empty set or an unknown player produces no animation and no view refresh.
		if(set.cards.size() > 0 && start != null) {
			// The views are refreshed first, so setsView already lays out the new set and
			// getCardFrame returns its final slot.
			updateViews();
			for(int i = 0; i < set.cards.size(); i++) {
				final Card card = set.cards.get(i);
				card.hidden = true;
				new StringBuilder("animateNewOpponentSet card.hidden: ").append(card.toString());
				// The card that was last thrown starts its flight from the stack on the talon view
				// instead of from the opponent's hand.
				if(game.getLastThrown() == card) {
					start = talonView.getStackFrame();
					start.top += centerLayout.getTop();
					start.bottom += centerLayout.getTop();
				}
				// end and position are the same Rect object; adding the sets view's and
				// partnerLayout's offsets moves it into mainLayout coordinates.
				Rect end = setsView.getCardFrame(card);
				Rect position = end;
				position.left += setsView.getLeft() + partnerLayout.getLeft();
				position.top += setsView.getTop() + partnerLayout.getTop();
				position.right += setsView.getLeft() + partnerLayout.getLeft();
				position.bottom += setsView.getTop() + partnerLayout.getTop();
				final CanastaCardImageView cardView = new CanastaCardImageView(this);
				cardView.setCard(card);
				cardView.setBackgroundResource(card.getResourceId());
				// The image starts at the size of the start frame and the scale animation shrinks
				// or grows it to the slot. Example: start 40×60 and slot 30×45 give scaleX =
				// scaleY = 0.75.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
				cardView.setLayoutParams(params);
				// Inserted at messageEditLayout's index, so the message editor and every view
				// after it in mainLayout draw on top of the flying card.
				mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
				AnimationSet animSet = new AnimationSet(false);
				animSet.setDuration(animationDuration);
				animSet.setStartOffset(0);
				float scaleX = (float)(position.right - position.left) / (float)(start.right - start.left);
				float scaleY = (float)(position.bottom - position.top) / (float)(start.bottom - start.top);
				// With no pivot given the scale works around the image's top-left corner, which is
				// the point the translation moves.
				animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
				// The image has no margins and so sits at mainLayout's origin; ABSOLUTE offsets
				// therefore equal the start and end positions in mainLayout.
				TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, position.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, position.top);
				final int cardNumber = set.cards.size();
				anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {}
							// Runs once per card: shows the real card in the set again, refreshes,
							// and posts the removal so the image is not taken out of mainLayout
							// while its own animation callback is still running.
							public void onAnimationEnd(Animation animation) {
								card.hidden = false;
								new StringBuilder("animateNewOpponentSet onAnimationEnd card.visible: ").append(card.toString());
								updateViews();
								mainLayout.post(new Runnable() {
									public void run() {
										mainLayout.removeView(cardView);
									}
								});
							}
							public void onAnimationRepeat(Animation a1) {}
						});
				animSet.addAnimation(anim);
				cardView.startAnimation(animSet);
			}
		}
	}
	
	/**
	 * Flies a single card an opponent has added from their hand, or from the stack if it was last
	 * thrown, to its place in a set. If the opponent's sets view has no frame for the card, the
	 * card's frame in the local player's sets view is used instead.
	 */
	public final void animateOpponentCard(final int playerId, final Card card) {
		CanastaSetsView setsView = null;
		Rect start = null;
		Rect end = null;
		Player leftPlayer = game.leftPlayer;
		Player topPlayer = game.topPlayer;
		Player rightPlayer = game.rightPlayer;
		if(leftPlayer != null && leftPlayer.playerId == playerId) {
			setsView = leftSetsView;
			start = leftPlayerView.getCardFrame();
			start.left += leftPlayerView.getLeft();
			start.right += leftPlayerView.getLeft();
		} else if(topPlayer != null && topPlayer.playerId == playerId) {
			setsView = topSetsView;
			start = topPlayerView.getCardFrame();
			start.left += topPlayerView.getLeft();
			start.right += topPlayerView.getLeft();
		} else if(rightPlayer != null && rightPlayer.playerId == playerId) {
			setsView = rightSetsView;
			start = rightPlayerView.getCardFrame();
			start.left += rightPlayerView.getLeft();
			start.right += rightPlayerView.getLeft();
		}
		// An unknown playerId leaves start null, and the card is neither hidden nor animated.
		if(start != null) {
			updateViews();
			card.hidden = true;
			if(game.getLastThrown() == card) {
				start = talonView.getStackFrame();
				start.top += centerLayout.getTop();
				start.bottom += centerLayout.getTop();
			}
			end = setsView.getCardFrame(card);
			if(end != null) {
				end.left += setsView.getLeft() + partnerLayout.getLeft(); // localCoordinate to partnerLayout
				end.top += setsView.getTop() + partnerLayout.getTop();
				end.right += setsView.getLeft() + partnerLayout.getLeft();
				end.bottom += setsView.getTop() + partnerLayout.getTop();
			} else	{
				// The own sets view gets only its vertical offset, without partnerLayout, the same
				// way animateCardsToSet places targets in ownSetsView.
				end = ownSetsView.getCardFrame(card);
				end.top += ownSetsView.getTop();
				end.bottom += ownSetsView.getTop();
			}
			final ImageView cardView = new ImageView(this);
			cardView.setBackgroundResource(card.getResourceId());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
			cardView.setLayoutParams(params);
			mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
			AnimationSet animSet = new AnimationSet(false);
			animSet.setDuration(animationDuration);
			animSet.setStartOffset(0);
			float scaleX = (float)(end.right - end.left) / (float)(start.right - start.left);
			float scaleY = (float)(end.bottom - end.top) / (float)(start.bottom - start.top);
			animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
			anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						// The card is locked only from the moment the flight actually starts until
						// it ends.
						public void onAnimationStart(Animation animation) {
							card.locked = true;
						}
						public void onAnimationEnd(Animation animation) {
							new StringBuilder("animateOpponentCard onAnimationEnd: ").append(card.toString()).append(" is now visible");
							// Unlocks and shows the card before updateViews, so the refresh draws
							// it in its set.
							card.locked = false;
							card.hidden = false;
							updateViews();
							mainLayout.post(new Runnable() {
										public void run() {
											mainLayout.removeView(cardView);
										}
									});
						}
						public void onAnimationRepeat(Animation a1) {}
					});
			animSet.addAnimation(anim);
			cardView.startAnimation(animSet);
		}
	}

	/**
	 * Flies cards from the stack to an opponent's hand, for example when the stack is picked up;
	 * it changes no game state. The card images start after a pause, staggered so they leave one
	 * after another.
	 */
	public final void animateCardsToPlayer(final int playerId, final Vector<Card> cards) {
		// The start frame is the stack's rectangle, moved down by centerLayout's top into
		// mainLayout coordinates.
		Rect start = talonView.getStackFrame();
		start.top += centerLayout.getTop();
		start.bottom += centerLayout.getTop();
		Rect end = null;
		Player leftPlayer = game.leftPlayer;
		Player topPlayer = game.topPlayer;
		Player rightPlayer = game.rightPlayer;
		if(leftPlayer != null && leftPlayer.playerId == playerId) {
			end = leftPlayerView.getCardFrame();
			end.left += leftPlayerView.getLeft();
			end.right += leftPlayerView.getLeft();
		} else if(topPlayer != null && topPlayer.playerId == playerId) {
			end = topPlayerView.getCardFrame();
			end.left += topPlayerView.getLeft();
			end.right += topPlayerView.getLeft();
		} else if(rightPlayer != null && rightPlayer.playerId == playerId) {
			end = rightPlayerView.getCardFrame();
			end.left += rightPlayerView.getLeft();
			end.right += rightPlayerView.getLeft();
		}
		// A playerId that matches no seat leaves end null, and no images are created.
		if(end != null) {
			for(int i = 0; i < cards.size(); i++) {
				final Card card = (Card)cards.get(i);
				final ImageView cardView = new ImageView(this);
				cardView.setBackgroundResource(card.getResourceId());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
				// Until its flight starts, the margins hold each image over the stack.
				params.leftMargin = start.left;
				params.topMargin = start.top;
				cardView.setLayoutParams(params);
				mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
				AnimationSet animSet = new AnimationSet(false);
				animSet.setDuration(animationDuration);
				// Delay = 1000 + (n - 1 - i) * 200 ms. With 3 cards: index 0 waits 1400, index 1
				// waits 1200, index 2 waits 1000, so the last card in the vector leaves first.
				final int delay = 1000 + (cards.size() - 1 - i) * 200;
				animSet.setStartOffset(delay);
				float scaleX = (float)(end.right - end.left) / (float)(start.right - start.left);
				float scaleY = (float)(end.bottom - end.top) / (float)(start.bottom - start.top);
				animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
				TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
				anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								// Replaces the params with ones that have no margins, so the
								// ABSOLUTE translation, which already starts at start.left and
								// start.top, is not added on top of the margins.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
								cardView.setLayoutParams(params);
							}
							public void onAnimationEnd(Animation animation) {
								mainLayout.post(new Runnable() {
									public void run() {
										mainLayout.removeView(cardView);
									}
								});
							}
							public void onAnimationRepeat(Animation a1) {}
						});
				animSet.addAnimation(anim);
				cardView.startAnimation(animSet);
			}
		}
	}
	
	/**
	 * Flies the given stack cards into the local hand, staggered by half the animation duration.
	 * updateViews runs first, so ownCardsView has a rectangle for each card. When the card at the
	 * last index lands, the turn flags are reset and the game may reset the round or move from
	 * state 3 to state 4.
	 */
	public final void animateStackToHand(final Vector<Card> cards) {
		updateViews();
		Rect start = talonView.getStackFrame();
		start.top += centerLayout.getTop();
		start.bottom += centerLayout.getTop();
		for(int i = 0; i < cards.size(); i++) {
			Card card = (Card)cards.get(i);
			// The hand rectangle is moved down by the scroll view's top; its horizontal values are
			// used as returned.
			Rect end = ownCardsView.getCardRect(card);
			end.top += ownCardsScrollView.getTop();
			end.bottom += ownCardsScrollView.getTop();			
			final ImageView cardView = new ImageView(this);
			cardView.setBackgroundResource(card.getResourceId());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
			params.leftMargin = start.left;
			params.topMargin = start.top;
			cardView.setLayoutParams(params);
			mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
			AnimationSet animSet = new AnimationSet(false);
			animSet.setDuration(animationDuration);
			// Offset = (n - 1 - i) * 150 ms. With 3 cards: index 0 waits 300, index 1 waits 150,
			// index 2 waits 0, so the card at the last index lands first and its end handler runs
			// while the others are still in flight.
			animSet.setStartOffset((cards.size() - 1 - i) * (animationDuration / 2));
			float scaleX = (float)(end.right - end.left) / (float)(start.right - start.left);
			float scaleY = (float)(end.bottom - end.top) / (float)(start.bottom - start.top);
			animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
			final boolean lastCard = i == cards.size() - 1;
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
			final Card card2 = card;
			anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
							cardView.setLayoutParams(params);
						}
						public void onAnimationEnd(Animation animation) {
							// Only shows the card again; this method never sets hidden itself.
							card2.hidden = false;
							ownCardsView.invalidate();
							mainLayout.post(new Runnable() {
										public void run() {
											mainLayout.removeView(cardView);
										}
									});
							// Clears meld waiting, the stack and throw flags, bonusCount and
							// pendingPlayer. With a bonus set it also empties the stack and its
							// card references and calls resetRound(false); otherwise the same
							// clearing happens only in state 3, which then becomes state 4.
							if(lastCard) {
								game.waitingForMeld = false;
								game.stackEnabled = false;
								game.throwCardEnabled = false;
								game.bonusCount = 0;
								game.pendingPlayer = null;
								if(game.getBonusSet() != null) {
									game.stackCards.clear();
									game.previousThrown = null;
									game.lastThrown = null;
									game.openCard = null;
									game.takenStackCard = null;
									game.resetRound(false);
								} else	if(game.state == 3) {
									game.stackCards.clear();
									game.previousThrown = null;
									game.lastThrown = null;
									game.openCard = null;
									game.takenStackCard = null;
									game.state = 4;
								}
								game.activity.updateViews();
							}
						}
						public void onAnimationRepeat(Animation a1) {}
					});
			animSet.addAnimation(anim);
			cardView.startAnimation(animSet);
		}
	}
	
	/**
	 * Flies the local player's discard from the hand to the stack, then applies the discard to the
	 * game state, sends it to the server and puts back any cards held for an unfinished meld.
	 */
	public final void animateHandToStack(final Card card) {
		updateViews();
		// Hides the card in the hand while the image is in flight; it is shown again when the
		// flight ends.
		card.hidden = true;
		Rect start = ownCardsView.getCardRect(card);
		Rect end = talonView.getStackFrame();
		new StringBuilder("start: ").append(start).append(",    end: ").append(end);
		end.top += centerLayout.getTop();
		end.bottom += centerLayout.getTop();
		// The start rectangle from ownCardsView is moved down by the scroll view's top; the end
		// rectangle is moved by centerLayout's top.
		start.top += ownCardsScrollView.getTop();
		start.bottom += ownCardsScrollView.getTop();
		new StringBuilder("MODIFIED start: ").append(start).append(",    end: ").append(end).append(", ownCardsScrollView.top: ").append(ownCardsScrollView.getTop());
		final ImageView cardView = new ImageView(this);
		cardView.setBackgroundResource(card.getResourceId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
		cardView.setLayoutParams(params);
		mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
		AnimationSet animSet = new AnimationSet(false);
		animSet.setDuration(animationDuration);
		animSet.setStartOffset(0);
		float scaleX = (float)(end.right - end.left) / (float)(start.right - start.left);
		float scaleY = (float)(end.bottom - end.top) / (float)(start.bottom - start.top);
		animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
		anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						card.hidden = false;
						mainLayout.post(new Runnable() {
									public void run() {
										mainLayout.removeView(cardView);
									}
								});
						// Moves the card from the hand to the stack, sets state 1, re-sorts the
						// hand, counts the stack one higher and moves the old lastThrown into
						// previousThrown.
						game.state = 1;
						game.ownCards.remove(card);
						game.stackCards.add(card);
						game.sortOwnCards(true);
						game.updateOwnCards();
						game.stackSize++;
						game.previousThrown = game.lastThrown;
						game.lastThrown = card;
						// A wild card thrown while there is no open card becomes the open card and
						// is marked with openStart.
						if(card.isWild() && game.openCard == null) {
							game.openCard = card;
							game.openCard.openStart = true;
						} else	game.lastThrown = card;
						// checkState runs after the discard is already in stackCards and the throw
						// is disabled, so it sees the new situation.
						game.throwCardEnabled = false;
						game.checkState();
						game.lastActionTime = 0L;
						game.infoText = "";
						// The buffer is reset so only this message is sent: tableId, code 120, own
						// id, the card's deck value and the card count, written as five ints. Any
						// exception here is ignored, and the steps after the block still run.
						try {
							game.outBuffer.reset();
							game.out.writeInt(game.tableId);
							game.out.writeInt(120);
							game.out.writeInt(ChatManager.getInstance().myId);
							game.out.writeInt(card.deck);
							DataOutputStream out = game.out;
							int cardCount;
							// keepCardCount sends the count unchanged; otherwise it is lowered by
							// one and stored, e.g. 11 becomes 10 and 10 is sent. The flag is
							// cleared afterwards, so it covers a single discard.
							if(game.keepCardCount) {
								cardCount = game.ownCardCount;
							} else {
								cardCount = game.ownCardCount - 1;
								game.ownCardCount = cardCount;
							}
							out.writeInt(cardCount);
							game.connection.send(game.outBuffer);
						} catch(Exception e) {}
						game.keepCardCount = false;
						// Cards held back for a meld go back into the hand; a card taken from the
						// stack is removed from the hand again and becomes lastThrown once more.
						game.ownCards.addAll(game.meldCards);
						if(game.takenStackCard != null) {
							game.lastThrown = game.takenStackCard;
							game.ownCards.remove(game.takenStackCard);
							game.takenStackCard = null;
						}
						game.sortOwnCards(true);
						game.updateOwnCards();
						// The meld lists are cleared only after their cards have been returned to
						// ownCards.
						game.meldCards.clear();
						game.meldSets.clear();
						game.activity.updateViews();
					}
					public void onAnimationRepeat(Animation a1) {}
				});
		animSet.addAnimation(anim);
		cardView.startAnimation(animSet);
	}
	
	/**
	 * Flies the local player's chosen cards, from the hand or from the stack top, into a set in
	 * the given sets view. All flights start together; when the card at the last index ends, the
	 * game's animateCardsToSetFinished gets the full card list, the set and newSetId.
	 */
	public final void animateCardsToSet(Vector<Card> cards, final CardSet set, CanastaSetsView setsView, final int newSetId) {
		updateViews();
		for(int i = 0; i < cards.size(); i++) {
			final Card card = (Card)cards.get(i);
			card.hidden = true;
			Rect start = ownCardsView.getCardRect(card);
			// The last thrown card starts from the stack frame; every other card starts from its
			// place in the hand.
			if(game.getLastThrown() == card) {
				start = talonView.getStackFrame();
				start.top += centerLayout.getTop();
				start.bottom += centerLayout.getTop();
			} else {
				start.top += ownCardsScrollView.getTop();
				start.bottom += ownCardsScrollView.getTop();
			}
			Rect end = setsView.getCardFrame(card);
			// ownSetsView gets only its own top, other sets views also get partnerLayout's top;
			// horizontally only the sets view's left is added.
			end.top += setsView.getTop() + (setsView == ownSetsView ? 0 : partnerLayout.getTop());
			end.bottom += setsView.getTop() + (setsView == ownSetsView ? 0 : partnerLayout.getTop());
			end.left += setsView.getLeft();
			end.right += setsView.getLeft();
			new StringBuilder("animateCardsToSet MODIFIED start: ").append(start).append(",    end: ").append(end);
			final ImageView cardView = new ImageView(this);
			cardView.setBackgroundResource(card.getResourceId());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
			cardView.setLayoutParams(params);
			mainLayout.addView(cardView, mainLayout.indexOfChild(messageEditLayout));
			AnimationSet animSet = new AnimationSet(false);
			animSet.setDuration(animationDuration);
			animSet.setStartOffset(0);
			float scaleX = (float)(end.right - end.left) / (float)(start.right - start.left);
			float scaleY = (float)(end.bottom - end.top) / (float)(start.bottom - start.top);
			animSet.addAnimation(new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY));
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, start.left, Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
			final boolean lastCard = i == cards.size() - 1;
			anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							// Takes the card out of the hand; if it was not there and it is the
							// top of the stack, it comes off the stack instead.
							if(!game.ownCards.remove(card))
								if(card == game.stackCards.lastElement())
									game.stackCards.remove(card);
								else new StringBuilder("addCardAnimationFinished: found no card: ").append(card.toString());
							card.hidden = false;
							updateViews();
							mainLayout.post(new Runnable() {
										public void run() {
											mainLayout.removeView(cardView);
										}
									});
							// Calls back only for the card at the last index, and passes the full
							// cards vector with the set and newSetId.
							if(lastCard)
								game.animateCardsToSetFinished(cards, set, newSetId);
						}
						public void onAnimationRepeat(Animation a1) {}
					});
			animSet.addAnimation(anim);
			cardView.startAnimation(animSet);
		}
	}

	/**
	 * Clearing rankingVisible makes the next updateViews hide the ranking layout.
	 */
	public void closeRankingDialog(View view) {
		game.rankingVisible = false;
		updateViews();
	}
	
	/**
	 * Shows the editor, gives it focus and asks for the soft keyboard on it.
	 */
	public void chatPressed(View view) {
		messageEditLayout.setVisibility(View.VISIBLE);
		messageEdit.requestFocus();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(messageEdit, 0);
	}
	
	public void statsPressed(View view) {
		startActivity(new Intent(this, CanastaGameStatisticActivity.class));
	}
	
	/**
	 * Text that is empty after trimming is not sent, but the editor is still cleared, the keyboard
	 * closed and the layout hidden.
	 */
	public void sendMessage(View view) {
		String message = messageEdit.getText().toString().trim();
		if(message.length() > 0)
			game.sendMessage(message);
		messageEdit.setText("");
		( (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		messageEditLayout.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Closes the keyboard and hides the editor, but leaves any typed text in it.
	 */
	public void cancelMessage(View view) {
		( (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		messageEditLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The view's tag must be a String holding a number: 1 picks the top player, 2 the right one,
	 * and any other number the left one. A tag that is not a number makes parseInt throw. With an
	 * empty seat nothing happens and the ranking stays open.
	 */
	public void rateButtonPressed(View view) {
		int id = Integer.parseInt((String)view.getTag());
		Player player = game.leftPlayer;		
		if(id == 1)
			player = game.topPlayer;
		else if(id == 2)
			player = game.rightPlayer;
		if(player != null) {
			new StringBuilder("rating player ").append(player.name);
			Intent intent = new Intent(this, CanastaRatePlayerActivity.class);
			intent.putExtra("username", player.name);
			startActivity(intent);
			rankingLayout.setVisibility(View.GONE);
		}
	}
		
	/**
	 * Passes true to newGame; endGame passes false.
	 */
	public void newGame(View view) {
		game.newGame(true);
	}

	public void endGame(View view) {
		game.newGame(false);
	}

	/**
	 * Leaves the table only when the user is neither limited nor a free user and the game is not
	 * active; the activity closes either way once closing is allowed.
	 */
	public void hidePressed(View view) {
		if(closeActivityIfAllowed()) {
			if(!ChatManager.getInstance().isLimited() && !ChatManager.getInstance().isFreeUser() && !game.isActive())
					game.leaveTable();
			finish();
		}
	}

	/**
	 * Back goes through the same check as the hide button and is ignored while the exit prompt is
	 * shown.
	 */
	@Override
	public void onBackPressed() {
		if(closeActivityIfAllowed())
			super.onBackPressed();
	}

	/**
	 * Returns false and shows the exit prompt when the game is active and every seated opponent
	 * has the ready flag set, which also holds when no seat is taken. Otherwise it calls
	 * game.hide(false) before returning true, so callers need only finish.
	 */
	private boolean closeActivityIfAllowed() {
		Player player = game.leftPlayer;
		boolean allDisconnected = true;
		if(player != null && !player.ready)
			allDisconnected = false;
		player = game.topPlayer;
		if(player != null && !player.ready)
			allDisconnected = false;
		player = game.rightPlayer;
		if(player != null && !player.ready)
			allDisconnected = false;
		new StringBuilder("closeActivity ").append(game.isActive()).append(", allPlayerDisconnected: ").append(allDisconnected);
		if(game.isActive() && allDisconnected) {
			// Brought to the front so the prompt draws over the cards and every other child of
			// mainLayout.
			mainLayout.bringChildToFront(exitGameLayout);
			exitGameLayout.setVisibility(View.VISIBLE);
			return false;
		} else {
			game.hide(false);
			return true;
		}
	}

	/**
	 * Hides the game with true instead of false, may leave the table on the same terms as
	 * hidePressed, and closes the activity.
	 */
	public void exitGame(View v) {
		exitGameLayout.setVisibility(View.INVISIBLE);
		game.hide(true);
		if(!ChatManager.getInstance().isLimited() && !ChatManager.getInstance().isFreeUser() && !game.isActive())
			game.leaveTable();
		finish();
	}

	/**
	 * Dismissing the prompt also closes the activity, without calling game.hide.
	 */
	public void cancelExitGame(View v) {
		exitGameLayout.setVisibility(View.INVISIBLE);
		finish();
	}

	/**
	 * Ignores the opponent whose ignore button was pressed; a view with any other id does nothing.
	 */
	public void ignorePlayer(View v) {
		if(v.getId() == R.id.canasta_game_leftplayer_ignore_button) {
			game.ignorePlayer(game.leftPlayer);
		} else if(v.getId() == R.id.canasta_game_topplayer_ignore_button) {
			game.ignorePlayer(game.topPlayer);
		}else if(v.getId() == R.id.canasta_game_rightplayer_ignore_button) {
			game.ignorePlayer(game.rightPlayer);
		}
	}

}
