/*
 * Stand-in for Google Play's in-app billing service (version 3 interface, as the Play store app
 * offers it through its AIDL interface com.android.vending.billing.IInAppBillingService).
 *
 * The real service lives in the Play store app and cannot be had here. This stand-in keeps the
 * interface the app's BillingHelper talks to, and one plain service object (Stub.standIn())
 * that answers "unpaid": billing is supported, no product has details for sale, nothing is
 * owned, and a buy request makes no purchase. Only a test's own call to
 * InAppBillingStandIn.grantPurchase(...) puts an owned purchase into it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Local binder side of the interface, as an AIDL compiler would make it (local calls only). */
    abstract class Stub extends Binder implements IInAppBillingService {

        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the service behind the binder, or null when the binder holds none. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            // A binder with no local interface, such as one from another process, gives null here,
            // unlike AIDL-generated code, which wraps it in a proxy that forwards the calls.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
