/*
 * Drives the on-screen Skat table: it reads all game state from a shared SkatTableController and
 * copies it into views, and it turns taps, drags and dialog clicks into calls back on that
 * controller. onCreate looks up every view, takes the controller from the ChatManager singleton
 * and stores itself in game.activity. refreshGameView is the central redraw; it runs on resume,
 * when the window regains focus, after each local action, and it calls the smaller update methods
 * for cards, tricks, buttons, chat and countdown. Bidding clicks are handled here against the
 * fields of a BiddingPanel, and card drags in onTouchEvent feed discardCards and selectSkatCard on
 * the controller. Leaving the table goes through canClose, which may show a confirmation layout
 * instead of finishing.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import de.jaltavik.mobile.android.base.skat.bidding.BiddingPanel;
import de.jaltavik.mobile.android.base.skat.bidding.Card;
import de.jaltavik.mobile.android.base.skat.bidding.Player;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.Vector;

/**
 * Holds no game logic of its own; every decision about what to show is read from the fields of
 * game on each refresh, so the view can be rebuilt from scratch at any time.
 */
public class SkatGameActivity extends Activity {

    private static final String TAG = SkatGameActivity.class.getName();

    /**
     * Package-private and shared with the controller, whose activity field is pointed back at this
     * instance at the end of onCreate; all reads here assume it is non-null from onCreate on.
     */
    SkatTableController game;

    // View elements
    private RelativeLayout mainLayout;
    /**
     * Shows game.errormessage on each refresh; own cards are laid out with RelativeLayout.ABOVE
     * this view, so it also fixes the card row's vertical position.
     */
    private TextView statusText;
    /**
     * Confirmation panel for leaving an unlocked table; starts invisible and is only shown by
     * canClose.
     */
    private LinearLayout exitGameLayout;

    private ImageView leftPlayerImage;
    private TextView leftPlayerRankingImage;
    private TextView leftPlayerName;
    private ImageView leftPlayerRankingFirstImage;
    /**
     * Package-private, unlike most view fields; its visibility follows player.isLeader in
     * refreshGameView.
     */
    ImageView leftPlayerOfflineImage;
    /**
     * Shown and hidden together with the icon above, and filled from player.getRemainingTime().
     */
    TextView leftPlayerOfflineCountdown;
    private TextView leftPlayerGameStatus;
    private TextView leftPlayerReizText;
    /**
     * Collapsed with GONE whenever the player's title string is empty.
     */
    private LinearLayout leftPlayerReizLayout;

    private ImageView rightPlayerImage;
    private TextView rightPlayerRankingImage;
    private TextView rightPlayerName;
    private ImageView rightPlayerRankingFirstImage;
    /**
     * Right-hand twin of leftPlayerOfflineImage, driven by the same isLeader test.
     */
    ImageView rightPlayerOfflineImage;
    /**
     * Filled from the right player's getRemainingTime() on each refresh.
     */
    TextView rightPlayerOfflineCountdown;
    private TextView rightPlayerGameStatus;
    private TextView rightPlayerReizText;
    /**
     * Collapsed with GONE whenever the right player's title string is empty.
     */
    private LinearLayout rightPlayerReizLayout;

    private TextView centerPlayerReizText;
    /**
     * Shows the own player's title in the middle of the table and collapses when that title is
     * empty.
     */
    private LinearLayout centerPlayerReizLayout;

    /**
     * Container of the bidding dialog; its switch from hidden to visible is what triggers a full
     * reset of reizDialog in refreshGameView.
     */
    private LinearLayout reizLayout;
    /**
     * Built in onCreate with this activity; reizButtonClicked reads and writes its state fields
     * directly instead of going through methods.
     */
    private BiddingPanel reizDialog;

    /**
     * Twelve hand slots; updateOwnCards fills them from index 0 upwards, so visible cards are
     * always a contiguous run starting at slot 0, which layoutOwnCards relies on when it spaces
     * them by index.
     */
    private ImageView[] ownCards = new ImageView[12];

    private LinearLayout requestButtonsLayout;
    /**
     * Seven reusable answer buttons; updateRequestButtons labels as many as game.buttonLabels has
     * entries and hides the rest.
     */
    private Button[] requestButtons = new Button[7];

    private LinearLayout selectSkatLayout;
    private TextView selectSkatHeader;
    private ImageView selectSkatLeftCard;
    private ImageView selectSkatRightCard;

    private RelativeLayout currentStichLayout;
    /**
     * Index is the card position in game.stichCards, while game.stichSeats decides their stacking
     * order.
     */
    private ImageView[] currentStichCards = new ImageView[3];
    private ImageView currentStichPlaceholder;

    /**
     * One layout per seat in the order left, right, center, matching the trickOwner value 0, 1 or
     * 2.
     */
    private LinearLayout[] lastStichLayouts = new LinearLayout[3];
    /**
     * Three cards per seat in blocks: 0-2 left, 3-5 right, 6-8 center, addressed as 3 * trickOwner
     * + i.
     */
    private ImageView[] lastStichCards = new ImageView[9];

    private LinearLayout leftPlayerCardsLayout;
    /**
     * Up to ten face-up cards of the left opponent, shown only when that player's cards vector is
     * non-null.
     */
    private ImageView[] leftPlayerCards = new ImageView[10];

    private LinearLayout rightPlayerCardsLayout;
    /**
     * Up to ten face-up cards of the right opponent, handled like the left ones.
     */
    private ImageView[] rightPlayerCards = new ImageView[10];

    private Button throwCardsButton;
    private Button singleSchenkenButton;
    private Button schenkenButton;

    private LinearLayout resultLayout;
    private TextView resultHeader;
    /**
     * Index 0 takes game.scoreNames and index 1 takes game.scoreValues.
     */
    private TextView[] resultRows = new TextView[2];
    /**
     * Shown only when game.extraCards holds exactly two cards.
     */
    private ImageView[] resultCards = new ImageView[2];

    /**
     * Speech bubbles ordered left, right, center, system, matching the first four entries of
     * game.bubbleMessages.
     */
    private LinearLayout[] chatLayouts = new LinearLayout[4];
    /**
     * Text views for the four bubbles, in the same order as chatLayouts.
     */
    private TextView[] chatTexts = new TextView[4];

    private LinearLayout systemTextLayout;
    private TextView systemText;

    private LinearLayout messageEditLayout;
    private EditText messageEdit;

    /**
     * Index 0 rates the left player and index 1 the right player, matching the tag read in
     * rateButtonPressed.
     */
    private Button[] ratePlayerButtons = new Button[2];
    private ImageView[] ratePositiveImages = new ImageView[2];
    /**
     * Shown for a player whose user.oldRanking is negative; the positive image is shown for a
     * positive value.
     */
    private LinearLayout[] rateNegativeLayouts = new LinearLayout[2];

    private LinearLayout interactiveLayout;
    private ImageButton changeOrderButton;
    private TextView countdownText;

    // Other fields
    private boolean cardsCramped;
    /**
     * Card size multiplier; set to 1 in onCreate and applied to the width, height and spacing of
     * own cards everywhere they are laid out.
     */
    private float scale;

