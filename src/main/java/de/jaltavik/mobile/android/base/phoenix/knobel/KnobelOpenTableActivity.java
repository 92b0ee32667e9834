/*
 * Lets the user pick one of three stakes and one of three player counts, then open a Knobel table
 * or ask to be seated automatically. Each choice arrives as a string button tag that is parsed to
 * an index and highlighted by swapping button backgrounds. Opening checks the chat manager's
 * hidden and limited flags, and the user's total for paid stakes, before sending a request through
 * the shared game client; a shortfall sends the user to payment instead. After any request the
 * activity registers as status listener, and the first status change dismisses the progress
 * dialog, unregisters and closes the screen.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;

public class KnobelOpenTableActivity extends Activity implements GameServiceClient.StatusListener {
    private static final String TAG = KnobelOpenTableActivity.class.getName();

    /**
     * Indexed by stake choice 0 to 2, matching the tag values parsed in selectAmount.
     */
    private Button[] amountButtons = new Button[3];
    private Button[] playerNumberButtons = new Button[3];
    private int selectedAmount;
    private int selectedPlayerNumber;
    private GameServiceClient table;
    /**
     * Set when a request is sent and not cleared again, because the activity closes on the next
     * status change; it blocks repeated taps meanwhile.
     */
    private boolean busy;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knobel_open_table);
        // The same shared client is used for every request and listener registration here.
        table = ChatManager.getInstance().knobelGame;
        amountButtons[0] = (Button) findViewById(R.id.knobel_open_table_select_amount0);
        amountButtons[1] = (Button) findViewById(R.id.knobel_open_table_select_amount1);
        amountButtons[2] = (Button) findViewById(R.id.knobel_open_table_select_amount2);
        playerNumberButtons[0] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber0);
        playerNumberButtons[1] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber1);
        playerNumberButtons[2] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber2);
        // The first stake and the first player count start out selected.
        highlightAmount(0);
        highlightPlayerNumber(0);
        busy = false;
    }

    @Override
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;
        // A forced logon takes precedence over the payment screen.
        if (ConnectionService.getInstance().shouldForceLogon()) {
            ChatManager.getInstance().openLogon();
        } else if (ChatManager.getInstance().isSpecialHidden()) {
            ChatManager.getInstance().showPaymentActivity(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        ((MainApplication) getApplication()).sendScreenView("KnobelOpenTableActivity");
        super.onStart();
    }

    public void selectPlayerNumber(View v) {
        // The tag must be a numeric string; a value outside 0 to 2 clears every highlight but is
        // still stored as the selection.
        int number = Integer.parseInt((String) v.getTag());
        highlightPlayerNumber(number);
    }

    public void selectAmount(View v) {
        int amount = Integer.parseInt((String) v.getTag());
        highlightAmount(amount);
    }

    private void highlightAmount(int amount) {
        amountButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
        amountButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
        amountButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);
        switch (amount) {
            case 0:
                amountButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
                break;
            case 1:
                amountButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
                break;
            case 2:
                amountButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
                break;
        }
        selectedAmount = amount;
    }

    private void highlightPlayerNumber(int number) {
        playerNumberButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
        playerNumberButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
        playerNumberButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);
        switch (number) {
            case 0:
                playerNumberButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
                break;
            case 1:
                playerNumberButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
                break;
            case 2:
                playerNumberButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
                break;
        }
        selectedPlayerNumber = number;
    }

    public void open(View v) {
        if (!busy) {
            // The advantages screen appears unless the user is hidden, or is limited and chose the
            // free stake; only those users get past this check.
            if (!ChatManager.getInstance().isHidden() && (!ChatManager.getInstance().isLimited() || selectedAmount != 0)) {
                ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveKnobel, this);
            } else if (selectedAmount == 0) {
                busy = true;
                try {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                } catch (Exception e) {
                }
                table.addStatusListener(this);
                // For the free stake the code sent is the player choice plus one, so 1 to 3.
                table.sendLeaveTable(selectedPlayerNumber + 1);
            } else {
                // Stake 1 needs 250 and stake 2 needs 500; for example, a total of 300 with stake
                // 2 leaves 200 to pay, which opens payment.
                int toPay = (selectedAmount == 1 ? 250 : 500) - ChatManager.getInstance().getTotalCount();
                if (toPay <= 0) {
                    busy = true;
                    // Any failure showing the dialog is ignored, so the request is still sent.
                    try {
                        progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                    } catch (Exception e) {
                    }
                    table.addStatusListener(this);
                    // Stake 1 yields codes 4 to 6 and stake 2 yields 7 to 9; for example, stake 2
                    // with player choice 1 gives 4 + 1 + 3 = 8.
                    table.sendLeaveTable(4 + selectedPlayerNumber + (selectedAmount == 2 ? 3 : 0));
                } else {
                    Intent i = new Intent(this, SelectPaymentProviderActivity.class);
                    // The shortfall is passed both as formatted money text and as a plain number
                    // string.
                    i.putExtra("needed", ChatManager.getInstance().formatMoneyCr(toPay));
                    i.putExtra("value", String.valueOf((toPay)));
                    startActivity(i);
                }
            }
        }
    }

    public void automatic(View v) {
        if (!busy) {
            busy = true;
            try {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
                // Registration and sending share the try block with the dialog, so an exception
                // while showing it skips them too.
                table.addStatusListener(this);
                table.sendKnockRandom();
            } catch (Exception e) {
            }
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public final void onStatusChanged(int gameStatus) {
        try {
            // The dialog may be null if showing it failed; that exception is ignored.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // Unregistering before finishing stops the client from calling back into the closed
        // activity.
        table.removeStatusListener(this);
        finish();
    }
}
