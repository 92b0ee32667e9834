/*
 * Parses one product description from its JSON text, keeping only its id and display price. Absent
 * keys become empty strings, and text that is not a JSON object throws JSONException.
 */
package de.jaltavik.mobile.android.base.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it; price is the formatted price with its currency.
 */
public final class SkuDetails {

    final String itemType;
    final String sku;
    public final String price;

    SkuDetails(String pItemType, String pJson) throws JSONException {
        JSONObject o = new JSONObject(pJson);
        // The type comes from the query that returned this entry, not from the JSON.
        itemType = pItemType;
        sku = o.optString("productId");
        price = o.optString("price");
    }

    /** True for a subscription ("subs"), false for a one-time product. */
    public final boolean isSubscription() {
        return BillingHelper.ITEM_TYPE_SUBS.equals(itemType);
    }
}