    /**
     * Order matters here: the no-title feature is requested before setContentView, since Android
     * rejects window features once content has been added. Views are looked up next, then the
     * bidding panel is built, and game.activity is assigned last so the controller only sees this
     * activity once every field is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.skat_game);
        scale = 1;
        // Takes the controller from the app-wide ChatManager instance, so the game state outlives
        // this activity and is only mirrored here.
        game = ChatManager.getInstance().skatGame.tableController;

        mainLayout = (RelativeLayout)findViewById(R.id.skatgame_main_layout);
        statusText = (TextView)findViewById(R.id.skatgame_status);
        exitGameLayout = (LinearLayout)findViewById(R.id.skatgame_exitgame_layout);
        // Kept hidden until canClose decides a confirmation is needed.
        exitGameLayout.setVisibility(View.INVISIBLE);

        leftPlayerImage = (ImageView)findViewById(R.id.skatgame_leftplayer_image);
        leftPlayerRankingImage = (TextView)findViewById(R.id.skatgame_leftplayer_ranking_image);
        leftPlayerName = (TextView)findViewById(R.id.skatgame_leftplayer_name);
        leftPlayerRankingFirstImage = (ImageView)findViewById(R.id.skatgame_leftplayer_rankingfirst_image);
        leftPlayerOfflineImage = (ImageView)findViewById(R.id.skatgame_leftplayer_offline_image);
        leftPlayerOfflineCountdown = (TextView)findViewById(R.id.skatgame_leftplayer_offline_countdown);
        leftPlayerGameStatus = (TextView)findViewById(R.id.skatgame_leftplayer_gamestatus);
        leftPlayerReizText = (TextView)findViewById(R.id.skatgame_leftplayer_reiztext);
        leftPlayerReizLayout = (LinearLayout)findViewById(R.id.skatgame_leftplayer_reizlayout);

        rightPlayerImage = (ImageView)findViewById(R.id.skatgame_rightplayer_image);
        rightPlayerRankingImage = (TextView)findViewById(R.id.skatgame_rightplayer_ranking_image);
        rightPlayerName = (TextView)findViewById(R.id.skatgame_rightplayer_name);
        rightPlayerRankingFirstImage = (ImageView)findViewById(R.id.skatgame_rightplayer_rankingfirst_image);
        rightPlayerOfflineImage = (ImageView)findViewById(R.id.skatgame_rightplayer_offline_image);
        rightPlayerOfflineCountdown = (TextView)findViewById(R.id.skatgame_rightplayer_offline_countdown);
        rightPlayerGameStatus = (TextView)findViewById(R.id.skatgame_rightplayer_gamestatus);
        rightPlayerReizText = (TextView)findViewById(R.id.skatgame_rightplayer_reiztext);
        rightPlayerReizLayout = (LinearLayout)findViewById(R.id.skatgame_rightplayer_reizlayout);

        centerPlayerReizText = (TextView)findViewById(R.id.skatgame_centerplayer_reiztext);
        centerPlayerReizLayout = (LinearLayout)findViewById(R.id.skatgame_centerplayer_reizlayout);

        reizLayout = (LinearLayout)findViewById(R.id.skatgame_reiz_layout);

        ownCards[0] = (ImageView)findViewById(R.id.skatgame_owncard0);
        ownCards[1] = (ImageView)findViewById(R.id.skatgame_owncard1);
        ownCards[2] = (ImageView)findViewById(R.id.skatgame_owncard2);
        ownCards[3] = (ImageView)findViewById(R.id.skatgame_owncard3);
        ownCards[4] = (ImageView)findViewById(R.id.skatgame_owncard4);
        ownCards[5] = (ImageView)findViewById(R.id.skatgame_owncard5);
        ownCards[6] = (ImageView)findViewById(R.id.skatgame_owncard6);
        ownCards[7] = (ImageView)findViewById(R.id.skatgame_owncard7);
        ownCards[8] = (ImageView)findViewById(R.id.skatgame_owncard8);
        ownCards[9] = (ImageView)findViewById(R.id.skatgame_owncard9);
        ownCards[10] = (ImageView)findViewById(R.id.skatgame_owncard10);
        ownCards[11] = (ImageView)findViewById(R.id.skatgame_owncard11);

        requestButtonsLayout = (LinearLayout)findViewById(R.id.skatgame_requestbuttons_layout);
        requestButtons[0] = (Button)findViewById(R.id.skatgame_requestbutton0);
        requestButtons[1] = (Button)findViewById(R.id.skatgame_requestbutton1);
        requestButtons[2] = (Button)findViewById(R.id.skatgame_requestbutton2);
        requestButtons[3] = (Button)findViewById(R.id.skatgame_requestbutton3);
        requestButtons[4] = (Button)findViewById(R.id.skatgame_requestbutton4);
        requestButtons[5] = (Button)findViewById(R.id.skatgame_requestbutton5);
        requestButtons[6] = (Button)findViewById(R.id.skatgame_requestbutton6);

        selectSkatLayout = (LinearLayout)findViewById(R.id.skatgame_select_skat_layout);
        selectSkatHeader = (TextView)findViewById(R.id.skatgame_select_skat_header);
        selectSkatLeftCard = (ImageView)findViewById(R.id.skatgame_select_skat_leftcard);
        selectSkatRightCard = (ImageView)findViewById(R.id.skatgame_select_skat_rightcard);

        currentStichLayout = (RelativeLayout)findViewById(R.id.skatgame_currentstich_layout);
        currentStichCards[0] = (ImageView)findViewById(R.id.skatgame_currentstich0);
        currentStichCards[1] = (ImageView)findViewById(R.id.skatgame_currentstich1);
        currentStichCards[2] = (ImageView)findViewById(R.id.skatgame_currentstich2);
        currentStichPlaceholder = (ImageView)findViewById(R.id.skatgame_currentstich_placeholder);

        lastStichLayouts[0] = (LinearLayout)findViewById(R.id.skatgame_leftplayer_laststichlayout);
        lastStichLayouts[1] = (LinearLayout)findViewById(R.id.skatgame_rightplayer_laststichlayout);
        lastStichLayouts[2] = (LinearLayout)findViewById(R.id.skatgame_centerplayer_laststichlayout);
        lastStichCards[0] = (ImageView)findViewById(R.id.skatgame_leftplayer_laststich0);
        lastStichCards[1] = (ImageView)findViewById(R.id.skatgame_leftplayer_laststich1);
        lastStichCards[2] = (ImageView)findViewById(R.id.skatgame_leftplayer_laststich2);
        lastStichCards[3] = (ImageView)findViewById(R.id.skatgame_rightplayer_laststich0);
        lastStichCards[4] = (ImageView)findViewById(R.id.skatgame_rightplayer_laststich1);
        lastStichCards[5] = (ImageView)findViewById(R.id.skatgame_rightplayer_laststich2);
        lastStichCards[6] = (ImageView)findViewById(R.id.skatgame_centerplayer_laststich0);
        lastStichCards[7] = (ImageView)findViewById(R.id.skatgame_centerplayer_laststich1);
        lastStichCards[8] = (ImageView)findViewById(R.id.skatgame_centerplayer_laststich2);

        leftPlayerCardsLayout = (LinearLayout)findViewById(R.id.skatgame_leftplayer_cardslayout);
        leftPlayerCards[0] = (ImageView)findViewById(R.id.skatgame_leftplayer_card0);
        leftPlayerCards[1] = (ImageView)findViewById(R.id.skatgame_leftplayer_card1);
        leftPlayerCards[2] = (ImageView)findViewById(R.id.skatgame_leftplayer_card2);
        leftPlayerCards[3] = (ImageView)findViewById(R.id.skatgame_leftplayer_card3);
        leftPlayerCards[4] = (ImageView)findViewById(R.id.skatgame_leftplayer_card4);
        leftPlayerCards[5] = (ImageView)findViewById(R.id.skatgame_leftplayer_card5);
        leftPlayerCards[6] = (ImageView)findViewById(R.id.skatgame_leftplayer_card6);
        leftPlayerCards[7] = (ImageView)findViewById(R.id.skatgame_leftplayer_card7);
        leftPlayerCards[8] = (ImageView)findViewById(R.id.skatgame_leftplayer_card8);
        leftPlayerCards[9] = (ImageView)findViewById(R.id.skatgame_leftplayer_card9);

        rightPlayerCardsLayout = (LinearLayout)findViewById(R.id.skatgame_rightplayer_cardslayout);
        rightPlayerCards[0] = (ImageView)findViewById(R.id.skatgame_rightplayer_card0);
        rightPlayerCards[1] = (ImageView)findViewById(R.id.skatgame_rightplayer_card1);
        rightPlayerCards[2] = (ImageView)findViewById(R.id.skatgame_rightplayer_card2);
        rightPlayerCards[3] = (ImageView)findViewById(R.id.skatgame_rightplayer_card3);
        rightPlayerCards[4] = (ImageView)findViewById(R.id.skatgame_rightplayer_card4);
        rightPlayerCards[5] = (ImageView)findViewById(R.id.skatgame_rightplayer_card5);
        rightPlayerCards[6] = (ImageView)findViewById(R.id.skatgame_rightplayer_card6);
        rightPlayerCards[7] = (ImageView)findViewById(R.id.skatgame_rightplayer_card7);
        rightPlayerCards[8] = (ImageView)findViewById(R.id.skatgame_rightplayer_card8);
        rightPlayerCards[9] = (ImageView)findViewById(R.id.skatgame_rightplayer_card9);

        throwCardsButton = (Button)findViewById(R.id.skatgame_singleplayer_button_throwcards);
        singleSchenkenButton = (Button)findViewById(R.id.skatgame_singleplayer_button_schenken);
        schenkenButton = (Button)findViewById(R.id.skatgame_button_schenken);

        resultLayout = (LinearLayout)findViewById(R.id.skatgame_result_layout);
        resultHeader = (TextView)findViewById(R.id.skatgame_result_header);
        resultRows[0] = (TextView)findViewById(R.id.skatgame_result_leftrow);
        resultRows[1] = (TextView)findViewById(R.id.skatgame_result_rightrow);
        resultCards[0] = (ImageView)findViewById(R.id.skatgame_result_card0);
        resultCards[1] = (ImageView)findViewById(R.id.skatgame_result_card1);

        chatLayouts[0] = (LinearLayout)findViewById(R.id.skatgame_leftplayer_chatlayout);
        chatLayouts[1] = (LinearLayout)findViewById(R.id.skatgame_rightplayer_chatlayout);
        chatLayouts[2] = (LinearLayout)findViewById(R.id.skatgame_centerplayer_chatlayout);
        chatLayouts[3] = (LinearLayout)findViewById(R.id.skatgame_system_chatlayout);
        chatTexts[0] = (TextView)findViewById(R.id.skatgame_leftplayer_chattext);
        chatTexts[1] = (TextView)findViewById(R.id.skatgame_rightplayer_chattext);
        chatTexts[2] = (TextView)findViewById(R.id.skatgame_centerplayer_chattext);
        chatTexts[3] = (TextView)findViewById(R.id.skatgame_system_chattext);

        systemTextLayout = (LinearLayout)findViewById(R.id.skatgame_system_textlayout);
        systemText = (TextView)findViewById(R.id.skatgame_system_text);
        messageEdit = (EditText)findViewById(R.id.skatgame_message_edit);
        // Stops the soft keyboard from switching to its full-screen extracted editor in landscape,
        // so the table stays visible while typing.
        messageEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        messageEditLayout = (LinearLayout)findViewById(R.id.skatgame_message_edit_layout);

        ratePlayerButtons[0] = (Button)findViewById(R.id.skatgame_rateplayer0);
        ratePlayerButtons[1] = (Button)findViewById(R.id.skatgame_rateplayer1);
        ratePositiveImages[0] = (ImageView)findViewById(R.id.skatgame_ratePlayer0_positiv);
        ratePositiveImages[1] = (ImageView)findViewById(R.id.skatgame_ratePlayer1_positiv);
        rateNegativeLayouts[0] = (LinearLayout)findViewById(R.id.skatgame_ratePlayer0_negativ);
        rateNegativeLayouts[1] = (LinearLayout)findViewById(R.id.skatgame_ratePlayer1_negativ);

        interactiveLayout = (LinearLayout)findViewById(R.id.skatgame_interactive_layout);
        // Holds the request buttons and other controls; refresh code brings it to the front when
        // buttons or rating controls appear.
        interactiveLayout.setVisibility(View.VISIBLE);
        countdownText = (TextView)findViewById(R.id.skatgame_countdown);
        changeOrderButton = (ImageButton)findViewById(R.id.skatgame_button_change_order);

        // Created after all views exist, passing this activity to the panel.
        reizDialog = new BiddingPanel(this);

        requestButtonsLayout.setVisibility(View.VISIBLE);
        // Runs before the first layout pass, when mainLayout.getWidth() is still 0; startPosition
        // then comes out negative (0 - 7 * half a card width), so cardsCramped becomes true and
        // the next updateOwnCards retries the layout with real sizes.
        layoutOwnCards(false);
        game.activity = this;
    }

    /**
     * Forwards the bid decision to game.sendBidAnswer; called through dialog.activity from
     * reizButtonClicked with true or false depending on the button.
     */
    private void notifyGameState(boolean fold) {
        game.sendBidAnswer(fold);
    }

