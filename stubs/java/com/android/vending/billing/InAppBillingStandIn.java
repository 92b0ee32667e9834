/*
 * Stand-in for the Play store's in-app billing service object (the other side of
 * IInAppBillingService). It answers unpaid: billing is supported, nothing is offered unless a
 * test offers it, nothing is owned, and a buy request makes no purchase (answer 3, billing
 * unavailable). Only a test's own call to grantPurchase(...) gives it an owned purchase; nothing
 * in the app calls it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    private final ArrayList<String> offeredJson = new ArrayList<>();
    private final ArrayList<String> offeredType = new ArrayList<>();
    private final ArrayList<String> ownedJson = new ArrayList<>();
    private final ArrayList<String> ownedType = new ArrayList<>();
    private int orders;

    /** For tests: lists a product with the given price, so that its details can be queried. */
    public synchronized void offerProduct(String sku, String type, String price) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("type", type);
            o.put("price", price);
            o.put("title", sku);
            o.put("description", "");
            offeredJson.add(o.toString());
            offeredType.add(type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: records an owned purchase and returns its purchase data (JSON). */
    public synchronized String grantPurchase(String packageName, String sku, String type, String developerPayload) {
        try {
            orders++;
            JSONObject o = new JSONObject();
            o.put("orderId", "stand-in." + orders);
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", "stand-in-token." + orders);
            ownedJson.add(o.toString());
            ownedType.add(type);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < offeredJson.size(); i++) {
            if (!offeredType.get(i).equals(type)) continue;
            try {
                if (asked != null && asked.contains(new JSONObject(offeredJson.get(i)).getString("productId"))) details.add(offeredJson.get(i));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored and every owned item comes in one answer, with no
        // INAPP_CONTINUATION_TOKEN, unlike Play, which can split a long list over several answers.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < ownedJson.size(); i++) {
            if (!ownedType.get(i).equals(type)) continue;
            try {
                items.add(new JSONObject(ownedJson.get(i)).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(ownedJson.get(i));
            // Each signature is an empty string, unlike Play, which returns a signature over each
            // purchase data string.
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedJson.size(); i++) {
            try {
                if (new JSONObject(ownedJson.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                    ownedJson.remove(i);
                    ownedType.remove(i);
                    return 0;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return 8;
    }
}
