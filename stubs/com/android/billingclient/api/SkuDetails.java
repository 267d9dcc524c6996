package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's SkuDetails: a product a test registers with BillingClient. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Built from fields, unlike the library, which parses the store's JSON string and can throw
     * JSONException.
     */
    public SkuDetails(String sku, String type, String title, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /** Title. */
    public String kG() {
        return title;
    }

    /** Price in micros. */
    public long kE() {
        return priceAmountMicros;
    }

    /** Currency code. */
    public String kF() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + ", " + price + "}";
    }
}
