/*
 * Holds the display texts of one price with a valid flag, and converts the price text to an int.
 */
package de.jaltavik.mobile.android.base.billing;

public class PriceInfo {
    private static final String TAG = PriceInfo.class.getName();
    public String currency;
    public String priceText;
    public String title;
    public boolean valid;
    public String unit;

    /**
     * The text fields start empty, not null, so they can be shown or parsed straight away.
     */
    public PriceInfo() {
        title = "";
        currency = "";
        unit = "";
        priceText = "";
    }

    /**
     * Parses priceText as a plain decimal integer. Text that fails to parse, such as "1.99" or "12
     * EUR", gives 0.
     */
    public final int getPriceAsInt() {
        int real = 0;
        try {
            real = Integer.parseInt(priceText);
        } catch (Exception ex) {
            new StringBuilder("getRealPriceAsInt: ").append(priceText);
        }
        return real;
    }
}
