/*
 * Two maps filled by BillingHelper's inventory query and read through the three getters. A later
 * entry for the same SKU replaces the earlier one.
 */
package de.jaltavik.mobile.android.base.billing;

import java.util.HashMap;

/**
 * The answer of an inventory query: the details of the queried products and the purchases the
 * user owns, both by SKU.
 */
public final class Inventory {

    final HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** Returns null for a product the billing service gave no details for. */
    public final SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public final boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public final Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