    /*=============================================================================================
    Click callbacks for Views
    =============================================================================================*/
    public void requestButtonPressed(View view) {
        // Each request button carries its index as a string tag; a non-numeric tag throws
        // NumberFormatException.
        int id = Integer.parseInt((String)view.getTag());
        // All buttons are hidden at once so a second tap cannot send another answer before the
        // controller updates buttonLabels and the next refresh redraws them.
        for (int i = 0; i < requestButtons.length; i++) {
            requestButtons[i].setVisibility(View.GONE);
        }
        game.requestButtonPressed(id);
    }

    /**
     * Opens the profile card of the left or right player.
     * @param view the clicked view, tagged with the player index
     */
    public void showVK(View view) {
        // Tag "0" selects the left player and any other number the right one; both players are
        // assumed non-null here.
        int index = Integer.parseInt((String)view.getTag());
        // Passes the chosen player's name as the "username" extra to ReadCardActivity.
        Intent intent = new Intent(this, ReadCardActivity.class);
        intent.putExtra("username", (index == 0)? game.leftPlayer.name : game.rightPlayer.name);
        startActivity(intent);
    }

    public void rateButtonPressed(View view) {
        // Same tag rule as showVK: "0" rates the left player and any other number the right one.
        int index = Integer.parseInt((String)view.getTag());
        // Passes the chosen player's name as the "username" extra to SkatRatePlayerActivity.
        Intent intent = new Intent(this, SkatRatePlayerActivity.class);
        intent.putExtra("username", (index == 0)? game.leftPlayer.name : game.rightPlayer.name);
        startActivity(intent);
    }

