/*
 * Runs the full-screen Mau-Mau table screen and keeps it in step with the shared MauMauGame
 * controller. onCreate binds the layout's views, registers itself with the controller and starts a
 * Handler task that runs every second: it drops expired entries from the connection's invitations
 * list and calls updateViews, which copies controller state (opponents, countdowns, ranking, stack
 * card, chosen suit, end panel) into the views. onTouchEvent routes touches by screen rectangle:
 * taps on the talon, the own direction arrow or opponent names, and a pull-up, drag and release
 * gesture that carries an own card onto the stack. Game actions reset controller.buffer, write
 * integer codes to controller.out and send them through controller.connection.sendStreamRequest.
 * Each action first moves gameMode to a value its own guard rejects, so the same action is refused
 * until the mode changes again.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauDirectionView;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauOwnCardsView;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauPartnerCardView;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauStackView;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauTalonView;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.Vector;

public class MauMauGameActivity extends Activity
{
    private static final String TAG = MauMauGameActivity.class.getName();

    // screen layout
    private MauMauGame								controller;
    /**
     * Root of the screen. Its tag marks which background is applied: null means the default one
     * and non-null means the alternate one, and updateViews compares this tag with
     * controller.showHints. It is also the parent of draggedCardImage.
     */
    private RelativeLayout						mainLayout;
    private TextView									leftCountdown, topCountdown, rightCountdown, ownCountdown;
    public  MauMauOwnCardsView				ownCardsView;
    private TextView									leftName, topName, rightName;
    private ImageView									leftThumb, topThumb, rightThumb;
    private MauMauDirectionView				leftDirection, topDirection, rightDirection, ownDirection;
    private boolean                   	initialized = false;
    /**
     * Filled in onCreate from the four ranking rows 0 to 3. updateViews shows row i only while
     * sortedPlayers has more than i entries.
     */
    private LinearLayout[]				  	rankingLayouts = new LinearLayout[4];
    private TextView[]								rankingNames = new TextView[4];
    private TextView[]								rankingPoints = new TextView[4];
    private MauMauTalonView						talonView;
    private TextView                  statusText;
    public  MauMauStackView           stackView;
    private MauMauPartnerCardView			leftCards, topCards, rightCards;
    private ImageView                 selectedColorView;
    private LinearLayout              colorSelectLayout;
    private LinearLayout              leftChatLayout;
    private TextView                  leftChatText;
    private ImageButton               leftIgnoreButton;
    private LinearLayout              topChatLayout;
    private TextView                  topChatText;
    private ImageButton               topIgnoreButton;
    private LinearLayout              rightChatLayout;
    private TextView                  rightChatText;
    private ImageButton               rightIgnoreButton;
    private LinearLayout							leftDisconnectedLayout;
    private TextView                  leftDisconnectedCountdown;
    private LinearLayout							topDisconnectedLayout;
    private TextView                  topDisconnectedCountdown;
    private LinearLayout              rightDisconnectedLayout;
    private TextView                  rightDisconnectedCountdown;
    private LinearLayout              messageEditLayout;
    private EditText                  messageEdit;
    private LinearLayout              ownChatLayout;
    private TextView                  ownChatText;
    private LinearLayout              endLayout;
    private LinearLayout              newGameLayout;
    private TextView                  newGameText;
    private LinearLayout              exitGameLayout;

    /** card drag & drop support */
    public ImageView                  draggedCardImage;
    /**
     * draggedCardImage is a floating ImageView that stays GONE unless a card is being dragged, and
     * its tag then holds the dragged Card. draggedCardParams is created when a drag starts and
     * moved on each ACTION_MOVE. layDownAllowed is recomputed on every move and read on release.
     */
    public RelativeLayout.LayoutParams draggedCardParams;
    private boolean                   layDownAllowed;

    // this task will be called every second
    private volatile boolean      		destroyed = false;
    /**
     * Created on the thread that builds the activity, so refreshTask runs on that thread and may
     * touch views. destroyed is set in onDestroy to end the one-second loop.
     */
    private Handler								handler = new Handler();
    /**
     * False between onPause and onResume. The task keeps rescheduling itself while paused but
     * skips its work, so nothing has to re-post it on resume.
     */
    private boolean								resumed = true;
    
    /**
     * Self-rescheduling one-second tick: it prunes expired invitations and refreshes the views,
     * and it stops for good once destroyed is set.
     */
    private Runnable refreshTask = new Runnable()
    {
      @Override
      public final void run()
      {
        // The reschedule sits inside this check and outside the resumed check. A destroyed
        // activity therefore posts nothing further, while a paused one keeps ticking without doing
        // any work.
        if (!destroyed)
        {
          if (resumed)
          {
            // remove expired chat messages
            MauMauGame game = controller;
            // Entries whose deadline is before the current wall-clock time in milliseconds are
            // dropped.
            long now = System.currentTimeMillis();
            for (int i = 0; i < game.connection.invitations.size(); i++)
            {
              PhoenixTable chatMessage = game.connection.invitations.get(i);
              if (chatMessage.deadline < now)
              {
                // Removing shifts the next entry down into index i, so i-- makes the loop recheck
                // the same index. With three entries and index 1 removed, the old index 2 moves to
                // 1 and is checked next.
                game.connection.invitations.remove(i);
                i--;
              }
            }
            updateViews();
          }

          // reschedule
          handler.postDelayed(this, 1000);
        }
      }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      // requestWindowFeature must come before setContentView, which is why the window setup runs
      // first.
      super.onCreate(savedInstanceState);

      // remove title bar
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Together with FEATURE_NO_TITLE this makes the table use the whole screen.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // load layout
      setContentView(R.layout.maumau_game);

      // load views
      this.exitGameLayout = (LinearLayout) findViewById(R.id.maumau_game_exitgame_layout);
      // The end, new-game and message panels start hidden. updateViews and the button handlers
      // toggle them later.
      this.endLayout = (LinearLayout) findViewById(R.id.maumau_game_end_layout);
      this.endLayout.setVisibility(View.INVISIBLE);
      this.newGameLayout = (LinearLayout) findViewById(R.id.maumau_game_newgame_layout);
      this.newGameText = (TextView) findViewById(R.id.maumau_game_newgame_text);
      this.newGameLayout.setVisibility(View.INVISIBLE);
      this.messageEditLayout = (LinearLayout) findViewById(R.id.maumau_game_message_edit_layout);
      this.messageEditLayout.setVisibility(View.INVISIBLE);
      this.messageEdit = (EditText) findViewById(R.id.maumau_game_message_edit);
      this.ownChatLayout = (LinearLayout) findViewById(R.id.maumau_game_own_player_chatlayout);
      this.ownChatText = (TextView) findViewById(R.id.maumau_game_own_player_chattext);
      this.leftChatLayout = (LinearLayout) findViewById(R.id.maumau_game_left_player_chatlayout);
      this.leftChatText = (TextView) findViewById(R.id.maumau_game_left_player_chattext);
      this.leftIgnoreButton = (ImageButton) findViewById(R.id.maumau_game_left_player_ignore_button);
      this.topChatLayout = (LinearLayout) findViewById(R.id.maumau_game_top_player_chatlayout);
      this.topChatText = (TextView) findViewById(R.id.maumau_game_top_player_chattext);
      this.topIgnoreButton = (ImageButton) findViewById(R.id.maumau_game_top_player_ignore_button);
      this.rightChatLayout = (LinearLayout) findViewById(R.id.maumau_game_right_player_chatlayout);
      this.rightChatText = (TextView) findViewById(R.id.maumau_game_right_player_chattext);
      this.rightIgnoreButton = (ImageButton) findViewById(R.id.maumau_game_right_player_ignore_button);
      this.leftDisconnectedLayout = (LinearLayout) findViewById(R.id.maumau_game_left_player_disconnected_layout);
      this.leftDisconnectedCountdown = (TextView) findViewById(R.id.maumau_game_left_player_disconnected_countdown);
      this.topDisconnectedLayout = (LinearLayout) findViewById(R.id.maumau_game_top_player_disconnected_layout);
      this.topDisconnectedCountdown = (TextView) findViewById(R.id.maumau_game_top_player_disconnected_countdown);
      this.rightDisconnectedLayout = (LinearLayout) findViewById(R.id.maumau_game_right_player_disconnected_layout);
      this.rightDisconnectedCountdown = (TextView) findViewById(R.id.maumau_game_right_player_disconnected_countdown);

      this.leftThumb = (ImageView) findViewById(R.id.maumau_game_left_player_thumb);
      this.topThumb = (ImageView) findViewById(R.id.maumau_game_top_player_thumb);
      this.rightThumb = (ImageView) findViewById(R.id.maumau_game_right_player_thumb);

      this.leftName = (TextView) findViewById(R.id.maumau_game_left_player_name);
      this.topName = (TextView) findViewById(R.id.maumau_game_top_player_name);
      this.rightName = (TextView) findViewById(R.id.maumau_game_right_player_name);
      
      this.selectedColorView = (ImageView) findViewById(R.id.maumau_game_selected_color_view);
      this.colorSelectLayout = (LinearLayout) findViewById(R.id.maumau_game_select_color_layout);

      this.leftDirection = (MauMauDirectionView) findViewById(R.id.maumau_game_left_player_direction);
      this.topDirection = (MauMauDirectionView) findViewById(R.id.maumau_game_top_player_direction);
      this.rightDirection = (MauMauDirectionView) findViewById(R.id.maumau_game_right_player_direction);
      this.ownDirection = (MauMauDirectionView) findViewById(R.id.maumau_game_own_player_direction);
      
      this.talonView = (MauMauTalonView) findViewById(R.id.maumau_game_talon);
      this.statusText = (TextView) findViewById(R.id.maumau_game_status);
      
      this.stackView = (MauMauStackView) findViewById(R.id.maumau_game_stack);
      
      this.leftCards = (MauMauPartnerCardView) findViewById(R.id.maumau_game_left_player_cards);
      this.topCards = (MauMauPartnerCardView) findViewById(R.id.maumau_game_top_player_cards);
      this.rightCards = (MauMauPartnerCardView) findViewById(R.id.maumau_game_right_player_cards);
      this.ownCardsView = (MauMauOwnCardsView) findViewById(R.id.maumau_game_own_player_cards);
      
      this.leftCountdown = (TextView) findViewById(R.id.maumau_game_left_player_countdown);
      this.topCountdown = (TextView) findViewById(R.id.maumau_game_top_player_countdown);
      this.rightCountdown = (TextView) findViewById(R.id.maumau_game_right_player_countdown);
      this.ownCountdown = (TextView) findViewById(R.id.maumau_game_own_player_countdown);
      
      this.rankingLayouts[0] = (LinearLayout) findViewById(R.id.maumau_ranking_layout_0);
      this.rankingNames[0] = (TextView) findViewById(R.id.maumau_ranking_layout_0_name);
      this.rankingPoints[0] = (TextView) findViewById(R.id.maumau_ranking_layout_0_points);

      this.rankingLayouts[1] = (LinearLayout) findViewById(R.id.maumau_ranking_layout_1);
      this.rankingNames[1] = (TextView) findViewById(R.id.maumau_ranking_layout_1_name);
      this.rankingPoints[1] = (TextView) findViewById(R.id.maumau_ranking_layout_1_points);

      this.rankingLayouts[2] = (LinearLayout) findViewById(R.id.maumau_ranking_layout_2);
      this.rankingNames[2] = (TextView) findViewById(R.id.maumau_ranking_layout_2_name);
      this.rankingPoints[2] = (TextView) findViewById(R.id.maumau_ranking_layout_2_points);

      this.rankingLayouts[3] = (LinearLayout) findViewById(R.id.maumau_ranking_layout_3);
      this.rankingNames[3] = (TextView) findViewById(R.id.maumau_ranking_layout_3_name);
      this.rankingPoints[3] = (TextView) findViewById(R.id.maumau_ranking_layout_3_points);

      // store skin root (use hidden tag attribute!)
      this.mainLayout = (RelativeLayout) findViewById(R.id.maumau_game_main_layout);
      // A null tag means the default background is in place, so the first updateViews switches
      // only if showHints is already set.
      this.mainLayout.setTag(null);

      // The drag image is added as the last child of mainLayout, so it is drawn above the other
      // children while it moves.
      this.draggedCardImage = new ImageView(this);
      this.mainLayout.addView(this.draggedCardImage);
      this.draggedCardImage.setVisibility(View.GONE);
      
      // initialize
      this.controller = MauMauGame.getInstance();
      // The controller is a singleton that reports to whichever activity it was last given.
      // onResume registers again in case another instance took its place.
      this.controller.setActivity(this);
      // The first refresh comes one second after creation. onResume calls updateViews directly in
      // the meantime.
      this.handler.postDelayed(this.refreshTask, 1000);
    }

    /**
     * Rebuilds every view from controller state. It is called by the one-second tick, by onResume,
     * when a drag starts and after an ignore toggle, so each branch sets visibility both ways
     * rather than relying on an earlier state.
     */
    public final void updateViews()
    {
      // skin support
      boolean usePreisSkin = (this.mainLayout.getTag() != null);
      // The background and the card views' setPrice are changed only when showHints differs from
      // the marker in mainLayout's tag. On most ticks both are equal and no resource is reloaded.
      if (this.controller.showHints != usePreisSkin)
      {
        if (this.controller.showHints)
        {
          this.mainLayout.setBackgroundResource(R.drawable.maumau_bgrd_preis);
          this.mainLayout.setTag("price");
        }
        else
        {
          this.mainLayout.setBackgroundResource(R.drawable.maumau_bgrd_kneipe);
          this.mainLayout.setTag(null);
        }

        // force redraw
        this.leftCards.setPrice(this.controller.showHints);
        this.topCards.setPrice(this.controller.showHints);
        this.rightCards.setPrice(this.controller.showHints);
        this.ownCardsView.setPrice(this.controller.showHints);
      }

      // check if we have a left player
      Player player = this.controller.getFirstOpponent();
      // getFirstOpponent fills the left slot. The top and right slots below repeat the same steps
      // with getTopOpponent and getRightOpponent.
      if (player != null)
      {
        // The profile is null when the player has no user or the user has no profile. The thumb
        // check and getLastMessageFrom both receive this possibly-null value.
        Profile profile = (player.user != null && player.user.profile != null ? player.user.profile : null);

        // update left player
        this.leftName.setText(player.userName);
        this.leftName.setVisibility(View.VISIBLE);
        // The name's tag carries the profile so that showVK, reached by tapping the name, can open
        // that player's card.
        this.leftName.setTag(profile);

        // cards
        boolean redraw = false;
        this.leftCards.setVisibility(View.VISIBLE);
        // The view is invalidated only when the card count changed or the view itself reports a
        // state change, rather than on every tick.
        if (player.cards.size() != this.leftCards.getCardNumber())
        {
          this.leftCards.setCardNumber(player.cards.size());
          redraw = true;
        }
        else
        {
          redraw = this.leftCards.hasStateChanged();
        }
        if (redraw)
        {
          this.leftCards.postInvalidate();
        }
        
        // countdown
        int seconds = player.getRemainingSeconds();
        // The turn timer is hidden when no seconds remain or when the user is flagged isPrivate.
        // In the isPrivate case the disconnected overlay further down shows its own countdown
        // instead.
        if (seconds > 0 && !player.user.isPrivate)
        {
          this.leftCountdown.setVisibility(View.VISIBLE);

          // Example: 75 seconds gives minutes 1 and rest 15, shown as "   1:15 ". 65 seconds gives
          // "   1:05 " because rests below 10 get a leading zero. Minutes are not padded.
          int minutes = seconds / 60;
          int rest = seconds % 60;
          this.leftCountdown.setText("   " + minutes + ":" + (rest < 10 ? "0" : "") + rest + " ");
          // The background is green above 20 seconds, yellow from 11 to 20 and red from 1 to 10.
          this.leftCountdown.setBackgroundResource(seconds > 20 ? R.drawable.timer_green : (seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
        }
        else
        {
          this.leftCountdown.setVisibility(View.INVISIBLE);
        }

        // direction
        this.leftDirection.setVisibility(View.VISIBLE);
        this.leftDirection.setActive(this.controller.isCurrentPlayer(player));

        // thumb
        if (profile != null && profile.isOwner())
        {
          // A thumb is shown only for profiles whose isOwner() is true. Any other case clears the
          // image and hides it.
          this.leftThumb.setVisibility(View.VISIBLE);
          this.leftThumb.setTag(profile);
          // A cached avatar bitmap is used directly. Otherwise a placeholder is shown and an
          // ImageLoader fetches the avatar into this view, with a random number added to the
          // request so repeated requests differ.
          if (profile.avatar != null)
          {
            this.leftThumb.setImageBitmap(profile.avatar);
          }
          else
          {
            this.leftThumb.setImageResource(R.drawable.app_imageloader01);
            ChatManager chatManager = ChatManager.getInstance();
            String urlAvatar = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(profile.name) + "&g=1&thumb50=true&random=" + Math.abs(chatManager.random.nextInt());
            ImageLoader loader = new ImageLoader(this.leftThumb);
            loader.load(urlAvatar);
          }
        }
        else
        {
          this.leftThumb.setImageBitmap(null);
          this.leftThumb.setVisibility(View.INVISIBLE);
        }
        
        // set/hide disconnected overlay
        if (player.user.isPrivate)
        {
          // Remaining seconds equal maxDisconnectedSeconds minus the seconds elapsed since
          // player.user.access, clamped at 0. Example: a maximum of 120 with 45 seconds elapsed
          // gives 75, shown as "01:15".
          int timeleft = Math.max(this.controller.connection.maxDisconnectedSeconds - ((int) (System.currentTimeMillis() / 1000) - player.user.access), 0);
          int minutes = timeleft / 60;
          int rest = timeleft % 60;
          // Unlike the turn timer, this format pads minutes to two digits.
          String text = (minutes < 10 ? "0" : "") + minutes + (rest < 10 ? ":0" : ":") + rest;
          this.leftDisconnectedCountdown.setText(text);
          this.leftDisconnectedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
          this.leftDisconnectedLayout.setVisibility(View.GONE);
        }
        
        // set/hide chat message and ignore button
        String message = this.controller.getLastMessageFrom(profile);
        // While a message is shown, the ignore button's tag holds the profile so that ignorePlayer
        // knows whom to toggle.
        if (message != null)
        {
          this.leftChatLayout.setVisibility(View.VISIBLE);
          this.leftChatText.setText(message);
          this.leftIgnoreButton.setTag(profile);
        }
        else
        {
          this.leftChatLayout.setVisibility(View.GONE);
        }
      }
      else
      {
        // hide controls of left player
        this.leftName.setVisibility(View.INVISIBLE);
        // Without an opponent in this seat, the name, cards, timer, arrow and thumb go INVISIBLE
        // and keep their space, while the overlays go GONE.
        this.leftCards.setVisibility(View.INVISIBLE);
        this.leftCountdown.setVisibility(View.INVISIBLE);
        this.leftDirection.setVisibility(View.INVISIBLE);
        this.leftThumb.setVisibility(View.INVISIBLE);
        this.leftDisconnectedLayout.setVisibility(View.GONE);
        this.leftChatLayout.setVisibility(View.GONE);
      }


      // check if we have a top player
      player = this.controller.getTopOpponent();
      // Top seat: the same steps as the left seat.
      if (player != null)
      {
        Profile profile = (player.user != null && player.user.profile != null ? player.user.profile : null);

        // update top player
        this.topName.setText(player.userName);
        this.topName.setVisibility(View.VISIBLE);
        this.topName.setTag(profile);

        // cards
        boolean redraw = false;
        this.topCards.setVisibility(View.VISIBLE);
        if (player.cards.size() != this.topCards.getCardNumber())
        {
          this.topCards.setCardNumber(player.cards.size());
          redraw = true;
        }
        else
        {
          redraw = this.topCards.hasStateChanged();
        }
        if (redraw)
        {
          this.topCards.postInvalidate();
        }
        
        // countdown
        int seconds = player.getRemainingSeconds();
        if (seconds > 0 && !player.user.isPrivate)
        {
          this.topCountdown.setVisibility(View.VISIBLE);

          int minutes = seconds / 60;
          int rest = seconds % 60;
          this.topCountdown.setText("   " + minutes + ":" + (rest < 10 ? "0" : "") + rest + " ");
          this.topCountdown.setBackgroundResource(seconds > 20 ? R.drawable.timer_green : (seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
        }
        else
        {
          this.topCountdown.setVisibility(View.INVISIBLE);
        }

        // direction
        this.topDirection.setVisibility(View.VISIBLE);
        this.topDirection.setActive(this.controller.isCurrentPlayer(player));

        // thumb
        if (profile != null && profile.isOwner())
        {
          this.topThumb.setVisibility(View.VISIBLE);
          this.topThumb.setTag(profile);
          if (profile.avatar != null)
          {
            this.topThumb.setImageBitmap(profile.avatar);
          }
          else
          {
            this.topThumb.setImageResource(R.drawable.app_imageloader01);
            ChatManager chatManager = ChatManager.getInstance();
            String urlAvatar = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(profile.name) + "&g=1&thumb50=true&random=" + Math.abs(chatManager.random.nextInt());
            ImageLoader loader = new ImageLoader(this.topThumb);
            loader.load(urlAvatar);
          }
        }
        else
        {
          this.topThumb.setImageBitmap(null);
          this.topThumb.setVisibility(View.INVISIBLE);
        }
        
        // set/hide disconnected overlay
        if (player.user.isPrivate)
        {
          int timeleft = Math.max(this.controller.connection.maxDisconnectedSeconds - ((int) (System.currentTimeMillis() / 1000) - player.user.access), 0);
          int minutes = timeleft / 60;
          int rest = timeleft % 60;
          String text = (minutes < 10 ? "0" : "") + minutes + (rest < 10 ? ":0" : ":") + rest;
          this.topDisconnectedCountdown.setText(text);
          this.topDisconnectedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
          this.topDisconnectedLayout.setVisibility(View.GONE);
        }
        
        // set/hide chat message and ignore button
        String message = this.controller.getLastMessageFrom(profile);
        if (message != null)
        {
          this.topChatLayout.setVisibility(View.VISIBLE);
          this.topChatText.setText(message);
          this.topIgnoreButton.setTag(profile);
        }
        else
        {
          this.topChatLayout.setVisibility(View.GONE);
        }
      }
      else
      {
        // hide controls of top player
        this.topName.setVisibility(View.INVISIBLE);
        this.topCards.setVisibility(View.INVISIBLE);
        this.topCountdown.setVisibility(View.INVISIBLE);
        this.topDirection.setVisibility(View.INVISIBLE);
        this.topThumb.setVisibility(View.INVISIBLE);
        this.topDisconnectedLayout.setVisibility(View.GONE);
        this.topChatLayout.setVisibility(View.GONE);
      }
      
      player = this.controller.getRightOpponent();
      // Right seat: the same steps as the left seat.
      if (player != null)
      {
        Profile profile = (player.user != null && player.user.profile != null ? player.user.profile : null);

        // update right player
        this.rightName.setText(player.userName);
        this.rightName.setVisibility(View.VISIBLE);
        this.rightName.setTag(profile);

        // cards
        boolean redraw = false;
        this.rightCards.setVisibility(View.VISIBLE);
        if (player.cards.size() != this.rightCards.getCardNumber())
        {
          this.rightCards.setCardNumber(player.cards.size());
          redraw = true;
        }
        else
        {
          redraw = this.rightCards.hasStateChanged();
        }
        if (redraw)
        {
          this.rightCards.postInvalidate();
        }
        
        // countdown
        int seconds = player.getRemainingSeconds();
        if (seconds > 0 && !player.user.isPrivate)
        {
          this.rightCountdown.setVisibility(View.VISIBLE);

          int minutes = seconds / 60;
          int rest = seconds % 60;
          this.rightCountdown.setText("   " + minutes + ":" + (rest < 10 ? "0" : "") + rest + " ");
          this.rightCountdown.setBackgroundResource(seconds > 20 ? R.drawable.timer_green : (seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
        }
        else
        {
          this.rightCountdown.setVisibility(View.INVISIBLE);
        }

        // direction
        this.rightDirection.setVisibility(View.VISIBLE);
        this.rightDirection.setActive(this.controller.isCurrentPlayer(player));

        // thumb
        if (profile != null && profile.isOwner())
        {
          this.rightThumb.setVisibility(View.VISIBLE);
          this.rightThumb.setTag(profile);
          if (profile.avatar != null)
          {
            this.rightThumb.setImageBitmap(profile.avatar);
          }
          else
          {
            this.rightThumb.setImageResource(R.drawable.app_imageloader01);
            ChatManager chatManager = ChatManager.getInstance();
            String urlAvatar = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(profile.name) + "&g=1&thumb50=true&random=" + Math.abs(chatManager.random.nextInt());
            ImageLoader loader = new ImageLoader(this.rightThumb);
            loader.load(urlAvatar);
          }
        }
        else
        {
          this.rightThumb.setImageBitmap(null);
          this.rightThumb.setVisibility(View.INVISIBLE);
        }
        
        // set/hide disconnected overlay
        if (player.user.isPrivate)
        {
          int timeleft = Math.max(this.controller.connection.maxDisconnectedSeconds - ((int) (System.currentTimeMillis() / 1000) - player.user.access), 0);
          int minutes = timeleft / 60;
          int rest = timeleft % 60;
          String text = (minutes < 10 ? "0" : "") + minutes + (rest < 10 ? ":0" : ":") + rest;
          this.rightDisconnectedCountdown.setText(text);
          this.rightDisconnectedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
          this.rightDisconnectedLayout.setVisibility(View.GONE);
        }
        
        // set/hide chat message and ignore button
        String message = this.controller.getLastMessageFrom(profile);
        if (message != null)
        {
          this.rightChatLayout.setVisibility(View.VISIBLE);
          this.rightChatText.setText(message);
          this.rightIgnoreButton.setTag(profile);
        }
        else
        {
          this.rightChatLayout.setVisibility(View.GONE);
        }
      }
      else
      {
        // hide controls of right player
        this.rightName.setVisibility(View.INVISIBLE);
        this.rightCards.setVisibility(View.INVISIBLE);
        this.rightCountdown.setVisibility(View.INVISIBLE);
        this.rightDirection.setVisibility(View.INVISIBLE);
        this.rightThumb.setVisibility(View.INVISIBLE);
        this.rightDisconnectedLayout.setVisibility(View.GONE);
        this.rightChatLayout.setVisibility(View.GONE);
      }

      // now draw own cards
      this.ownCardsView.postInvalidate();

      // Own seat: the card view is invalidated on every call. The timer here has no isPrivate
      // check.
      player = this.controller.ownPlayer;
      
      // show/hide countdown
      int seconds = player.getRemainingSeconds();
      if (seconds > 0)
      {
        this.ownCountdown.setVisibility(View.VISIBLE);
        
        int minutes = seconds / 60;
        int rest = seconds % 60;
        this.ownCountdown.setText("   " + minutes + ":" + (rest < 10 ? "0" : "") + rest + " ");
        this.ownCountdown.setBackgroundResource(seconds > 20 ? R.drawable.timer_green : (seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
      }
      else
      {
        this.ownCountdown.setVisibility(View.INVISIBLE);
      }

      // The own arrow is redrawn every call because setActive may have changed it.
      this.ownDirection.setActive(this.controller.isCurrentPlayer(player));
      this.ownDirection.postInvalidate();
      
      // set/hide own chat message
      String message = this.controller.getLastMessageFrom(ChatManager.getInstance().getMyUser());
      // Own chat is looked up by ChatManager's own user rather than by a seat profile.
      if (message != null)
      {
        this.ownChatLayout.setVisibility(View.VISIBLE);
        this.ownChatText.setText(message);
      }
      else
      {
        this.ownChatLayout.setVisibility(View.GONE);
      }
      
      // update ranking position
      Vector<Player> ranking = this.controller.sortedPlayers;
      // Example: with three sorted players, rows 0 to 2 show name and sortOrder and row 3 is
      // hidden.
      for (int inx = 0; inx < this.rankingLayouts.length; inx++)
      {
        if (ranking.size() > inx)
        {
          this.rankingLayouts[inx].setVisibility(View.VISIBLE);
          this.rankingNames[inx].setText(ranking.elementAt(inx).userName);
          this.rankingPoints[inx].setText(ranking.elementAt(inx).sortOrder + "");
        }
        else
        {
          this.rankingLayouts[inx].setVisibility(View.INVISIBLE);
        }
      }

      // info text
      this.statusText.setText(this.controller.lastMessage);

      // stack card
      this.stackView.setCard(this.controller.topCard);
      // The stack view is handed the controller's top card and redrawn on every tick.
      this.stackView.postInvalidate();

      // color select
      this.colorSelectLayout.setVisibility(this.controller.gameMode == 5 ? View.VISIBLE : View.GONE);

      // chosen color
      if (this.controller.chosenSuit >= 0)
      {
        // chosenSuit 2 selects the pik drawable, 1 herz and 0 karo. Any other non-negative value
        // keeps kreuz. A negative value hides the view entirely.
        int resourceId = R.drawable.maumau_kreuz;
        if (this.controller.chosenSuit == 2)
        {
          resourceId = R.drawable.maumau_pik;
        }
        else if (this.controller.chosenSuit == 1)
        {
          resourceId = R.drawable.maumau_herz;
        }
        else if (this.controller.chosenSuit == 0)
        {
          resourceId = R.drawable.maumau_karo;
        }
        this.selectedColorView.setImageResource(resourceId);
        this.selectedColorView.setVisibility(View.VISIBLE);
      }
      else
      {
        this.selectedColorView.setVisibility(View.GONE);
      }
      
      // rank player
      if (this.controller.isModeTen() || this.controller.isModeEleven())
      {
        // The end panel has three fixed rating slots, each made of a name button, a positive mark
        // and a negative mark.
        Button[] buttons = new Button[]{(Button) findViewById(R.id.maumau_game_end_rank1_button), (Button) findViewById(R.id.maumau_game_end_rank2_button), (Button) findViewById(R.id.maumau_game_end_rank3_button)};
        ImageView[] positivImages = new ImageView[]{(ImageView) findViewById(R.id.maumau_game_ratePlayer0_positiv), (ImageView) findViewById(R.id.maumau_game_ratePlayer1_positiv), (ImageView) findViewById(R.id.maumau_game_ratePlayer2_positiv)};
        LinearLayout[] negativImages = new LinearLayout[]{(LinearLayout) findViewById(R.id.maumau_game_ratePlayer0_negativ), (LinearLayout) findViewById(R.id.maumau_game_ratePlayer1_negativ), (LinearLayout) findViewById(R.id.maumau_game_ratePlayer2_negativ)};
        
        // All slots are hidden first, so seats that were filled on an earlier tick don't stay
        // visible.
        for (int inx = 0; inx < 3; inx++)
        {
          buttons[inx].setVisibility(View.GONE);
          positivImages[inx].setVisibility(View.GONE);
          negativImages[inx].setVisibility(View.GONE);
        }

        // Player buttons are filled only in mode ten. In mode eleven the panel shows without them.
        if (this.controller.isModeTen())
        {
          Vector<Player> players = this.controller.playersOnTable;
          // b counts the filled slots and moves in step with inx.
          for (int inx = 0, b = 0; inx < players.size(); inx++)
          {
            player = players.get(inx);
            buttons[b].setText(player.userName);
            // The button's tag holds the Player that rankPlayer reads when the button is pressed.
            buttons[b].setTag(player);
            buttons[b].setVisibility(View.VISIBLE);
            
            // setup ranking ui for player
            if (player.user != null && player.user.profile != null)
            {
              StringBuilder log = new StringBuilder();
              log.append("player(").append(player.userName).append(") has old ranking ").append(player.user.profile.oldRanking);
              // An oldRanking above 0 shows the positive mark and one below 0 shows the negative
              // mark. At 0 both stay hidden.
              positivImages[b].setVisibility(player.user.profile.oldRanking > 0 ? View.VISIBLE : View.GONE);
              negativImages[b].setVisibility(player.user.profile.oldRanking < 0 ? View.VISIBLE : View.GONE);
            }
            else
            {
              StringBuilder log = new StringBuilder();
              log.append("player(").append(player.userName).append(") has no player !!");
            }
            b += 1;
          }
        }
        
        // endLayout is visible only in modes ten and eleven. Separately, newGameLayout below is
        // shown only while gameMode is 9.
        this.endLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        this.endLayout.setVisibility(View.GONE);
      }

      // new game
      this.newGameLayout.setVisibility(this.controller.gameMode == 9 ? View.VISIBLE : View.GONE);
    }


    /**
     * Handles touches that no child view consumed. It compares the event's x and y directly with
     * each view's left, top, right and bottom edges.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // Stays true unless a press lands outside every handled area.
      boolean ret = true;

      Rect ownRect = new Rect(this.ownCardsView.getLeft(), this.ownCardsView.getTop(), this.ownCardsView.getRight(), this.ownCardsView.getBottom());

      // user pushed mouse button
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        // check coordinates
        Rect taken = this.talonView.getTopCardRect();
        // getTopCardRect is relative to the talon view, so it is shifted by the view's left and
        // top before comparing with the event.
        taken.left += this.talonView.getLeft();
        taken.top += this.talonView.getTop();
        taken.right += this.talonView.getLeft();
        taken.bottom += this.talonView.getTop();
        Rect leftRect = new Rect(this.leftCards.getLeft(), this.leftCards.getTop(), this.leftCards.getRight(), this.leftCards.getBottom());
        Rect topRect = new Rect(this.topCards.getLeft(), this.topCards.getTop(), this.topCards.getRight(), this.topCards.getBottom());
        Rect rightRect = new Rect(this.rightCards.getLeft(), this.rightCards.getTop(), this.rightCards.getRight(), this.rightCards.getBottom());
        Rect ownDirRect = new Rect(this.ownDirection.getLeft(), this.ownDirection.getTop(), this.ownDirection.getRight(), this.ownDirection.getBottom());

        // Areas are tested in a fixed order (own cards, talon, opponents, own arrow, names), and
        // the first match takes the press.
        if (ownRect.contains(x, y))
        {
          // own cards
          MauMauOwnCardsView cardsView = this.ownCardsView;
          int cardsX = x - ownRect.left;
          int cardsY = y - ownRect.top;
          // The two button rectangles are in the card view's own coordinates, hence cardsX and
          // cardsY. A press on either calls onMauButton(true).
          if (!cardsView.leftButtonRect.contains(cardsX, cardsY) && !cardsView.rightButtonRect.contains(cardsX, cardsY))
          {
            MauMauGame game = cardsView.game;
            // Only in modes 3, 7 and 4 is the press point recorded as a possible drag start.
            // ACTION_MOVE reads it.
            if (game.gameMode == 3 || game.gameMode == 7 || game.gameMode == 4)
            {
              // remember where a possible drag starts
              cardsView.touchPoint = new Point(cardsX, cardsY);
            }
          }
          else
          {
            cardsView.game.onMauButton(true);
          }
          cardsView.invalidate();
        }
        else if (taken.contains(x, y))
        {
          // taken cards
          MauMauGame game = this.controller;
          // Drawing from the talon needs mode 3, 7 or 4, a drawCount above 0 and no pending
          // action. The own-arrow branch needs drawCount 0 or a pending action, so in these modes
          // exactly one of the two applies.
          if ((game.gameMode == 3 || game.gameMode == 7 || game.gameMode == 4) && game.drawCount > 0 && !game.hasPendingAction)
          {
            // The mode is set to 0 before sending. A second tap fails the mode check until the
            // controller changes gameMode again.
            game.gameMode = 0;
            try
            {
              // The shared buffer is reset before each message so that only the code 180 is sent.
              // A send failure is swallowed and the mode stays 0.
              game.buffer.reset();
              game.out.writeInt(180);
              game.connection.sendStreamRequest(game.buffer);
            }
            catch (Exception e)
            {
              // sending failed, ignore
            }
          }
        }
        else if (leftRect.contains(x, y))
        {
          // Opponent card views get press coordinates relative to themselves.
          this.leftCards.mouseDown(x - leftRect.left, y - leftRect.top);
        }
        else if (topRect.contains(x, y))
        {
          this.topCards.mouseDown(x - topRect.left, y - topRect.top);
        }
        else if (rightRect.contains(x, y))
        {
          this.rightCards.mouseDown(x - rightRect.left, y - rightRect.top);
        }
        else if (ownDirRect.contains(x, y))
        {
          // pass the turn to the other players
          MauMauGame game = this.controller;
          if ((game.gameMode == 3 || game.gameMode == 7 || game.gameMode == 4) && (game.drawCount == 0 || game.hasPendingAction))
          {
            // Mode 1 is set and the code 240 is sent. On success the method returns true at once.
            game.gameMode = 1;
            try
            {
              game.buffer.reset();
              game.out.writeInt(240);
              game.connection.sendStreamRequest(game.buffer);
              return true;
            }
            catch (Exception e)
            {
              // sending failed, ignore
            }
          }
        }
        else
        {
          // check for chat actions
          Rect nameLeft = new Rect(this.leftName.getLeft(), this.leftName.getTop(), this.leftName.getRight(), this.leftName.getBottom());
          Rect nameTop = new Rect(this.topName.getLeft(), this.topName.getTop(), this.topName.getRight(), this.topName.getBottom());
          Rect nameRight = new Rect(this.rightName.getLeft(), this.rightName.getTop(), this.rightName.getRight(), this.rightName.getBottom());

          // Tapping an opponent's name opens that player's card through showVK, which reads the
          // profile stored in the name's tag.
          if (nameLeft.contains(x, y))
          {
            showVK(this.leftName);
          }
          else if (nameTop.contains(x, y))
          {
            showVK(this.topName);
          }
          else if (nameRight.contains(x, y))
          {
            showVK(this.rightName);
          }
          else
          {
            // A press outside all areas is reported as not handled.
            ret = false;
          }
        }
      }
      
      // user is moving mouse with pushed button
      else if (event.getAction() == MotionEvent.ACTION_MOVE)
      {
        // update draggedCardImage
        if (this.draggedCardImage.getVisibility() == View.VISIBLE)
        {
          // Once a drag runs, every move is handled here, whether or not the finger is over the
          // own cards.
          int cardWidth = ((Card) this.draggedCardImage.getTag()).bounds.width();
          int cardHeight = ((Card) this.draggedCardImage.getTag()).bounds.height();
          // The card is centred horizontally on the finger with its bottom edge at the finger.
          // Example: a 60x90 card at x=200, y=400 gets margins 170 and 310, so its midpoint is
          // (200, 355).
          this.draggedCardParams.leftMargin = x - cardWidth / 2;
          this.draggedCardParams.topMargin = y - cardHeight;
          this.draggedCardImage.setLayoutParams(this.draggedCardParams);

          // does dragged card intersect with stack card?
          int[] pos = {0, 0};
          // The stack's top card rectangle is converted to window coordinates by adding the stack
          // view's position in the window.
          this.stackView.getLocationInWindow(pos);
          int realx = pos[0] + this.stackView.getTopCardRect().left;
          int realy = pos[1] + this.stackView.getTopCardRect().top;
          int width = this.stackView.getTopCardRect().width();
          int height = this.stackView.getTopCardRect().height();
          
          
          // A drop counts only when the dragged card's midpoint lies inside the stack's top card
          // rectangle.
          Rect rrect = new Rect(realx, realy, realx + width, realy + height);
          // check if midPoint of card is in the droppingRectagle
          if (rrect.contains(this.draggedCardParams.leftMargin + cardWidth/2, this.draggedCardParams.topMargin + cardHeight/2))
          {
            // card is over the stack: snap it onto the stack card
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
            // The snap uses fresh layout params sized to the stack card. draggedCardParams is left
            // unchanged, so the next move again places the card relative to the finger.
            param.leftMargin = realx;
            param.topMargin = realy;
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.draggedCardImage.setLayoutParams(param);
            // The latest move decides: moving back off the stack sets this to false again.
            this.layDownAllowed = true;
          }
          else
          {
            this.layDownAllowed = false;
          }
        }

        // own cards
        else if (ownRect.contains(x, y))
        {
          // own cards
          MauMauOwnCardsView cardsView = this.ownCardsView;
          // Without a drag, moves over the own cards turn a recorded touch point into a drag once
          // the finger rises far enough.
          int cardsX = x - ownRect.left;
          int cardsY = y - ownRect.top;
          if (cardsView.touchPoint != null)
          {
            // The comparison is against the point stored at the previous event, which is
            // overwritten below on every smaller move. Example: stored y 50, now 38 gives 12 and
            // starts a drag; now 45 gives 5 and only updates the stored point to 45.
            if (cardsView.touchPoint.y - cardsY > 10 && cardsView.touchedCard != null)
            {
              // card was pulled upwards: start dragging it
              MauMauGame game = cardsView.game;
              Card card = cardsView.touchedCard;
              // The current mode is saved in pendingMode, and mode 2 becomes the one that
              // ACTION_UP requires to lay the card.
              game.pendingMode = game.gameMode;
              game.gameMode = 2;
              MauMauGameActivity activity = game.activity;
              int[] cardsPos = {0, 0};
              activity.ownCardsView.getLocationInWindow(cardsPos);
              int cardX = cardsPos[0] + card.bounds.left;
              int cardY = cardsPos[1] + card.bounds.top;
              int cardWidth = card.bounds.width();
              int cardHeight = card.bounds.height();
              activity.draggedCardImage.setImageResource(card.drawableId);
              activity.draggedCardImage.setTag(card);
              activity.draggedCardParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
              activity.draggedCardParams.leftMargin = cardX;
              activity.draggedCardParams.topMargin = cardY;
              activity.draggedCardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
              activity.draggedCardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
              activity.draggedCardImage.setLayoutParams(activity.draggedCardParams);
              activity.draggedCardImage.setVisibility(View.VISIBLE);
              // The image starts exactly where the card sits in the hand, the card is hidden
              // there, and the views are refreshed.
              activity.ownCardsView.setInvisibleCard(card);
              activity.updateViews();
              // Clearing touchPoint keeps this start branch from running again. From now on the
              // visible drag image routes moves to the first branch.
              cardsView.touchPoint = null;
            }
            else
            {
              cardsView.touchPoint.x = cardsX;
              cardsView.touchPoint.y = cardsY;
            }
            cardsView.invalidate();
          }
        }
      }
      
      // user released mouse button
      else if (event.getAction() == MotionEvent.ACTION_UP)
      {
        // draggedCardImage is active
        if (this.draggedCardImage.getVisibility() == View.VISIBLE)
        {
          // On release over the stack, the card's code follows the message code 130, and only
          // while mode 2 still holds. The mode then becomes 0.
          if (this.layDownAllowed)
          {
            // lay card
            MauMauGame game = this.controller;
            // The tag set when the drag started tells which card is laid.
            Card card = (Card) this.draggedCardImage.getTag();
            if (game.gameMode == 2)
            {
              game.gameMode = 0;
              try
              {
                game.buffer.reset();
                game.out.writeInt(130);
                game.out.writeInt(card.code);
                game.connection.sendStreamRequest(game.buffer);
              }
              catch (Exception e)
              {
                // sending failed, ignore
              }
            }
          }
          else
          {
            // hide cardView
            this.draggedCardImage.setVisibility(View.GONE);
            // On release away from the stack, the image is hidden, the card reappears in the hand
            // and the controller gets the card back through confirmPendingCard.
            this.ownCardsView.setInvisibleCard(null);
            this.controller.confirmPendingCard((Card) this.draggedCardImage.getTag());
          }
        }
        else if (ownRect.contains(x, y))
        {
          // own cards
          MauMauOwnCardsView cardsView = this.ownCardsView;
          // Releasing without a drag just forgets the recorded press point and redraws the hand.
          if (cardsView.touchPoint != null)
          {
            cardsView.touchPoint = null;
            cardsView.invalidate();
          }
        }
      }


      return ret;
    }


    /**
     * Handles color selection.
     */
    public void colorSelected(View view)
    {
      // The button's tag must be a numeric string, which becomes the colour code sent after the
      // message code 160. The send happens only in mode 5, the mode in which the colour panel is
      // visible, and mode 0 is set first.
      int chosenColor = Integer.parseInt((String) view.getTag());
      MauMauGame game = this.controller;
      if (game.gameMode == 5)
      {
        game.gameMode = 0;
        try
        {
          game.buffer.reset();
          game.out.writeInt(160);
          game.out.writeInt(chosenColor);
          game.connection.sendStreamRequest(game.buffer);
        }
        catch (Exception e)
        {
          // sending failed, ignore
        }
      }
    }


    /**
     * Registers this instance with ChatManager and MauMauGame before anything else reads them. It
     * may first redirect to logon or payment, then marks the activity resumed and refreshes at
     * once instead of waiting for the next tick.
     */
    @Override
    protected void onResume()
    {
      ChatManager chatManager = ChatManager.getInstance();
      // ChatManager keeps the activity in front, which openLogon and other calls can then reach.
      chatManager.currentActivity = this;

      // A session that needs a logon reopens the logon. Otherwise the payment screen is shown only when
      // hasGold is true.
      if (ConnectionService.getInstance().shouldForceLogon())
      {
        // user already logged on
        chatManager.openLogon();
      }
      else
      {
        // Reached only when no forced logon is needed.
        if (chatManager.isSpecialHidden())
        {
          // forward user to payments server first
          chatManager.showPaymentActivity(this);
        }
      }

      // set current activity
      MauMauGame.getInstance().setActivity(this);

      // start timer
      this.resumed = true;
      // The timer may have skipped several ticks while paused, so the views are rebuilt
      // immediately.
      this.updateViews();
      
      super.onResume();
    }


    /**
     * Marks the activity paused so the tick skips its work. The flag change below depends on
     * whether this is still the game's current activity.
     */
    @Override
    protected void onPause()
    {
      // stop refresh timer
      this.resumed = false;
      
      // The StringBuilder is only assembled here and is not passed anywhere.
      MauMauGame gameController = MauMauGame.getInstance();
      StringBuilder log = new StringBuilder();
      log.append("hidingActivity with mode: ").append(gameController.gameMode);
      // The list's loggedIn flag (shows an ad back in the list) is set only if this instance is
      // still the game's activity and the mode is 11 or 12, so a replaced instance stays silent.
      if (gameController.activity == this)
      {
        if (gameController.gameMode == 11 ||
            gameController.gameMode == 12)
        {
          gameController.connection.loggedIn = true;
        }
      }
      
      super.onPause();
    }


    /**
     * Reports a screen view named "MauMauGameActivity" to the application on each start.
     */
    @Override
    protected void onStart()
    {
      ((MainApplication) getApplication()).sendScreenView("MauMauGameActivity");
      
      super.onStart();
    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onStop()
    {
      super.onStop();
    }


    /**
     * Sets destroyed so that the next tick ends the loop. A tick already queued still runs once,
     * sees the flag and returns without posting again.
     */
    @Override
    protected void onDestroy()
    {
      // stop refresh timer
      this.destroyed = true;
      
      super.onDestroy();
    }


    /**
     * The sender's tag must be a Profile, as updateViews stores on the name views. A null tag does
     * nothing. Otherwise ReadCardActivity opens with the profile name under "username".
     */
    public void showVK(View sender)
    {
      Profile profile = (Profile) sender.getTag();
      if (profile != null)
      {
        Intent intent4 = new Intent(this, ReadCardActivity.class);
        intent4.putExtra("username", profile.name);
        startActivity(intent4);
      }
    }


    /**
     * Toggles ignore for the profile held by the ignore button's tag, then refreshes at once so
     * the chat bubble updates without waiting for the next tick.
     */
    public void ignorePlayer(View sender)
    {
      Profile profile = (Profile) sender.getTag();
      ChatManager.getInstance().toggleIgnore(profile.name);
      this.updateViews();
    }


    /**
     * Opens the message panel. The edit field takes focus before showSoftInput so the keyboard is
     * attached to it.
     */
    public void chatPressed(View sender)
    {
      this.messageEditLayout.setVisibility(View.VISIBLE);
      this.messageEdit.requestFocus();
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(this.messageEdit, 0);
    }


    /**
     * Sends the trimmed text if any is left. Empty or whitespace-only input is dropped, and the
     * field is cleared and the panel closed either way.
     */
    public void sendMessage(View sender)
    {
      String message = this.messageEdit.getText().toString().trim();
      if (message.length() > 0)
      {
        this.controller.sendMessage(message);
      }

      // clear message and hide layout
      this.messageEdit.setText("");
      // The keyboard is hidden through the edit field's window token before the panel disappears.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
      this.messageEditLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the message panel without sending and without clearing the typed text.
     */
    public void cancelMessage(View sender)
    {
      // hide keyboard and layout
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
      this.messageEditLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Tells the controller through hidePressed, then finishes this screen.
     */
    public void close(View sender)
    {
      // close activity
      this.controller.hidePressed();
      this.finish();
    }

    /**
     * The sender's tag is the Player stored by updateViews in mode ten. The Player is marked
     * isWonRound before MauMauRatePlayerActivity opens with its name.
     */
    public void rankPlayer(View sender)
    {
      Player player = (Player) sender.getTag();
      player.isWonRound = true;
      Intent intent4 = new Intent(this, MauMauRatePlayerActivity.class);
      intent4.putExtra("username", player.userName);
      startActivity(intent4);
    }

    /**
     * Hides the new-game panel and answers yes through answerPlayAgain.
     */
    public void newGame(View view)
    {
      // close layout
      this.newGameLayout.setVisibility(View.INVISIBLE);
      this.controller.answerPlayAgain(true);
    }

    /**
     * Hides the new-game panel and answers no through answerPlayAgain.
     */
    public void endGame(View sender)
    {
      // close layout
      this.newGameLayout.setVisibility(View.INVISIBLE);
      this.controller.answerPlayAgain(false);
    }

    /**
     * Confirms leaving: the controller's exitGame runs, then the screen finishes.
     */
    public void exitGame(View sender)
    {
      // close layout
      this.exitGameLayout.setVisibility(View.INVISIBLE);
      this.controller.exitGame();
      this.finish();
    }

    /**
     * Hides the panel and finishes the screen without calling exitGame or hidePressed.
     */
    public void cancelExitGame(View sender)
    {
      // close layout
      this.exitGameLayout.setVisibility(View.INVISIBLE);
      this.finish();
    }

    /**
     * Back asks for confirmation only when every table player's user isPrivate and the game is in
     * neither mode ten nor mode eleven. Otherwise the controller is notified and the default back
     * handling runs.
     */
    @Override
    public void onBackPressed()
    {
      // check if all players are private
      boolean onlyPrivate = true;
      Vector<Player> players = this.controller.playersOnTable;
      // The loop stops at the first user not flagged isPrivate. An empty list leaves onlyPrivate
      // true.
      for (int inx = 0; onlyPrivate && inx < players.size(); inx++)
      {
        onlyPrivate = players.get(inx).user.isPrivate;
      }
      onlyPrivate &= (!this.controller.isModeEleven() && !this.controller.isModeTen());
      
      if (onlyPrivate)
      {
        // show exitGame layout
        this.mainLayout.bringChildToFront(this.exitGameLayout);
        // The panel is brought to the front first so that it shows above the other children,
        // including the drag image.
        this.exitGameLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        this.controller.hidePressed();
        super.onBackPressed();
      }
    }
  }
