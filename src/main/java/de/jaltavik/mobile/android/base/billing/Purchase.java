/*
 * Parses one purchase record from its JSON text. Missing keys give empty strings or zero instead
 * of failing, while text that is not a JSON object throws JSONException to the caller.
 */
package de.jaltavik.mobile.android.base.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it. All fields go to the server unchanged
 * (EdenRequestSender.submitGooglePlayPurchase); the server checks the signature.
 */
public final class Purchase {

    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String originalJson;
    public String signature;

    Purchase(String pItemType, String pJson, String pSignature) throws JSONException {
        JSONObject o = new JSONObject(pJson);
        itemType = pItemType;
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Reads the token from the key token and falls back to purchaseToken when that key is
        // absent. With neither key present the token is empty.
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
        originalJson = pJson;
        // A null signature is stored as empty, so the field is never null.
        signature = pSignature != null ? pSignature : "";
    }
}
