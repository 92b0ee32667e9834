/*
 * Lets the user pick a payment method and a credit amount, then hands the purchase to one of four
 * paths: an in-app Google Play purchase, a credit card screen, a paysafecard URL requested from
 * the server, or a phone-based request that accepts exactly 500 credits. Google Play is offered
 * only while billingHelper is non-null. Its setup and inventory query run asynchronously, fill in
 * each PriceInfo's unit and valid values, and drop the helper on failure. Owned or newly bought
 * purchases are kept in purchases and sent to the server. A pair event from the event bus then
 * consumes the matching purchase, and a successful consume closes the screen. Replies for the
 * paysafe and phone paths arrive through the event bus's countryListener, which is set before each
 * request and cleared in the callback.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.billing.BillingHelper;
import de.jaltavik.mobile.android.base.billing.BillingResult;
import de.jaltavik.mobile.android.base.billing.Inventory;
import de.jaltavik.mobile.android.base.billing.PriceInfo;
import de.jaltavik.mobile.android.base.billing.Purchase;
import de.jaltavik.mobile.android.base.billing.SkuDetails;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class DepositActivity extends Activity implements View.OnClickListener, Dispatcher.PairListener, Dispatcher.CountryListener, BillingHelper.QueryInventoryListener, BillingHelper.PurchaseFinishedListener, BillingHelper.ConsumeFinishedListener {
    private static final String logTag = DepositActivity.class.getName();
    /**
     * Each payment method has a row layout and a radio button. Tapping the row toggles its radio
     * through onClick, and pay() accepts the method only while its row is visible.
     */
    private LinearLayout googlePlayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout paysafecardLayout;
    private LinearLayout mpsLayout;
    private RadioButton googlePlayRadio;
    private RadioButton creditCardRadio;
    private RadioButton paysafecardRadio;
    private RadioButton mpsRadio;
    /**
     * Amount rows and radios, named by the credit amount each stands for; pay() maps the checked,
     * visible one to 150, 500, 1000, 1500, 2500 or 5000 credits.
     */
    private LinearLayout layout150;
    private LinearLayout layout500;
    private LinearLayout layout1000;
    private LinearLayout layout1500;
    private LinearLayout layout2500;
    private LinearLayout layout5000;
    private RadioButton radio150;
    private RadioButton radio500;
    private RadioButton radio1000;
    private RadioButton radio1500;
    private RadioButton radio2500;
    private RadioButton radio5000;
    /**
     * Null whenever Google Play billing is unavailable: no price list, setup or inventory query
     * failed, or the activity was destroyed. updateButtonVisibility hides the Google Play row
     * while it is null.
     */
    private BillingHelper billingHelper;
    /**
     * The same vector object as ChatManager.priceInfos, so the unit and valid values written in
     * onQueryInventoryFinished land in the shared price list.
     */
    private Vector<PriceInfo> products;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_money);

        // Keeps at most one payment radio checked. Unchecking events return at once, so the
        // setChecked(false) calls made here do not trigger another pass. Once a method is chosen,
        // the amount rows are shown or hidden to suit it.
        CompoundButton.OnCheckedChangeListener paymentMethodPressed = new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)	return;
                if(googlePlayRadio != buttonView) googlePlayRadio.setChecked(false);
                if(creditCardRadio != buttonView) creditCardRadio.setChecked(false);
                if(paysafecardRadio != buttonView) paysafecardRadio.setChecked(false);
                if(mpsRadio != buttonView) mpsRadio.setChecked(false);
                updateButtonVisibility();
            }
        };

        googlePlayLayout = (LinearLayout)findViewById(R.id.payment_google_play_layout);
        googlePlayLayout.setOnClickListener(this);
        creditCardLayout = (LinearLayout)findViewById(R.id.payment_creditcard_layout);
        creditCardLayout.setOnClickListener(this);
        paysafecardLayout = (LinearLayout)findViewById(R.id.payment_paysafecard_layout);
        paysafecardLayout.setOnClickListener(this);
        mpsLayout = (LinearLayout)findViewById(R.id.payment_mps_layout);
        mpsLayout.setOnClickListener(this);

        googlePlayRadio = (RadioButton)findViewById(R.id.payment_radioButton_google_play);
        googlePlayRadio.setOnCheckedChangeListener(paymentMethodPressed);
        creditCardRadio = (RadioButton)findViewById(R.id.payment_radioButton_creditcard);
        creditCardRadio.setOnCheckedChangeListener(paymentMethodPressed);
        paysafecardRadio = (RadioButton)findViewById(R.id.payment_radioButton_paysafecard);
        paysafecardRadio.setOnCheckedChangeListener(paymentMethodPressed);
        mpsRadio = (RadioButton)findViewById(R.id.payment_radioButton_mps);
        mpsRadio.setOnCheckedChangeListener(paymentMethodPressed);

        // Same exclusivity for the six amount radios. setChecked(true) on the radio that was
        // pressed causes no state change, so only the others actually switch off.
        CompoundButton.OnCheckedChangeListener amountPressed = new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)	return;
                radio150.setChecked(radio150 == buttonView);
                radio500.setChecked(radio500 == buttonView);
                radio1000.setChecked(radio1000 == buttonView);
                radio1500.setChecked(radio1500 == buttonView);
                radio2500.setChecked(radio2500 == buttonView);
                radio5000.setChecked(radio5000 == buttonView);
            }
        };

        layout150 = (LinearLayout)findViewById(R.id.payment_150_layout);
        layout150.setOnClickListener(this);
        layout500 = (LinearLayout)findViewById(R.id.payment_500_layout);
        layout500.setOnClickListener(this);
        layout1000 = (LinearLayout)findViewById(R.id.payment_1000_layout);
        layout1000.setOnClickListener(this);
        layout1500 = (LinearLayout)findViewById(R.id.payment_1500_layout);
        layout1500.setOnClickListener(this);
        layout2500 = (LinearLayout)findViewById(R.id.payment_2500_layout);
        layout2500.setOnClickListener(this);
        layout5000 = (LinearLayout)findViewById(R.id.payment_5000_layout);
        layout5000.setOnClickListener(this);

        radio150 = (RadioButton)findViewById(R.id.payment_radioButton_150);
        radio150.setOnCheckedChangeListener(amountPressed);
        radio500 = (RadioButton)findViewById(R.id.payment_radioButton_500);
        radio500.setOnCheckedChangeListener(amountPressed);
        radio1000 = (RadioButton)findViewById(R.id.payment_radioButton_1000);
        radio1000.setOnCheckedChangeListener(amountPressed);
        radio1500 = (RadioButton)findViewById(R.id.payment_radioButton_1500);
        radio1500.setOnCheckedChangeListener(amountPressed);
        radio2500 = (RadioButton)findViewById(R.id.payment_radioButton_2500);
        radio2500.setOnCheckedChangeListener(amountPressed);
        radio5000 = (RadioButton)findViewById(R.id.payment_radioButton_5000);
        radio5000.setOnCheckedChangeListener(amountPressed);

        // Removed again in onDestroy. onPair receives a product number that selects which kept
        // purchase to consume.
        ChatManager.getInstance().eventBus.addPairListener(this);

        products = ChatManager.getInstance().priceInfos;
        // With an empty or missing price list, the helper stays null and Google Play is never
        // offered.
        if(products != null && products.size() > 0) {
            try {
                billingHelper = new BillingHelper(this);
                billingHelper.enableDebugLogging(false, "In-app billing");

                // Start setup; the listener is called once setup completes.
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    // On failure the helper is disposed and set to null, so later checks treat
                    // Google Play as unavailable. This listener does not refresh the visibility
                    // itself; onQueryInventoryFinished does that on failure.
                    public final void onSetupFinished(BillingResult result) {
                        if (!result.isSuccess()) {
                            if(billingHelper != null) billingHelper.dispose();
                            billingHelper = null;
                        } else {
                            Vector<String> productIds = new Vector<String>();
                            // Each PriceInfo's title is used as the Play SKU, both here and in
                            // googlePay and onQueryInventoryFinished.
                            for(int i = 0; i < products.size(); i++) productIds.add(products.elementAt(i).title);
                            billingHelper.queryInventoryAsync(productIds, DepositActivity.this);
                        }
                    }
                });
            } catch (Exception ex) {
                // If the constructor or startSetup throws, Google Play stays disabled; errors from
                // dispose are swallowed so the screen still opens.
                if(billingHelper != null) {try{ billingHelper.dispose(); } catch(Exception ex2) {}}
                billingHelper = null;
            }
        }

        // Sets the phone method as the default. If this changes the radio's state, the listener
        // runs updateButtonVisibility, which leaves only the 500 amount row visible for that
        // method.
        mpsRadio.setChecked(true);

        ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
    }

    /**
     * Button handler. The amount and the method are taken only from rows that are visible, tested
     * in the order written, and the first match wins. The phone method also needs exactly 500
     * credits: for example, 1000 credits with that method checked matches no branch. No amount, no
     * visible checked method, or a rejected combination all end in the selection error toast.
     */
    public void pay(View view) {
        int credits = 0;
        if(layout150.getVisibility() == View.VISIBLE && radio150.isChecked()) credits = 150;
        else if(layout500.getVisibility() == View.VISIBLE && radio500.isChecked()) credits = 500;
        else if(layout1000.getVisibility() == View.VISIBLE && radio1000.isChecked()) credits = 1000;
        else if(layout1500.getVisibility() == View.VISIBLE && radio1500.isChecked()) credits = 1500;
        else if(layout2500.getVisibility() == View.VISIBLE && radio2500.isChecked()) credits = 2500;
        else if(layout5000.getVisibility() == View.VISIBLE && radio5000.isChecked()) credits = 5000;

        boolean paymentUsed = false;
        if(credits > 0) {
            if(googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked()) {
                paymentUsed = true;
                googlePay(credits);
            } else if(creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked()) {
                paymentUsed = true;
                creditcardPay(credits);
            } else if(paysafecardLayout.getVisibility() == View.VISIBLE && paysafecardRadio.isChecked()) {
                paymentUsed = true;
                paysafePay(credits);
            } else if(mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked() && credits == 500) {
                paymentUsed = true;
                mpsPay();
            }
        }
        if(!paymentUsed)
            Toast.makeText(this, getString(R.string.payment_selection_error), Toast.LENGTH_LONG).show();
    }

    /**
     * The Google Play row follows billingHelper. With the phone method checked, only the 500 row
     * stays visible, so pay() can reach mpsPay only with credits == 500. Hidden rows keep their
     * checked state, but pay() ignores them.
     */
    private void updateButtonVisibility() {
        googlePlayLayout.setVisibility(billingHelper != null ? View.VISIBLE : View.GONE);
        layout150.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
        layout500.setVisibility(View.VISIBLE);
        layout1000.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
        layout1500.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
        layout2500.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
        layout5000.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection; setting the field to null also marks Google Play as
        // unavailable.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
        ChatManager.getInstance().eventBus.removePairListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The helper gets first claim on results from its purchase flow; only results it does not
        // handle reach the default handling.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;
        // When logon is forced, the rows are not refreshed here.
        if(ConnectionService.getInstance().shouldForceLogon())
            ChatManager.getInstance().openLogon();
        else
            updateButtonVisibility();
        LinearLayout view = (LinearLayout)findViewById(R.id.linearLayout1);
        view.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(this.getResources()));
        super.onResume();
    }

    private void paysafePay(int credits) {
        // The server's answer arrives through onCountry (a URL to open) or onCountryChanged (a
        // message); both clear this listener again.
        ChatManager.getInstance().eventBus.countryListener = this;
        ConnectionService.getInstance().keepAliveSender.requestPaysafeUrl(credits);
    }

    private Vector<Purchase> purchases = new Vector<Purchase>();
    public void googlePay(int credits) {
        // Picks the first product whose integer price equals credits, that has Play price text
        // (unit non-empty after the inventory query) and that is not a subscription, and only when
        // gameStatus is set. If nothing matches, nothing happens and no toast is shown. The chosen
        // SKU is reported to the server with gameStatus before the purchase flow starts, and the
        // same gameStatus is passed to launchPurchaseFlow. An exception from starting the flow is
        // swallowed, and the check request is still sent.
        for(int i = 0; i < products.size(); i++) {
            if(credits == products.elementAt(i).getPriceAsInt()
                    && products.elementAt(i).unit.length() > 0
                    && products.elementAt(i).valid == false
                    && ChatManager.getInstance().gameStatus != null) {
                String skuToPay = products.elementAt(i).title;
                ConnectionService.getInstance().keepAliveSender.sendUsedGooglePlayPayload(ChatManager.getInstance().gameStatus, skuToPay);
                try { billingHelper.launchPurchaseFlow(this, skuToPay, this, ChatManager.getInstance().gameStatus); } catch (Exception ex) {}
                ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
                break;
            }
        }
    }

    public void mpsPay() {
        ChatManager.getInstance().eventBus.countryListener = this;
        // Chooses between two server requests depending on whether the device reports its own line
        // number. In both cases the reply comes back through the countryListener set above.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null && tm.getLine1Number() != null) {
            ConnectionService.getInstance().keepAliveSender.sendPingStatus();
        } else {
            ConnectionService.getInstance().keepAliveSender.sendStatusUpdate();
        }
    }

    public void creditcardPay(int credits) {
        // The amount travels as a string extra, and this screen closes once the credit card screen
        // has been started.
        Intent intent = new Intent(this, PayByCreditCardActivity.class);
        intent.putExtra("amount", String.valueOf(credits));
        startActivity(intent);
        finish();
    }

    /**
     * Reply carrying a URL: it is opened with ACTION_VIEW and this screen closes.
     */
    public final void onCountry(String message) {
        ChatManager.getInstance().eventBus.countryListener = null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
        startActivity(intent);
        finish();
    }

    /**
     * Reply carrying only a message: it is shown as a toast and the screen stays open for another
     * choice.
     */
    public final void onCountryChanged(String message) {
        ChatManager.getInstance().eventBus.countryListener = null;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills each PriceInfo's unit from Play. An unknown SKU gets "", which later excludes
     * it in googlePay. Purchases already owned are kept and resent to the server, so they can be
     * consumed once the server confirms them.
     */
    public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // On failure Google Play is dropped and the rows are refreshed right away, so the Google
        // Play row disappears.
        if (result.isFailure()) {
            if(billingHelper != null) {try { billingHelper.dispose(); } catch(Exception ex) {}}
            billingHelper = null;
            updateButtonVisibility();
        } else {
            for(int i = 0; i < products.size(); i++) {
                PriceInfo priceInfo = products.elementAt(i);
                SkuDetails details = inventory.getSkuDetails(priceInfo.title);
                // Stores Play's price text in unit. valid records whether the SKU is a
                // subscription, and googlePay sells only SKUs where it is false.
                priceInfo.unit = (details != null ? details.price : "");
                priceInfo.valid = (details != null ? details.isSubscription() : false);
                if(inventory.hasPurchase(priceInfo.title)) {
                    Purchase purchase = inventory.getPurchase(priceInfo.title);
                    purchases.add(purchase);
                    ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);
                }
            }
        }
    }

    /**
     * Only successful purchases are kept and sent to the server; onPair later consumes them by
     * SKU.
     */
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            // purchase failed, nothing to report
        } else {
            purchases.add(purchase);
            ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);
        }
    }

    public final void onPair(String productNo, String message) {
        // Consumes the first kept purchase whose SKU equals productNo; with no match, only the
        // message is shown.
        for(Purchase purchase: purchases) {
            if(purchase.sku.equals(productNo)) {
                billingHelper.consumeAsync(purchase, this); break;
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A failed consume leaves the purchase in the list and the screen open, so a later pair event
     * for the same SKU matches it again.
     */
    public final void onConsumeFinished(Purchase purchase, BillingResult result) {
        if(result.isSuccess()) {
            purchases.remove(purchase);
            finish();
        }
    }

    public void onStart() {
        ((MainApplication)getApplication()).sendScreenView("DepositActivity");
        super.onStart();
    }

    /**
     * Tapping a row toggles its radio, so a second tap on the selected row unchecks it and leaves
     * that group with no choice. When a radio becomes checked, the change listeners uncheck the
     * others.
     */
    public void onClick(View v) {
        if(v == googlePlayLayout)
            googlePlayRadio.setChecked(googlePlayRadio.isChecked() ? false : true);
        else if(v == creditCardLayout)
            creditCardRadio.setChecked(creditCardRadio.isChecked() ? false : true);
        else if(v == paysafecardLayout)
            paysafecardRadio.setChecked(paysafecardRadio.isChecked() ? false : true);
        else if(v == mpsLayout)
            mpsRadio.setChecked(mpsRadio.isChecked() ? false : true);
        else if(v == layout150)
            radio150.setChecked(radio150.isChecked() ? false : true);
        else if(v == layout500)
            radio500.setChecked(radio500.isChecked() ? false : true);
        else if(v == layout1000)
            radio1000.setChecked(radio1000.isChecked() ? false : true);
        else if(v == layout1500)
            radio1500.setChecked(radio1500.isChecked() ? false : true);
        else if(v == layout2500)
            radio2500.setChecked(radio2500.isChecked() ? false : true);
        else if(v == layout5000)
            radio5000.setChecked(radio5000.isChecked() ? false : true);
    }
}
