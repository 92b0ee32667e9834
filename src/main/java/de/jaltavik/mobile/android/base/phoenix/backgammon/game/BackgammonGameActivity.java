/*
 * Drives a backgammon table screen. onCreate binds the layout's views, and onResume attaches this
 * activity to the shared BackgammonGameController singleton. refreshViews copies the controller's
 * state (mode, dice, scores, whiteToMove, partner data) onto the board view, the player panels and
 * the overlay layouts. The View-taking public methods forward the user's choices (throw, double
 * answers, play again, chat, exit) back to the controller. An accelerometer listener, active
 * between onResume and onPause, turns three quick shakes into a dice throw. Flying chips and dice
 * are temporary ImageViews placed in rootLayout coordinates and handed to separate animation
 * listeners.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

/**
 * The public methods that take a single View match the signature of layout click handlers. The
 * game-state methods (refreshViews, updateTimers, the animate methods) only read or forward to the
 * controller held in game.
 */
public class BackgammonGameActivity extends Activity {
	private static final String TAG = BackgammonGameActivity.class.getName();
	/**
	 * Assigned in onCreate and again in onResume. refreshViews, the sensor listener and every
	 * handler dereference it, so none of them may run before onCreate.
	 */
	public  BackgammonGameController game;
	
	public  RelativeLayout           rootLayout;
	public  BackgammonBoardView      boardView;
	private TextView                 statusText;
	private Button                   throwDicesButton;
	public  LinearLayout             shureDoubleLayout;
	public  LinearLayout             partnerDoubleLayout;
	private TextView                 partnerDoubleText;
	public  LinearLayout             endLayout;
	public  LinearLayout             newGameLayout;
	private LinearLayout             exitGameLayout;
	public  LinearLayout             messageEditLayout;
	private TextView                 newGameText;	
	private EditText                 messageEdit;

	private TextView                 leftCountdown;
	private TextView                 rightCountdown;

	private LinearLayout             ownChatLayout;
	private TextView                 ownChatText;
	private ImageButton              ownIgnoreButton;

	private LinearLayout             partnerChatLayout;
	private TextView                 partnerChatText;
	private ImageButton              partnerIgnoreButton;

	private BackgammonPlayerView     leftPlayerName;
	private ImageView                leftPlayerImage;
	private RelativeLayout           leftPlayerLayout;
	private TextView                 leftPlayerScore;

	private BackgammonPlayerView     rightPlayerName;
	private ImageView                rightPlayerImage;
	private RelativeLayout           rightPlayerLayout;
	private TextView                 rightPlayerScore;
    
	/** shake recognition */
	private SensorManager sensorManager;
	/**
	 * Also sets the quiet period that ends a shake series: shakeIntervalMs + 100, i.e. 600 ms
	 * without a counted shake.
	 */
	private final int shakeIntervalMs = 500;
	
