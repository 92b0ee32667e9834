package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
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

import java.util.Calendar;
import java.util.Vector;

public class InhabitantHasToPayActivity extends Activity implements Dispatcher.PairListener, Dispatcher.UpdateListener, Dispatcher.CountryListener, BillingHelper.ConsumeFinishedListener, BillingHelper.PurchaseFinishedListener, BillingHelper.QueryInventoryListener {

    private static final String TAG = InhabitantHasToPayActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show this dialog only when it contains the topmost activity
        ChatManager.getInstance().fallbackContext = this;
        setContentView(R.layout.inhabitant_has_to_pay);

        // Only one radiobutton per group may be enabled
        android.widget.CompoundButton.OnCheckedChangeListener groupRadioListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Deactivate all radiobuttons, except the selected one
                    if (googlePlayRadio != buttonView) googlePlayRadio.setChecked(false);
                    if (creditCardRadio != buttonView) creditCardRadio.setChecked(false);
                    if (paysafecardRadio != buttonView) paysafecardRadio.setChecked(false);
                    if (mpsRadio != buttonView) mpsRadio.setChecked(false);

                    updateVisibility();
                }
            }
        };

        // Update the subscription text
        TextView subscription = (TextView) findViewById(R.id.payment_subscription_text);
        try {
            String sDate = DateFormat.getDateFormat(this).format(ChatManager.getInstance().calendar.getTime());
            getString(de.jaltavik.mobile.android.base.R.string.your_subsription_was_valid_until,sDate);
            ChatManager.getInstance().calendar.get(Calendar.YEAR);
        } catch (Exception e) {}
        subscription.setText(ChatManager.getInstance().inhabitantHasToPayText);

        // Initialize payment category layouts
        googlePlayLayout = (LinearLayout) findViewById(R.id.payment_google_play_layout);
        creditCardLayout = (LinearLayout) findViewById(R.id.payment_creditcard_layout);
        paysafecardLayout = (LinearLayout) findViewById(R.id.payment_paysafecard_layout);
        mpsLayout = (LinearLayout) findViewById(R.id.payment_mps_layout);

        // Initialize payment category radio buttons
        googlePlayRadio = (RadioButton) findViewById(R.id.payment_radioButton_google_play);
        googlePlayRadio.setOnCheckedChangeListener(groupRadioListener);
        creditCardRadio = (RadioButton) findViewById(R.id.payment_radioButton_creditcard);
        creditCardRadio.setOnCheckedChangeListener(groupRadioListener);
        paysafecardRadio = (RadioButton) findViewById(R.id.payment_radioButton_paysafecard);
        paysafecardRadio.setOnCheckedChangeListener(groupRadioListener);
        mpsRadio = (RadioButton) findViewById(R.id.payment_radioButton_mps);
        mpsRadio.setOnCheckedChangeListener(groupRadioListener);


        // Only one radiobutton per group may be enabled
        android.widget.CompoundButton.OnCheckedChangeListener accountRadioListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                       // Deactivate all radiobuttons, except the selected one
                       dayAccountRadio.setChecked(dayAccountRadio == buttonView);
                       weeklyAccountRadio.setChecked(weeklyAccountRadio == buttonView);
                       monthlyAccountRadio.setChecked(monthlyAccountRadio == buttonView);
                }
            }
        };

        // Initialize payment contents categories
        dailyLayout = (LinearLayout) findViewById(R.id.payment_daily_layout);
        weeklyLayout = (LinearLayout) findViewById(R.id.payment_weekly_layout);
        monthlyLayout = (LinearLayout) findViewById(R.id.payment_monthly_layout);

        // Initialize account radio buttons
        dayAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_day_account);
        dayAccountRadio.setOnCheckedChangeListener(accountRadioListener);
        weeklyAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_weeky_account);
        weeklyAccountRadio.setOnCheckedChangeListener(accountRadioListener);
        monthlyAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_monthly_account);
        monthlyAccountRadio.setOnCheckedChangeListener(accountRadioListener);

        // Update the account prices
        ((TextView)findViewById(R.id.payment_day_account_description)).setText(getString(de.jaltavik.mobile.android.base.R.string.paycontent_day_account,ChatManager.getInstance().formatMoneyEuro(ChatManager.getInstance().dailyAccountAmount)));
        ((TextView)findViewById(R.id.payment_week_account_description)).setText(getString(de.jaltavik.mobile.android.base.R.string.paycontent_week_account,ChatManager.getInstance().formatMoneyEuro(ChatManager.getInstance().weeklyAccountAmount)));
        ((TextView)findViewById(R.id.payment_month_account_description)).setText(getString(de.jaltavik.mobile.android.base.R.string.paycontent_month_account,ChatManager.getInstance().formatMoneyEuro(ChatManager.getInstance().monthlyAccountAmount)));

        // Register for server events
        ChatManager.getInstance().eventBus.addPairListener(this);
        Dispatcher eventBus = ChatManager.getInstance().eventBus;
        // The check keeps this activity from being added to the update listeners twice across
        // recreations.
        if (!eventBus.requestIdListeners.contains(this)) eventBus.requestIdListeners.add(this);

        products = ChatManager.getInstance().priceInfos;
        // Without products, no billing helper is created, so the Google Play option stays hidden.
        if( products == null || products.size() == 0 ) new StringBuilder("In-app billing error: ").append(products != null ? " no products" : "products is null");
        else {
            try {
                // Setup in-app purchases
                billingHelper = new BillingHelper(this);
                // Enable debug logging (for a production application, you should set this to false).
                billingHelper.enableDebugLogging(true, "In-app billing");
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        // On failure the helper is disposed and nulled, but updateVisibility is
                        // not called here, so the option stays visible until the next refresh.
                        if( !result.isSuccess() ) {
                        	new StringBuilder("In-app billing problem: ").append(result);
                        	// Oh noes, there was a problem.
                            if (billingHelper != null) billingHelper.dispose();
                            billingHelper = null;
                        }
                        else {

                            // Build a list of all products
                            Vector<String> skuList = new Vector<String>();
                            // Product titles serve as SKUs for the inventory query and the
                            // purchase flow.
                            for( int i = 0; i < products.size(); i++ ) skuList.add(products.elementAt(i).title);
                            new StringBuilder("In-app requesting inventory for ").append(skuList.size()).append(" products ...");
                            // Get the prices
                            billingHelper.queryInventoryAsync(skuList,InhabitantHasToPayActivity.this);

                        }

                    }
                });
            }
            catch( Exception e ) {
                // Oh noes, there was a problem.
                if (billingHelper != null) {
                    try {
                        billingHelper.dispose();
                    }
                    catch( Exception ignore ) {}
                }
                billingHelper = null;
            }
        }

        // In any case, activate MPS payment
        mpsRadio.setChecked(true);

        // We need the gamestatus from the server to send a credit card or paysafe
        ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();

        updateVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance().clearContextIf(this);
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
        // Unregister the listeners
        ChatManager.getInstance().eventBus.removePairListener(this);
        Dispatcher eventBus = ChatManager.getInstance().eventBus;
        // Removal is queued through removedRequestIdListeners and is not taken from
        // requestIdListeners directly.
        if (!eventBus.removedRequestIdListeners.contains(this)) eventBus.removedRequestIdListeners.add(this);
    }

    @Override
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;

        // Check if we are connected
        if( ConnectionService.getInstance().shouldForceLogon() ) {
            // Cound be that the order was executed succesfully. Refresh the user status
            ChatManager.getInstance().openLogon();
        }
        else {
            updateVisibility();
        }

        android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

        super.onResume();
    }

    /** Called when a started activity returns a result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);

        // Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...)
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides or makes visible the correct layout elements
     */
    private void updateVisibility() {

        // Google Play
        googlePlayLayout.setVisibility(billingHelper != null ? View.VISIBLE : View.GONE );

        // Daily not for MPS
        dailyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);

        // Weekly only for MPS
        weeklyLayout.setVisibility(mpsRadio.isChecked() ? View.VISIBLE : View.GONE);

        // Monthly only for Google/credit/Paysafe
        monthlyLayout.setVisibility(!mpsRadio.isChecked() ? View.VISIBLE : View.GONE);

        // Selecting MPS forces the weekly plan, the only plan MPS shows; the account listener then
        // unchecks the daily and monthly buttons.
        if( mpsRadio.isChecked() ) weeklyAccountRadio.setChecked(true);
    }

    /**
     * Pay button is clicked.
     */
    public void pay(View v) {

        boolean payed = false;
        // The branches are tried in order and only the first visible, checked payment category is
        // used; a plan that is not visible for that category leaves payed false and shows the
        // selection error.
        if(googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked() ) {

            // Daily price
            if( dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked() ) {
                googlePay(ChatManager.getInstance().dailyAccountAmount);
                payed = true;
            }
            // Monthly price
            else if( monthlyLayout.getVisibility() == View.VISIBLE && monthlyAccountRadio.isChecked() ) {
                googlePay(ChatManager.getInstance().monthlyAccountAmount);
                payed = true;
            }

        }
        else if(creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked() ) {

            // Daily price
            if( dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked() ) {
                creditcardPay(ChatManager.getInstance().dailyAccountAmount);
                payed = true;
            }
            // Monthly price
            else if( monthlyLayout.getVisibility() == View.VISIBLE && monthlyAccountRadio.isChecked() ) {
                creditcardPay(ChatManager.getInstance().monthlyAccountAmount);
                payed = true;
            }

        }
        else if(paysafecardLayout.getVisibility() == View.VISIBLE && paysafecardRadio.isChecked() ) {

            // Daily price
            if( dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked() ) {
                paysafePay(ChatManager.getInstance().dailyAccountAmount);
                payed = true;
            }
            // Monthly price
            else if( monthlyLayout.getVisibility() == View.VISIBLE && monthlyAccountRadio.isChecked() ) {
                paysafePay(ChatManager.getInstance().monthlyAccountAmount);
                payed = true;
            }

        }
        else if(mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked()) {
            if( weeklyLayout.getVisibility() == View.VISIBLE && weeklyAccountRadio.isChecked() ) {
                mpsPay();
                payed = true;
            }
        }

        if( !payed ) {
            Toast.makeText(this,getString(de.jaltavik.mobile.android.base.R.string.payment_selection_error), Toast.LENGTH_LONG).show();
        }
    }

    public void paysafePay(int price) {
        // This activity gets the country callback, which opens the returned URL or reports a
        // country change and then clears the listener.
        ChatManager.getInstance().eventBus.countryListener = this;
        ConnectionService.getInstance().keepAliveSender.requestPaysafeUrl(price);
    }

    public void mpsPay() {
        ChatManager.getInstance().eventBus.countryListener = this;
        
        TelephonyManager pTelephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Try MPS Direct if the provider is available and the SIM registered
        if( pTelephonyService != null && pTelephonyService.getLine1Number() != null ) {
        	ConnectionService.getInstance().keepAliveSender.sendPingStatus();
        }
        else {
        	ConnectionService.getInstance().keepAliveSender.sendStatusUpdate();
        }

    }

    public void creditcardPay( int price ) {
        Intent intent = new Intent(this, de.jaltavik.mobile.android.base.PayByCreditCardActivity.class);
        // The amount is passed as a string extra named "amount".
        intent.putExtra("amount",String.valueOf(price));
        startActivity(intent);
    }

    public void googlePay(int price) {
        // Get the sku for the price
        for( int i = 0; i < products.size(); i++ ) {
            // A product matches only when its price equals the chosen price, the inventory query
            // gave it a non-empty unit, its valid flag is false and a game status exists; the
            // first match wins and the loop stops.
            if( price == products.elementAt(i).getPriceAsInt() && products.elementAt(i).unit.length() > 0 && !products.elementAt(i).valid && ChatManager.getInstance().gameStatus != null ) {
                String product = products.elementAt(i).title;
                // While another billing request is running, nothing is recorded or launched, but
                // the loop still stops, so the tap does nothing.
                if (!billingHelper.asyncInProgress) {
                    ConnectionService.getInstance().keepAliveSender.sendUsedGooglePlayPayload(ChatManager.getInstance().gameStatus,product);
                    // The purchase is recorded with the server before the flow starts, and the
                    // status is reloaded after it is launched.
                    billingHelper.launchPurchaseFlow(this, product,this,ChatManager.getInstance().gameStatus);
                    ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
                }
                break;
            }
        }
    }

    @Override
    public void onCountry(String url) {
        ChatManager.getInstance().eventBus.countryListener = null;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onCountryChanged(String newCountry) {
        ChatManager.getInstance().eventBus.countryListener = null;
        Toast.makeText(this,newCountry, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if( result.isFailure() ) {
            // Oh noes, there was a problem.
            if (billingHelper != null) {
                try {
                    billingHelper.dispose();
                }
                catch( Exception ignore ) {}
            }
            billingHelper = null;

            // Hide the Google Play option
            updateVisibility();
        }
        else {
            for(int i = 0; i < products.size(); i++ ) {
                // Set the products price
                PriceInfo priceInfo = products.elementAt(i);
                // Get the inventory details
                SkuDetails skuInfo = inventory.getSkuDetails(priceInfo.title);
                // Products missing from the inventory get an empty unit and valid false; googlePay
                // skips any product whose unit is empty.
                priceInfo.unit = skuInfo != null ? skuInfo.price : "";
                priceInfo.valid = skuInfo != null ? skuInfo.isSubscription() : false;
                // Add the purchase
                if( inventory.hasPurchase(priceInfo.title) ) {
                    Purchase purchase = inventory.getPurchase(priceInfo.title);
                    purchases.add(purchase);
                    ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);
                }
            }
        }
    }

    /**
     * Handles the Google Play purchase finished event. This method is called after BillingHelper.launchPurchaseFlow(...)
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {

        // Purchase was not completed succesfully
        if( result.isFailure() ) {
        }

        // Purchase done
        else {

            // As the other types of purchase, we will now wait for an incoming request
            // from the server which will tell us that the purchase was successful and the
            // local data was updated on the server
            purchases.add(purchase);
            ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);

        }

    }

    /**
     * Called when the server has been notified of the Google Play purchase. It is safe
     * to load the updated GamePlayInfo
     *
     */
    @Override
    public void onPair(String requestId, String value) {

        // Find the purchaseInfo
        for( Purchase pruchaseInfo : purchases ) {
            // A purchase is consumed only when its orderId equals the one in the server event;
            // the toast with the server value is shown even when no purchase matches.
            if( pruchaseInfo.orderId.equals(requestId) ) {
                // Consume the gold on Google
                billingHelper.consumeAsync(pruchaseInfo, this);
                break;
            }
        }

        Toast.makeText(this,value, Toast.LENGTH_LONG).show();
    }

    /*
     * Call back if the gold is consumed on Google Play server
     */
    @Override
    public void onConsumeFinished(Purchase pruchase, BillingResult result) {
        if( result.isSuccess() ) {
            // The purchase leaves the pending list only after Google Play confirms consumption; on
            // failure it stays so a later pair event can retry.
            purchases.remove(pruchase);
            ChatManager.getInstance().isHidden();

        }
    }

    @Override
    public void onStart() {
        ((MainApplication)getApplication()).sendScreenView("InhabitantHasToPayActivity");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back is honoured only while the gold count is zero or negative.
        if( ChatManager.getInstance().goldCount <= 0 ) super.onBackPressed();
    }

    public void showTransactions(View view) {
        Intent intent = new Intent(this,de.jaltavik.mobile.android.base.BankTransactionsListActivity.class);
        startActivity(intent);
    }

    public void logout(View v) {
        // Logout with out a logout runnable
        ChatManager.getInstance().logout((FragmentActivity)null);
    }

    @Override
    public void onUpdate() {
        ((TextView) findViewById(R.id.payment_subscription_text)).setText(ChatManager.getInstance().inhabitantHasToPayText);
        // Once the user has gold again the activity closes itself.
        if( !ChatManager.getInstance().isSpecialHidden() )
            finish();
    }

    /*
     * Member fields
     */
    private BillingHelper			billingHelper;
    private Vector<PriceInfo>       products;
    private Vector<Purchase>        purchases        = new Vector<Purchase>();

    // Category layouts
    private LinearLayout googlePlayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout paysafecardLayout;
    private LinearLayout mpsLayout;

    // Category radio Buttons
    private RadioButton googlePlayRadio;
    private RadioButton creditCardRadio;
    private RadioButton paysafecardRadio;
    private RadioButton mpsRadio;

    // Contents categories
    private LinearLayout dailyLayout;
    private LinearLayout weeklyLayout;
    private LinearLayout monthlyLayout;

    // Account radio buttons
    private RadioButton dayAccountRadio;
    private RadioButton weeklyAccountRadio;
    private RadioButton monthlyAccountRadio;
}
