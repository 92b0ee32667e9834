/*
 * Setup must finish with a connected service before any other call works. Every other entry point
 * first checks service and disposed, and otherwise reports notReady at once on the caller's
 * thread. Inventory and consume run the blocking binder calls on a new thread and post the result
 * to mainHandler, where asyncInProgress is cleared and the listener runs unless dispose came
 * first. The purchase flow keeps its listener and item type in fields until handleActivityResult
 * picks them up. subscriptionSkus, filled by inventory queries, decides which product type a
 * purchase uses.
 */
package de.jaltavik.mobile.android.base.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (interface version 3) for the payment screens:
 * binds to the service, asks for product details and owned purchases, starts the purchase screen
 * and consumes bought credits. Results come back on the main thread through the four listener
 * interfaces. Nothing is checked on the device: every purchase goes to the server, which checks
 * it and books it.
 */
public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * The non-negative codes are the billing service's response codes. The negative ones are set
     * by this helper itself and never read from a service answer, so callers can tell the two
     * apart.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_USER_CANCELLED = -1005;
    static final int HELPER_SEND_INTENT_FAILED = -1004;
    static final int HELPER_DISPOSED = -1009;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    /**
     * Request code the purchase screen's result comes back with; handleActivityResult claims only
     * results carrying this code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * getSkuDetails is asked for at most this many products per call, and longer lists are split
     * into chunks.
     */
    private static final int SKU_DETAILS_CHUNK = 20;

    /** True while a purchase flow, inventory query or consume is running. */
    public boolean asyncInProgress;

    private final Context context;
    /**
     * Handler on the main looper; the worker threads post their results through it, so the
     * listeners for inventory and consume always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set during setup. While it is false, inventory queries skip subscriptions entirely.
     */
    private boolean subscriptionsSupported;
    private boolean disposed;
    private boolean debugLogging;
    private String debugTag = "BillingHelper";

    private PurchaseFinishedListener purchaseListener;
    private String purchaseItemType;
    /**
     * Products that a subscription details query returned, which launchPurchaseFlow buys as
     * subscriptions. It only grows, and only through querySkuDetails.
     */
    private final ArrayList<String> subscriptionSkus = new ArrayList<String>();

    public BillingHelper(Context pContext) {
        // Keeps the application context when one exists, so the long-lived service binding does
        // not hold the passed activity.
        context = pContext.getApplicationContext() != null ? pContext.getApplicationContext() : pContext;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        debugTag = tag;
    }

    private void log(String text) {
        if (debugLogging) Log.d(debugTag, text);
    }

    /**
     * Binds to the billing service and reports whether in-app billing can be used. Without the
     * service on the device the listener gets response 3 (billing unavailable).
     */
    public void startSetup(final SetupFinishedListener listener) {
        // A disposed helper reports -1009, and an already connected one reports OK without binding
        // a second time.
        if (disposed || service != null) {
            listener.onSetupFinished(new BillingResult(disposed ? HELPER_DISPOSED : RESULT_OK, disposed ? "Billing helper was disposed." : "Billing already set up."));
            return;
        }
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Checks that some service answers the bind intent before binding, so a device without it
        // gets a result at once.
        List<?> found = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (found == null || found.isEmpty()) {
            log("billing service not found");
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is then
                // never called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // In-app support is required for setup to succeed. Subscription support is
                    // only recorded, and its absence does not fail setup.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "In-app billing version 3 not supported."));
                        return;
                    }
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESULT_OK;
                    log("setup done, subscriptions " + subscriptionsSupported);
                } catch (Exception e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception during setup: " + e));
                    return;
                }
                listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then report notReady, and startSetup binds anew because service is
                // null again.
                service = null;
            }
        };
        // When bindService returns false no connection will follow, so the connection is dropped
        // and the listener is told now.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the details of the given products and for every purchase the user
     * owns (one-time products and, where supported, subscriptions), off the main thread.
     */
    public void queryInventoryAsync(final List<String> skus, final QueryInventoryListener listener) {
        // Reports at once on the calling thread, with a null inventory.
        if (service == null || disposed) {
            listener.onQueryInventoryFinished(notReady(), null);
            return;
        }
        // Set before the worker starts and cleared only in the runnable posted to the main thread,
        // after all the work is done.
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(RESULT_OK, "Inventory refresh successful.");
                try {
                    // Each step runs only while the earlier ones returned OK, so the first failing
                    // code is the one reported. The inventory still holds what was read before the
                    // failure, and the listener receives it together with the error.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == RESULT_OK) response = querySkuDetails(inventory, ITEM_TYPE_INAPP, skus);
                    if (response == RESULT_OK && subscriptionsSupported) response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    if (response == RESULT_OK && subscriptionsSupported) response = querySkuDetails(inventory, ITEM_TYPE_SUBS, skus);
                    if (response != RESULT_OK) result = new BillingResult(response, "Error refreshing inventory.");
                } catch (Exception e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory: " + e);
                }
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncInProgress = false;
                        // asyncInProgress is cleared even after dispose, but the listener is then
                        // not called.
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads owned purchases page by page. Each answer may carry a continuation token, which is
     * passed to the next getPurchases call until it is null or empty. A missing response code
     * counts as OK, and a missing data list gives -1002.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws Exception {
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuation);
            int response = owned.getInt("RESPONSE_CODE", RESULT_OK);
            if (response != RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null) return HELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // Signatures are matched to data by index. A missing or shorter signature list
                // gives an empty signature instead of failing, and a second purchase with the same
                // SKU replaces the first in the map.
                Purchase purchase = new Purchase(itemType, data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : "");
                inventory.purchases.put(purchase.sku, purchase);
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuation != null && continuation.length() > 0);
        return RESULT_OK;
    }

    /**
     * Example: 45 products are asked for in three calls, covering indices 0-19, 20-39 and 40-44.
     * An empty list makes no call and returns OK. A failing chunk stops the loop, and the details
     * from earlier chunks stay in the inventory.
     */
    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws Exception {
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_CHUNK) {
            Bundle asked = new Bundle();
            asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_CHUNK))));
            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, asked);
            int response = answer.getInt("RESPONSE_CODE", RESULT_OK);
            if (response != RESULT_OK) return response;
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details == null) return HELPER_BAD_RESPONSE;
            for (String json : details) {
                SkuDetails skuDetails = new SkuDetails(itemType, json);
                inventory.details.put(skuDetails.sku, skuDetails);
                // Every SkuDetails made here carries the itemType of this pass, so during the
                // subscription pass each returned product is remembered here, once.
                if (skuDetails.isSubscription() && !subscriptionSkus.contains(skuDetails.sku)) subscriptionSkus.add(skuDetails.sku);
            }
        }
        return RESULT_OK;
    }

    /**
     * Starts Google Play's purchase screen for the product; the result arrives through
     * handleActivityResult, which the calling activity must pass on. A product the last
     * inventory query named a subscription is bought as one.
     */
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseFinishedListener listener, String developerPayload) {
        if (service == null || disposed) {
            listener.onPurchaseFinished(notReady(), null);
            return;
        }
        // A product not yet seen in a subscription details answer is bought as a one-time product;
        // this includes every product before the first inventory query.
        String itemType = subscriptionSkus.contains(sku) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        asyncInProgress = true;
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, developerPayload);
            int response = answer.getInt("RESPONSE_CODE", RESULT_OK);
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            // An OK response without an intent still fails, and is reported as -1002.
            if (response != RESULT_OK || buyIntent == null) {
                asyncInProgress = false;
                listener.onPurchaseFinished(new BillingResult(response != RESULT_OK ? response : HELPER_BAD_RESPONSE, "Unable to buy item."), null);
                return;
            }
            // Both are stored before the screen starts, because the result comes back later
            // through handleActivityResult, which needs them.
            purchaseListener = listener;
            purchaseItemType = itemType;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            asyncInProgress = false;
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to start the purchase: " + e), null);
        }
    }

    /**
     * Takes the result of the purchase screen. Returns false when the result is not the purchase
     * flow's, so that the activity handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a stored listener the result is not claimed, even with the right request code,
        // so a second delivery of the same result returns false.
        if (requestCode != PURCHASE_REQUEST_CODE || purchaseListener == null) return false;
        PurchaseFinishedListener listener = purchaseListener;
        // The listener field is cleared before any callback runs, so a listener that starts a new
        // purchase flow keeps its new listener stored.
        purchaseListener = null;
        asyncInProgress = false;
        // After dispose the result is swallowed: it is claimed, but no listener runs.
        if (disposed) return true;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // A missing response code counts as OK, so the activity's result code alone then decides
        // the outcome.
        int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Example: RESULT_OK with response 7 falls to the last branch and reports 7. A result that
        // is neither OK nor cancelled, with response 0, reports 6.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            if (purchaseData == null) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "No purchase data in purchase result."), null);
                return true;
            }
            Purchase purchase;
            try {
                // Uses the item type chosen when the flow started, not one taken from the returned
                // data.
                purchase = new Purchase(purchaseItemType, purchaseData, signature);
            } catch (Exception e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to read purchase data."), null);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(response != RESULT_OK ? response : RESULT_ERROR, "Purchase failed."), null);
        }
        return true;
    }

    /** Consumes a bought product off the main thread, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        if (service == null || disposed) {
            listener.onConsumeFinished(purchase, notReady());
            return;
        }
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // A purchase without a token is never sent to the service and yields -1002.
                    int response = purchase.purchaseToken == null || purchase.purchaseToken.length() == 0 ? HELPER_BAD_RESPONSE : service.consumePurchase(API_VERSION, context.getPackageName(), purchase.purchaseToken);
                    result = new BillingResult(response, response == RESULT_OK ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
                } catch (Exception e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
                }
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncInProgress = false;
                        if (!disposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Unbinds from the billing service; the helper answers nothing afterwards. */
    public void dispose() {
        // Set first, so that worker results posted later and a connection arriving later are both
        // dropped.
        disposed = true;
        purchaseListener = null;
        if (serviceConnection != null) {
            try {
                // Exceptions from unbinding are ignored, and the fields below are cleared either
                // way.
                context.unbindService(serviceConnection);
            } catch (Exception ignore) {}
        }
        serviceConnection = null;
        service = null;
    }

    private BillingResult notReady() {
        // Tells a disposed helper (-1009) apart from one that never connected or lost its service
        // (3).
        return new BillingResult(disposed ? HELPER_DISPOSED : RESULT_BILLING_UNAVAILABLE, disposed ? "Billing helper was disposed." : "Billing service unavailable on device.");
    }
}
