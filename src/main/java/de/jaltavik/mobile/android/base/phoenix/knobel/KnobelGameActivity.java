/*
 * Drives the screen of a dice table game for up to four seats: it looks up every widget once, then
 * repaints them from the state of the shared KnobelController singleton, which it registers itself
 * with on create and resume. refreshView is the full repaint, while a one-second ticker refreshes
 * only the turn countdowns, offline timers and chat while the screen is resumed. View handlers,
 * touches on the score sheet and accelerometer shakes become controller calls or requests written
 * to the controller's shared output stream. Throwing the dice into the cup disables the moving
 * buttons, and small listener classes hand control back when the animations end.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.ChatResources;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.Vector;

public class KnobelGameActivity extends Activity
{
    static final String TAG = KnobelGameActivity.class.getName();

    ImageButton cup;
    /**
     * The cup's background frame animation, taken from the cup view in onCreate and started or
     * stopped by animateStackToCup and onResume.
     */
    AnimationDrawable cupAnimation;
    Button selectButton;
    
    TextView selectView;

    LinearLayout tournamentMenuLayout;
    
    LinearLayout messageEditLayout;
    
    LinearLayout endLayout;
    
    LinearLayout newGameLayout;
    
    ImageView jackpot;

    private RelativeLayout mainLayout;
    private ImageView diceRow;
    private LinearLayout exitGameLayout;
    private ImageView noteBackground;
    private ImageView noteBackgroundOverlay;
    private ImageView player2NotPresent;
    private ImageView player3NotPresent;
    private ImageView player4NotPresent;
    private Button tournamentButton;
    private ImageButton enterMessageButton;

    private TextView statusView;
    private TextView headerView;

    /**
     * The five dice of the current throw, index-matched with the controller's diceValues; a value
     * outside 1 to 6 hides that die.
     */
    ImageButton dice[] = new ImageButton[5];
    /**
     * Up to five dice set aside, drawn in the order of the controller's selectedDice; slots past
     * its size are hidden.
     */
    private ImageButton selectedDice[] = new ImageButton[5];

    /**
     * Score sheet: the first index is the seat position in the order of the tables, the second the
     * row 0 to 18. The view of column c and row r has id number 20*c + r, so row 5 of column 3 is
     * note65; the touch handler builds ids from this numbering.
     */
    private TextView notes[][] = new TextView[4][19];

    /**
     * Per-seat widgets indexed like the controller's tables vector; slot 0 is red, 1 green, 2
     * yellow and 3 blue.
     */
    private RelativeLayout[] playerLayouts = new RelativeLayout[4];
    private Button[] playerButtons = new Button[4];
    private ImageView[] playerImages = new ImageView[4];
    private LinearLayout[] playerBackgrounds = new LinearLayout[4];
    private LinearLayout[] playerFillers = new LinearLayout[4];

    /**
     * Position of the own table in the controller's tables, set by updatePlayerList; it stays -1
     * until that finds it, and it is compared with the turn timer's rollIndex to pick which
     * countdown to show.
     */
    private int ownIndex = -1;
    private TextView countdowns[] = new TextView[4];

    private TextView offlineCountdowns[] = new TextView[4];
    private ImageView offlineImages[] = new ImageView[4];

    private TextView ownCountdown;
    private EditText messageEdit;

    /**
     * Set in onDestroy and read by the ticker; once true, the ticker stops reposting itself.
     */
    private volatile boolean destroyed = false;

    /**
     * Created with the activity on the main thread, so the ticker's view updates run there.
     */
    private Handler handler = new Handler();

    /**
     * False between onPause and onResume; the ticker keeps running then but skips its view
     * updates.
     */
    private boolean resumed = true;

    /**
     * Self-rescheduling tick: each run posts itself again with a 1000 ms delay, so the single post
     * in onCreate keeps one chain alive until destroyed is set.
     */
    private Runnable ticker = new Runnable()
    {
        @Override
        public final void run()
        {
            if (!destroyed)
            {
                if (resumed)
                {
                    updateCountdowns();
                    updateChat();
                }
                
                // Reposted even while paused, so updates resume on the next tick after onResume
                // without another post.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private KnobelChatAdapter chatAdapter;
    /**
     * Backing list of the chat adapter; updateChat clears and refills it in place, so the adapter
     * keeps the same list object.
     */
    private Vector<KnobelController.Seat> chatEntries = new Vector<KnobelController.Seat>();

    private TextView newGameText;
    /**
     * One image per round, three rounds, switched between thrown and not thrown by updateRounds.
     */
    private ImageView[] rounds = new ImageView[3];

    /**
     * Previous accelerometer reading; the shake listener measures the change between consecutive
     * events against it.
     */
    private float[] lastSensorValues = {0, 0, 0};
    private SensorManager sensorManager;


    /**
     * Binds every view by id, sets up the chat adapter, hides the overlay panels, registers with
     * the controller and starts the ticker. All per-seat arrays are filled here, and every other
     * method relies on onCreate having run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knobel_game);

        mainLayout = (RelativeLayout) findViewById(R.id.knobelgame_main_layout);

        diceRow = (ImageView) findViewById(R.id.knobelgame_dicerow);

        exitGameLayout = (LinearLayout) findViewById(R.id.knobelgame_exitgame_layout);
        // Overlays start hidden: the exit, select, tournament menu, message, end, new-game and
        // jackpot views are shown later only by handlers or refreshView.
        exitGameLayout.setVisibility(View.INVISIBLE);

        cup = (ImageButton) findViewById(R.id.knobelgame_cup);
        // The cup's background becomes the frame animation, and the cup view is its callback so
        // its frames are redrawn on that view.
        cup.setBackgroundResource(R.drawable.cup_animation);
        cupAnimation = (AnimationDrawable) cup.getBackground();
        cupAnimation.setCallback(cup);

        noteBackground = (ImageView) findViewById(R.id.knobelgame_note_background);
        noteBackgroundOverlay = (ImageView) findViewById(R.id.knobelgame_note_background_overlay);

        player2NotPresent = (ImageView) findViewById(R.id.knobelgame_player2_not_present);
        player3NotPresent = (ImageView) findViewById(R.id.knobelgame_player3_not_present);
        player4NotPresent = (ImageView) findViewById(R.id.knobelgame_player4_not_present);

        notes[0][0] = (TextView) findViewById(R.id.knobelgame_note00);
        notes[0][1] = (TextView) findViewById(R.id.knobelgame_note01);
        notes[0][2] = (TextView) findViewById(R.id.knobelgame_note02);
        notes[0][3] = (TextView) findViewById(R.id.knobelgame_note03);
        notes[0][4] = (TextView) findViewById(R.id.knobelgame_note04);
        notes[0][5] = (TextView) findViewById(R.id.knobelgame_note05);
        notes[0][6] = (TextView) findViewById(R.id.knobelgame_note06);
        notes[0][7] = (TextView) findViewById(R.id.knobelgame_note07);
        notes[0][8] = (TextView) findViewById(R.id.knobelgame_note08);
        notes[0][9] = (TextView) findViewById(R.id.knobelgame_note09);
        notes[0][10] = (TextView) findViewById(R.id.knobelgame_note10);
        notes[0][11] = (TextView) findViewById(R.id.knobelgame_note11);
        notes[0][12] = (TextView) findViewById(R.id.knobelgame_note12);
        notes[0][13] = (TextView) findViewById(R.id.knobelgame_note13);
        notes[0][14] = (TextView) findViewById(R.id.knobelgame_note14);
        notes[0][15] = (TextView) findViewById(R.id.knobelgame_note15);
        notes[0][16] = (TextView) findViewById(R.id.knobelgame_note16);
        notes[0][17] = (TextView) findViewById(R.id.knobelgame_note17);
        notes[0][18] = (TextView) findViewById(R.id.knobelgame_note18);
        notes[1][0] = (TextView) findViewById(R.id.knobelgame_note20);
        notes[1][1] = (TextView) findViewById(R.id.knobelgame_note21);
        notes[1][2] = (TextView) findViewById(R.id.knobelgame_note22);
        notes[1][3] = (TextView) findViewById(R.id.knobelgame_note23);
        notes[1][4] = (TextView) findViewById(R.id.knobelgame_note24);
        notes[1][5] = (TextView) findViewById(R.id.knobelgame_note25);
        notes[1][6] = (TextView) findViewById(R.id.knobelgame_note26);
        notes[1][7] = (TextView) findViewById(R.id.knobelgame_note27);
        notes[1][8] = (TextView) findViewById(R.id.knobelgame_note28);
        notes[1][9] = (TextView) findViewById(R.id.knobelgame_note29);
        notes[1][10] = (TextView) findViewById(R.id.knobelgame_note30);
        notes[1][11] = (TextView) findViewById(R.id.knobelgame_note31);
        notes[1][12] = (TextView) findViewById(R.id.knobelgame_note32);
        notes[1][13] = (TextView) findViewById(R.id.knobelgame_note33);
        notes[1][14] = (TextView) findViewById(R.id.knobelgame_note34);
        notes[1][15] = (TextView) findViewById(R.id.knobelgame_note35);
        notes[1][16] = (TextView) findViewById(R.id.knobelgame_note36);
        notes[1][17] = (TextView) findViewById(R.id.knobelgame_note37);
        notes[1][18] = (TextView) findViewById(R.id.knobelgame_note38);
        notes[2][0] = (TextView) findViewById(R.id.knobelgame_note40);
        notes[2][1] = (TextView) findViewById(R.id.knobelgame_note41);
        notes[2][2] = (TextView) findViewById(R.id.knobelgame_note42);
        notes[2][3] = (TextView) findViewById(R.id.knobelgame_note43);
        notes[2][4] = (TextView) findViewById(R.id.knobelgame_note44);
        notes[2][5] = (TextView) findViewById(R.id.knobelgame_note45);
        notes[2][6] = (TextView) findViewById(R.id.knobelgame_note46);
        notes[2][7] = (TextView) findViewById(R.id.knobelgame_note47);
        notes[2][8] = (TextView) findViewById(R.id.knobelgame_note48);
        notes[2][9] = (TextView) findViewById(R.id.knobelgame_note49);
        notes[2][10] = (TextView) findViewById(R.id.knobelgame_note50);
        notes[2][11] = (TextView) findViewById(R.id.knobelgame_note51);
        notes[2][12] = (TextView) findViewById(R.id.knobelgame_note52);
        notes[2][13] = (TextView) findViewById(R.id.knobelgame_note53);
        notes[2][14] = (TextView) findViewById(R.id.knobelgame_note54);
        notes[2][15] = (TextView) findViewById(R.id.knobelgame_note55);
        notes[2][16] = (TextView) findViewById(R.id.knobelgame_note56);
        notes[2][17] = (TextView) findViewById(R.id.knobelgame_note57);
        notes[2][18] = (TextView) findViewById(R.id.knobelgame_note58);
        notes[3][0] = (TextView) findViewById(R.id.knobelgame_note60);
        notes[3][1] = (TextView) findViewById(R.id.knobelgame_note61);
        notes[3][2] = (TextView) findViewById(R.id.knobelgame_note62);
        notes[3][3] = (TextView) findViewById(R.id.knobelgame_note63);
        notes[3][4] = (TextView) findViewById(R.id.knobelgame_note64);
        notes[3][5] = (TextView) findViewById(R.id.knobelgame_note65);
        notes[3][6] = (TextView) findViewById(R.id.knobelgame_note66);
        notes[3][7] = (TextView) findViewById(R.id.knobelgame_note67);
        notes[3][8] = (TextView) findViewById(R.id.knobelgame_note68);
        notes[3][9] = (TextView) findViewById(R.id.knobelgame_note69);
        notes[3][10] = (TextView) findViewById(R.id.knobelgame_note70);
        notes[3][11] = (TextView) findViewById(R.id.knobelgame_note71);
        notes[3][12] = (TextView) findViewById(R.id.knobelgame_note72);
        notes[3][13] = (TextView) findViewById(R.id.knobelgame_note73);
        notes[3][14] = (TextView) findViewById(R.id.knobelgame_note74);
        notes[3][15] = (TextView) findViewById(R.id.knobelgame_note75);
        notes[3][16] = (TextView) findViewById(R.id.knobelgame_note76);
        notes[3][17] = (TextView) findViewById(R.id.knobelgame_note77);
        notes[3][18] = (TextView) findViewById(R.id.knobelgame_note78);

        dice[0] = (ImageButton) findViewById(R.id.knobelgame_dice0);
        dice[1] = (ImageButton) findViewById(R.id.knobelgame_dice1);
        dice[2] = (ImageButton) findViewById(R.id.knobelgame_dice2);
        dice[3] = (ImageButton) findViewById(R.id.knobelgame_dice3);
        dice[4] = (ImageButton) findViewById(R.id.knobelgame_dice4);

        selectedDice[0] = (ImageButton) findViewById(R.id.knobelgame_selectedDice0);
        selectedDice[1] = (ImageButton) findViewById(R.id.knobelgame_selectedDice1);
        selectedDice[2] = (ImageButton) findViewById(R.id.knobelgame_selectedDice2);
        selectedDice[3] = (ImageButton) findViewById(R.id.knobelgame_selectedDice3);
        selectedDice[4] = (ImageButton) findViewById(R.id.knobelgame_selectedDice4);

        selectButton = (Button) findViewById(R.id.knobelgame_selectButton);
        selectButton.setVisibility(View.INVISIBLE);

        selectView = (TextView) findViewById(R.id.knobelgame_selectView);
        // This color is replaced by the own seat's color in updatePlayerList.
        selectView.setBackgroundColor(ChatResources.translucentBlue);
        selectView.setVisibility(View.INVISIBLE);

        tournamentButton = (Button) findViewById(R.id.knobelgame_show_stop_tournament_button);
        
        tournamentMenuLayout = (LinearLayout) findViewById(R.id.knobelgame_tournament_menu_layout);
        tournamentMenuLayout.setVisibility(View.GONE);
        
        enterMessageButton = (ImageButton) findViewById(R.id.knobelgame_enter_message_button);
        
        statusView = (TextView) findViewById(R.id.knobelgame_status);
        statusView.setBackgroundColor(ChatResources.translucentDarkGreen);

        headerView = (TextView) findViewById(R.id.knobelgame_header);
        headerView.setBackgroundColor(ChatResources.translucentDarkGreen);

        playerLayouts[0] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_redLayout);
        playerLayouts[1] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_greenLayout);
        playerLayouts[2] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_yellowLayout);
        playerLayouts[3] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_blueLayout);

        playerButtons[0] = (Button) findViewById(R.id.knobelgame_playerList_redButton);
        playerButtons[1] = (Button) findViewById(R.id.knobelgame_playerList_greenButton);
        playerButtons[2] = (Button) findViewById(R.id.knobelgame_playerList_yellowButton);
        playerButtons[3] = (Button) findViewById(R.id.knobelgame_playerList_blueButton);

        playerBackgrounds[0] = (LinearLayout) findViewById(R.id.knobelgame_playerList_red_bgrdLayout);
        playerBackgrounds[1] = (LinearLayout) findViewById(R.id.knobelgame_playerList_green_bgrdLayout);
        playerBackgrounds[2] = (LinearLayout) findViewById(R.id.knobelgame_playerList_yellow_bgrdLayout);
        playerBackgrounds[3] = (LinearLayout) findViewById(R.id.knobelgame_playerList_blue_bgrdLayout);

        playerFillers[0] = (LinearLayout) findViewById(R.id.knobelgame_playerList_red_filler);
        playerFillers[1] = (LinearLayout) findViewById(R.id.knobelgame_playerList_green_filler);
        playerFillers[2] = (LinearLayout) findViewById(R.id.knobelgame_playerList_yellow_filler);
        playerFillers[3] = (LinearLayout) findViewById(R.id.knobelgame_playerList_blue_filler);

        playerImages[0] = (ImageView) findViewById(R.id.knobelgame_playerList_redImage);
        playerImages[1] = (ImageView) findViewById(R.id.knobelgame_playerList_greenImage);
        playerImages[2] = (ImageView) findViewById(R.id.knobelgame_playerList_yellowImage);
        playerImages[3] = (ImageView) findViewById(R.id.knobelgame_playerList_blueImage);

        countdowns[0] = (TextView) findViewById(R.id.knobelgame_playerList_redCountdown);
        countdowns[1] = (TextView) findViewById(R.id.knobelgame_playerList_greenCountdown);
        countdowns[2] = (TextView) findViewById(R.id.knobelgame_playerList_yellowCountdown);
        countdowns[3] = (TextView) findViewById(R.id.knobelgame_playerList_blueCountdown);

        offlineCountdowns[0] = (TextView) findViewById(R.id.knobelgame_playerList_red_offline_countdown);
        offlineCountdowns[1] = (TextView) findViewById(R.id.knobelgame_playerList_green_offline_countdown);
        offlineCountdowns[2] = (TextView) findViewById(R.id.knobelgame_playerList_yellow_offline_countdown);
        offlineCountdowns[3] = (TextView) findViewById(R.id.knobelgame_playerList_blue_offline_countdown);

        offlineImages[0] = (ImageView) findViewById(R.id.knobelgame_playerList_red_offline_image);
        offlineImages[1] = (ImageView) findViewById(R.id.knobelgame_playerList_green_offline_image);
        offlineImages[2] = (ImageView) findViewById(R.id.knobelgame_playerList_yellow_offline_image);
        offlineImages[3] = (ImageView) findViewById(R.id.knobelgame_playerList_blue_offline_image);

        ownCountdown = (TextView) findViewById(R.id.knobelgame_ownCountdown);

        ListView messageList = (ListView) findViewById(R.id.knobelgame_messageList);

        chatAdapter = new KnobelChatAdapter(this, R.layout.knobel_chatmessage_entry, chatEntries);
        messageList.setAdapter(chatAdapter);
        // The chat list is for display only; its entries cannot be pressed.
        messageList.setEnabled(false);

        messageEditLayout = (LinearLayout) findViewById(R.id.knobelgame_message_edit_layout);
        messageEditLayout.setVisibility(View.INVISIBLE);
        
        messageEdit = (EditText) findViewById(R.id.knobelgame_message_edit);

        endLayout = (LinearLayout) findViewById(R.id.knobelgame_end_layout);
        endLayout.setVisibility(View.INVISIBLE);
        
        newGameLayout = (LinearLayout) findViewById(R.id.knobelgame_newgame_layout);
        newGameText = (TextView) findViewById(R.id.knobelgame_newgame_text);
        newGameLayout.setVisibility(View.INVISIBLE);
        
        rounds[0] = (ImageView) findViewById(R.id.knobelgame_round0);
        rounds[1] = (ImageView) findViewById(R.id.knobelgame_round1);
        rounds[2] = (ImageView) findViewById(R.id.knobelgame_round2);

        jackpot = (ImageView) findViewById(R.id.knobelgame_jackpot);
        jackpot.setVisibility(View.INVISIBLE);
        
        // onResume repeats this call, so a screen that comes back to the front becomes the
        // controller's activity again, which onPause checks.
        KnobelController.getInstance().setActivity(this);

        // Starts the ticker chain; it runs until onDestroy sets destroyed.
        handler.postDelayed(ticker, 1000);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }
    
    @Override
    protected void onResume()
    {
        ChatManager.getInstance().currentActivity = this;
        if (ConnectionService.getInstance().shouldForceLogon())
        {
            ChatManager.getInstance().openLogon();
        }
        else if (ChatManager.getInstance().isSpecialHidden())
        {
            ChatManager.getInstance().showPaymentActivity(this);
        }

        // Cuts short animations left from before the pause: the cup's frame animation is stopped
        // and each die animation's duration is limited to zero so it ends at once. Any exception
        // here is ignored so the rest of resume still runs.
        try
        {
            if (cupAnimation != null)
            {
                boolean isRunning = cupAnimation.isRunning();
                if (isRunning)
                {
                    cupAnimation.stop();
                }
            }
            for (int i = 0; i < dice.length; ++i)
            {
                Animation a = dice[i].getAnimation();
                if (a != null)
                {
                    a.restrictDuration(0);
                }
            }
        }
        catch (Exception e)
        {
        }

        KnobelController.getInstance().setActivity(this);

        // Shake detection listens only while resumed; onPause unregisters the same listener.
        sensorManager.registerListener(shakleListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        
        // Set before refreshView so the ticker updates views again from its next tick.
        resumed = true;
        refreshView();
        
        hideKeyboard();
        super.onResume();
    }
    
    /**
     * Hides the soft keyboard of the window holding the message field; onResume calls it so the
     * keyboard is not left open on return.
     */
    public final void hideKeyboard()
    {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);        
    }
    
    @Override
    protected void onPause()
    {
        // Cleared first so the ticker stops touching views from its next run.
        resumed = false;
        
        KnobelController controller = KnobelController.getInstance();
        new StringBuilder("hidingActivity with mode: ").append(controller.state);
        // Only the activity the controller currently holds reacts to a pause. A player who left or
        // whose table closed sets the connection's loggedIn flag (the list then shows an ad), and a
        // roll still in progress is restored to its resting state.
        if (controller.activity == this)
        {
            if (controller.state == controller.STATE_LEFT || controller.state == controller.STATE_EXITED)
            {
                controller.connection.loggedIn = true;
            }
            else if (controller.state == controller.STATE_REVEAL)
            {
                controller.restoreState();
            }
        }
        sensorManager.unregisterListener(shakleListener);
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        // Reports the screen view to the application each time the activity starts.
        MainApplication app =(MainApplication)getApplication();
        app.sendScreenView("KnobelGameActivity");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Drops the backdrop image while the screen is not visible; refreshView in onResume sets
        // it again from hasWaiting.
        mainLayout.setBackgroundResource(0);

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        destroyed = true;

        super.onDestroy();
    }

    /**
     * Repaints the whole screen from the controller: backdrop, score sheet, dice, status, player
     * list, countdowns, chat, end panel, new-game prompt, rounds and header. It runs on resume and
     * at the start of animateStackToCup and writes views directly, so callers must be on the UI
     * thread.
     */
    public final void refreshView()
    {
        // When the controller reports a waiting entry, the price variants of the backdrop and dice
        // row are used; updateRounds picks its round images the same way.
        int backdropId = KnobelController.getInstance().hasWaiting() ? R.drawable.knobel_backdrop_price : R.drawable.knobel_backdrop; 
        mainLayout.setBackgroundResource(backdropId);

        int dicerowId = KnobelController.getInstance().hasWaiting() ? R.drawable.knobel_dicerow_price : R.drawable.knobel_dicerow;  
        diceRow.setBackgroundResource(dicerowId);
        
        // The overlay on the note background is shown only when the chat manager's country code is
        // en, ignoring case.
        boolean englishDevice = ChatManager.getInstance().getCountryCode().equalsIgnoreCase("en");
        noteBackgroundOverlay.setVisibility(englishDevice ? View.VISIBLE : View.INVISIBLE);
        
        Vector<KnobelTable> tables = KnobelController.getInstance().seats;

        // All four sheet columns are repainted; a column without an entry in seats is cleared.
        for (int i = 0; i < 4; i++)
        {
            KnobelTable table = null;

            // fill notes table
            if (tables.size() > i)
            {
                table = tables.elementAt(i);
            }

            for (int j = 0; j < 19; j++)
            {
                // A missing table or a value below zero leaves the cell empty; e.g. dice[3] == 12
                // shows 12, dice[3] == -1 shows nothing.
                int diceValue = table != null ? table.dice[j] : -1;
                if (diceValue >= 0)
                {
                    notes[i][j].setText(String.valueOf(diceValue));
                }
                else
                {
                    notes[i][j].setText("");
                }

                // Columns of an open table are drawn in gray, all others in black.
                int color = (table != null && table.open) ? Color.GRAY : Color.BLACK;
                notes[i][j].setTextColor(color);
            }
        }

        Vector<Integer> selectedDiceValues = KnobelController.getInstance().selectedDice;

        // Selected dice are drawn left to right; with three selected values, slots 3 and 4 are
        // hidden.
        for (int i = 0; i < selectedDice.length; ++i)
        {
            if (i < selectedDiceValues.size())
            {
                selectedDice[i].setBackgroundDrawable(getDiceDrawable(selectedDiceValues.elementAt(i)));
                selectedDice[i].setVisibility(View.VISIBLE);
            }
            else
            {
                selectedDice[i].setVisibility(View.INVISIBLE);
            }
        }

        int[] diceValues = KnobelController.getInstance().diceValues;
        for (int i = 0; i < 5; i++)
        {
            new StringBuilder()
                    .append(i)
                    .append(" . ")
                    .append(diceValues[i]);
            // getDiceDrawable gives null for any value outside 1 to 6, and such a die is hidden
            // instead of drawn.
            Drawable diceDrawable = getDiceDrawable(diceValues[i]);
            if (diceDrawable != null)
            {
                dice[i].setBackgroundDrawable(getDiceDrawable(diceValues[i]));
                dice[i].setVisibility(View.VISIBLE);
            }
            else
            {
                dice[i].setVisibility(View.INVISIBLE);
            }
        }

        setStatus(KnobelController.getInstance().statusMessage);

        // The returned count is the number of tables; e.g. with 2 tables the markers for players 3
        // and 4 are visible and the one for player 2 is gone.
        int players = updatePlayerList();

        player2NotPresent.setVisibility(players < 2 ? View.VISIBLE : View.GONE);
        player3NotPresent.setVisibility(players < 3 ? View.VISIBLE : View.GONE);
        player4NotPresent.setVisibility(players < 4 ? View.VISIBLE : View.GONE);

        updateCountdowns();

        updateChat();

        updateRatingButtons();
        
        KnobelController controller = KnobelController.getInstance();
        // In the reserved state a new-game prompt is shown; with only one table it asks for a new
        // tournament game instead.
        boolean isReserved = controller.state == controller.STATE_RESERVED;
        if (isReserved)
        {
            newGameText.setText(players > 1 ? R.string.ask_new_game : R.string.ask_new_tournament_game);
            newGameLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            newGameLayout.setVisibility(View.INVISIBLE);
        }
        
        updateRounds();

        headerView.setText(KnobelController.getInstance().statusText);
    }

    /**
     * Shows the dice of the throw, then lets them fly into the cup while the cup animation runs.
     * Dice and cup cannot be pressed while they move and get their enabled flag back afterwards;
     * when the cup's shake ends the controller leaves the reveal state.
     */
    public final void animateStackToCup(Vector<Integer> keptDice)
    {
        refreshView();

        int[] cupLocation = { 0, 0 };
        cup.getLocationInWindow(cupLocation);

        // The number of dice that fly is keptDice.size(), capped at five; e.g. two kept dice move
        // dice 0 and 1.
        for (int i = 0; i < dice.length && i < keptDice.size(); i++)
        {
            int[] diceLocation = { 0, 0 };
            dice[i].getLocationInWindow(diceLocation);

            // Shifts the die by the offset between its window position and the cup's, so it ends
            // over the cup's top-left corner; e.g. a die at (100, 400) and the cup at (40, 600)
            // gives a shift of (-60, 200).
            Animation move = new TranslateAnimation(0, cupLocation[0] - diceLocation[0], 0, cupLocation[1] - diceLocation[1]);
            move.setDuration(400);
            // isEnabled is read before the next line disables the die, so the listener gets the
            // flag from before the flight.
            move.setAnimationListener(new EnableButtonListener(this, dice[i], dice[i].isEnabled()));
            dice[i].setEnabled(false);
            dice[i].startAnimation(move);
        }

        // Stopping first makes the frame animation restart from its first frame even if it was
        // still running.
        cupAnimation.stop();
        cupAnimation.start();

        // The shake begins once the 400 ms flight is over and swings from 8 pixels left to 8
        // right: 100 ms passes repeated 7 times in reverse make 8 passes and 800 ms, so the whole
        // effect ends about 1200 ms after the call.
        Animation shake = new TranslateAnimation(-8, 8, 0, 0);
        shake.setDuration(100);
        shake.setRepeatCount(7);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setStartOffset(400);
        // As with the dice, the cup's flag is captured before it is disabled below.
        shake.setAnimationListener(new RestoreAndEnableListener(this, cup, cup.isEnabled()));
        cup.setEnabled(false);
        cup.startAnimation(shake);
    }

    /**
     * Marks how many of the three rounds have been thrown; with turnCount 2, rounds 0 and 1 show
     * the thrown image and round 2 the empty one, each in its price variant when hasWaiting is
     * true.
     */
    public final void updateRounds()
    {
        int thrownRounds = KnobelController.getInstance().turnCount;
        for (int i = 0; i < rounds.length; ++i)
        {
            boolean hasThrown = thrownRounds >= (i + 1);
            boolean isPrice = KnobelController.getInstance().hasWaiting(); 
            rounds[i].setBackgroundResource(hasThrown ? isPrice ? R.drawable.knobel_round_price1 : R.drawable.knobel_round1 : isPrice ? R.drawable.knobel_round_price0 : R.drawable.knobel_round0);    
         }
    }

    /**
     * Rebuilds the chat list from the connection's invitations whose deadline is still in the
     * future. An entry from the own nickname gets position 0 and no seat. For anyone else the
     * sender is searched among tables whose profile is missing or not verified, a position from 1
     * to 3 is derived from its place there and the number of tables, and the entry is added only
     * if such a table is found.
     */
    private void updateChat()
    {
        chatEntries.removeAllElements();

        KnobelController controller = KnobelController.getInstance();

        Vector<KnobelController.Seat> players = new Vector<KnobelController.Seat>();
        long ms = System.currentTimeMillis();

        for (int i = 0; i < controller.connection.invitations.size(); i++)
        {
            PhoenixTable m = controller.connection.invitations.elementAt(i);
            // Entries whose deadline is now or earlier are skipped.
            if ((m.deadline - ms) > 0)
            {
                if (m.name.equalsIgnoreCase(ChatManager.getInstance().myNickname))
                {
                    players.add(controller.new Seat(0, m.name + ":\n" + m.subtitle, null));
                }
                else
                {
                    // Counts candidate tables before the sender's; for the own table it is
                    // decremented and then incremented, so the own table does not count.
                    int seatIndex = 0;

                    for (int j = 0; j < controller.tables.size(); j++)
                    {
                        PhoenixTable seat = controller.tables.elementAt(j);
                        // Tables with a verified profile are skipped and do not advance seatIndex.
                        if ((seat.profile == null || !seat.profile.verified))
                        {
                            if (m.name.equalsIgnoreCase(seat.name))
                            {
                                // Worked cases: with 2 tables the first other player gets 2; with
                                // 3 tables the first gets 1 and the second 3; with 4 tables they
                                // get 1, 2 and 3.
                                int position = 3;

                                if (seatIndex == 0)
                                {
                                    position = controller.tables.size() == 2 ? 2 : 1;
                                }
                                else if (seatIndex == 1)
                                {
                                    position = controller.tables.size() != 2 && controller.tables.size() != 4 ? 3 : 2;
                                }
                                else
                                {
                                    position = 3;
                                }

                                players.add(controller.new Seat(position, m.name + ":\n" + m.subtitle, seat));
                                // Stops at the first table whose name matches.
                                break;
                            }
                            else
                            {
                                if (seat.name.equalsIgnoreCase(ChatManager.getInstance().myNickname))
                                {
                                    seatIndex--;
                                }
                                seatIndex++;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < players.size(); i++)
        {
            chatEntries.add(players.elementAt(i));
        }

        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Hides all turn countdowns, then shows one for the seat whose turn timer is active: the own
     * countdown when rollIndex equals ownIndex, otherwise that seat's slot. Whole seconds left are
     * shown as m:ss, e.g. 75 seconds as 1:15, on a green badge above 20 seconds, yellow from 11 to
     * 20 and red at 10 or less. Offline timers are updated at the end.
     */
    private void updateCountdowns()
    {
        ownCountdown.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 4; i++)
        {
            countdowns[i].setVisibility(View.INVISIBLE);
        }

        KnobelController.TurnTimer timer = KnobelController.getInstance().turnTimer;

        if (timer != null && timer.active)
        {
            if (timer.rollIndex == ownIndex)
            {
                // Integer division truncates, so 20.9 seconds left counts as 20; at zero or below
                // nothing is shown.
                int seconds = (int) ((timer.deadlineMs - System.currentTimeMillis()) / 1000);

                if (seconds > 0)
                {
                    ownCountdown.setVisibility(View.VISIBLE);
                    int min = seconds / 60;
                    int sec = seconds - min * 60;
                    ownCountdown.setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
                    ownCountdown.setBackgroundResource(seconds > 20 ? R.drawable.timer_green : seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red);

                    // The two comparisons hold together only when seconds is exactly 20, so the
                    // warning plays on any update that shows 20 seconds while game sound is on.
                    if (seconds - 20 >= 0 && seconds - 20 <= 0 && ChatManager.getInstance().soundInGames)
                    {
                        MediaPlayer warningSound = MediaPlayer.create(this, R.raw.warning);
                        if (warningSound != null)
                        {
                            // Each player is released when it completes, so every warning creates
                            // and frees its own player.
                            warningSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    mp.release();
                                }
                            });
                            warningSound.start();
                        }
                    }
                }
            }
            else
            {
                int seconds = (int) ((timer.deadlineMs - System.currentTimeMillis()) / 1000);

                if (seconds > 0)
                {
                    // rollIndex indexes the per-seat views directly, so it must lie in 0 to 3.
                    countdowns[timer.rollIndex].setVisibility(View.VISIBLE);
                    int min = seconds / 60;
                    int sec = seconds - min * 60;
                    countdowns[timer.rollIndex].setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
                    countdowns[timer.rollIndex].setBackgroundResource(seconds > 20 ? R.drawable.timer_green : seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red);
                }
            }
        }

        updateOfflinePlayers();

    }

    /**
     * For every other table marked private, shows the time left before its disconnect limit as
     * mm:ss in place of the player's name button; any other table gets its name button back.
     */
    private void updateOfflinePlayers()
    {
        Vector<PhoenixTable> tables = KnobelController.getInstance().tables;

        for (int i = 0; i < tables.size(); i++)
        {
            PhoenixTable player = tables.get(i);

            if (player.tableId == ChatManager.getInstance().myId)
            {
                continue;
            }

            if (player.isPrivate)
            {
                // The current time in seconds minus access. E.g. a limit of 300 and access 40
                // seconds ago give 260, shown as 04:20; a negative remainder is clamped to 0 and
                // shows 00:00.
                int timeSinceAccessInMilliseconds = (int) (System.currentTimeMillis() / 1000) - player.access;
                int breakGapInSeconds = KnobelController.getInstance().connection.maxDisconnectedSeconds - timeSinceAccessInMilliseconds;
                breakGapInSeconds = Math.max(breakGapInSeconds, 0);

                int minutes = breakGapInSeconds / 60;
                int seconds = breakGapInSeconds % 60;

                String text = (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds;

                offlineCountdowns[i].setText(text);

                offlineCountdowns[i].setVisibility(View.VISIBLE);
                offlineImages[i].setVisibility(View.VISIBLE);
                playerButtons[i].setVisibility(View.GONE);
            }
            else
            {
                offlineCountdowns[i].setVisibility(View.GONE);
                offlineImages[i].setVisibility(View.GONE);
                playerButtons[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a die value 1 to 6 to its face image and returns null for any other value, which
     * callers use to hide the die.
     */
    final Drawable getDiceDrawable(int value)
    {
        Drawable drawable = null;
        switch (value)
        {
            case 1:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f01);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f02);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f03);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f04);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f05);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.knobel_dicevalue_f06);
                break;
        }

        return drawable;
    }

    /**
     * Score handler of the select button: hides the selection, disables every control, then sends
     * request code 190 with the row from the button's tag, which onTouchEvent stores as an
     * Integer. Buffer and stream are shared, so the buffer is reset and written while holding the
     * stream's lock; if writing or sending throws, the exception is dropped and the controls stay
     * disabled.
     */
    public void assign(View v)
    {
        selectButton.setVisibility(View.INVISIBLE);
        selectView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false, false);

        KnobelController connection = KnobelController.getInstance();

        int scoreCategory = (Integer) v.getTag();

        try
        {
            synchronized (connection.out)
            {
                connection.buffer.reset();
                connection.out.writeInt(190);
                connection.out.writeInt(scoreCategory);
                connection.connection.sendStreamRequest(connection.buffer);
            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Throws the unselected dice when fewer than five are set aside and the controller reports a
     * throw is possible; otherwise nothing happens. The shake listener calls it with a null view.
     */
    public void shakle(View v)
    {
        Vector<Integer> selectedDice = KnobelController.getInstance().selectedDice;

        new StringBuilder()
                .append("trying to shakle with ")
                .append(selectedDice.size())
                .append(" selected dices, turn number is ")
                .append(KnobelController.getInstance().turnCount)
                .append(" can shakle is ")
                .append(KnobelController.getInstance().isThrowing());
        if (selectedDice.size() < 5 && KnobelController.getInstance().isThrowing())
        {
            selectButton.setVisibility(View.INVISIBLE);
            selectView.setVisibility(View.INVISIBLE);
            // The cup stays enabled for a further throw only if turnCount, read before the
            // controller's shakle runs, is below 3; dice and the select button are enabled.
            setControlsEnabled(KnobelController.getInstance().turnCount < 3, true);

            KnobelController.getInstance().shakle();
        }
    }
    
    /**
     * Shows the tournament menu; continueTournament hides it again, and stopTournament leaves the
     * table and closes the screen.
     */
    public void showStopTournamentDialog(View v)
    {
        tournamentMenuLayout.setVisibility(View.VISIBLE);
    }
    
    public void continueTournament(View v)
    {
        tournamentMenuLayout.setVisibility(View.GONE);
    }
    
    public void stopTournament(View v)
    {
        KnobelController.getInstance().leaveTable();
        finish();
    }
    
    /**
     * Sends request code 250 with no arguments, under the same lock and buffer reset as assign;
     * failures are dropped.
     */
    public void newTournament(View v)
    {
        KnobelController connection = KnobelController.getInstance();

        try
        {
            synchronized (connection.out)
            {
                connection.buffer.reset();
                connection.out.writeInt(250);
                connection.connection.sendStreamRequest(connection.buffer);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * The dice views carry their index as a String tag; a tag that is not a number makes parseInt
     * throw.
     */
    public void selectDice(View v)
    {
        int index = Integer.parseInt((String) v.getTag());

        KnobelController.getInstance().selectDice(index);
    }

    public void unSelectDice(View v)
    {
        int index = Integer.parseInt((String) v.getTag());

        KnobelController.getInstance().unSelectDice(index);
    }

    /**
     * The tag is the player's table, set by updatePlayerList; its name goes to the card screen as
     * username.
     */
    public void showPlayerDetails(View v)
    {
        PhoenixTable player = (PhoenixTable) v.getTag();

        Intent intent = new Intent(this, ReadCardActivity.class);
        intent.putExtra("username", player.name);
        startActivity(intent);
    }
    
    /**
     * Shows the message field, focuses it and asks for the soft keyboard.
     */
    public void enterMessage(View v)
    {
        messageEditLayout.setVisibility(View.VISIBLE);
        
        messageEdit.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(messageEdit, 0);
    }
    
    /**
     * newGame and endGame both hide the prompt and send a stand-up, with true from newGame and
     * false from endGame.
     */
    public void newGame(View v)
    {
        newGameLayout.setVisibility(View.INVISIBLE);
        KnobelController.getInstance().sendStandUp(true);
    }

    public void endGame(View v)
    {
        newGameLayout.setVisibility(View.INVISIBLE);
        KnobelController.getInstance().sendStandUp(false);
    }

    /**
     * Sends the trimmed text only when it is not empty; the field is cleared, the keyboard hidden
     * and the panel closed in every case.
     */
    public void sendMessage(View v)
    {
        String message = messageEdit.getText().toString().trim();
        if (message.length() > 0)
        {
            KnobelController.getInstance().sendMessage(message);
        }
        
        messageEdit.setText("");
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        
        messageEditLayout.setVisibility(View.INVISIBLE);
    }
    
    public void cancelMessage(View v)
    {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);        
        messageEditLayout.setVisibility(View.INVISIBLE);
    }

    public void close(View v)
    {
        KnobelController.getInstance().leaveTable();
        finish();
    }

    /**
     * Sets the table's started flag, then opens the rating screen for that player's name; the tag
     * comes from updateRatingButtons.
     */
    public void rankPlayer(View v)
    {
        PhoenixTable player = (PhoenixTable) v.getTag();
        player.started = true;

        Intent intent = new Intent(this, KnobelRatePlayerActivity.class);
        intent.putExtra("username", player.name);
        startActivity(intent);
    }

    /**
     * Turns touches on the score sheet into a score choice: a press or move inside the sheet finds
     * the row under the finger and, if that row may be scored, places the select button and
     * highlight bar on it. Every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int eventaction = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        int noteLocation[] = { 0, 0 };
        notes[0][0].getLocationInWindow(noteLocation);

        int lowerRightNote[] = { 0, 0 };
        notes[3][18].getLocationInWindow(lowerRightNote);

        // Sheet bounds in window coordinates, from the top-left cell's corner to the bottom-right
        // cell's corner extended by that cell's size, compared directly with the touch
        // coordinates.
        Rect rNote = new Rect(noteLocation[0], noteLocation[1],
                              lowerRightNote[0] + notes[3][18].getHeight(),
                              lowerRightNote[1] + notes[3][18].getWidth());

        int location = -1;

        new StringBuilder()
                .append("touch x:")
                .append(x)
                .append(", y:")
                .append(y)
                .append("   note:")
                .append(rNote.left)
                .append(",")
                .append(rNote.top)
                .append("  ")
                .append(rNote.right)
                .append(",")
                .append(rNote.bottom);
        switch (eventaction)
        {
            // Moves inside the sheet go on to the press handling, so dragging moves the selection
            // from row to row.
            case MotionEvent.ACTION_MOVE:
                if (rNote.contains(x, y))
                {
                    new StringBuilder()
                            .append("touch move x:")
                            .append(x)
                            .append(", y:")
                            .append(y);
                }
                // falls through to the selection handling

            case MotionEvent.ACTION_DOWN:
                if (rNote.contains(x, y))
                {
                    new StringBuilder()
                            .append("touch down x:")
                            .append(x)
                            .append(", y:")
                            .append(y);

                    // The own seat is found by the chat manager's id; without it no row is
                    // offered.
                    KnobelTable seat = KnobelController.getInstance().findSeat(ChatManager.getInstance().myId);

                    // find the lowest note row whose top lies above the touch point
                    for (int i = 18; i >= 0; i--)
                    {
                        // Only the rows of column 0 are measured.
                        for (int j = 0; j < 1; j++)
                        {
                            int res[] = { 0, 0 };
                            notes[j][i].getLocationInWindow(res);

                            if (y > res[1])
                            {
                                location = i;
                                break;
                            }
                        }

                        if (location >= 0)
                        {
                            break;
                        }
                    }

                    // A touch above the top of row 0 still maps to row 0.
                    if (location < 0)
                    {
                        location = 0;
                    }

                    // A row is offered only if it is not 6, 7 or 8, lies below 16, the own seat
                    // exists and has no value there yet, and the select button is enabled; e.g.
                    // row 4 with dice[4] == -1 qualifies, row 7 never does.
                    if ((location < 6 || location > 8) && (location < 16) && seat != null &&
                            seat.dice[location] == -1 && selectButton.isEnabled())
                    {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Row r of column 3 has id number 60 + r, e.g. note64 for row 4; the
                        // button sits right of the sheet on that row's baseline.
                        int id = getResources().getIdentifier("knobelgame_note" + (60 + location), "id", getPackageName());
                        p.addRule(RelativeLayout.ALIGN_BASELINE, id);
                        p.addRule(RelativeLayout.RIGHT_OF, R.id.knobelgame_note78);

                        selectButton.setLayoutParams(p);
                        // The row is stored as an Integer tag, which assign reads back as the
                        // score category.
                        selectButton.setTag(location);
                        // The label shows the score this row would give for the current dice and
                        // selected dice.
                        selectButton.setText(KnobelTable.scoreCategory(location, KnobelController.getInstance().diceValues, KnobelController.getInstance().selectedDice) + "");
                        selectButton.setVisibility(View.VISIBLE);

                        p = new RelativeLayout.LayoutParams(noteBackground.getWidth(), notes[0][0].getHeight());

                        // Column 0 ids are zero-padded to two digits, so row 4 is note04 and row
                        // 12 is note12; the highlight bar spans the note background's width at
                        // that row's top.
                        id = getResources().getIdentifier("knobelgame_note" + (location < 10 ? "0" : "") + location, "id", getPackageName());
                        p.addRule(RelativeLayout.ALIGN_TOP, id);
                        selectView.setLayoutParams(p);
                        selectView.setVisibility(View.VISIBLE);
                    }

                }
                break;
        }

        // The event is consumed even when it falls outside the sheet.
        return true;
    }

    public final void setStatus(String value)
    {
        statusView.setText(value);
    }

    /**
     * Resets all four slots, then fills one slot per table in table order and returns the number
     * of tables. The own table gets no visible slot; it sets ownIndex and gives the selection bar
     * and button that slot's color. Other players get name, tags and, when their profile's isOwner
     * holds, a photo.
     */
    private int updatePlayerList()
    {
        Vector<PhoenixTable> tables = KnobelController.getInstance().tables;

        int[] playerColors = { Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE };
        int[] scoreColors = { ChatResources.translucentRed, ChatResources.translucentGreen, ChatResources.translucentYellow, ChatResources.translucentBlue };
        int[] selectIcons = { R.drawable.knobel_listmarker_red, R.drawable.knobel_listmarker, R.drawable.knobel_listmarker_yellow, R.drawable.knobel_listmarker_blue };

        for (int i = 0; i < 4; ++i)
        {
            playerLayouts[i].setVisibility(View.GONE);
            offlineCountdowns[i].setVisibility(View.GONE);
            offlineImages[i].setVisibility(View.GONE);
            // Filler views appear in every slot only when exactly two tables are seated.
            playerFillers[i].setVisibility(tables.size() == 2 ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < tables.size(); i++)
        {
            PhoenixTable player = tables.get(i);

            // The own table is matched by tableId against the chat manager's id, and its slot
            // stays hidden.
            if (player.tableId == ChatManager.getInstance().myId)
            {
                ownIndex = i;

                selectView.setBackgroundColor(scoreColors[i]);
                selectButton.setBackgroundResource(selectIcons[i]);
            }
            else
            {
                playerButtons[i].setTag(player);
                playerBackgrounds[i].setTag(player);
                playerButtons[i].setText(player.name);
                playerImages[i].setTag(player);

                playerLayouts[i].setVisibility(View.VISIBLE);

                // The placeholder is set first, so the slot shows it before showFirstImage is
                // asked to fill the view.
                if (player.profile != null && player.profile.isOwner())
                {
                    playerImages[i].setVisibility(View.VISIBLE);

                    playerImages[i].setImageResource(R.drawable.app_icon_fotodummy);
                    player.profile.showFirstImage(playerImages[i], null);
                }
                else
                {
                    playerImages[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        
        // With only one table the tournament button shows in place of the message button.
        tournamentButton.setVisibility(tables.size() == 1 ? View.VISIBLE : View.INVISIBLE);
        enterMessageButton.setVisibility(tables.size() == 1 ? View.INVISIBLE : View.VISIBLE);
        
        return tables.size();
    }

    /**
     * End panel: hidden unless the game is finished or the state is left. When finished, up to
     * three rating buttons are filled with the other players in table order, each with a positive
     * or negative marker from the sign of the profile's old ranking; zero or no profile shows
     * neither. In the left state the panel shows the notice only.
     */
    private void updateRatingButtons()
    {
        if (!(KnobelController.getInstance().isFinished() || KnobelController.getInstance().state == KnobelController.getInstance().STATE_LEFT))
        {
            endLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // The end panel's views are looked up on each call instead of being held in fields.
        TextView endText = (TextView) findViewById(R.id.knobelgame_end_text);
        endText.setText(KnobelController.getInstance().notice);
        
        Button rankButtons[] = { (Button) findViewById(R.id.knobel_game_end_rank1_button),
                                 (Button) findViewById(R.id.knobel_game_end_rank2_button),
                                 (Button) findViewById(R.id.knobel_game_end_rank3_button) };

        ImageView positive[] = { (ImageView) findViewById(R.id.knobel_game_ratePlayer0_positiv),
                                 (ImageView) findViewById(R.id.knobel_game_ratePlayer1_positiv),
                                 (ImageView) findViewById(R.id.knobel_game_ratePlayer2_positiv) };

        LinearLayout negative[] = { (LinearLayout) findViewById(R.id.knobel_game_ratePlayer0_negativ),
                                    (LinearLayout) findViewById(R.id.knobel_game_ratePlayer1_negativ),
                                    (LinearLayout) findViewById(R.id.knobel_game_ratePlayer2_negativ) };

        // All three slots are cleared first, so slots without a player stay hidden.
        for (int i = 0; i < 3; ++i)
        {
            rankButtons[i].setVisibility(View.GONE);
            positive[i].setVisibility(View.GONE);
            negative[i].setVisibility(View.GONE);
        }

        if (KnobelController.getInstance().isFinished())
        {
            Vector<PhoenixTable> tables = KnobelController.getInstance().tables;

            // iLay counts only other players, so with four tables and the own one among them it
            // runs from 0 to 2.
            for (int i = 0, iLay = 0; i < tables.size(); ++i)
            {
                PhoenixTable player = tables.get(i);

                if (player.tableId == ChatManager.getInstance().myId)
                {
                    continue;
                }

                rankButtons[iLay].setText(getString(R.string.rate_player, player.name));
                rankButtons[iLay].setTag(player);
                rankButtons[iLay].setVisibility(View.VISIBLE);

                if (player.profile != null)
                {
                    new StringBuilder("player(").append(player.name).append(") has old ranking ").append(player.profile.oldRanking);

                    positive[iLay].setVisibility(player.profile.oldRanking > 0 ? View.VISIBLE : View.GONE);
                    negative[iLay].setVisibility(player.profile.oldRanking < 0 ? View.VISIBLE : View.GONE);
                }
                else
                {
                    new StringBuilder("player(").append(player.name).append(") has no player !!");
                }

                ++iLay;
            }
        }

        endLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The cup's flag is separate so shakle can allow picking dice while refusing another throw;
     * turning the other controls off also hides the selection overlay.
     */
    public final void setControlsEnabled(boolean cupEnabled, boolean otherEnabled)
    {
        cup.setEnabled(cupEnabled);

        for (int i = 0; i < 5; ++i)
        {
            dice[i].setEnabled(otherEnabled);
            selectedDice[i].setEnabled(otherEnabled);
        }

        selectButton.setEnabled(otherEnabled);
        if (otherEnabled == false)
        {
            selectButton.setVisibility(View.INVISIBLE);
            selectView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns accelerometer motion into a throw: while the cup is enabled, a change of more than 6
     * between consecutive readings counts as a shake if it comes over 150 ms after the previous
     * counted shake and within 500 ms of it, or is the first. The third counted shake calls shakle
     * and resets the count; e.g. shakes at 0, 200 and 400 ms throw, while one 100 ms after the
     * previous is not counted.
     */
    private final SensorEventListener shakleListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
            return;
        }

        public long lastShakeTime = 0;

        private int shakleCount = 0;
        
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long curTime = System.currentTimeMillis();
            
            if (cup.isEnabled())
            {
                float deltaX = x - lastSensorValues[0];
                float deltaY = y - lastSensorValues[1];
                float deltaZ = z - lastSensorValues[2];
                // Length of the change across the three axes.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
    
                if (speed > 6)
                {
                    // A lastShakeTime of 0 means no series is in progress, so the first strong
                    // reading always qualifies.
                    if (curTime - lastShakeTime < 500 || lastShakeTime == 0)
                    {
                        if ((curTime - lastShakeTime) > 150)
                        {
                            shakleCount++;
                            lastShakeTime = curTime;
                            if (shakleCount > 2)
                            {
                                shakle(null);
                                shakleCount = 0;
                                lastShakeTime = 0;
                            }
                        }
                        // Readings are stored on both paths, so the next change is measured
                        // against this event.
                        lastSensorValues[0] = x;
                        lastSensorValues[1] = y;
                        lastSensorValues[2] = z;
                        return;
                    }
                }    
            }
            
            // After more than 600 ms without a counted shake a partial series is discarded; this
            // path also runs while the cup is disabled.
            if (curTime - lastShakeTime > 600)
            {
                shakleCount = 0;
                lastShakeTime = 0;
            }
            lastSensorValues[0] = x;
            lastSensorValues[1] = y;
            lastSensorValues[2] = z;
        }
    };
    
    /**
     * While the controller is active and every table other than the own one is private, or there
     * is none, back shows the exit confirmation instead of closing; otherwise the default back
     * handling runs.
     */
    @Override
    public void onBackPressed()
    {
        KnobelController controller = KnobelController.getInstance();
        Vector<PhoenixTable> players = KnobelController.getInstance().tables;
        boolean zeroPlayers = true;
        // Own and private tables are skipped; the first other table ends the search.
        for (int i = 0; i < players.size(); ++i)
        {
            PhoenixTable player = players.get(i);
            
            if (player.tableId == ChatManager.getInstance().myId || player.isPrivate)
            {
                continue;
            }
            else
            {
                zeroPlayers = false;
                break;
            }
        }
        
        new StringBuilder("onBackPressed ").append(controller.isActive()).append(", ").append(zeroPlayers);
        if (controller.isActive() && zeroPlayers)
        {
            // Brought to the front so the panel draws over the rest of the layout.
            mainLayout.bringChildToFront(exitGameLayout);
            exitGameLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            super.onBackPressed();    
        }
    }

    /**
     * Confirms leaving: the controller's exitGame runs before the screen closes, while
     * cancelExitGame hides the panel and closes the screen without calling it.
     */
    public void exitGame(View v)
    {
        exitGameLayout.setVisibility(View.INVISIBLE);
        KnobelController.getInstance().exitGame();
        finish();
    }
    
    public void cancelExitGame(View v)
    {
        exitGameLayout.setVisibility(View.INVISIBLE);
        finish();
    }
}
