/*
 * Collects a password and optional email, sends them to the server, and on the server's reply
 * starts the payment route named by the "paymethod" extra: mps, paysafe, creditcard or google.
 * Replies arrive through listener fields on ChatManager's eventBus. onClick sets
 * navigationListener before sendCredentials, and onFinish or onNavigate clears it; paysafe and mps
 * set countryListener, which onCountry or onCountryChanged clears. When ChatManager holds price
 * infos, a BillingHelper is also set up and queried, and owned purchases are sent to the server.
 * Each purchase stays in the shared purchases vector until onPair confirms its sku and the consume
 * succeeds.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class BecomeInhabitantEnterDataAndPayActivity extends Activity implements View.OnClickListener, Dispatcher.PairListener, Dispatcher.CountryListener, Dispatcher.NavigationListener, BillingHelper.QueryInventoryListener, BillingHelper.PurchaseFinishedListener, BillingHelper.ConsumeFinishedListener {
	private static final String TAG = BecomeInhabitantEnterDataAndPayActivity.class.getName();
	private EditText passwordField, emailField;
	private Button sendButton;

	private BillingHelper billingHelper;
	/**
	 * Same vector object as ChatManager.priceInfos, so the unit and valid values written in
	 * onQueryInventoryFinished are seen by any other holder of that list.
	 */
	private Vector<PriceInfo> products;
	/**
	 * Purchases already submitted to the server and not yet consumed; an entry is removed only
	 * when onConsumeFinished reports success.
	 */
	private Vector<Purchase> purchases = new Vector<>();

	private String paymentMethod;
	/**
	 * -1 marks a missing or unparsable "amount" extra, which makes onCreate finish the activity.
	 */
	private int amount = -1;
	private String sku;
	private TextView errorText;
	/**
	 * True from a valid send in onClick until the credentials reply reaches onFinish or
	 * onNavigate.
	 */
	private boolean busy = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_inhabitant_enter_data);
		paymentMethod = getIntent().getStringExtra("paymethod");
		sku = getIntent().getStringExtra("sku");
		try
		{
			// A missing extra passes null to parseInt, which throws like any non-numeric text such
			// as "abc"; both cases land in the catch and leave amount at -1.
			amount = Integer.parseInt(getIntent().getStringExtra("amount"));
		}
		catch(Exception e)
		{
			amount = -1;
		}
		// Any missing extra or a negative amount ends the activity before views are bound. An
		// amount of 0 passes, and an empty sku is accepted.
		if(paymentMethod==null || paymentMethod.length()==0 || amount<0 || sku==null)
			finish();
		else
		{
			errorText = ((TextView)findViewById(R.id.select_payment_errorText));
			errorText.setVisibility(View.GONE);
			passwordField = (EditText)findViewById(R.id.select_payment_password_editText);
			emailField = (EditText)findViewById(R.id.select_payment_email_editText);
			sendButton = (Button)findViewById(R.id.select_payment_send_password);
			sendButton.setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.side_menu_application_bar)).setVisibility(View.GONE);
			ChatManager.getInstance().eventBus.addPairListener(this);
			
			//In App Billing Init
			products = ChatManager.getInstance().priceInfos;
			// Billing is set up only for a non-empty price list; otherwise billingHelper stays
			// null and googlePay does nothing.
			if (products!=null && products.size()>0)
			{
				try 
				{
					billingHelper = new BillingHelper(this);
					billingHelper.enableDebugLogging(false, "In-app billing"); 
					billingHelper.startSetup(new BillingHelper.SetupFinishedListener() 
					{
						@Override
						public final void onSetupFinished(BillingResult result) 
						{
							// A failed setup disposes and nulls the helper, so googlePay and
							// onActivityResult skip billing from then on.
							if (!result.isSuccess()) 
							{
								// oh noes, there was a problem.
								if(billingHelper!=null)
									billingHelper.dispose();
								billingHelper = null;
							}
							else
							{
								final Vector<String> skuVector = new Vector<>();
								// Each product's title serves as its SKU id in the inventory
								// query.
								for(int i=0;i<products.size();i++)
									skuVector.add(products.elementAt(i).title);
								billingHelper.queryInventoryAsync(skuVector, BecomeInhabitantEnterDataAndPayActivity.this);
							}
						}
					});
				} 
				catch (Exception e2) 
				{
					// If construction or startSetup throws, any partly built helper is disposed;
					// errors from dispose itself are swallowed.
					try 
					{
						if(billingHelper!=null)
							billingHelper.dispose();
					} 
					catch(Exception e){}
					billingHelper = null;
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		ChatManager.getInstance().currentActivity = this;
		// Forced logon wins over the special-hidden redirect, which wins over finishing when
		// hidden; the backdrop is set only when none of these apply.
		if(ConnectionService.getInstance().shouldForceLogon())
		{
			ChatManager.getInstance().openLogon();
		}
		else if(ChatManager.getInstance().isSpecialHidden())
		{
			ChatManager.getInstance().showPaymentActivity(this);
		}
		else if(ChatManager.getInstance().isHidden())
		{
			finish();
		}
		else
		{
			((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		}
		super.onResume();
		}
	
	@Override
	public void onStart() 
	{
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("BecomeInhabitantEnterDataAndPayActivity");
		super.onStart();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
		ChatManager.getInstance().eventBus.removePairListener(this);
	}
	@Override
	final public void onFinish()
	{
		// The navigation listener is cleared first so this one-shot reply from sendCredentials
		// is not delivered twice.
		ChatManager.getInstance().eventBus.navigationListener = null;
		// A payment method other than the four names matched here only hides the error text.
		if(paymentMethod.equalsIgnoreCase("mps"))
			mpsPay();
		else if(paymentMethod.equalsIgnoreCase("paysafe"))
			paysafePay();
		else if(paymentMethod.equalsIgnoreCase("creditcard"))
			creditcardPay();
		else if(paymentMethod.equalsIgnoreCase("google"))
			googlePay();
		errorText.setVisibility(View.GONE);
		busy = false;
	}

	@Override
	final public void onNavigate(String message)
	{
		ChatManager.getInstance().eventBus.navigationListener = null;
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
		busy = false;
	}

	@Override
	public void onClick(View v)
	{
		if(v==sendButton)
		{
			String password =passwordField.getText().toString().trim();
			String email = emailField.getText().toString().trim();
			// The check runs on the trimmed text, so " abc " becomes "abc", length 3, and is
			// rejected. The email is not checked.
			if(password.length()<4)
			{
				errorText.setText(getString(R.string.invalid_password));
				errorText.setVisibility(View.VISIBLE);
			}
			else
			{
				busy = true;
				errorText.setVisibility(View.GONE);
				// The listener is registered before the request is sent, so a fast reply still
				// finds it.
				ChatManager.getInstance().eventBus.navigationListener = this;
				ConnectionService.getInstance().keepAliveSender.sendCredentials(password, email);
			}
		}
	}

	@Override
	final public void onPurchaseFinished(BillingResult result, Purchase info) 
    {
		// Failed or cancelled purchases are dropped without being recorded or reported.
		if(result.isFailure())
			return;
		purchases.add(info);
		ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(info);
    }
	@Override
	final public void onPair(final String sku, String message)
	{
		// Only the first stored purchase with the confirmed sku is consumed. The server message is
		// toasted whether or not a match exists.
		for(Purchase purchase : purchases)
		{
			if(purchase.sku.equals(sku))
			{
				billingHelper.consumeAsync(purchase, this);
				break;
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	 @Override
	 final public void onConsumeFinished(Purchase purchase, BillingResult result) {
		  if(result.isSuccess())
		   {
			purchases.remove(purchase);
			// After a successful consume, the activity closes if ChatManager now reports hidden.
			if(ChatManager.getInstance().isHidden())
				finish();
		   }
	    }
	@Override
	public final void onQueryInventoryFinished(BillingResult result, Inventory inventory)
	{
		// On a failed query the helper is dropped, and the PriceInfo entries keep their earlier
		// unit and valid values.
		if(result.isFailure())
		{
			try 
			{
				if(billingHelper!=null)
					billingHelper.dispose();
			} 
			catch(Exception e){}
			billingHelper = null;
		}
		else		
			for(int i=0;i<products.size();i++) 
			{
				PriceInfo info = products.elementAt(i);
				SkuDetails details = inventory.getSkuDetails(info.title);
				// A product without SKU details gets an empty unit and valid = false.
				info.unit = (details!=null)?details.price:"";
				info.valid = (details!=null)?details.isSubscription():false;
				// Purchases still owned, such as ones never consumed, are stored and resubmitted
				// on every successful inventory query.
				if(inventory.hasPurchase(info.title)) 
				{
					Purchase logItem = inventory.getPurchase(info.title);
					purchases.add(logItem);
					ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(logItem);
				} 
			}
		
	}
	@Override
	final public void onCountry(final String url) 
	{
		// Only one reply is expected: the listener is cleared before the returned URL is opened
		// with ACTION_VIEW.
		ChatManager.getInstance().eventBus.countryListener = null;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	final public void onCountryChanged(String text) 
	{
		ChatManager.getInstance().eventBus.countryListener = null;
		errorText.setText(text);
		errorText.setVisibility(View.VISIBLE);
	}
	
	public void paysafePay()
	{
		ChatManager.getInstance().eventBus.countryListener = this;
		ConnectionService.getInstance().keepAliveSender.requestPaysafeUrl(amount);	
	}
	
	public void mpsPay()
	{
		ChatManager.getInstance().eventBus.countryListener = this;
		// Picks which server message to send from whether the telephony service reports a line
		// number.
		TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if(telMgr == null || telMgr.getLine1Number()==null)
			ConnectionService.getInstance().keepAliveSender.sendStatusUpdate();
		else
			ConnectionService.getInstance().keepAliveSender.sendPingStatus();
	}

	public void creditcardPay()
	{
		Intent intent = new Intent(this, PayByCreditCardActivity.class);
		// The amount is passed as a string, the same form this activity reads from its own
		// "amount" extra.
		intent.putExtra("amount", ""+amount);
		startActivity(intent);
	}
	
	public void googlePay() 
	{
		// A purchase starts only when billing set up successfully and no asynchronous billing call
		// is running; otherwise the tap does nothing.
		if (billingHelper != null && !billingHelper.asyncInProgress) 
		{
			new StringBuilder("In-app Billing trying to buy product: ").append(sku);
			// The server is told the payload and sku before the purchase flow launches, and the
			// check is sent after it. ChatManager.gameStatus is also the developer payload passed
			// to launchPurchaseFlow.
			ConnectionService.getInstance().keepAliveSender.sendUsedGooglePlayPayload(ChatManager.getInstance().gameStatus, sku);
			billingHelper.launchPurchaseFlow(this, sku, this, ChatManager.getInstance().gameStatus);
			ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The billing helper gets the first chance at the result; anything it does not handle goes
		// to the default handling.
		if ((billingHelper == null) || !billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
