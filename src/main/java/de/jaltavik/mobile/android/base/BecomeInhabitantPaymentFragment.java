/*
 * Shows a purchase screen where the user picks one payment method and one account tier, then hands
 * the choice to a data-entry activity or to the in-app billing flow. onCreateView wires the views
 * and fills the tier texts with amounts from ChatManager. When price infos exist, it also sets up
 * BillingHelper and queries the store, using product titles as SKU ids. The inventory result
 * writes the store price and subscription flag onto each PriceInfo and collects owned purchases
 * into a pending list. A pair event whose first value equals a pending order id starts
 * consumption, and a successful consume removes that purchase from the list.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import java.util.Iterator;
import java.util.Vector;

/**
 * The fragment is its own click handler, drawer refresh target, event-bus pair listener and
 * receiver of all three billing callbacks, so each of those paths ends in a method of this class.
 */
public class BecomeInhabitantPaymentFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.RefreshableFragment, Dispatcher.PairListener,
    BillingHelper.QueryInventoryListener, BillingHelper.PurchaseFinishedListener, BillingHelper.ConsumeFinishedListener {

  private Button payButton;
  private Button supersonicButton;
  private LinearLayout googlePlayLayout;
  private LinearLayout creditCardLayout;
  private LinearLayout paysafeCardLayout;
  private LinearLayout mpsLayout;
  /**
   * The four method radios form one exclusive group only through payMethodListener in
   * onCreateView; they are not held in a RadioGroup.
   */
  private RadioButton googlePlayRadio;
  private RadioButton creditCardRadio;
  private RadioButton paysafeCardRadio;
  private RadioButton mpsRadio;
  private LinearLayout dailyLayout;
  private LinearLayout weeklyLayout;
  private LinearLayout monthlyLayout;
  private LinearLayout monthlyAboLayout;
  /**
   * The four tier radios are kept exclusive by checkBoxTextListener, in the same way as the method
   * radios.
   */
  private RadioButton dailyRadio;
  private RadioButton weeklyRadio;
  private RadioButton monthlyRadio;
  private RadioButton monthlyAboRadio;
  private RelativeLayout sideMenuButton;
  private RelativeLayout sideMenuCounter;
  private TextView sideMenuCounterText;
  private static final String className = BecomeInhabitantPaymentFragment.class.getName();
  private View rootView;
  /**
   * Null means Google Play billing is unavailable: updateVisibility then hides the Google Play
   * row, and pay and onActivityResult skip billing. It is nulled on setup failure, query failure
   * or destroy.
   */
  private BillingHelper billingHelper;
  /**
   * Refers to the same Vector as ChatManager.priceInfos, so the unit and valid values written in
   * onQueryInventoryFinished land on those shared PriceInfo objects.
   */
  private Vector<PriceInfo> products;
  private MainDrawerActivity drawerActivity;
  /**
   * Purchases known to be owned but not yet consumed. Entries are added from the inventory query
   * and from finished purchases, and removed only after a successful consume.
   */
  private Vector<Purchase> purchases = new Vector<Purchase>();
  private Activity activity;

  /**
   * Records the host. A drawer host is kept in drawerActivity and has its drawer closed. A
   * standalone BecomeInhabitantFragmentActivity is kept in activity. At most one of the two fields
   * is set, and onResume tells the hosts apart by activity being non-null.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      if (activity instanceof MainDrawerActivity) {
        drawerActivity = (MainDrawerActivity) activity;
        drawerActivity.closeDrawer();
      } else if (activity instanceof BecomeInhabitantFragmentActivity) {
        this.activity = activity;
      }

    } catch (ClassCastException e) {}
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.become_inhabitant3, null);

    // When one method is checked, the other three are unchecked. Those calls fire this listener
    // again with isChecked false, which does nothing. For example, checking credit card while MPS
    // is checked unchecks MPS, and updateVisibility then shows the daily and monthly rows again.
    final CompoundButton.OnCheckedChangeListener payMethodListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (googlePlayRadio != buttonView)
            googlePlayRadio.setChecked(false);
          if (creditCardRadio != buttonView)
            creditCardRadio.setChecked(false);
          if (paysafeCardRadio != buttonView)
            paysafeCardRadio.setChecked(false);
          if (mpsRadio != buttonView)
            mpsRadio.setChecked(false);
          updateVisibility();
        }
      }
    };

    googlePlayLayout = (LinearLayout) rootView.findViewById(R.id.payment_google_play_layout);
    googlePlayLayout.setOnClickListener(this);
    creditCardLayout = (LinearLayout) rootView.findViewById(R.id.payment_creditcard_layout);
    creditCardLayout.setOnClickListener(this);
    paysafeCardLayout = (LinearLayout) rootView.findViewById(R.id.payment_paysafecard_layout);
    paysafeCardLayout.setOnClickListener(this);
    mpsLayout = (LinearLayout) rootView.findViewById(R.id.payment_mps_layout);
    mpsLayout.setOnClickListener(this);

    googlePlayRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_google_play);
    googlePlayRadio.setOnCheckedChangeListener(payMethodListener);
    creditCardRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_creditcard);
    creditCardRadio.setOnCheckedChangeListener(payMethodListener);
    paysafeCardRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_paysafecard);
    paysafeCardRadio.setOnCheckedChangeListener(payMethodListener);
    mpsRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_mps);
    mpsRadio.setOnCheckedChangeListener(payMethodListener);
    payButton = (Button) rootView.findViewById(R.id.payment_pay_button);
    payButton.setOnClickListener(this);
    supersonicButton = (Button) rootView.findViewById(R.id.payment_supersonic_button);
    supersonicButton.setOnClickListener(this);

    sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
    sideMenuButton.setOnClickListener(this);
    sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
    sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);

    // Each tier radio is set to whether it is the one just checked; the call on the checked radio
    // itself changes nothing. Unchecking a tier does not check another, so a second tap on a
    // checked tier row leaves no tier selected, and pay then shows the selection toast.
    final CompoundButton.OnCheckedChangeListener checkBoxTextListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
        if (_isChecked) {
          dailyRadio.setChecked(dailyRadio == _buttonView);
          weeklyRadio.setChecked(weeklyRadio == _buttonView);
          monthlyRadio.setChecked(monthlyRadio == _buttonView);
          monthlyAboRadio.setChecked(monthlyAboRadio == _buttonView);
        }
      }
    };

    dailyLayout = (LinearLayout) rootView.findViewById(R.id.payment_daily_layout);
    dailyLayout.setOnClickListener(this);

    weeklyLayout = (LinearLayout) rootView.findViewById(R.id.payment_weekly_layout);
    weeklyLayout.setOnClickListener(this);

    monthlyLayout = (LinearLayout) rootView.findViewById(R.id.payment_monthly_layout);
    monthlyLayout.setOnClickListener(this);

    monthlyAboLayout = (LinearLayout) rootView.findViewById(R.id.payment_monthly_abo_layout);
    monthlyAboLayout.setOnClickListener(this);

    dailyRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_day_account);
    dailyRadio.setOnCheckedChangeListener(checkBoxTextListener);
    weeklyRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_weeky_account);
    weeklyRadio.setOnCheckedChangeListener(checkBoxTextListener);
    monthlyRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_monthly_account);
    monthlyRadio.setOnCheckedChangeListener(checkBoxTextListener);
    monthlyAboRadio = (RadioButton) rootView.findViewById(R.id.payment_radioButton_monthly_abo);
    monthlyAboRadio.setOnCheckedChangeListener(checkBoxTextListener);

    ((TextView) rootView.findViewById(R.id.payment_day_account_description)).setText(getString(R.string.paycontent_day_account,
        ChatManager.formatMoneyEuro(ChatManager.getInstance().dailyAccountAmount)));

    ((TextView) rootView.findViewById(R.id.payment_week_account_description)).setText(getString(R.string.paycontent_week_account,
        ChatManager.formatMoneyEuro(ChatManager.getInstance().weeklyAccountAmount)));

    ((TextView) rootView.findViewById(R.id.payment_month_account_description)).setText(getString(R.string.paycontent_month_account,
        ChatManager.formatMoneyEuro(ChatManager.getInstance().monthlyAccountAmount)));

    ((TextView) rootView.findViewById(R.id.payment_month_abo_description)).setText(getString(R.string.paycontent_month_abo,
        ChatManager.formatMoneyEuro(ChatManager.getInstance().monthAboPrice)));

    // Also registered in onResume and removed in onStop, so pair events arrive only while the
    // fragment is started.
    ChatManager.getInstance().eventBus.addPairListener(this);

    products = ChatManager.getInstance().priceInfos;
    // Billing is attempted only when there are price infos. Otherwise billingHelper stays null and
    // the Google Play option stays hidden.
    if ((products != null) && products.size() > 0) {
      try {
        billingHelper = new BillingHelper(getActivity());
        billingHelper.enableDebugLogging(false, "In-app billing");

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
          public void onSetupFinished(BillingResult _result) {
            // A failed setup discards the helper, so the next updateVisibility hides Google Play
            // and later calls skip billing.
            if (!_result.isSuccess()) {
              if (billingHelper != null) {
                billingHelper.dispose();
              }
              billingHelper = null;
            } else {
              Vector<String> items = new Vector<String>();
              for (int i = 0; i < products.size(); i++) {
                PriceInfo pi = products.elementAt(i);

                items.add(pi.title);
              }
              // Product titles double as the SKU ids queried from the store and are later looked
              // up by the same title in onQueryInventoryFinished.
              billingHelper.queryInventoryAsync(items, BecomeInhabitantPaymentFragment.this);
            }
          }
        });
      } catch (Exception e) {
        // Any exception while building the helper or starting setup is handled like a failed
        // setup: the helper is disposed if present and nulled.
        if (billingHelper != null) {
          try {
            billingHelper.dispose();
          } catch (Exception e1) {
          }
        }
        billingHelper = null;
      }
    }

    // MPS is the default method. Checking it runs payMethodListener, which calls updateVisibility,
    // so the daily and monthly rows are hidden and weekly is checked. Every view it touches is
    // already assigned at this point.
    mpsRadio.setChecked(true);

    ConnectionService.getInstance().keepAliveSender.sendGooglePlayCheck();
    // Runs even if the listener above did not fire. That happens when the MPS radio was already
    // checked, so no change event occurs, and the visibility rules still have to be applied.
    updateVisibility();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (billingHelper != null) {
      billingHelper.dispose();
    }
    billingHelper = null;
  }

  @Override
  public void onResume() {
    // Checks run in order: a forced logon wins, then a special-hidden state redirects to the
    // payment activity, and only otherwise does the fragment re-register and refresh its rows.
    ChatManager.getInstance().currentActivity = getActivity();
    if (ConnectionService.getInstance().shouldForceLogon()) {
      ChatManager.getInstance().openLogon();
    } else if (ChatManager.getInstance().isSpecialHidden()) {
      ChatManager.getInstance().showPaymentActivity(getActivity());
    } else {
      ChatManager.getInstance().eventBus.addPairListener(this);
      updateVisibility();
    }

    LinearLayout ll1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
    ll1.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(this.getResources()));

    super.onResume();

    // When ChatManager reports hidden, the standalone host is finished, while the drawer host is
    // told to select its current position instead.
    if (ChatManager.getInstance().isHidden()) {
      if (activity != null) {
        activity.finish();
      } else {
        drawerActivity.selectCurrentPosition();
      }
    }

    // The standalone host has no drawer, so its app bar is hidden. The message counter is
    // refreshed only for a drawer host while the fragment is still added.
    if (activity != null) {
      ((RelativeLayout) rootView.findViewById(R.id.side_menu_application_bar)).setVisibility(View.GONE);
    } else if (isAdded()) {
      refreshContent();
    }

    if (drawerActivity != null) {
      drawerActivity.closeDrawer();
    }

  }

  @Override
  public void onStop() {
    // Matches the registration in onResume, so a purchase can only be consumed from onPair while
    // this screen is visible.
    ChatManager.getInstance().eventBus.removePairListener(this);
    super.onStop();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing helper gets the result first. A true return means the result belonged to its
    // purchase flow and is fully handled there.
    if ((billingHelper != null) && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      return;
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Google Play is shown only while a billing helper exists. MPS offers only the weekly tier, and
   * the monthly subscription row is always hidden.
   */
  private void updateVisibility() {
    googlePlayLayout.setVisibility(billingHelper != null ? View.VISIBLE : View.GONE);

    // MPS only offers the weekly account
    dailyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
    weeklyLayout.setVisibility(View.VISIBLE);
    monthlyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);

    monthlyAboLayout.setVisibility(View.GONE);

    // Checking weekly runs checkBoxTextListener, which unchecks daily and monthly, so MPS always
    // ends with a valid tier selected.
    if (mpsRadio.isChecked()) {
      weeklyRadio.setChecked(true);
    }
  }

  /**
   * Each branch needs its row to be both visible and checked. If Google Play is checked but
   * billing was later discarded, its row is gone, so no other method matches, bOK stays false and
   * the error toast is shown.
   */
  public void pay() {
    boolean bOK = false;

    if (googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked()) {
      // Google play payment
      if (dailyLayout.getVisibility() == View.VISIBLE && dailyRadio.isChecked()) {
        googlePay(ChatManager.getInstance().dailyAccountAmount, false);
        bOK = true;
      } else if (weeklyLayout.getVisibility() == View.VISIBLE && weeklyRadio.isChecked()) {
        googlePay(ChatManager.getInstance().weeklyAccountAmount, false);
        bOK = true;
      } else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
        googlePay(ChatManager.getInstance().monthlyAccountAmount, false);
        bOK = true;
      } else if (monthlyAboLayout.getVisibility() == View.VISIBLE && monthlyAboRadio.isChecked()) {
        googlePay(ChatManager.getInstance().monthAboPrice, true);
        bOK = true;
      }
    } else if (creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked()) {
      // Credit card payment
      if (dailyLayout.getVisibility() == View.VISIBLE && dailyRadio.isChecked()) {
        creditcardPay(ChatManager.getInstance().dailyAccountAmount);
        bOK = true;
      } else if (weeklyLayout.getVisibility() == View.VISIBLE && weeklyRadio.isChecked()) {
        creditcardPay(ChatManager.getInstance().weeklyAccountAmount);
        bOK = true;
      } else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
        creditcardPay(ChatManager.getInstance().monthlyAccountAmount);
        bOK = true;
      }
    } else if (paysafeCardLayout.getVisibility() == View.VISIBLE && paysafeCardRadio.isChecked()) {
      // PaySafe card payment
      if (dailyLayout.getVisibility() == View.VISIBLE && dailyRadio.isChecked()) {
        paysafePay(ChatManager.getInstance().dailyAccountAmount);
        bOK = true;
      } else if (weeklyLayout.getVisibility() == View.VISIBLE && weeklyRadio.isChecked()) {
        paysafePay(ChatManager.getInstance().weeklyAccountAmount);
        bOK = true;
      } else if (monthlyLayout.getVisibility() == View.VISIBLE && monthlyRadio.isChecked()) {
        paysafePay(ChatManager.getInstance().monthlyAccountAmount);
        bOK = true;
      }
    } else if (mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked()) {
      // MPS payment
      if (weeklyLayout.getVisibility() == View.VISIBLE && weeklyRadio.isChecked()) {
        mpsPay();
        bOK = true;
      }
    }

    if (!bOK) {
      Toast.makeText(getActivity(), getString(R.string.payment_selection_error), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The amount is sent as a String extra. The SKU is empty for every method except Google Play.
   */
  private void startPayment(String paymethod, int amount, String sku) {
    Intent intent = new Intent(getActivity(), BecomeInhabitantEnterDataAndPayActivity.class);
    intent.putExtra("paymethod", paymethod);
    intent.putExtra("amount", String.valueOf(amount));
    intent.putExtra("sku", sku);
    startActivity(intent);
  }

  public void paysafePay(int _datum) {
    startPayment("paysafe", _datum, "");
  }

  public void mpsPay() {
    // MPS sends amount 0, because its only tier is weekly and no amount is chosen here.
    startPayment("mps", 0, "");
  }

  public void creditcardPay(int _datum) {
    startPayment("creditcard", _datum, "");
  }

  /**
   * Picks the first product whose price equals the tier amount and whose subscription flag equals
   * isAbo. unit is non-empty only for products the store returned details for. So the monthly abo
   * matches only a subscription SKU and the other tiers match only non-subscription SKUs. If
   * nothing matches, or gameStatus is null, no payment activity is started.
   */
  public void googlePay(int _datum, boolean isAbo) {
    // Products the store returned no details for have an empty unit, so they are skipped even when
    // their price matches the tier.
    for (int i = 0; i < products.size(); i++) {
      PriceInfo pi = products.get(i);
      if (_datum == pi.getPriceAsInt() && (pi.unit.length() > 0) && pi.valid == isAbo
          && (ChatManager.getInstance().gameStatus != null)) {
        // The product title is passed as the SKU, the same id that was queried in onSetupFinished.
        startPayment("google", _datum, pi.title);
        break;
      }
    }
  }

  /**
   * On failure the helper is dropped and updateVisibility hides Google Play at once. On success,
   * every product gets the store price string in unit and its subscription flag in valid, or an
   * empty string and false when the store lacks it.
   */
  @Override
  public final void onQueryInventoryFinished(BillingResult _result, Inventory _inventory) {
    if (_result.isFailure()) {
      if (billingHelper != null) {
        try {
          billingHelper.dispose();
        } catch (Exception e) {
        }
      }
      billingHelper = null;
      updateVisibility();
    } else {
      for (int i = 0; i < products.size(); i++) {
        PriceInfo pi = products.elementAt(i);
        SkuDetails sku = _inventory.getSkuDetails(pi.title);
        pi.unit = sku != null ? sku.price : "";
        pi.valid = sku != null ? sku.isSubscription() : false;

        // Purchases already owned are added to the pending list and submitted again, so a later
        // pair event can still consume them.
        if (_inventory.hasPurchase(pi.title)) {
          Purchase purchase = _inventory.getPurchase(pi.title);

          purchases.add(purchase);

          ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(purchase);

        }
      }
    }
  }

  /**
   * A failed purchase is ignored. A successful one is kept until its order id comes back through
   * onPair.
   */
  @Override
  public final void onPurchaseFinished(BillingResult _result, Purchase _purchase) {
    if (!_result.isFailure()) {
      purchases.add(_purchase);
      ConnectionService.getInstance().keepAliveSender.submitGooglePlayPurchase(_purchase);
    }
  }

  /**
   * Only the first purchase whose order id equals _a is consumed. The toast with _b is shown
   * whether or not any purchase matched.
   */
  @Override
  public final void onPair(String _a, String _b) {
    Iterator<Purchase> iter = purchases.iterator();
    while (iter.hasNext()) {
      Purchase p = iter.next();
      if (p.orderId.equals(_a)) {
        billingHelper.consumeAsync(p, this);
        break;
      }
    }
    Toast.makeText(getActivity(), _b, Toast.LENGTH_LONG).show();
  }

  @Override
  public final void onConsumeFinished(Purchase _purchase, BillingResult _result) {
    if (_result.isSuccess()) {
      purchases.remove(_purchase);
    }
  }

  /**
   * Reports the screen view before the framework start work runs.
   */
  @Override
  public void onStart() {
    ((MainApplication) getActivity().getApplication()).sendScreenView("BecomeInhabitantFragment");
    super.onStart();
  }

  /**
   * Tapping a row toggles its radio. Toggling one on fires the group listener, which clears the
   * others. Toggling one off leaves no radio in that group checked, and pay then reports the
   * missing selection.
   */
  @Override
  public void onClick(View _view) {
    if (_view == googlePlayLayout) {
      googlePlayRadio.setChecked(!googlePlayRadio.isChecked());
    } else if (_view == creditCardLayout) {
      creditCardRadio.setChecked(!creditCardRadio.isChecked());
    } else if (_view == paysafeCardLayout) {
      paysafeCardRadio.setChecked(!paysafeCardRadio.isChecked());
    } else if (_view == mpsLayout) {
      mpsRadio.setChecked(!mpsRadio.isChecked());
    } else if (_view == dailyLayout) {
      dailyRadio.setChecked(!dailyRadio.isChecked());
    } else if (_view == weeklyLayout) {
      weeklyRadio.setChecked(!weeklyRadio.isChecked());
    } else if (_view == monthlyLayout) {
      monthlyRadio.setChecked(!monthlyRadio.isChecked());
    } else if (_view == monthlyAboLayout) {
      monthlyAboRadio.setChecked(!monthlyAboRadio.isChecked());
    } else if (_view == sideMenuButton) {
      drawerActivity.openDrawer();
    } else if (_view == payButton) {
      pay();
    } else if (_view == supersonicButton) {
      startActivity(new Intent(getActivity(), SuperSonicFreeCreditsActivity.class));
    }
  }

  @Override
  public final void refreshContent() {
    ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
  }
}
