/*
 * Lets the user pick settings for a new backgammon table and asks the shared game client to open
 * it. The select handlers store a numeric choice read from the tapped view's tag and call
 * updateSelection, which redraws the button highlights and shows only the panels that fit the
 * current choices. open checks the user's access and, for price tables, the gold total, then maps
 * the choices to a table type number, registers this activity as status listener and sends the
 * request; automatic asks for a random table instead. The opening flag blocks repeated requests
 * until the first status callback, which dismisses the progress dialog, unregisters and finishes
 * the activity.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;

public class BackgammonOpenTableActivity extends Activity implements GameServiceClient.StatusListener {

    private final static String TAG = BackgammonOpenTableActivity.class.getName();
    /**
     * Shared backgammon client held by the ChatManager singleton; this activity adds itself as a
     * listener on it before each request and removes itself again in onStatusChanged.
     */
    private GameServiceClient tableManager;
    /**
     * Set only by a successful ProgressDialog.show; it stays null if that call throws before any
     * dialog was shown, which onStatusChanged tolerates by catching the exception from dismiss.
     */
    private ProgressDialog progressDialog;
    private Button normalTypeButton;
    private Button priceTypeButton;
    /**
     * Each panel groups two or three option buttons; updateSelection decides which panels are
     * visible and which of their buttons carries a pressed background.
     */
    private LinearLayout priceKindLayout;
    private Button threeGamesButton;
    private Button fivePointsButton;
    private Button singleGameButton;
    private LinearLayout normalStakeLayout;
    private Button normalStake250Button;
    private Button normalStake500Button;
    private LinearLayout singlePlayerStakeLayout;
    private Button oneEuroPerPointButton;
    private Button twoEuroPerPointButton;
    private LinearLayout singlePlayerLimitLayout;
    private Button tenEuroButton;
    private Button twentyEuroButton;
    /**
     * True from the moment a request is started until the activity finishes; open and automatic
     * return at once while it is set, so a double tap sends one request. The gold shortage path in
     * open leaves it false so the user can try again after buying.
     */
    private boolean opening;

    /**
     *
     * 0 = normal 1 = price
     */
    private int selectedKind;

    /**
     *
     * 0 = three games 1 = five points 2 = single game
     */
    private int priceKind;

    /**
     *
     * 0 = 250 1 = 500
     */
    private int normalStake;

    /**
     *
     * 0 = one euro 1 = two euro
     */
    private int singlePlayerStake;

    /**
     *
     * 0 = ten euro 1 = twenty euro
     */
    private int singlePlayerLimit;

    /**
     * Binds every button and panel, then draws the initial state: all selection fields start at 0,
     * so the normal kind is pressed and all four panels are hidden.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgammon_open_table);

        tableManager = ChatManager.getInstance().backgammonGame;

        normalTypeButton = (Button) findViewById(R.id.backgammon_open_table_select_normal_button);
        priceTypeButton = (Button) findViewById(R.id.backgammon_open_table_select_price_button);

        priceKindLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_price_kind_layout);
        threeGamesButton = (Button) findViewById(R.id.backgammon_open_table_select_price_three_games);
        fivePointsButton = (Button) findViewById(R.id.backgammon_open_table_select_price_five_points);
        singleGameButton = (Button) findViewById(R.id.backgammon_open_table_select_price_single_game);

        normalStakeLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_normal_stake_layout);
        normalStake250Button = (Button) findViewById(R.id.backgammon_open_table_select_normal_stake_250_button);
        normalStake500Button = (Button) findViewById(R.id.backgammon_open_table_select_normal_stake_500_button);

        singlePlayerStakeLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_layout);
        oneEuroPerPointButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_one_euro_per_point);
        twoEuroPerPointButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_two_euro_per_point);

        singlePlayerLimitLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_layout);
        tenEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_ten_euro);
        twentyEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_twenty_euro);

        updateSelection();

        opening = false;
    }

    /**
     * Marks this activity as ChatManager's current one on every resume; a forced logon takes
     * precedence, and only when none is needed does isSpecialHidden lead to the payment screen.
     */
    protected void onResume() {
        ChatManager.getInstance().currentActivity = BackgammonOpenTableActivity.this;
        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else {
            if (ChatManager.getInstance().isSpecialHidden()) {
                ChatManager.getInstance().showPaymentActivity(BackgammonOpenTableActivity.this);
            }
        }
        super.onResume();
    }

    /**
     * Each select handler expects the tapped view's tag to be a String holding a number such as
     * "1"; a missing tag or non-numeric text makes parseInt throw, and a non-String tag fails the
     * cast. The parsed value is stored without a range check, so the range handling lives in
     * updateSelection and open.
     */
    public void selectKind(View source) {
        this.selectedKind = Integer.parseInt((String) source.getTag());
        updateSelection();
    }

    public void selectPriceKind(View source) {
        this.priceKind = Integer.parseInt((String) source.getTag());
        updateSelection();
    }

    public void selectNormalStake(View source) {
        this.normalStake = Integer.parseInt((String) source.getTag());
        updateSelection();
    }

    public void selectSinglePlayerStake(View source) {
        this.singlePlayerStake = Integer.parseInt((String) source.getTag());
        updateSelection();
    }

    public void selectSinglePlayerLimit(View source) {
        this.singlePlayerLimit = Integer.parseInt((String) source.getTag());
        updateSelection();
    }

    /**
     * Redraws from scratch on each call: every button in a group first gets its plain background,
     * then the chosen one gets the pressed variant, so the reset must come before the highlight.
     * Any selectedKind other than 0 counts as price, and any non-zero stake or limit picks the
     * second button.
     */
    private void updateSelection() {
        // default deselect all to deselect all options not selected
        this.normalTypeButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
        this.priceTypeButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
        if (this.selectedKind == 0) {
            // normal selected invert selected option
            // hide the other panels
            this.normalTypeButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
            // INVISIBLE, not GONE: hidden panels still take up their space in the layout.
            this.priceKindLayout.setVisibility(View.INVISIBLE);
            this.normalStakeLayout.setVisibility(View.INVISIBLE);
            this.singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
            this.singlePlayerLimitLayout.setVisibility(View.INVISIBLE);
        } else {
            // price selected invert selected option
            // show the price kind panel
            this.priceTypeButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
            this.priceKindLayout.setVisibility(View.VISIBLE);
            // default deselect all to deselect all price kinds not selected
            this.threeGamesButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
            this.fivePointsButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter);
            this.singleGameButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
            // A priceKind outside 0 to 2 matches no case: the three price kind buttons stay
            // unpressed and the stake panels keep whatever visibility they had before.
            switch (this.priceKind) {
                case 0:
                    // three games selected invert selected option
                    // show normal stake layout
                    this.threeGamesButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
                    this.normalStakeLayout.setVisibility(View.VISIBLE);
                    this.singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
                    this.singlePlayerLimitLayout.setVisibility(View.INVISIBLE);
                    this.normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
                    this.normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
                    if (this.normalStake == 0) {
                        this.normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
                    } else {
                        this.normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
                    }
                    break;
                case 1:
                    // five points selected invert selected option
                    // show normal stake layout
                    this.fivePointsButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter_pressed);
                    this.normalStakeLayout.setVisibility(View.VISIBLE);
                    this.singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
                    this.singlePlayerLimitLayout.setVisibility(View.INVISIBLE);
                    this.normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
                    this.normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
                    if (this.normalStake == 0) {
                        this.normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
                    } else {
                        this.normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
                    }
                    break;
                case 2:
                    // single game selected invert selected option
                    // show singleplayer stake layout
                    this.singleGameButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
                    // GONE, unlike the INVISIBLE used for the other hidden panels, lets the layout
                    // reclaim this panel's space.
                    this.normalStakeLayout.setVisibility(View.GONE);
                    this.singlePlayerStakeLayout.setVisibility(View.VISIBLE);
                    this.singlePlayerLimitLayout.setVisibility(View.VISIBLE);
                    this.oneEuroPerPointButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
                    this.twoEuroPerPointButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
                    if (this.singlePlayerStake == 0) {
                        this.oneEuroPerPointButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
                    } else {
                        this.twoEuroPerPointButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
                    }
                    this.tenEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
                    this.twentyEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
                    if (this.singlePlayerLimit == 0) {
                        this.tenEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
                    } else {
                        this.twentyEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
                    }
                    break;
            }
        }
    }

    /**
     * Allowed when isHidden is true, or when isLimited is true and the normal kind is chosen; in
     * every other case the advantages screen for live backgammon is shown and nothing is sent.
     */
    public void open(View source) {
        if (this.opening) {
            return;
        }

        if (ChatManager.getInstance().isHidden()
            || (ChatManager.getInstance().isLimited() && this.selectedKind == 0)) {
            if (this.selectedKind == 0) {
                // normal selected
                this.opening = true;
                // If showing the dialog throws, the request below is still sent and opening stays
                // true; the dialog field then keeps its previous value.
                try {
                    this.progressDialog = ProgressDialog.show(BackgammonOpenTableActivity.this, "", getString(R.string.status_opening_table), true);
                } catch (final Exception e) {
                    // progressDialog not ready
                }
                this.tableManager.addStatusListener(this);
                // Table type 1 stands for the normal kind; price tables use 2 to 9 below.
                this.tableManager.sendLeaveTable(1);
            } else {
                // check gold
                int goldBalance = 0;
                int goldNeeded = 0;
                // Gold needed is 250 or 500 for three games and five points, picked by
                // normalStake, and 1000 or 2000 for a single game, picked by singlePlayerLimit;
                // singlePlayerStake does not affect it. Any priceKind of 2 or more takes the
                // single game branch.
                if (this.priceKind < 2) {
                    // three games or five points...
                    goldNeeded = this.normalStake == 0 ? 250 : 500;
                } else {
                    // single game...
                    goldNeeded = this.singlePlayerLimit == 0 ? 1000 : 2000;
                }
                // Example: a total of 300 with the 500 stake gives -200, so the payment screen
                // gets the formatted amount of 200 as "needed" and the plain string "200" as
                // "value"; a total of exactly 500 gives 0 and the table is opened.
                goldBalance = ChatManager.getInstance().getTotalCount() - goldNeeded;

                if (goldBalance < 0) {
                    // Gold nicht ausreichend, Kauf verlangen
                    Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
                    intent.putExtra("needed", ChatManager.formatMoneyCr(-goldBalance));
                    intent.putExtra("value", String.valueOf(-goldBalance));
                    startActivity(intent);
                } else {
                    this.opening = true;
                    try {
                        this.progressDialog = ProgressDialog.show(BackgammonOpenTableActivity.this, "", getString(R.string.status_opening_table), true);
                    } catch (final Exception e) {
                        // progressDialog not ready
                    }

                    this.tableManager.addStatusListener(this);

                    // Mapping: three games gives 2 or 3 and five points 4 or 5 by normalStake; a
                    // single game gives 6 or 7 at one euro per point and 8 or 9 at two, the lower
                    // of each pair for the ten euro limit. Non-zero values of normalStake and
                    // singlePlayerLimit fall to the second choice, but singlePlayerStake must be
                    // exactly 0 or 1 to match.
                    int tableType = -1;
                    if (this.priceKind == 0) {
                        // three games
                        if (this.normalStake == 0) {
                            tableType = 2;
                        } else {
                            tableType = 3;
                        }
                    } else if (this.priceKind == 1) {
                        // five points
                        if (this.normalStake == 0) {
                            tableType = 4;
                        } else {
                            tableType = 5;
                        }
                    } else {
                        // single game
                        if (this.singlePlayerStake == 0) {
                            // one euro per point
                            if (this.singlePlayerLimit == 0) {
                                // ten euro limit
                                tableType = 6;
                            } else {
                                // twenty euro limit
                                tableType = 7;
                            }
                        } else if (this.singlePlayerStake == 1) {
                            // two euro per point
                            if (this.singlePlayerLimit == 0) {
                                // ten euro limit
                                tableType = 8;
                            } else {
                                // twenty euro limit
                                tableType = 9;
                            }
                        }
                    }

                    // Sends only when a mapping matched; a singlePlayerStake outside 0 and 1
                    // leaves -1 and no request goes out, though the dialog and listener are
                    // already set up.
                    if (tableType > 1) {
                        this.tableManager.sendLeaveTable(tableType);
                    }
                }
            }
        } else {
            ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveBackgammon, this);
        }
    }

    /**
     * Requests assignment to a random table. All steps share one try, so if the dialog cannot be
     * shown no listener is added and no request is sent, while opening stays true and further taps
     * return early.
     */
    public void automatic(View source) {
        if (this.opening) {
            return;
        }

        opening = true;
        try {
            this.progressDialog = ProgressDialog.show(BackgammonOpenTableActivity.this, "", getString(R.string.status_automatic_assign), true);

            this.tableManager.addStatusListener(this);
            this.tableManager.sendKnockRandom();
        } catch (final Exception e) {
            // progressDialog not ready
        }
    }

    public void back(View source) {
        finish();
    }

    /**
     * Any status value ends this screen, since the value itself is not read. The try also covers a
     * null dialog, whose dismiss throws a NullPointerException that is caught. Removing the
     * listener undoes the add made by open or automatic.
     */
    @Override
    public final void onStatusChanged(int status) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // progressDialog not ready
        }
        this.tableManager.removeStatusListener(this);

        finish();
    }

    /**
     * Reports a screen view under this fixed name to MainApplication each time the activity
     * starts.
     */
    @Override
    protected void onStart() {
        ((MainApplication)this.getApplication()).sendScreenView("BackgammonOpenTableActivity");
        super.onStart();
    }
}