    public void chatPressed(View view) {
        // RelativeLayout draws children in order, so the edit panel is moved to the end of the
        // child list to sit above the cards and buttons.
        messageEditLayout.setVisibility(View.VISIBLE);
        mainLayout.bringChildToFront(messageEditLayout);
        // Focus must be on the field before showSoftInput, otherwise the input method has no
        // target to attach to.
        messageEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageEdit, 0);
    }

    public void statsPressed(View view) {
        // Opens the in-game statistics screen with no extras; it gets its data elsewhere.
        Intent intent = new Intent(this, SkatInGameStatisticActivity.class);
        startActivity(intent);
    }

    public void sendMessage(View view) {
        // sende diese Nachricht
        String text = messageEdit.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and not sent, but the field is still cleared
        // and the panel closed below.
        if (text.length() > 0) {
            game.sendMessage(text);
        }
        messageEdit.setText("");
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the field's window token, which is valid while the view is attached.
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEditLayout.setVisibility(View.INVISIBLE);

        // Redraws at once so the game view reflects any state the controller changed while
        // sending.
        refreshGameView();
    }

    public void cancelMessage(View view) {
        // Closes the panel without clearing the typed text, so it is still there the next time
        // chatPressed opens it.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEditLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the countdown and the three optional-action flags locally before the server answers,
     * so the refresh at the end hides the throw-cards, double-round and skat-selection controls at
     * once.
     */
    public void forceSchenkenPressed(View view) {
        game.countdown = 0;
        game.canShowHand = false;
        game.canDoubleRound = false;
        game.discardRequested = false;
        SkatClient connection = game.connection;
        // The connection's buffer is shared, so it is reset before each request to drop leftover
        // bytes; the request goes out with code 433 and argument 0.
        connection.buffer.reset();
        SkatClient.sendSkatRequest(433, 0, connection.buffer);
        refreshGameView();
    }

    public void throwCardsPressed(View view) {
        // Clears the same local flags as forceSchenkenPressed, then sends request code 432 with
        // argument 0 through the reset shared buffer.
        game.countdown = 0;
        game.canShowHand = false;
        game.canDoubleRound = false;
        game.discardRequested = false;
        SkatClient connection = game.connection;
        connection.buffer.reset();
        SkatClient.sendSkatRequest(432, 0, connection.buffer);
        refreshGameView();
    }

    public void schenkenPressed(View view) {
        // Clears canRequest instead of the single-player flags, so the refresh hides
        // schenkenButton; request code 427 with argument 0 follows through the reset shared
        // buffer.
        game.countdown = 0;
        game.canRequest = false;
        game.discardRequested = false;
        SkatClient connection = game.connection;
        connection.buffer.reset();
        SkatClient.sendSkatRequest(427, 0, connection.buffer);
        refreshGameView();
    }

    /*=============================================================================================
    Methods to update view
    =============================================================================================*/
    @Override
    protected void onResume() {
        // Registers this activity as the current one on the ChatManager singleton before
        // redrawing.
        ChatManager.getInstance().currentActivity = this;
        refreshGameView();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Also refreshes when focus returns from dialogs or other activities, since game state may
        // have changed in the meantime.
        if (hasFocus) {
            refreshGameView();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Rebuilds the whole table from game in a fixed order: opponents, own bid text, seat-order
     * icon, hand, bidding dialog, request buttons, skat selection, status, tricks, optional
     * buttons, result, chat, rating controls, countdown and background. Each step only reads
     * controller fields, so calling it repeatedly is harmless; the bidding dialog reset runs only
     * on its hidden-to-visible change.
     */
    public final void refreshGameView() {
        // Anzeige des linken Spieler aktualisieren
        Player player;
        // A null left player skips this whole block, leaving whatever the views last showed.
        player = game.leftPlayer;
        if (player != null) {
            leftPlayerName.setText(player.name);
            leftPlayerName.setTextColor(player.getTextColor());
            // The avatar is shown only when player.user.isOwner() is true; otherwise the image is
            // hidden and its bitmap released.
            if (player.user.isOwner()) {
                leftPlayerImage.setVisibility(View.VISIBLE);
                // A bitmap already held on the user is used directly; only without one is a
                // download started.
                if (player.user.avatar != null) {
                    leftPlayerImage.setImageBitmap(player.user.avatar);
                } else {
                    // A loading placeholder is shown first and the user object is stored as the
                    // view's tag while ImageLoader fetches the thumbnail.
                    leftPlayerImage.setImageResource(R.drawable.app_imageloader01);
                    leftPlayerImage.setTag(player.user);
                    ChatManager.getInstance();
                    // The name is URL-encoded and a random number is appended so each request URL
                    // differs.
                    String url = "http://gallery.cardclub.example/upload/skins/get_image.php?gallery=eden&android=1"
                            + "&user_name=" + ChatManager.urlEncode(player.name)
                            + "&g=1&thumb50=true&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
                    new ImageLoader(leftPlayerImage).load(url);
                }
            } else {
                leftPlayerImage.setVisibility(View.INVISIBLE);
                leftPlayerImage.setImageBitmap(null);
            }
            // Zero points hides the crown. Negative shows the red crown, 1-499 the plain crown
            // with the number, 500-999 crown500 and 1000 or more crown1000, both without text; for
            // example 750 picks icon_crown500 with an empty label.
            if (player.points != 0) {
                leftPlayerRankingImage.setBackgroundResource((player.points < 0)? R.drawable.icon_crownred : (
                        (player.points < 500)? R.drawable.icon_crown : (
                                (player.points < 1000)? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
                leftPlayerRankingImage.setText((player.points < 500)? "" + player.points : "");
                leftPlayerRankingImage.setVisibility(View.VISIBLE);
            } else {
                leftPlayerRankingImage.setVisibility(View.INVISIBLE);
            }
            // Shown only while player.isActive is true.
            leftPlayerRankingFirstImage.setVisibility(player.isActive? View.VISIBLE : View.INVISIBLE);
            // Both the icon and its countdown text follow player.isLeader.
            leftPlayerOfflineImage.setVisibility(player.isLeader? View.VISIBLE : View.INVISIBLE);
            leftPlayerOfflineCountdown.setVisibility(player.isLeader? View.VISIBLE : View.INVISIBLE);
            leftPlayerOfflineCountdown.setText(player.getRemainingTime());
            // The status line is filled from player.avatarUrl.
            leftPlayerGameStatus.setText(player.avatarUrl);
            leftPlayerReizText.setText(player.title);
            // player.title must be non-null; an empty title collapses the bid bubble.
            leftPlayerReizLayout.setVisibility((player.title.length() > 0)? View.VISIBLE : View.GONE);
            // A null cards vector hides the whole row, while an empty one keeps the row visible
            // with every card GONE.
            if (player.cards != null) {
                leftPlayerCardsLayout.setVisibility(View.VISIBLE);
                // At most ten cards are shown; entries past index 9 in player.cards are ignored.
                for (int i = 0; i < 10; i++) {
                    if (i < player.cards.size()) {
                        Card card = player.cards.get(i);
                        leftPlayerCards[i].setVisibility(View.VISIBLE);
                        leftPlayerCards[i].setImageResource(card.getImageResource());
                    } else {
                        leftPlayerCards[i].setVisibility(View.GONE);
                    }
                }
            } else {
                leftPlayerCardsLayout.setVisibility(View.GONE);
            }
        }
        // Anzeige des rechten Spieler aktualisieren
        player = game.rightPlayer;
        // Right player is handled exactly like the left one, with the same crown thresholds and
        // visibility rules.
        if (player != null) {
            rightPlayerName.setText(player.name);
            rightPlayerName.setTextColor(player.getTextColor());
            if (player.user.isOwner()) {
                rightPlayerImage.setVisibility(View.VISIBLE);
                if (player.user.avatar != null) {
                    rightPlayerImage.setImageBitmap(player.user.avatar);
                } else {
                    rightPlayerImage.setImageResource(R.drawable.app_imageloader01);
                    rightPlayerImage.setTag(player.user);
                    ChatManager.getInstance();
                    String url = "http://gallery.cardclub.example/upload/skins/get_image.php?gallery=eden&android=1"
                            + "&user_name=" + ChatManager.urlEncode(player.name)
                            + "&g=1&thumb50=true&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
                    new ImageLoader(rightPlayerImage).load(url);
                }
            } else {
                rightPlayerImage.setVisibility(View.INVISIBLE);
                rightPlayerImage.setImageBitmap(null);
            }
            // Same thresholds as the left side: negative red, 1-499 with number, 500-999 and 1000+
            // without text.
            if (player.points != 0) {
                rightPlayerRankingImage.setBackgroundResource((player.points < 0)? R.drawable.icon_crownred : (
                        (player.points < 500)? R.drawable.icon_crown : (
                                (player.points < 1000)? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
                rightPlayerRankingImage.setText((player.points < 500)? "" + player.points : "");
                rightPlayerRankingImage.setVisibility(View.VISIBLE);
            } else {
                rightPlayerRankingImage.setVisibility(View.INVISIBLE);
            }
            rightPlayerRankingFirstImage.setVisibility(player.isActive? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineImage.setVisibility(player.isLeader? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineCountdown.setVisibility(player.isLeader? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineCountdown.setText(player.getRemainingTime());
            rightPlayerGameStatus.setText(player.avatarUrl);
            rightPlayerReizText.setText(player.title);
            rightPlayerReizLayout.setVisibility((player.title.length() > 0)? View.VISIBLE : View.GONE);
            // A null cards vector hides the row; otherwise up to ten cards are shown and the
            // remaining slots are GONE.
            if (player.cards != null) {
                rightPlayerCardsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 10; i++) {
                    if (i < player.cards.size()) {
                        Card card = player.cards.get(i);
                        rightPlayerCards[i].setVisibility(View.VISIBLE);
                        rightPlayerCards[i].setImageResource(card.getImageResource());
                    } else {
                        rightPlayerCards[i].setVisibility(View.GONE);
                    }
                }
            } else {
                rightPlayerCardsLayout.setVisibility(View.GONE);
            }
        }
        // Der eigene Reiz wird in der Mitte in den Hintergrund geschrieben
        player = game.ownPlayer;
        // Only the bid text is shown for the own player; name, crown and avatar have no views in
        // the middle.
        if (player != null) {
            centerPlayerReizText.setText(player.title);
            centerPlayerReizLayout.setVisibility((player.title.length() > 0)? View.VISIBLE : View.GONE);
        }

        // Zeichnet das Symbol für die Ausspielreihenfolge
        int seat = game.dealerSeat;
        // Seats 0, 1 and 2 pick skat_order1 to skat_order3; any other dealerSeat value falls
        // through to skat_order4.
        changeOrderButton.setImageResource(
                (seat == 0)? R.drawable.skat_order1 : ((seat == 1)? R.drawable.skat_order2 : ((seat == 2)? R.drawable.skat_order3 : R.drawable.skat_order4)));

        // Anzeige der Karten des Spielers aktualisieren
        updateOwnCards();

        // Zeige den Reizdialog an
        if (game.bidDialogVisible) {
            // The reset below runs only when the dialog goes from hidden to visible, so choices
            // made during one bidding round survive later refreshes.
            if (reizLayout.getVisibility() != View.VISIBLE) {
                // Initialise the bidding dialog with the current hand
                BiddingPanel dialog = reizDialog;
                Vector<Card> handCards = game.handCards;
                // The panel gets the controller's hand vector itself, not a copy.
                dialog.cards = handCards;
                new StringBuilder("initReizDialog: initialized with ")
                        .append(handCards != null ? handCards.size() + " cards" : "NULL !!!!!!!!!");
                // Clears any chosen limit and computed value from a previous round.
                dialog.forcedValue = 0;
                dialog.computedValue = 0;
                dialog.announcementText.setText("");
                // Game types start idle (selectable), while hand, schneider, schwarz, offen and
                // accept start disabled until a type is chosen in reizButtonClicked.
                dialog.clubsState = dialog.stateIdle;
                dialog.spadesState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                dialog.handState = dialog.stateDisabled;
                dialog.schneiderState = dialog.stateDisabled;
                dialog.schwarzState = dialog.stateDisabled;
                dialog.offenState = dialog.stateDisabled;
                dialog.acceptState = dialog.stateDisabled;
                dialog.updateButtons();
                dialog.setHeader("");
                dialog.setButtonTexts(new String[]{"", ""});
                dialog.colorDirectButtons(0);
                // Made visible last so the check above sees the hidden state only once per round.
                reizLayout.setVisibility(View.VISIBLE);
            }
            // The bid currently asked for; reizButtonClicked compares it with forcedValue or
            // computedValue to decide whether to answer automatically.
            reizDialog.cardValue = game.bidTarget;
            reizDialog.setHeader(game.infoText);
            reizDialog.setButtonTexts(game.playerNames);
        } else {
            // Hiding the layout also arms the reset for the next time bidding starts.
            reizLayout.setVisibility(View.GONE);
        }

        // Zeige die Buttons für Annahme / Ablehnung an
        updateRequestButtons();

        // Zeigt den Layout für die Auswahl der Karten vom Skat
        selectSkatLayout.setVisibility(game.discardRequested? View.VISIBLE : View.GONE);

        // Aktualisiert die Statuszeile
        statusText.setText(game.errormessage);

        // Aktualisiert die Darstellung des aktuellen Stichs
        updateCurrentStich();

        // Aktualisiert die Darstellung des letzten Stichs
        updateLastStich();

        // Zeige eventuelle Buttons jetzt spielen an
        schenkenButton.setVisibility(game.canRequest? View.VISIBLE : View.GONE);
        // The three optional-action buttons each follow one controller flag, which the press
        // handlers above clear before refreshing.
        singleSchenkenButton.setVisibility(game.canDoubleRound? View.VISIBLE : View.GONE);
        throwCardsButton.setVisibility(game.canShowHand? View.VISIBLE : View.GONE);

        // Zeige eventuelle Ergebnis an
        if (game.resultPending) {
            // The result panel shows game.scoreTitle, scoreNames and scoreValues; a non-empty
            // scoreTitle also hides the whole hand in updateOwnCards.
            resultLayout.setVisibility(View.VISIBLE);
            resultHeader.setText(game.scoreTitle);
            resultRows[0].setText(game.scoreNames);
            resultRows[1].setText(game.scoreValues);
            // Exactly two extra cards are shown face up; any other count hides both slots.
            if (game.extraCards.size() == 2) {
                resultCards[0].setImageResource(game.extraCards.get(0).getImageResource());
                resultCards[0].setVisibility(View.VISIBLE);
                resultCards[1].setImageResource(game.extraCards.get(1).getImageResource());
                resultCards[1].setVisibility(View.VISIBLE);
            } else {
                resultCards[0].setVisibility(View.GONE);
                resultCards[1].setVisibility(View.GONE);
            }
        } else {
            resultLayout.setVisibility(View.GONE);
        }

        // Aktualisiert Nachrichten der Spieler
        updateChat();

        // Schaltet die Buttons für schlecht/gutes Verhalten frei
        if (game.continueOffered) {
            for (int i = 0; i < ratePlayerButtons.length; i++) {
                ratePlayerButtons[i].setVisibility(View.VISIBLE);
            }
            ratePlayerButtons[0].setText(getString(R.string.rate_player, game.leftPlayer.name));
            ratePlayerButtons[1].setText(getString(R.string.rate_player, game.rightPlayer.name));
            // Moved to the front so the rating buttons are not covered by card views.
            mainLayout.bringChildToFront(interactiveLayout);

            // A null user counts as rating 0: negative shows the negative layout, 0 shows neither
            // and positive shows the positive image.
            int rating = (game.leftPlayer.user != null)? game.leftPlayer.user.oldRanking : 0;
            if (rating < 0) {
                ratePositiveImages[0].setVisibility(View.GONE);
                rateNegativeLayouts[0].setVisibility(View.VISIBLE);
            } else if (rating == 0) {
                ratePositiveImages[0].setVisibility(View.GONE);
                rateNegativeLayouts[0].setVisibility(View.GONE);
            } else {
                ratePositiveImages[0].setVisibility(View.VISIBLE);
                rateNegativeLayouts[0].setVisibility(View.GONE);
            }
            // Same three-way rule for the right player in slot 1.
            rating = (game.rightPlayer.user != null)? game.rightPlayer.user.oldRanking : 0;
            if (rating < 0) {
                ratePositiveImages[1].setVisibility(View.GONE);
                rateNegativeLayouts[1].setVisibility(View.VISIBLE);
            } else if (rating == 0) {
                ratePositiveImages[1].setVisibility(View.GONE);
                rateNegativeLayouts[1].setVisibility(View.GONE);
            } else {
                ratePositiveImages[1].setVisibility(View.VISIBLE);
                rateNegativeLayouts[1].setVisibility(View.GONE);
            }
        } else {
            // Without an offer every rating button and marker is hidden.
            for (int i = 0; i < ratePlayerButtons.length; i++) {
                ratePlayerButtons[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < ratePositiveImages.length; i++) {
                ratePositiveImages[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < rateNegativeLayouts.length; i++) {
                rateNegativeLayouts[i].setVisibility(View.GONE);
            }
        }

        updateCountdown();

        systemText.setText(game.title);
        // Zeigt den Hintergrund passend zum spiel anzeigen
        mainLayout.setBackgroundResource(
                game.isRulesGame()? (
                        game.isSpecialGame()? R.drawable.skat_backdrop_tournament : R.drawable.skat_backdrop_price)
                        : R.drawable.skat_backdrop_pub);
    }

    /**
     * Shows game.countdown as minutes and zero-padded seconds: 75 gives 1 and 15, printed as "
     * 1:15 " on green; 15 gives "   0:15 " on yellow; 9 gives "   0:09 " on red. Zero or negative
     * hides the timer.
     */
    public final void updateCountdown() {
        int count = game.countdown;
        if (count > 0) {
            countdownText.setVisibility(View.VISIBLE);
            int minutes = count / 60;
            int seconds = count % 60;
            countdownText.setText("   " + minutes + ":" + (seconds < 10? "0" : "") + seconds + " ");
            // Above 20 is green, 11-20 yellow and 1-10 red.
            countdownText.setBackgroundResource((count > 20)? R.drawable.timer_green : ((count > 10)? R.drawable.timer_yellow : R.drawable.timer_red));
        } else {
            countdownText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * game.bubbleMessages needs at least four entries; entry i drives bubble i, and a null or
     * empty entry hides that bubble.
     */
    public final void updateChat() {
        // Aktualisiert die Sprechblasen der Spieler und des Systems
        String[] messages = game.bubbleMessages;
        for (int i = 0; i < chatLayouts.length; i++) {
            if (messages[i] != null && messages[i].length() > 0) {
                chatTexts[i].setText(messages[i]);
                chatLayouts[i].setVisibility(View.VISIBLE);
            } else {
                chatLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the previous trick only when game.lastStich holds exactly three cards, and only at the
     * seat in game.trickOwner, which must be 0, 1 or 2. For owner 1 the cards go into
     * lastStichCards 3, 4 and 5 and only the right layout is visible; any other count hides all
     * three layouts.
     */
    private void updateLastStich() {
        Vector<Card> cards = game.lastStich;

        if (cards.size() == 3) {
            // Show the last stich
            for (int i = 0; i < 3; i++) {
                lastStichLayouts[i].setVisibility((i == game.trickOwner)? View.VISIBLE : View.INVISIBLE);
                lastStichCards[3 * game.trickOwner + i].setImageResource(cards.get(i).getImageResource());
            }
        } else {
            // Remove the last stich
            for (int i = 0; i < 3; i++) {
                lastStichLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Placeholder visibility follows game.playRequested and is read by onTouchEvent as the cue
     * that a card may be dragged to the trick. game.stichCards and game.stichSeats need at least
     * three entries, and each seat value must index currentStichCards.
     */
    private void updateCurrentStich() {
        currentStichPlaceholder.setVisibility(game.playRequested? View.VISIBLE : View.GONE);
        Card[] cards = game.stichCards;
        int[] stichSeats = game.stichSeats;
        for (int i = 0; i < 3; i++) {
            // A null entry hides that slot but keeps its space, since INVISIBLE is used rather
            // than GONE.
            if (cards[i] != null) {
                currentStichCards[i].setImageResource(cards[i].getImageResource());
                currentStichCards[i].setVisibility(View.VISIBLE);
            } else {
                currentStichCards[i].setVisibility(View.INVISIBLE);
            }
            // Cards are brought forward in the order of stichSeats, so the view named by
            // stichSeats[2] ends up on top; for seats {1, 2, 0} card 0 is drawn last.
            currentStichLayout.bringChildToFront(currentStichCards[stichSeats[i]]);
        }
        // The drop placeholder always stays above every trick card so it remains visible as a
        // target.
        currentStichLayout.bringChildToFront(currentStichPlaceholder);
    }

    /**
     * Labels come from game.buttonLabels and enabled flags from game.buttonEnabled; only the first
     * seven labels fit. A missing enabled flag defaults to enabled, so three labels with two flags
     * leave button 2 enabled.
     */
    private void updateRequestButtons() {
        Vector<String> labels = game.buttonLabels;
        Vector<Boolean> enabledStates = game.buttonEnabled;

        for (int i = 0; i < requestButtons.length; i++) {
            if (i < labels.size()) {
                requestButtons[i].setText(labels.get(i));
                requestButtons[i].setVisibility(View.VISIBLE);
                // Each shown button is raised so it sits above the cards in the RelativeLayout.
                mainLayout.bringChildToFront(requestButtons[i]);
                if (i < enabledStates.size()) {
                    requestButtons[i].setEnabled(enabledStates.elementAt(i));
                } else {
                    requestButtons[i].setEnabled(true);
                }
            } else {
                requestButtons[i].setVisibility(View.GONE);
            }
        }

        // The interactive layout is raised only when at least one button is shown.
        if (labels.size() > 0) {
            mainLayout.bringChildToFront(interactiveLayout);
        }
    }

    /**
     * Maps game.handCards onto the twelve slots, tagging each view with its card's cardIndex for
     * later drags. The whole hand is hidden while game.scoreTitle is non-empty. Empty slots are
     * GONE except slot 11, which becomes INVISIBLE.
     */
    private void updateOwnCards() {
        Vector<Card> cardList = game.handCards;
        for (int i = 0; i < 12; i++) {
            if (i < cardList.size() && game.scoreTitle.length() <= 0) {
                Card card = cardList.get(i);
                ownCards[i].setVisibility(View.VISIBLE);
                ownCards[i].setImageResource(card.getImageResource());
                // The tag holds the Integer cardIndex that onTouchEvent reads back to find the
                // card and pass it to the controller.
                ownCards[i].setTag(card.cardIndex);
            } else {
                ownCards[i].setVisibility((i < 11)? View.GONE : View.INVISIBLE);
            }
        }
        // With a good layout, relayout happens only when the controller set cardsChanged, and the
        // flag is consumed here; while cramped, every call relays out and the flag is left as it
        // is.
        if (!cardsCramped) {
            boolean started = game.cardsChanged;
            game.cardsChanged = false;
            if (!started) {
                return;
            }
        }
        // A relayout drops any half-finished skat selection, so the pending card returns to the
        // hand row.
        pendingCard = null;
        layoutOwnCards(true);
    }

    /*=============================================================================================
    Methods for bidding dialogue
    =============================================================================================*/

    /**
     * Handles a click on one of the reizdialog buttons
     * @param view the clicked view.
     */
    public void reizButtonClicked(View view) {
        // Tags: 0 and 1 answer the current bid, 2-7 choose the game type, 8-11 toggle hand,
        // schneider, schwarz and offen, 12 toggles accept and any other number is a value button.
        // The second half then recomputes which toggles are enabled and the announcement text from
        // the resulting states.
        int buttonId = Integer.parseInt((String)view.getTag());
        BiddingPanel dialog = reizDialog;
        // Tag 0 hides both answer buttons and answers with true; tag 1 does the same with false.
        if (buttonId == 0) {
            dialog.greenButton.setVisibility(View.INVISIBLE);
            dialog.redButton.setVisibility(View.INVISIBLE);
            dialog.activity.notifyGameState(true);
        } else if (buttonId == 1) {
            dialog.greenButton.setVisibility(View.INVISIBLE);
            dialog.redButton.setVisibility(View.INVISIBLE);
            dialog.activity.notifyGameState(false);
        } else if (buttonId == 2) {
            // Game types are mutually exclusive: selecting one idles the other five, clears a
            // chosen limit and resets accept. Any state other than idle, disabled included, flips
            // back to idle.
            dialog.clubsState = (dialog.clubsState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.clubsState == dialog.stateActive) {
                dialog.spadesState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            // Button colours are redrawn from the value the panel computes for the new selection.
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 3) {
            // Spades follows the same exclusive toggle rule as clubs.
            dialog.spadesState = (dialog.spadesState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.spadesState == dialog.stateActive) {
                dialog.clubsState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 4) {
            // Hearts follows the same exclusive toggle rule.
            dialog.heartsState = (dialog.heartsState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.heartsState == dialog.stateActive) {
                dialog.clubsState = dialog.stateIdle;
                dialog.spadesState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 5) {
            // Diamonds follows the same exclusive toggle rule.
            dialog.diamondsState = (dialog.diamondsState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.diamondsState == dialog.stateActive) {
                dialog.clubsState = dialog.stateIdle;
                dialog.spadesState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 6) {
            // Grand follows the same exclusive toggle rule.
            dialog.grandState = (dialog.grandState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.grandState == dialog.stateActive) {
                dialog.clubsState = dialog.stateIdle;
                dialog.spadesState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.nullState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 7) {
            // Null follows the same exclusive toggle rule; the code below gives it its own set of
            // allowed extras.
            dialog.nullState = (dialog.nullState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.nullState == dialog.stateActive) {
                dialog.clubsState = dialog.stateIdle;
                dialog.spadesState = dialog.stateIdle;
                dialog.heartsState = dialog.stateIdle;
                dialog.diamondsState = dialog.stateIdle;
                dialog.grandState = dialog.stateIdle;
                if (dialog.forcedValue > 0) {
                    dialog.forcedValue = 0;
                }
                dialog.acceptState = dialog.stateIdle;
            }
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 8) {
            // The four extra toggles do not affect other states, but each resets accept so a
            // changed announcement has to be accepted again.
            dialog.handState = (dialog.handState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            dialog.acceptState = dialog.stateIdle;
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 9) {
            dialog.schneiderState = (dialog.schneiderState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            dialog.acceptState = dialog.stateIdle;
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 10) {
            dialog.schwarzState = (dialog.schwarzState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            dialog.acceptState = dialog.stateIdle;
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId == 11) {
            dialog.offenState = (dialog.offenState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            dialog.acceptState = dialog.stateIdle;
            dialog.colorDirectButtons(dialog.calculateValue());
        } else if (buttonId != 12) {
            // One of the value buttons: select or deselect a bidding limit
            for (int i = 0; i < 36; i++) {
                int value = Integer.parseInt((String)dialog.directButtons[i].getTag());
                if (buttonId == value) {
                    // Pressing the current limit again clears it, whitens every value button and
                    // resets accept.
                    if (dialog.forcedValue == value) {
                        dialog.forcedValue = 0;
                        for (int j = 0; j < 36; j++) {
                            dialog.directButtons[j].setTextColor(Color.WHITE);
                            dialog.directButtons[j].setPressed(false);
                        }
                        dialog.acceptState = dialog.stateIdle;
                        break;
                    }
                    // A new limit marks only its own button as pressed, colours it and all
                    // lower-index buttons green and the rest red.
                    dialog.forcedValue = value;
                    for (int j = 0; j < 36; j++) {
                        dialog.directButtons[j].setPressed(j == i);
                        dialog.directButtons[j].setTextColor((j <= i)? Color.GREEN : Color.RED);
                    }
                    // If the asked bid is already within the new limit and the answer buttons are
                    // showing, the answer true is sent at once; for example cardValue 18 with a
                    // limit of 23 answers immediately.
                    if (dialog.cardValue <= dialog.forcedValue && dialog.greenButton.getVisibility() == View.VISIBLE) {
                        dialog.greenButton.setVisibility(View.INVISIBLE);
                        dialog.redButton.setVisibility(View.INVISIBLE);
                        dialog.activity.notifyGameState(true);
                    }
                    break;
                }
            }
        } else {
            // Accept toggles; turning it off also clears a chosen limit and redraws the value
            // colours.
            dialog.acceptState = (dialog.acceptState == dialog.stateIdle)? dialog.stateActive : dialog.stateIdle;
            if (dialog.acceptState == dialog.stateIdle) {
                dialog.forcedValue = 0;
                dialog.colorDirectButtons(dialog.calculateValue());
            }
        }

        // A chosen limit overrides everything: the text becomes the limit phrase, all game types
        // go idle, the four extras are disabled and accept is forced active.
        if (dialog.forcedValue > 0) {
            dialog.announcementText.setText(dialog.activity.getString(R.string.skat_bis) + " " + dialog.forcedValue + " "
                    + dialog.activity.getString(R.string.skat_reizen));
            dialog.clubsState = dialog.stateIdle;
            dialog.spadesState = dialog.stateIdle;
            dialog.heartsState = dialog.stateIdle;
            dialog.diamondsState = dialog.stateIdle;
            dialog.grandState = dialog.stateIdle;
            dialog.nullState = dialog.stateIdle;
            dialog.handState = dialog.stateDisabled;
            dialog.schneiderState = dialog.stateDisabled;
            dialog.schwarzState = dialog.stateDisabled;
            dialog.offenState = dialog.stateDisabled;
            dialog.acceptState = dialog.stateActive;
        } else if (dialog.nullState == dialog.stateActive) {
            if (dialog.handState != dialog.stateActive) {
                dialog.handState = dialog.stateIdle;
            }
            dialog.schneiderState = dialog.stateDisabled;
            dialog.schwarzState = dialog.stateDisabled;
            if (dialog.offenState != dialog.stateActive) {
                dialog.offenState = dialog.stateIdle;
            }
            String text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_null);
            String announcement;
            if (dialog.offenState == dialog.stateActive) {
                String openText = text + " " + dialog.activity.getString(R.string.skat_offen);
                announcement = (dialog.handState == dialog.stateActive)
                        ? openText + " " + dialog.activity.getString(R.string.skat_hand) + " " + dialog.activity.getString(R.string.skat_reizen)
                        : openText + " " + dialog.activity.getString(R.string.skat_reizen);
            } else {
                announcement = (dialog.handState == dialog.stateActive)
                        ? text + " " + dialog.activity.getString(R.string.skat_hand) + " " + dialog.activity.getString(R.string.skat_reizen)
                        : text + " " + dialog.activity.getString(R.string.skat_reizen);
            }
            String fullText = announcement + " (" + dialog.calculateValue() + ")";
            dialog.announcementText.setText(fullText);
            // A previously active accept survives; otherwise accept becomes selectable.
            if (dialog.acceptState != dialog.stateActive) {
                dialog.acceptState = dialog.stateIdle;
            }
        } else {
            String text = "";
            // Only the first active type in the order clubs, spades, hearts, diamonds, grand
            // supplies the text.
            if (dialog.clubsState == dialog.stateActive) {
                text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_kreuz);
            } else if (dialog.spadesState == dialog.stateActive) {
                text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_pik);
            } else if (dialog.heartsState == dialog.stateActive) {
                text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_herz);
            } else if (dialog.diamondsState == dialog.stateActive) {
                text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_karo);
            } else if (dialog.grandState == dialog.stateActive) {
                text = dialog.activity.getString(R.string.skat_auf) + " " + dialog.activity.getString(R.string.skat_grand);
            }
            // Hand becomes selectable unless it is already active.
            if (dialog.handState != dialog.stateActive) {
                dialog.handState = dialog.stateIdle;
            }
            // The extras unlock in a chain: schneider only after hand, schwarz only after
            // schneider, offen only after schwarz, each level disabling those above it and
            // producing its own phrase.
            if (dialog.handState == dialog.stateActive && text.length() > 0) {
                if (dialog.schneiderState != dialog.stateActive) {
                    dialog.schneiderState = dialog.stateIdle;
                }
                if (dialog.schneiderState == dialog.stateActive) {
                    if (dialog.schwarzState != dialog.stateActive) {
                        dialog.schwarzState = dialog.stateIdle;
                    }
                    if (dialog.schwarzState == dialog.stateActive) {
                        if (dialog.offenState != dialog.stateActive) {
                            dialog.offenState = dialog.stateIdle;
                        }
                        if (dialog.offenState == dialog.stateActive) {
                            text = text + " " + dialog.activity.getString(R.string.skat_hand_lowercase) + " "
                                    + dialog.activity.getString(R.string.skat_offen_lowercase) + ", "
                                    + dialog.activity.getString(R.string.skat_schneider) + ", "
                                    + dialog.activity.getString(R.string.skat_schwarz_angesagt) + " "
                                    + dialog.activity.getString(R.string.skat_reizen);
                        } else {
                            text = text + " " + dialog.activity.getString(R.string.skat_hand_lowercase) + ", "
                                    + dialog.activity.getString(R.string.skat_schneider) + ", "
                                    + dialog.activity.getString(R.string.skat_schwarz_angesagt) + " "
                                    + dialog.activity.getString(R.string.skat_reizen);
                        }
                    } else {
                        dialog.offenState = dialog.stateDisabled;
                        text = text + " " + dialog.activity.getString(R.string.skat_hand_lowercase) + ", "
                                + dialog.activity.getString(R.string.skat_schneider_angesagt) + " "
                                + dialog.activity.getString(R.string.skat_reizen);
                    }
                } else {
                    dialog.schwarzState = dialog.stateDisabled;
                    dialog.offenState = dialog.stateDisabled;
                    text = text + " " + dialog.activity.getString(R.string.skat_hand_lowercase) + " "
                            + dialog.activity.getString(R.string.skat_reizen);
                }
            } else {
                // Without hand, or without any type, hand is selectable only if a type was chosen
                // and the other three extras are disabled.
                dialog.handState = (text.length() > 0)? dialog.stateIdle : dialog.stateDisabled;
                dialog.schneiderState = dialog.stateDisabled;
                dialog.schwarzState = dialog.stateDisabled;
                dialog.offenState = dialog.stateDisabled;
                if (text.length() > 0) {
                    text = text + " " + dialog.activity.getString(R.string.skat_reizen);
                }
            }
            // With a type chosen the computed value is appended and accept becomes selectable;
            // with no type the value buttons are recoloured instead and the text is empty.
            if (text.length() > 0) {
                text = text + " (" + dialog.calculateValue() + ")";
                if (dialog.acceptState != dialog.stateActive) {
                    dialog.acceptState = dialog.stateIdle;
                }
            } else {
                dialog.colorDirectButtons(dialog.calculateValue());
            }
            dialog.announcementText.setText(text);
        }
        // Button images follow the states set above.
        dialog.updateButtons();
        dialog.calculateValue();
        // Pressing accept answers true automatically when accept is now active, the asked bid does
        // not exceed computedValue and the answer buttons are showing.
        if (buttonId == 12 && dialog.acceptState == dialog.stateActive && dialog.cardValue <= dialog.computedValue
                && dialog.greenButton.getVisibility() == View.VISIBLE) {
            dialog.greenButton.setVisibility(View.INVISIBLE);
            dialog.redButton.setVisibility(View.INVISIBLE);
            dialog.activity.notifyGameState(true);
        }

        // The controller gets the computed value while accept is active and 0 otherwise, so
        // deselecting accept withdraws the automatic bid level.
        game.bidLevel = (reizDialog.acceptState == reizDialog.stateActive)? reizDialog.calculateValue() : 0;
    }

    /*=============================================================================================
    Methods for handling touch
    =============================================================================================*/
    private ImageView draggedCard;
    /**
     * The card dropped into a skat slot and waiting for its partner; layoutOwnCards leaves this
     * view where it was dropped. draggedCard above is the view under the finger, set on touch-down
     * and cleared on touch-up.
     */
    private ImageView pendingCard;

    /**
     * Centres the hand: with spread the number of visible cards is counted, otherwise 12 is
     * assumed, and cards overlap by half a width. For an 800 px wide layout and 80 px cards, 10
     * cards give startPosition 400 - (1 + 5) * 40 = 160, so card i sits at 160 + 40 * i. A start
     * at or below 0 moves nothing and marks cardsCramped.
     */
    private void layoutOwnCards(boolean spread) {
        // Orders the own cards with a normal or spreaded layout
        int count = 12;
        if (spread) {
            count = 0;
            for (int i = 0; i < 12; i++) {
                if (ownCards[i].getVisibility() == View.VISIBLE) {
                    count++;
                }
            }
        }
        int screenWidth = mainLayout.getWidth();
        // The width is halved in int arithmetic before becoming a float, so an odd width loses
        // half a pixel.
        float screenCenter = screenWidth / 2;
        float offCenter = getResources().getDimension(R.dimen.skat_own_card_width) / 2;
        // count / 2 is integer division, so 11 and 10 cards share the same start position.
        float startPosition = screenCenter - (1 + count / 2) * offCenter;

        if (startPosition > 0) {
            cardsCramped = false;
            for (int i = 0; i < 12; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int)(scale * getResources().getDimension(R.dimen.skat_own_card_width)),
                        (int)(scale * getResources().getDimension(R.dimen.skat_own_card_height)));
                // Spacing uses the slot index over all twelve slots; this works because visible
                // cards always fill the lowest slots.
                params.leftMargin = (int)(i * (getResources().getDimension(R.dimen.skat_own_card_width) * scale / 2) + startPosition);
                params.addRule(RelativeLayout.ABOVE, R.id.skatgame_status);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The pending skat card keeps its dropped position, but it is still raised with
                // the others below.
                if (ownCards[i] != pendingCard) {
                    ownCards[i].setLayoutParams(params);
                }
                // Raising in index order leaves higher slots on top, which is why touch-down scans
                // from slot 11 downwards.
                mainLayout.bringChildToFront(ownCards[i]);
            }
        } else {
            cardsCramped = true;
        }
    }

    /**
     * Touch is handled only while a skat choice or a trick placeholder is showing, and the event
     * is always consumed. Touch coordinates are compared with rectangles from getLocationInWindow,
     * treating both as one coordinate frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectSkatLayout.getVisibility() == View.VISIBLE
                || currentStichPlaceholder.getVisibility() == View.VISIBLE) {
            int action = event.getAction();
            Vector<Card> cards = game.handCards;
            int x = (int)event.getX();
            int y = (int)event.getY();
            Rect rect;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Scanning from the top slot down picks the card drawn on top where cards
                    // overlap.
                    for (int i = 11; i >= 0; i--) {
                        int[] xy = new int[]{0, 0};
                        ownCards[i].getLocationInWindow(xy);
                        rect = new Rect(xy[0], xy[1], xy[0] + ownCards[i].getWidth(), xy[1] + ownCards[i].getHeight());
                        selectSkatLeftCard.getLocationInWindow(xy);
                        Rect skatLeftRect = new Rect(xy[0], xy[1], xy[0] + selectSkatLeftCard.getWidth(), xy[1] + selectSkatLeftCard.getHeight());
                        selectSkatRightCard.getLocationInWindow(xy);
                        Rect skatRightRect = new Rect(xy[0], xy[1], xy[0] + selectSkatRightCard.getWidth(), xy[1] + selectSkatRightCard.getHeight());
                        // Touches inside either skat slot are ignored, so a card lying in a slot
                        // cannot be picked up again from there.
                        if (ownCards[i].getVisibility() == View.VISIBLE
                                && rect.contains(x, y)
                                && !skatLeftRect.contains(x, y)
                                && !skatRightRect.contains(x, y)) {
                            int index = (Integer)ownCards[i].getTag();
                            for (int j = 0; j < cards.size(); j++) {
                                Card card = cards.get(j);
                                if (card.cardIndex == index) {
                                    // Can the card be played?
                                    if (currentStichPlaceholder.getVisibility() != View.VISIBLE && game.currentGameKind == 99 && card.gameType == 212) {
                                        break;
                                    }
                                    // During skat selection any card may be dragged; during play
                                    // the controller's isCardPlayable decides.
                                    if (selectSkatLayout.getVisibility() == View.VISIBLE || game.isCardPlayable(index)) {
                                        draggedCard = ownCards[i];
                                        // Relaying out first returns any previous dragged position
                                        // to the row before this card is lifted.
                                        layoutOwnCards(true);
                                        mainLayout.bringChildToFront(draggedCard);

                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                (int)(scale * getResources().getDimension(R.dimen.skat_own_card_width)),
                                                (int)(scale * getResources().getDimension(R.dimen.skat_own_card_height)));
                                        // The lifted card is centred horizontally on the finger
                                        // with its bottom edge at the finger; with 80x120 cards a
                                        // touch at (300, 500) gives margins 260 and 380.
                                        params.leftMargin = (int)(x - scale * getResources().getDimension(R.dimen.skat_own_card_width) / 2);
                                        params.topMargin = (int)(y - scale * getResources().getDimension(R.dimen.skat_own_card_height));
                                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        draggedCard.setLayoutParams(params);
                                    }
                                    break;
                                }
                            }
                            // Stops scanning lower slots once a card was lifted; a hit on a card
                            // that cannot be played keeps scanning lower slots.
                            if (draggedCard != null) {
                                break;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Update size & position of dragged card
                    if (draggedCard != null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                (int)(scale * getResources().getDimension(R.dimen.skat_own_card_width)),
                                (int)(scale * getResources().getDimension(R.dimen.skat_own_card_height)));
                        params.leftMargin = (int)(x - scale * getResources().getDimension(R.dimen.skat_own_card_width) / 2);
                        params.topMargin = (int)(y - scale * getResources().getDimension(R.dimen.skat_own_card_height));
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        // Move card to frames if above it
                        if (selectSkatLayout.getVisibility() == View.VISIBLE) {
                            int[] xy = new int[]{0, 0};
                            selectSkatLeftCard.getLocationInWindow(xy);
                            rect = new Rect(xy[0], xy[1], xy[0] + selectSkatLeftCard.getWidth(), xy[1] + selectSkatLeftCard.getHeight());
                            if (rect.contains(x, y)) {
                                params.leftMargin = xy[0];
                                params.topMargin = xy[1];
                            } else {
                                selectSkatRightCard.getLocationInWindow(xy);
                                rect = new Rect(xy[0], xy[1], xy[0] + selectSkatRightCard.getWidth(), xy[1] + selectSkatRightCard.getHeight());
                                if (rect.contains(x, y)) {
                                    params.leftMargin = xy[0];
                                    params.topMargin = xy[1];
                                }
                            }
                        } else if (currentStichPlaceholder.getVisibility() == View.VISIBLE) {
                            int[] xy = new int[]{0, 0};
                            currentStichPlaceholder.getLocationInWindow(xy);
                            rect = new Rect(xy[0], xy[1], xy[0] + currentStichPlaceholder.getWidth(), xy[1] + currentStichPlaceholder.getHeight());
                            if (rect.contains(x, y)) {
                                params.leftMargin = xy[0];
                                params.topMargin = xy[1];
                            }

                        }
                        draggedCard.setLayoutParams(params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Drop the dragged card
                    if (draggedCard != null) {
                        // Skat selection needs two drops: the first card dropped in a slot becomes
                        // pending; a second drop into the other slot sends both indices to
                        // game.discardCards and hides both views. Dropping onto the slot the
                        // pending card occupies swaps the new card in and returns the old one to
                        // the hand.
                        if (selectSkatLayout.getVisibility() == View.VISIBLE) {

                            int[] xyLeft = new int[]{0, 0};
                            selectSkatLeftCard.getLocationInWindow(xyLeft);
                            Rect leftRect = new Rect(xyLeft[0], xyLeft[1], xyLeft[0] + selectSkatLeftCard.getWidth(), xyLeft[1] + selectSkatLeftCard.getHeight());

                            int[] xyRight = new int[]{0, 0};
                            selectSkatRightCard.getLocationInWindow(xyRight);
                            Rect rightRect = new Rect(xyRight[0], xyRight[1], xyRight[0] + selectSkatRightCard.getWidth(), xyRight[1] + selectSkatRightCard.getHeight());

                            if (leftRect.contains(x, y) || rightRect.contains(x, y)) {
                                if (pendingCard != null) {
                                    int xy[] = new int[]{0, 0};
                                    pendingCard.getLocationInWindow(xy);
                                    // The slot the pending card occupies is found by comparing its
                                    // window position with each slot's corner, which matches
                                    // because the move handler snapped it there.
                                    if ((leftRect.contains(x, y) && xyLeft[0] == xy[0] && xyLeft[1] == xy[1])
                                            || (rightRect.contains(x, y) && xyRight[0] == xy[0] && xyRight[1] == xy[1])) {
                                        // Dropped onto the slot of the pending card, it takes its place
                                        pendingCard = draggedCard;
                                    } else {
                                        // Send action to discard selected cards
                                        int pendingIndex = (Integer)pendingCard.getTag();
                                        int draggedIndex = (Integer)draggedCard.getTag();
                                        game.discardCards(pendingIndex, draggedIndex);
                                        pendingCard.setVisibility(View.GONE);
                                        draggedCard.setVisibility(View.GONE);
                                        pendingCard = null;
                                        // Redraws the hand without the two discarded cards;
                                        // updateOwnCards also clears pendingCard if it relays out.
                                        updateOwnCards();
                                    }
                                } else {
                                    // First selection of a card
                                    pendingCard = draggedCard;
                                }
                            }
                        } else if (currentStichPlaceholder.getVisibility() == View.VISIBLE) {
                            int[] xy = new int[]{0, 0};
                            currentStichPlaceholder.getLocationInWindow(xy);
                            rect = new Rect(xy[0], xy[1], xy[0] + currentStichPlaceholder.getWidth(), xy[1] + currentStichPlaceholder.getHeight());
                            // Only a drop inside the placeholder passes the card's index to
                            // game.selectSkatCard; the placeholder is then hidden so no second
                            // card can be played before the controller updates.
                            if (rect.contains(x, y)) {
                                int draggedIndex = (Integer)draggedCard.getTag();
                                game.selectSkatCard(draggedIndex);
                                currentStichPlaceholder.setVisibility(View.INVISIBLE);
                                updateOwnCards();
                                updateCurrentStich();
                            }
                        }
                    }
                    // Any other drop, outside every target, just lets the relayout below return
                    // the card to the row.
                    draggedCard = null;
                    layoutOwnCards(true);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        // Reports a screen view named after this activity through the application object.
        MainApplication application = (MainApplication)getApplication();
        application.sendScreenView("SkatGameActivity");
        super.onStart();
    }

    public void hidePressed(View view) {
        // Leaves without calling leaveTable; the connection is paused only when the user is
        // neither limited nor a free user and the game is not unlocked.
        if (canClose()) {
            if (!ChatManager.getInstance().isLimited() && !ChatManager.getInstance().isFreeUser() && !game.isUnlocked()) {
                game.pauseConnection();
            }
            finish();
        }
    }

    /**
     * Hands the change of seat order to the controller; the icon updates on the next refresh from
     * dealerSeat.
     */
    public void changeOrder(View view) {
        game.changeOrder();
    }

    @Override
    public void onBackPressed() {
        // Back acts only when canClose allows; otherwise the exit confirmation is shown instead.
        if (canClose()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false and shows the exit confirmation when the game is unlocked and no opponent is
     * left without the isLeader flag. A null player counts as gone: left isLeader with right null
     * gives true, while a right player with isLeader false makes it false.
     */
    private boolean canClose() {
        // True if we can really close the activity
        boolean close = true;

        boolean allPlayerDisconnected = game.leftPlayer == null || game.leftPlayer.isLeader;
        if (game.rightPlayer != null && !game.rightPlayer.isLeader) {
            allPlayerDisconnected = false;
        }

        new StringBuilder("closeActivity ").append(game.isUnlocked()).append(", allPlayerDisconnected: ").append(allPlayerDisconnected);

        if (game.isUnlocked() && allPlayerDisconnected) {
            // Ask whether we really want to close the activity
            mainLayout.bringChildToFront(exitGameLayout);
            exitGameLayout.setVisibility(View.VISIBLE);
            close = false;
        }
        return close;
    }

    /**
     * Confirmed exit: the table is left first, then the connection is paused unless the user is
     * limited or a free user, without the isUnlocked test used in hidePressed.
     */
    public void exitGame(View view) {
        // Close exit dialog
        exitGameLayout.setVisibility(View.INVISIBLE);

        // Actually do leave the table
        game.leaveTable();

        if (!ChatManager.getInstance().isLimited() && !ChatManager.getInstance().isFreeUser()) {
            game.pauseConnection();
        }
        finish();
    }

    /**
     * User has cancelled leaving the game.
     * @param view the clicked button
     */
    public void cancelExitGame(View view) {
        // Hides the confirmation and finishes the activity, without leaveTable or pauseConnection.
        exitGameLayout.setVisibility(View.INVISIBLE);
        finish();
    }

    /**
     * The clicked view's id picks which opponent is passed to game.ignorePlayer; any other id does
     * nothing.
     */
    public void ignorePlayer(View view) {
        if (view.getId() == R.id.skatgame_rightplayer_ignore_button) {
            game.ignorePlayer(game.rightPlayer);
        } else if (view.getId() == R.id.skatgame_leftplayer_ignore_button) {
            game.ignorePlayer(game.leftPlayer);
        }
    }
}
