/*
 * Collects credit-card details for an amount passed in the launching intent and sends them to the
 * server through the connection service's keep-alive sender. On creation it becomes the status
 * listener and asks for an acknowledgement, so that onStatus can fill in stored card data. send()
 * encrypts the card number and CVC2 together and then either registers or charges the card. The
 * server's answer comes back through the three Dispatcher.StatusListener callbacks, which close
 * the progress dialog and then finish the screen, show an error toast or open a returned address.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class PayByCreditCardActivity extends Activity implements Dispatcher.StatusListener {

  private static final String TAG = PayByCreditCardActivity.class.getName();

  /**
   * Shown by send() while a request is pending and closed by onStatusChanged or when building the
   * request throws; it stays null until the first send().
   */
  private ProgressDialog progressDialog;
  /**
   * Amount in cents parsed from the "amount" extra, e.g. "1250" gives 1250, which formatMoneyEuro
   * turns into the displayed price and send() passes to the server.
   */
  private int amountCents;
  private TextView nameField;
  private TextView firstNameField;
  private TextView cardNumberField;
  private TextView monthField;
  private TextView yearField;
  private TextView cvc2Field;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pay_by_creditcard);

    // The amount arrives as a string extra, so a missing or non-numeric value leads to finish().
    String amountStr = getIntent().getStringExtra("amount");

    if (amountStr == null) {
      finish();
    }

    try {
      amountCents = Integer.parseInt(amountStr);
    } catch (Exception x) {
      finish();
    }

    nameField = (TextView) findViewById(R.id.pay_by_creditcard_name);
    firstNameField = (TextView) findViewById(R.id.pay_by_creditcard_firstname);
    cardNumberField = (TextView) findViewById(R.id.pay_by_creditcard_cardnumber);
    monthField = (TextView) findViewById(R.id.pay_by_creditcard_month);
    yearField = (TextView) findViewById(R.id.pay_by_creditcard_year);
    cvc2Field = (TextView) findViewById(R.id.pay_by_creditcard_cvc2);

    // The description line embeds the amount, formatted as euros, through the
    // pay_amount_by_creditcard string.
    TextView textView = (TextView) findViewById(R.id.pay_by_creditcard_description);
    textView.setText(getString(R.string.pay_amount_by_creditcard,
        ChatManager.getInstance().formatMoneyEuro(amountCents)));

    // Registering as status listener before sendAckRequest() lets onStatus pre-fill the fields from
    // stored credentials when the reply comes in.
    ChatManager.getInstance().eventBus.statusListener = this;
    ConnectionService.getInstance().keepAliveSender.sendAckRequest();
  }

  @Override
  protected void onResume() {
    ChatManager.getInstance().currentActivity = this;

    if (ConnectionService.getInstance().shouldForceLogon()) {
      ChatManager.getInstance().openLogon();
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
    layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

    super.onResume();
  }

  /**
   * Fills name, first name, card number, month and year from the credentials held by ChatManager;
   * the CVC2 field is never pre-filled and must be typed each time.
   */
  @Override
  public final void onStatus() {

    this.nameField.setText(ChatManager.getInstance().credentials.name);
    this.firstNameField.setText(ChatManager.getInstance().credentials.firstName);
    this.cardNumberField.setText(ChatManager.getInstance().credentials.cardNumber);
    this.monthField.setText(ChatManager.getInstance().credentials.month);
    this.yearField.setText(ChatManager.getInstance().credentials.year);
  }

  @Override
  public final void onStatusChanged(final boolean success, final String message) {

    // Wrapped because progressDialog is still null if no send() has happened yet; any exception
    // from dismissing is ignored.
    try {
      progressDialog.dismiss();
    } catch (Exception x) {
    }

    // A failure leaves the form open with the server's message so the user can correct it and send
    // again, while success closes the screen.
    if (!success) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    } else {
      finish();
    }
  }

  /**
   * Parses the status text as a URI and starts whichever activity handles ACTION_VIEW for it.
   */
  @Override
  public final void onStatusText(final String text) {

    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
    startActivity(browserIntent);
  }

  public void send(View view) {

    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Hides the keyboard using the CVC2 field's window token before the progress dialog appears.
    inputMethodManager.hideSoftInputFromWindow(cvc2Field.getWindowToken(), 0);

    // Both branches build the same request from the form; a hidden account registers the card, any
    // other account charges it.
    if (ChatManager.getInstance().isHidden()) {

      try {
        try {
          // Closes a dialog left from an earlier tap so that only one is shown.
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception x) {
        }

        progressDialog = ProgressDialog.show(PayByCreditCardActivity.this, "", getString(R.string.loading), true);

        final String name = nameField.getText().toString().trim();
        final String firstName = firstNameField.getText().toString().trim();
        // Month and year must be whole numbers; an empty or non-numeric field throws
        // NumberFormatException, which the catch below handles by closing the dialog without any
        // message.
        final short month = (short) Integer.parseInt(monthField.getText().toString().trim());
        final short year = (short) Integer.parseInt(yearField.getText().toString().trim());
        // Card number and CVC2 are joined with a tab and encrypted as one string, e.g. "1234" and
        // "567" become "1234\t567" before rsaEncrypt.
        final String data = ChatManager.getInstance().rsaEncrypt(
            cardNumberField.getText().toString().trim() + "\t" + cvc2Field.getText().toString().trim());

        ConnectionService.getInstance().keepAliveSender.registerCreditCard(name, firstName, month, year, data,
            (short) amountCents);

      } catch (Exception x) {

        // On any exception while reading the form or sending, only the dialog is closed and
        // nothing is shown to the user.
        try {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception x2) {
        }
      }
    } else {
      try {
        try {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception x) {
        }

        progressDialog = ProgressDialog.show(PayByCreditCardActivity.this, "", getString(R.string.loading), true);

        final String name = nameField.getText().toString().trim();
        final String firstName = firstNameField.getText().toString().trim();
        final short month = (short) Integer.parseInt(monthField.getText().toString().trim());
        final short year = (short) Integer.parseInt(yearField.getText().toString().trim());
        final String data = ChatManager.getInstance().rsaEncrypt(
            cardNumberField.getText().toString().trim() + "\t" + cvc2Field.getText().toString().trim());

        // Same steps as the branch above, but the card is charged instead of registered.
        ConnectionService.getInstance().keepAliveSender.chargeCreditCard(name, firstName, month, year, data,
            (short) amountCents);

      } catch (Exception x) {

        try {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception x2) {
        }
      }
    }
  }

  @Override
  public void onStart() {

    // Reports this screen by name through MainApplication.sendScreenView each time it becomes
    // visible.
    MainApplication app = (MainApplication) getApplication();
    app.sendScreenView("PayByCreditCardActivity");
    super.onStart();
  }
}
