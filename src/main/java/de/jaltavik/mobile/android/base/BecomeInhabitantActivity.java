/*
 * Lets the user pick a payment method (Google Play, credit card, paysafecard or mobile phone
 * billing) and a package size, then starts the matching payment. Two sets of four radio buttons
 * are kept mutually exclusive by hand-written listeners, and updatePaymentViews hides the packages
 * a method does not offer. Google Play billing is set up in onCreate only when ChatManager has
 * price infos. Its inventory query fills in the unit and valid fields of each PriceInfo, which
 * googlePay later uses to pick a product. Finished purchases are submitted through
 * ConnectionService and kept in purchases until onPair reports their orderId, which triggers
 * consumption.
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

import java.util.Vector;

/**
 * Activity zur Auswahl der Bezahlmethode.
 */
public class BecomeInhabitantActivity extends Activity implements View.OnClickListener, Dispatcher.PairListener, Dispatcher.CountryListener, BillingHelper.QueryInventoryListener, BillingHelper.PurchaseFinishedListener, BillingHelper.ConsumeFinishedListener {

	private static final String TAG = BecomeInhabitantActivity.class.getName();

	/**
	 * Clickable rows for the payment methods; onClick toggles the radio button of the tapped row.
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
	 * Rows for the package sizes; updatePaymentViews sets their visibility and pay() reads it to
	 * decide which package may be bought.
	 */
	private LinearLayout dailyLayout;
	private LinearLayout weeklyLayout;
	private LinearLayout monthlyLayout;
	private LinearLayout monthlyAboLayout;
	private RadioButton dayRadio;
	private RadioButton weeklyRadio;
	private RadioButton monthlyRadio;
	private RadioButton monthlyAboRadio;

	/**
	 * Stays null when there are no products, when setup fails or throws, when the inventory query
	 * fails, and after onDestroy; the Google Play row is shown only while it is non-null.
	 */
	private BillingHelper billing;
	/**
	 * Same Vector object as ChatManager.priceInfos, so the unit and valid values written in
	 * onQueryInventoryFinished land on the shared PriceInfo objects.
	 */
	private Vector<PriceInfo> products;

	/**
	 * Purchases already submitted but not yet consumed; filled by the inventory query and
	 * onPurchaseFinished, emptied one by one in onConsumeFinished.
	 */
	private Vector<Purchase> purchases = new Vector<Purchase>();
	