	/**
	 * Holds the previous accelerometer sample and is overwritten on every path through
	 * onSensorChanged, so each delta compares consecutive readings. It starts at zero, so the
	 * first reading is measured against the origin. A resting phone's reading of about 9.8 from
	 * gravity already exceeds the threshold of 6.
	 */
	private float[] lastSensorValues =  {0, 0, 0};
	/**
	 * Counts a shake when the change between two samples exceeds 6. It must come more than 150 ms
	 * after the previous counted shake and less than 500 ms after it, or be the first of a series.
	 * The third counted shake throws the dice. Example: counted shakes at 0, 200 and 400 ms give
	 * counts 1, 2 and 3, so throwDices runs and the series resets.
	 */
	private final SensorEventListener sensorListener = new SensorEventListener() {
		// A value of 0 means no series is running; it lets the first strong sample be counted
		// regardless of elapsed time.
		long lastShakeTime = 0;
		private int shakeCount = 0;

		@Override
		public final void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			long curTime = System.currentTimeMillis();

			// No shake is counted here, but the sample is still stored. The first delta after
			// throwing becomes possible is therefore measured from a fresh reading.
			if ( ! game.canThrowDice()) { // we cannot throw dice
				if ((curTime - lastShakeTime) > shakeIntervalMs + 100) {
					shakeCount=0;
					lastShakeTime=0;
				}
				lastSensorValues[0] = x;
				lastSensorValues[1] = y;
				lastSensorValues[2] = z;
				return;
			}

			float deltaX = x - lastSensorValues[0];
			float deltaY = y - lastSensorValues[1];
			float deltaZ = z - lastSensorValues[2];
			double speed = Math.sqrt( (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ) );
			// Compared against the Euclidean length of the change vector between two samples.
			final double speedThreasholdLow = 6;
			if (speed > speedThreasholdLow) {
				// throwing-time after shake down
				if (((curTime - lastShakeTime) < 500 || (0 == lastShakeTime)) ) {
					// A strong sample within 150 ms of the last counted one is not counted. It
					// still returns early, so it neither triggers the reset below nor counts.
					if(curTime - lastShakeTime > 150) {
						shakeCount++;
						lastShakeTime = curTime;

						// Only the third counted shake throws. Counts 1 and 2 only advance
						// lastShakeTime.
						if(shakeCount > 2) {
							game.throwDices();
							// Resetting both fields means the next throw needs a whole new series
							// of three.
							shakeCount=0;
							lastShakeTime=0;
						}
					}
					lastSensorValues[0] = x;
					lastSensorValues[1] = y;
					lastSensorValues[2] = z;
					return;
				}
			}

			// Ends a stale series. Example: shakes counted at 0 ms, next strong sample at 700 ms.
			// 700 is not under 500, so it falls through here; 700 > 600 resets the series, and
			// that sample itself is not counted.
			if ((curTime - lastShakeTime) > shakeIntervalMs + 100) {
				shakeCount=0;
				lastShakeTime=0;
			}
			lastSensorValues[0] = x;
			lastSensorValues[1] = y;
			lastSensorValues[2] = z;

		} //onSensorChanged
		@Override public final void onAccuracyChanged(Sensor s, int arg1) {}
	} ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.backgammon_game);

		// The board view is given the controller only in onResume, not here.
		this.game = BackgammonGameController.getInstance();

		this.rootLayout           = (RelativeLayout)            findViewById(R.id.backgammon_game_main_layout);
		this.boardView            = (BackgammonBoardView)       findViewById(R.id.backgammon_game_board);
		this.statusText           = (TextView)                  findViewById(R.id.backgammon_game_status);
		this.throwDicesButton     = (Button)                    findViewById(R.id.backgammon_game_throw_dices);
		this.shureDoubleLayout    = (LinearLayout)              findViewById(R.id.backgammon_game_shure_double_layout);
		this.partnerDoubleLayout  = (LinearLayout)              findViewById(R.id.backgammon_game_partner_double_layout);
		this.partnerDoubleText    = (TextView)                  findViewById(R.id.backgammon_game_partner_double_text);
		this.endLayout            = (LinearLayout)              findViewById(R.id.backgammon_game_end_layout);
		// The end, new-game, exit and message overlays start hidden. refreshViews and the handlers
		// decide later when they appear.
		this.endLayout.setVisibility(View.INVISIBLE);
		this.newGameLayout        = (LinearLayout)              findViewById(R.id.backgammon_game_newgame_layout);
		this.newGameText          = (TextView)                  findViewById(R.id.backgammon_game_newgame_text);
                                  
		this.newGameLayout.setVisibility(View.INVISIBLE);
		this.exitGameLayout        = (LinearLayout)              findViewById(R.id.backgammon_game_exitgame_layout);
		this.exitGameLayout.setVisibility(View.INVISIBLE);
		this.messageEditLayout    = (LinearLayout)              findViewById(R.id.backgammon_game_message_edit_layout);
		this.messageEditLayout.setVisibility(View.INVISIBLE);
		this.messageEdit          = (EditText)                  findViewById(R.id.backgammon_game_message_edit);
		this.leftCountdown        = (TextView)                  findViewById(R.id.backgammon_game_left_countdown);
		this.rightCountdown       = (TextView)                  findViewById(R.id.backgammon_game_right_countdown);
		
        this.ownChatLayout        = (LinearLayout)              findViewById(R.id.backgammon_game_ownplayer_chatlayout);
		this.ownChatText          = (TextView)                  findViewById(R.id.backgammon_game_ownplayer_chattext);
		this.ownIgnoreButton      = (ImageButton)               findViewById(R.id.backgammon_game_own_ignore_button);

		this.partnerChatLayout    = (LinearLayout)              findViewById(R.id.backgammon_game_partner_chatlayout);
		this.partnerChatText      = (TextView)                  findViewById(R.id.backgammon_game_partner_chattext);
		this.partnerIgnoreButton  = (ImageButton)               findViewById(R.id.backgammon_game_partner_ignore_button);

		this.leftPlayerName       = (BackgammonPlayerView)      findViewById(R.id.backgammon_game_left_player_name);
		// Both player panels receive the same controller instance that was read a few lines above.
		this.leftPlayerName.setGame(this.game);
		this.leftPlayerImage      = (ImageView)                 findViewById(R.id.backgammon_game_left_player_image);
		this.leftPlayerLayout     = (RelativeLayout)            findViewById(R.id.backgammon_game_left_player_layout);
		this.leftPlayerScore      = (TextView)                  findViewById(R.id.backgammon_game_left_player_score);
                                  
		this.rightPlayerName      = (BackgammonPlayerView)      findViewById(R.id.backgammon_game_right_player_name);
		this.rightPlayerName.setGame(this.game);
		this.rightPlayerImage     = (ImageView)                 findViewById(R.id.backgammon_game_right_player_image);
		this.rightPlayerLayout    = (RelativeLayout)            findViewById(R.id.backgammon_game_right_player_layout);
		this.rightPlayerScore     = (TextView)                  findViewById(R.id.backgammon_game_right_player_score);

		/* shake recognition */
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		// The controller is re-read on every resume and handed to the board view before anything
		// draws from it.
		this.game = BackgammonGameController.getInstance(); // why do we reload this one?
		boardView.setBackgammonGame(game);
		
		// Points the controller's activity field at this instance so its callbacks reach the
		// screen now visible. The controller's refreshView runs before this class's own
		// refreshViews below.
		this.game.activity = this;
		this.game.refreshView();
		
		// Registers this screen with ChatManager. A forced logon takes precedence; only without it
		// is the hidden-special check allowed to open the payment activity.
		ChatManager.getInstance().currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon()) { 
			ChatManager.getInstance().openLogon();
		} else {
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity(this);
		}

		/* start shake recognition */
		if (sensorManager != null) {
	        // The listener stays registered only between onResume and onPause, so shakes are
	        // recognised only while this screen is in front.
	        sensorManager.registerListener(sensorListener, 
	        							   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
	        							   SensorManager.SENSOR_DELAY_NORMAL);
		}

		// The widgets are refreshed before super.onResume, after the controller has been attached
		// and refreshed.
		this.refreshViews();
		super.onResume();
	}

	@Override
	protected void onPause() {
		/* stop shake recognition */
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		((MainApplication) this.getApplication()).sendScreenView("BackgammonGameActivity");
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Removes the root layout's background drawable when the screen stops.
		this.rootLayout.setBackgroundResource(0);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		new StringBuilder("onBackPressed ").append(game.isPlaying()).append(", ").append(game.partner.isPrivate);
		// During a game with a private partner, back only raises the exit confirmation in front of
		// the other children. Otherwise the controller gets hidePressed and the normal back
		// handling finishes the activity.
		if (game.isPlaying() && game.partner.isPrivate) {
			this.rootLayout.bringChildToFront(this.exitGameLayout);
			this.exitGameLayout.setVisibility(View.VISIBLE);
		} else {
			game.hidePressed();
			super.onBackPressed();
		}
	}

	/**
	 * Takes the same path as an ordinary back press: the controller is told hidePressed before the
	 * activity finishes.
	 */
	public void close(View v) {
		game.hidePressed();
		this.finish();
	}

	/**
	 * Hides the prompt before answering, so a later refreshViews only shows it again while mode is
	 * still 7.
	 */
	public void newGame(View v) {
		this.newGameLayout.setVisibility(View.INVISIBLE);
		game.sendPlayAgainAnswer(true);
	}

	/**
	 * Same as newGame, but sends a negative play-again answer.
	 */
	public void endGame(View v) {
		this.newGameLayout.setVisibility(View.INVISIBLE);
		game.sendPlayAgainAnswer(false);
	}


	/**
	 * Confirmed exit: the controller ends the game, then the screen closes.
	 */
	public void exitGame(View v) {
		this.exitGameLayout.setVisibility(View.INVISIBLE);
		game.exitGame();
		this.finish();
	}

	/**
	 * Closes the screen without calling exitGame on the controller.
	 */
	public void cancelExitGame(View v) {
		this.exitGameLayout.setVisibility(View.INVISIBLE);
		this.finish();
	}

	public void throwDices(View v) {
		game.throwDices();
	}

	/**
	 * The tag is the partner PhoenixTable set in refreshViews when the end layout offers a rating.
	 * Its name goes to the rating activity as the "username" extra.
	 */
	public void rankPlayer(View v) {
		PhoenixTable player = (PhoenixTable) v.getTag();
		player.started = true;
		Intent i = new Intent(this, BackgammonRatePlayerActivity.class);
		i.putExtra("username", player.name);
		this.startActivity(i);
	}

	/**
	 * Each side shows its remaining seconds as m:ss on a coloured background: over 20 green, 11 to
	 * 20 yellow, 1 to 10 red. Zero or less hides it. Example: 75 seconds gives "1:15" on green,
	 * and 9 seconds gives "0:09" on red.
	 */
	public final void updateTimers() {
		int timeout = game.getRemainingSeconds(true);
		if (timeout > 0) {
			this.leftCountdown.setVisibility(View.VISIBLE);
			int min = timeout / 60;
			int sec = timeout % 60;
			// Only seconds are zero-padded; minutes are printed as they are.
			this.leftCountdown.setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
			this.leftCountdown.setBackgroundResource(timeout > 20 ? R.drawable.timer_green : (timeout > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
		} else {
			this.leftCountdown.setVisibility(View.INVISIBLE);
		}
		timeout = game.getRemainingSeconds(false);
		if (timeout > 0) {
			this.rightCountdown.setVisibility(View.VISIBLE);
			int min = timeout / 60;
			int sec = timeout % 60;
			this.rightCountdown.setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
			this.rightCountdown.setBackgroundResource(timeout > 20 ? R.drawable.timer_green : (timeout > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
		} else {
			this.rightCountdown.setVisibility(View.INVISIBLE);
		}
				
		// The disconnect countdown is refreshed on every timer tick as well as in refreshViews.
		this.updateDisconnectCountdown();
		
	}
	
	/**
	 * Shows how much of game.game.maxDisconnectedSeconds is left since the partner disconnected, as mm:ss
	 * clamped at 00:00; e.g. maxDisconnectedSeconds 120 and 30 s elapsed gives "01:30".
	 */
	private void updateDisconnectCountdown() {
		PhoenixTable partner = game.partner;
		if(partner != null) {
			BackgammonPlayerView playerName;
			// Picks the partner's panel, which is on the right when whiteToMove is true and on the
			// left otherwise, matching refreshViews.
			if (game.whiteToMove) {
				playerName = this.rightPlayerName;
			} else {
				playerName = this.leftPlayerName;
			}			
			// With isPrivate false the countdown is cleared by passing null.
			if(partner.isPrivate == false) {
				playerName.setDisconectCountdown(null);
			} else {
				// partner.access is compared with the current time in whole seconds.
				int remain = ((int)((System.currentTimeMillis()/1000)-(partner.access)));
				remain=Math.max(game.game.maxDisconnectedSeconds - remain, 0);
				int minutes = remain / 60;
				int seconds = remain % 60;
				playerName.setDisconectCountdown(new StringBuilder().append((minutes<10) ? "0":"").append(minutes).append((seconds<10) ? ":0":":").append(seconds).toString());
			}
		}
	}
	
	/**
	 * whiteToMove decides orientation: when true, the own player is on the left and the partner on
	 * the right; when false, the sides swap. Requires game.partner to be set, because its name and
	 * profile are read without a check.
	 */
	public final void refreshViews() {
		this.statusText.setText(game.statusText);
		// The same canThrowDice flag also lights the bottom die below and enables shake throwing.
		this.throwDicesButton.setVisibility(game.canThrowDice() ? View.VISIBLE : View.GONE);
		// The double holders are shown only when an opponent exists and its games count is -1.
		this.boardView.setShowDoubleHolders(game.opponent != null && game.opponent.games == -1);
		this.boardView.doubleCubeValue = game.gamesPlayed;
		this.boardView.doubleCubeFlipped = game.rematchPending;
		this.boardView.setWhite(game.whiteToMove);
		this.boardView.topDiceValue = game.dice1;
		// The top die is marked active only in mode 5. The bottom die follows canThrowDice.
		this.boardView.topDiceActive = (game.mode == 5);
		this.boardView.postInvalidate();
		this.boardView.bottomDiceValue = game.dice2;
		this.boardView.bottomDiceActive = game.canThrowDice();
		this.boardView.postInvalidate();
		// Mode 3 shows the shureDouble confirmation and mode 4 the partner's double request; any
		// other mode hides both.
		this.shureDoubleLayout.setVisibility(game.mode == 3 ? View.VISIBLE : View.GONE);
		this.partnerDoubleText.setText(this.getString(R.string.partner_wants_to_double, game.partner.name));
		this.partnerDoubleLayout.setVisibility(game.mode == 4 ? View.VISIBLE : View.GONE);

		// scores in oberfläche
		String scoreLeft  = "" + (game.whiteToMove ? game.resultCode : game.lastResult);
		String scoreRight = "" + (game.whiteToMove ? game.lastResult : game.resultCode);
		
		// The left score is resultCode when whiteToMove is true and lastResult otherwise; the
		// right score takes the other value.
		leftPlayerScore.setText(scoreLeft);
		rightPlayerScore.setText(scoreRight);
		
		// Starts as the partner profile's premium flag. When whiteToMove is false it is replaced
		// by the own hidden-or-free flag. The right panel always receives this value; the left
		// panel receives it only when whiteToMove is false.
		boolean premiumEarning = (game.partner.profile != null && game.partner.profile.isPremium());
		if(!game.whiteToMove) {
			premiumEarning = (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser());
		}

		// Pip counts use board index 0 for the left panel and 1 for the right, whatever
		// whiteToMove is.
		this.leftPlayerName.updateInfo(
				game.whiteToMove ? ChatManager.getInstance().myNickname : game.partner.name,
				game.whiteToMove ? ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser() : premiumEarning,
				game.board.pipCount(0));
		
		Profile profile = (game.whiteToMove ? ChatManager.getInstance().getMyUser() : game.partner.profile);
		// A player image is shown only for a profile whose isOwner is true. Otherwise the image is
		// hidden and its bitmap cleared.
		if(profile != null && profile.isOwner()) {
			this.leftPlayerImage.setVisibility(View.VISIBLE);
			this.leftPlayerImage.setTag(profile);
			
			// A cached avatar is used directly. Otherwise a placeholder is shown while ImageLoader
			// fetches a thumbnail by the encoded profile name.
			if(profile.avatar != null) {
				this.leftPlayerImage.setImageBitmap(profile.avatar);
			} else {
				this.leftPlayerImage.setImageResource(R.drawable.app_imageloader01);
				// The random number appended as the last query parameter makes each request URL
				// differ.
				String img = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.getInstance().urlEncode(profile.name) + "&g=1&thumb50=true&random="+Math.abs(ChatManager.getInstance().random.nextInt());
				new ImageLoader(this.leftPlayerImage).load(img);
			}
		} else {
			this.leftPlayerImage.setVisibility(View.INVISIBLE);
			this.leftPlayerImage.setImageBitmap(null);
		}
		
		this.rightPlayerName.updateInfo( 
				game.whiteToMove ? game.partner.name : ChatManager.getInstance().myNickname,
				premiumEarning,
				game.board.pipCount(1));
	
		profile = (game.whiteToMove ? game.partner.profile : ChatManager.getInstance().getMyUser());
		if(profile != null && profile.isOwner()) {
			this.rightPlayerImage.setVisibility(View.VISIBLE);
			this.rightPlayerImage.setTag(profile);
			
			if(profile.avatar != null) {
				this.rightPlayerImage.setImageBitmap(profile.avatar);
			} else {
				this.rightPlayerImage.setImageResource(R.drawable.app_imageloader01);
				this.rightPlayerImage.setTag(profile);
				String img = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.getInstance().urlEncode(profile.name) + "&g=1&thumb50=true&random="+Math.abs(ChatManager.getInstance().random.nextInt());
				new ImageLoader(this.rightPlayerImage).load(img);
			}
		} else {
			this.rightPlayerImage.setVisibility(View.INVISIBLE);
			this.rightPlayerImage.setImageBitmap(null);
		}
		
		updateDisconnectCountdown();
				
		// goldSide picks the silver/gold panel backgrounds instead of white/red. The animate
		// methods make the same choice for chip colours.
		if(game.goldSide) {
			this.leftPlayerLayout.setBackgroundResource(R.drawable.bg_scorestones_silver);
			this.rightPlayerLayout.setBackgroundResource(R.drawable.bg_scorestones_gold);
		} else {
			this.leftPlayerLayout.setBackgroundResource(R.drawable.bg_scorestones_white);
			this.rightPlayerLayout.setBackgroundResource(R.drawable.bg_scorestones_red);
		}

		// The end layout appears when isWaitingForDouble is true or in mode 9. The rating button
		// and both old-ranking marks are hidden first, so they show only when the branch below
		// enables them.
		if(game.isWaitingForDouble() || game.mode == 9) { 
			TextView endTextView = (TextView) findViewById(R.id.backgammon_game_end_text);
			String endText = game.savedText;
			// An empty or null savedText falls back to the game_was_closed string.
			if(endText == null || endText.length() <= 0) {
				endText = getString(R.string.game_was_closed);
			}
			
			endTextView.setText(endText);
			
			Button rankPlayerButton = (Button) findViewById(R.id.backgammon_game_end_rank_button);
			rankPlayerButton.setVisibility(View.GONE);
			
			ImageView rankPositiv = (ImageView) findViewById(R.id.backgammon_game_ratePlayer0_positiv);
			LinearLayout rankNegativ = (LinearLayout) findViewById(R.id.backgammon_game_ratePlayer0_negativ);
			rankPositiv.setVisibility(View.GONE);
			rankNegativ.setVisibility(View.GONE);
			
			// Only this case offers a rating. The button's tag carries the partner for rankPlayer.
			if (game.isWaitingForDouble()) {
				final PhoenixTable player = game.partner;
				rankPlayerButton.setText(getString(R.string.rate_player, player.name));
				rankPlayerButton.setTag(player);
				rankPlayerButton.setVisibility(View.VISIBLE);
				if(player.profile != null) {
					new StringBuilder("player(").append(player.name).append(") has old ranking ").append(player.profile.oldRanking);
					// The sign of oldRanking picks the mark: for example 1 shows the positive
					// image, -1 the negative layout, and 0 neither.
					rankPositiv.setVisibility((player.profile.oldRanking > 0 ? View.VISIBLE : View.GONE));
					rankNegativ.setVisibility((player.profile.oldRanking < 0 ? View.VISIBLE : View.GONE));
				}
			}
						
			this.endLayout.setVisibility(View.VISIBLE);		
		} else {
			this.endLayout.setVisibility(View.INVISIBLE);
		}

		// Mode 7 shows the play-again prompt; every other mode hides it.
		if (game.mode == 7){
			this.newGameText.setText(R.string.ask_new_game);
			this.newGameLayout.setVisibility(View.VISIBLE);
		} else {
			this.newGameLayout.setVisibility(View.INVISIBLE); 
		}
		
		// The "own" chat bubble shows whoever sits on the left. Its ignore button is visible only
		// when that is the partner, i.e. when whiteToMove is false.
		String ownStatus = game.whiteToMove ? game.getSelfStatus() : game.getPartnerStatus();
		if (ownStatus != null) {
			this.ownChatText.setText(ownStatus);
			this.ownChatLayout.setVisibility(View.VISIBLE);
			this.ownIgnoreButton.setVisibility(game.whiteToMove ? View.GONE : View.VISIBLE);
		} else {
			this.ownChatLayout.setVisibility(View.INVISIBLE);
		}

		// Mirror of the block above for the right bubble; its ignore button shows only when the
		// partner is on the right.
		String partnerStatus = game.whiteToMove ? game.getPartnerStatus() : game.getSelfStatus();
		if (partnerStatus != null) {
			this.partnerChatText.setText(partnerStatus);
			this.partnerChatLayout.setVisibility(View.VISIBLE);
			this.partnerIgnoreButton.setVisibility(game.whiteToMove ? View.VISIBLE : View.GONE);
		} else {
			this.partnerChatLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The shureDouble buttons answer through respondToDouble.
	 */
	public void shureDoubleYes(View v) {
		game.respondToDouble(true);
	}

	public void shureDoubleNo(View v) {
		game.respondToDouble(false);
	}

	/**
	 * The answerDouble buttons answer through respondToRematch, not respondToDouble.
	 */
	public void answerDoubleYes(View v) {
		game.respondToRematch(true);
	}

	public void answerDoubleNo(View v) {
		game.respondToRematch(false);
	}

	/**
	 * Only views tagged with a Profile, such as the player images set in refreshViews, react;
	 * untagged views are ignored.
	 */
	public void showVK(View view) {
		if(view.getTag() != null) {
			Profile profile = (Profile)view.getTag();
			game.showVK(profile.name);
		}
	}
	
	public void chatPressed(View v) {
		this.messageEditLayout.setVisibility(View.VISIBLE);
		// Focus is requested before the soft keyboard is shown, so typing goes to the message
		// field.
		this.messageEdit.requestFocus();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.messageEdit, 0);
	}

	/**
	 * The text is trimmed first, so a blank message is not sent. The editor is still cleared, the
	 * keyboard hidden and the layout closed.
	 */
	public void sendMessage(View v) {
		String message = this.messageEdit.getText().toString().trim();
		if (message.length() > 0) {
			game.sendMessage(message);
		}
		this.messageEdit.setText("");
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
		this.messageEditLayout.setVisibility(View.INVISIBLE);
	}

	public void cancelMessage(View v) {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
		this.messageEditLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Flies a chip of the chosen colour from fromIndex on the given side to the bar of that side.
	 * The board is told about the chip arriving at the bar before the animation starts.
	 */
	public final void animateChip(int fromIndex, boolean whiteSide, boolean whiteChip) {
		// index 200 addresses the bar
		Rect target = this.boardView.getSourceRect(200, whiteSide);
		// Board rectangles are relative to boardView; adding its left and top converts them into
		// rootLayout coordinates.
		target.left   += this.boardView.getLeft();
		target.right  += this.boardView.getLeft();
		target.top    += this.boardView.getTop();
		target.bottom += this.boardView.getTop();
		Rect source = this.boardView.getSourceRect(fromIndex, whiteSide);
		source.left   += this.boardView.getLeft();
		source.right  += this.boardView.getLeft();
		source.top    += this.boardView.getTop();
		source.bottom += this.boardView.getTop();

		ImageView chipView = new ImageView(this);
		// whiteChip picks silver or white, otherwise gold or red; goldSide chooses between each
		// pair.
		chipView.setBackgroundResource(whiteChip ? game.goldSide ? R.drawable.bg_chip_silver : R.drawable.bg_chip_white : game.goldSide ? R.drawable.bg_chip_gold : R.drawable.bg_chip_red);
		chipView.setLayoutParams(new RelativeLayout.LayoutParams(source.right - source.left, source.bottom - source.top));
		// Inserting at the message editor's index draws the chip beneath the editor overlay but
		// above the earlier children.
		this.rootLayout.addView(chipView, this.rootLayout.indexOfChild(this.messageEditLayout));

		AnimationSet set = new AnimationSet(false);
		set.setDuration(500);
		set.setStartOffset(0);
		// The chip has no layout rules, so it sits at the top-left of rootLayout. The ABSOLUTE
		// offsets therefore equal root coordinates, moving it from source to target.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, source.left, Animation.ABSOLUTE, target.left, Animation.ABSOLUTE, source.top, Animation.ABSOLUTE, target.top);
		anim.setAnimationListener(new BarChipFlightListener(this, whiteSide, chipView));
		set.addAnimation(anim);
		// Marks the bar as receiving an animated chip before the flight starts; the listener gets
		// the chip view to finish it.
		this.boardView.addAnimatedChip(200, whiteSide);
		chipView.startAnimation(set);
	}

	/**
	 * Rolls the own die: a rolling die slides in from the left edge of the board into the bottom
	 * dice place; its listener shows the value and tells the server.
	 */
	public final void animateDice(int value) {
		Rect target = this.boardView.getBottomDiceRect();
		ImageView diceView = this.addRollingDice(target);
		this.flyDice(diceView, target, new OwnFirstThrowListener(this, diceView, value));
	}

	/**
	 * Rolls the own pair: one die slides into the bottom place, the other into the top place; the
	 * listener of the top one sets both values and tells the server.
	 */
	public final void animateDices(Integer value1, Integer value2) {
		Rect target = this.boardView.getBottomDiceRect();
		ImageView diceView = this.addRollingDice(target);
		this.flyDice(diceView, target, new OwnSecondDieListener(this, diceView, value2));
		Rect target2 = this.boardView.getTopDiceRect();
		ImageView diceView2 = this.addRollingDice(target2);
		this.flyDice(diceView2, target2, new OwnThrowListener(this, diceView2, value1, value2));
	}

	/**
	 * Moves the board rectangle into rootLayout coordinates and adds a rolling die of its size
	 * below the message editor.
	 */
	private ImageView addRollingDice(Rect target) {
		// Offsets the caller's rectangle in place. The following flyDice call therefore already
		// receives root coordinates, so the order of these calls matters.
		target.offset(this.boardView.getLeft(), this.boardView.getTop());
		ImageView diceView = new ImageView(this);
		diceView.setBackgroundResource(R.drawable.dice_roll_backgammon);
		diceView.setLayoutParams(new RelativeLayout.LayoutParams(target.right - target.left, target.bottom - target.top));
		this.rootLayout.addView(diceView, this.rootLayout.indexOfChild(this.messageEditLayout));
		return diceView;
	}

	/**
	 * Slides a die from the left edge of the board to its place.
	 */
	private void flyDice(ImageView diceView, Rect target, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(false);
		set.setDuration(500);
		set.setStartOffset(0);
		// The start x is the board's left edge and both y values are target.top, so the die slides
		// horizontally.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, this.boardView.getLeft(), Animation.ABSOLUTE, target.left, Animation.ABSOLUTE, target.top, Animation.ABSOLUTE, target.top);
		anim.setAnimationListener(listener);
		set.addAnimation(anim);
		diceView.startAnimation(set);
	}

	/**
	 * Flies an own chip from one point to another; the board counts it as in flight to the target
	 * until the listener ends the move.
	 */
	public final void animateMove(int fromIndex, int toIndex, boolean soundEnded) {
		// The target uses getTargetRect and the source getSourceRect, both for the own side
		// (true). Both rectangles are then converted to rootLayout coordinates.
		Rect target = this.boardView.getTargetRect(toIndex, true);
		target.left   += this.boardView.getLeft();
		target.right  += this.boardView.getLeft();
		target.top    += this.boardView.getTop();
		target.bottom += this.boardView.getTop();
		Rect source = this.boardView.getSourceRect(fromIndex, true);
		source.left   += this.boardView.getLeft();
		source.right  += this.boardView.getLeft();
		source.top    += this.boardView.getTop();
		source.bottom += this.boardView.getTop();

		ImageView chipView = new ImageView(this);
		// The chip colour follows whiteToMove rather than a parameter, using the same goldSide
		// pairs as animateChip.
		chipView.setBackgroundResource(game.whiteToMove ? game.goldSide ? R.drawable.bg_chip_silver : R.drawable.bg_chip_white : game.goldSide ? R.drawable.bg_chip_gold : R.drawable.bg_chip_red);
		chipView.setLayoutParams(new RelativeLayout.LayoutParams(source.right - source.left, source.bottom - source.top));
		this.rootLayout.addView(chipView, this.rootLayout.indexOfChild(this.messageEditLayout));

		AnimationSet set = new AnimationSet(false);
		set.setDuration(500);
		set.setStartOffset(0);
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, source.left, Animation.ABSOLUTE, target.left, Animation.ABSOLUTE, source.top, Animation.ABSOLUTE, target.top);
		anim.setAnimationListener(new OwnMoveListener(this, toIndex, chipView, fromIndex, soundEnded));
		set.addAnimation(anim);
		// Registers the chip as in flight to toIndex on the own side before starting, as
		// animateChip does for the bar.
		this.boardView.addAnimatedChip(toIndex, true);
		chipView.startAnimation(set);
	}

	/**
	 * Toggles ignore on the partner's name, then asks the controller to refresh so the chat
	 * bubbles and panels are rebuilt.
	 */
	public void ignorePlayer(View v) {
		BackgammonGameController game = this.game;
		ChatManager.getInstance().toggleIgnore(game.partner.name);
		game.refreshView();
	}
}