	/**
	 * wird aufgerufen wenn die activity zum ersten mal gestartet wird
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_inhabitant2);

		// Acts only on a button becoming checked: it unchecks the other three, and those calls
		// re-enter with isChecked false and are ignored.
		CompoundButton.OnCheckedChangeListener paymentListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (googlePlayRadio != buttonView)
						googlePlayRadio.setChecked(false);
					if (creditCardRadio != buttonView)
						creditCardRadio.setChecked(false);
					if (paysafecardRadio != buttonView)
						paysafecardRadio.setChecked(false);
					if (mpsRadio != buttonView)
						mpsRadio.setChecked(false);
					// Refreshes the package rows, because picking mobile billing hides the daily
					// and monthly packages and checks the weekly one.
					updatePaymentViews();
				}
			}
		};

		googlePlayLayout = (LinearLayout) findViewById(R.id.payment_google_play_layout);
		googlePlayLayout.setOnClickListener(this);
		creditCardLayout = (LinearLayout) findViewById(R.id.payment_creditcard_layout);
		creditCardLayout.setOnClickListener(this);
		paysafecardLayout = (LinearLayout) findViewById(R.id.payment_paysafecard_layout);
		paysafecardLayout.setOnClickListener(this);
		mpsLayout = (LinearLayout) findViewById(R.id.payment_mps_layout);
		mpsLayout.setOnClickListener(this);

		googlePlayRadio = (RadioButton) findViewById(R.id.payment_radioButton_google_play);
		googlePlayRadio.setOnCheckedChangeListener(paymentListener);
		creditCardRadio = (RadioButton) findViewById(R.id.payment_radioButton_creditcard);
		creditCardRadio.setOnCheckedChangeListener(paymentListener);
		paysafecardRadio = (RadioButton) findViewById(R.id.payment_radioButton_paysafecard);
		paysafecardRadio.setOnCheckedChangeListener(paymentListener);
		mpsRadio = (RadioButton) findViewById(R.id.payment_radioButton_mps);
		mpsRadio.setOnCheckedChangeListener(paymentListener);

		// Same exclusivity rule for the package buttons, but no view refresh is needed here.
		CompoundButton.OnCheckedChangeListener packageListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (dayRadio != buttonView)
						dayRadio.setChecked(false);
					if (weeklyRadio != buttonView)
						weeklyRadio.setChecked(false);
					if (monthlyRadio != buttonView)
						monthlyRadio.setChecked(false);
					if (monthlyAboRadio != buttonView)
						monthlyAboRadio.setChecked(false);
				}
			}
		};

		dailyLayout = (LinearLayout) findViewById(R.id.payment_daily_layout);
		dailyLayout.setOnClickListener(this);
		weeklyLayout = (LinearLayout) findViewById(R.id.payment_weekly_layout);
		weeklyLayout.setOnClickListener(this);
		monthlyLayout = (LinearLayout) findViewById(R.id.payment_monthly_layout);
		monthlyLayout.setOnClickListener(this);
		monthlyAboLayout = (LinearLayout) findViewById(R.id.payment_monthly_abo_layout);
		monthlyAboLayout.setOnClickListener(this);
		dayRadio = (RadioButton) findViewById(R.id.payment_radioButton_day_account);
		dayRadio.setOnCheckedChangeListener(packageListener);
		weeklyRadio = (RadioButton) findViewById(R.id.payment_radioButton_weeky_account);
		weeklyRadio.setOnCheckedChangeListener(packageListener);
		monthlyRadio = (RadioButton) findViewById(R.id.payment_radioButton_monthly_account);
		monthlyRadio.setOnCheckedChangeListener(packageListener);
		monthlyAboRadio = (RadioButton) findViewById(R.id.payment_radioButton_monthly_abo);
		monthlyAboRadio.setOnCheckedChangeListener(packageListener);

		((TextView) findViewById(R.id.payment_day_account_description)).setText(getString(R.string.paycontent_day_account,
				ChatManager.formatMoneyEuro(ChatManager.getInstance().dailyAccountAmount)));
		((TextView) findViewById(R.id.payment_week_account_description)).setText(getString(R.string.paycontent_week_account,
				ChatManager.formatMoneyEuro(ChatManager.getInstance().weeklyAccountAmount)));
		((TextView) findViewById(R.id.payment_month_account_description)).setText(getString(R.string.paycontent_month_account,
				ChatManager.formatMoneyEuro(ChatManager.getInstance().monthlyAccountAmount)));
		((TextView) findViewById(R.id.payment_month_abo_description)).setText(getString(R.string.paycontent_month_abo,
				ChatManager.formatMoneyEuro(ChatManager.getInstance().monthAboPrice)));
		
		// Receives onPair callbacks; onDestroy removes the listener again, so the two calls must
		// stay paired.
		ChatManager.getInstance().eventBus.addPairListener(this);
		
		// create google payments buyers if billing is available.
		products = ChatManager.getInstance().priceInfos;
		// Google Play is offered only with a non-empty price list; otherwise billing stays null
		// and updatePaymentViews hides its row.
		if (products != null && products.size() > 0) {
			try {
				billing = new BillingHelper(this);
				billing.enableDebugLogging(false, "In-app billing");

				billing.startSetup(new BillingHelper.SetupFinishedListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						// A failed setup disposes the helper and nulls it, so the next
						// updatePaymentViews hides the Google Play row.
						if (!result.isSuccess()) {
							// disable further calls
							if (billing != null)
								billing.dispose();
							billing = null;
						} else {
							// The product titles serve as the SKU ids for the query, whose result
							// arrives in onQueryInventoryFinished.
							Vector<String> productsIds = new Vector<String>();
							for(int i = 0; i < products.size(); ++i)
								productsIds.add(products.elementAt(i).title);
							billing.queryInventoryAsync(productsIds, BecomeInhabitantActivity.this);
						}
					}
				});
			} catch (Exception e) {
				// Catches exceptions from the constructor or startSetup; errors while disposing
				// are swallowed so the screen still opens, only without Google Play.
				if (billing != null) {
					try {
						billing.dispose();
					} catch (Exception e2) {
					}
				}
				billing = null;
			}
		}

		// Preselects mobile billing; because the listener is already attached, this also fires
		// paymentListener, which checks the weekly package through updatePaymentViews.
		mpsRadio.setChecked(true);

		ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
		updatePaymentViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (billing != null) {
			billing.dispose();
		}
		billing = null;

		ChatManager.getInstance().eventBus.removePairListener(this);
	}

	@Override
	protected void onResume() {
		// Registered as the current activity before any of the redirects below.
		ChatManager.getInstance().currentActivity = this;
		// Without a valid connection the user is sent to logon. In the special hidden state the
		// payment activity is shown instead. Otherwise the views are refreshed, since billing may
		// have been nulled while the activity was paused.
		if (ConnectionService.getInstance().shouldForceLogon()) {
			// No connection (anymore). Leave view.
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		} else {
			updatePaymentViews();
		}
		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		super.onResume();

		// Checked after super.onResume; in the hidden state the screen closes at once.
		if (ChatManager.getInstance().isHidden()) {
			finish();
			return;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance to handle the result of its purchase flow; all
		// other results, or every result when billing is null, go to super.
		if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updatePaymentViews() {
		// Visibility depends only on billing being set up.
		googlePlayLayout.setVisibility(billing != null ? View.VISIBLE : View.GONE);

		// mobile payment only offers the weekly package
		dailyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
		// The weekly package is offered only with mobile billing, and daily or monthly only
		// without it.
		weeklyLayout.setVisibility(mpsRadio.isChecked() ? View.VISIBLE : View.GONE);
		monthlyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);

		// no view for monthlyAbo
		monthlyAboLayout.setVisibility(View.GONE);

		// Makes sure a visible package is checked. For example, switching from credit card with
		// daily checked to mobile billing hides daily and checks weekly, and the package listener
		// then unchecks daily.
		if (mpsRadio.isChecked()) {
			weeklyRadio.setChecked(true);
		}
	}

	/**
	 * Startet die Bezahlung, abhängig von der ausgewählten Bezahlmethode und der ausgewählten Paketgröße.
	 * 
	 * @param v
	 */
	public void pay(View v) {
		// A branch counts only if its row is visible and its radio is checked. A hidden or
		// unchecked package leaves payed false, and the toast below is shown.
		boolean payed = false;

		// google play
		if (googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked()) {
			// The amounts are euro cents from ChatManager; googlePay matches them against the
			// Google Play product prices.
			if (dailyLayout.getVisibility() == View.VISIBLE && dayRadio.isChecked()) {
				googlePay(ChatManager.getInstance().dailyAccountAmount, false); // day
				payed = true;
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
				googlePay(ChatManager.getInstance().monthlyAccountAmount, false); // month
				payed = true;
			} else if (monthlyAboLayout.getVisibility() == View.VISIBLE && monthlyAboRadio.isChecked()) {
				googlePay(ChatManager.getInstance().monthAboPrice, true); // month abo
				payed = true;
			}
		}
		// Kreditkarte
		else if (creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked()) {
			if (dailyLayout.getVisibility() == View.VISIBLE && dayRadio.isChecked()) {
				creditcardPay(ChatManager.getInstance().dailyAccountAmount); // day
				payed = true;
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
				creditcardPay(ChatManager.getInstance().monthlyAccountAmount); // month
				payed = true;
			}
		}
		// PaysafeCard
		else if (paysafecardLayout.getVisibility() == View.VISIBLE && paysafecardRadio.isChecked()) {
			if (dailyLayout.getVisibility() == View.VISIBLE && dayRadio.isChecked()) {
				paysafePay(ChatManager.getInstance().dailyAccountAmount); // day
				payed = true;
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
				paysafePay(ChatManager.getInstance().monthlyAccountAmount); // month
				payed = true;
			}
		}
		// Per Handyrechung
		else if (mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked()) {
			// Mobile billing sells only the weekly package, so mpsPay takes no amount.
			if (weeklyLayout.getVisibility() == View.VISIBLE && weeklyRadio.isChecked()) {
				mpsPay(); // week
				payed = true;
			}
		}

		if (!payed) {
			Toast.makeText(this, getString(R.string.payment_selection_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clicks on paysafecard pay button.
	 * Starts payment with given amount.
	 * 
	 * @param euroCent
	 */
	public void paysafePay(int euroCent) {
		// Only one country listener can be registered, so a later request replaces this one.
		// onCountry or onCountryChanged clears it when the reply arrives.
		ChatManager.getInstance().eventBus.countryListener = this;
		// The amount is passed on in euro cents.
		ConnectionService.getInstance().keepAliveSender.requestPaysafeUrl(euroCent);
	}

	/**
	 * Clicks on per mps pay button.
	 * Starts the weekly mobile payment.
	 */
	public void mpsPay() {
		ChatManager.getInstance().eventBus.countryListener = this;

		// if user has no phone number registered
		boolean hasPhoneNumber = true;
		// A missing TelephonyManager or a null line-1 number counts as no phone number. That
		// selects sendStatusUpdate instead of sendPingStatus.
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tMgr == null || tMgr.getLine1Number() == null)
			hasPhoneNumber = false;

		if (hasPhoneNumber)
			ConnectionService.getInstance().keepAliveSender.sendPingStatus();
		else
			ConnectionService.getInstance().keepAliveSender.sendStatusUpdate();
	}

	/**
	 * Starts the credit card payment with the given amount.
	 * 
	 * @param cents
	 */
	public void creditcardPay(int cents) {
		Intent creditCard = new Intent(this, PayByCreditCardActivity.class);
		// The cents travel as a String extra under the key "amount".
		creditCard.putExtra("amount", String.valueOf(cents));
		startActivity(creditCard);
	}

	public void googlePay(int centsToBeBought, boolean isAbo) {

		String productId = null;

		// Linear scan in which the first match wins. The price in cents must be equal, and unit
		// must be non-empty, which it is only when the inventory query found SkuDetails. The
		// subscription flag stored in valid must equal isAbo, and gameStatus must exist. For
		// example, 499 with isAbo false matches a non-subscription product whose getPriceAsInt
		// returns 499.
		for (int i = 0; i < products.size(); ++i) {
			PriceInfo product = products.get(i);
			if (centsToBeBought == product.getPriceAsInt() && product.unit.length() > 0 && product.valid == isAbo
					&& ChatManager.getInstance().gameStatus != null) {
				productId = product.title;
				// While another async billing operation runs, nothing is launched and the loop
				// still ends; pay() has already counted this as paid.
				if (!billing.asyncInProgress) {
					// gameStatus is reported together with the product id and then given to
					// launchPurchaseFlow; the outcome arrives in onPurchaseFinished.
					ConnectionService.getInstance().keepAliveSender.sendUsedGooglePlayPayload(ChatManager.getInstance().gameStatus, productId);
					// Starts the asynchronous purchase
					billing.launchPurchaseFlow(this, productId, this, ChatManager.getInstance().gameStatus);
					ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
				}
				break;
			}
		}
	}

	@Override
	public final void onCountry(String country) {
		// Clears the single listener slot, then opens the received string as a URI with
		// ACTION_VIEW.
		ChatManager.getInstance().eventBus.countryListener = null;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(country)));
	}

	@Override
	public final void onCountryChanged(String newCountry) {
		// Also clears the listener and shows the text as a toast.
		ChatManager.getInstance().eventBus.countryListener = null;
		Toast.makeText(this, newCountry, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		// A failed query disposes billing and hides the Google Play row at once, unlike the setup
		// failure path.
		if (result.isFailure()) {

			if (billing != null)
				try {
					billing.dispose();
				} catch (Exception e) {
				}
			billing = null;
			updatePaymentViews();
		} else {
			
			for (int i = 0; i < products.size(); ++i) {

				PriceInfo product = products.elementAt(i);
				
				SkuDetails skuDetails = inventory.getSkuDetails(product.title);
				// An unknown SKU gets an empty unit and valid false, which keeps googlePay from
				// ever matching it.
				product.unit = skuDetails != null ? skuDetails.price : "";
				product.valid = skuDetails != null ? skuDetails.isSubscription() : false;
				
				// Products still owned from earlier are submitted again and kept, so an onPair for
				// their orderId can consume them.
				if (inventory.hasPurchase(product.title)) {
					Purchase purchase = inventory.getPurchase(product.title);
					purchases.add(purchase);
					ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);
				}
			}
		}
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase purchase) {

		// Failed or cancelled purchases are neither stored nor submitted.
		if (!result.isFailure()) {
			purchases.add(purchase);
			ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);
		}

	}

	@Override
	public final void onPair(String orderId, String message) {

		// Consumes the first purchase whose orderId matches; the message is shown even when no
		// purchase matches.
		for (Purchase p : purchases) {
			if (p.orderId.equals(orderId)) {
				billing.consumeAsync(p, this);
				break;
			}
		}

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onConsumeFinished(Purchase purchase, BillingResult result) {
		// Only a successful consume drops the purchase; in the hidden state the activity then
		// closes.
		if (result.isSuccess()) {
			purchases.remove(purchase);

			if (ChatManager.getInstance().isHidden()) {
				finish();
				return;
			}

		}
	}

	@Override
	public void onStart() {

		// Log screen view
		MainApplication application = (MainApplication) getApplication();
		// The screen view is logged before super.onStart runs.
		application.sendScreenView("BecomeInhabitantActivity");

		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Tapping a row toggles its radio button. Unchecking the only checked button leaves the
		// group with no selection, because the listeners react only to checking, and pay() then
		// shows the selection error.
		if (v == googlePlayLayout)
			googlePlayRadio.setChecked(googlePlayRadio.isChecked() ? false : true);
		else if (v == creditCardLayout)
			creditCardRadio.setChecked(creditCardRadio.isChecked() ? false : true);
		else if (v == paysafecardLayout)
			paysafecardRadio.setChecked(paysafecardRadio.isChecked() ? false : true);
		else if (v == mpsLayout)
			mpsRadio.setChecked(mpsRadio.isChecked() ? false : true);
		else if (v == dailyLayout)
			dayRadio.setChecked(dayRadio.isChecked() ? false : true);
		else if (v == weeklyLayout)
			weeklyRadio.setChecked(weeklyRadio.isChecked() ? false : true);
		else if (v == monthlyLayout)
			monthlyRadio.setChecked(monthlyRadio.isChecked() ? false : true);
		else if (v == monthlyAboLayout)
			monthlyAboRadio.setChecked(monthlyAboRadio.isChecked() ? false : true);
	}
}
