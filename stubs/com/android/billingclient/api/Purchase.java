package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Google Play billing library's Purchase, read from its JSON: orderId, productId,
 * purchaseToken, purchaseTime, purchaseState (a PurchaseState value), acknowledged.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /**
     * There is no equals or hashCode, so two Purchase objects from the same JSON are unequal,
     * unlike the library, which compares JSON and signature.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    /** Purchase state. */
    public int kw() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    /** Purchase time. */
    public long ky() {
        return json.optLong("purchaseTime");
    }

    /** Acknowledged. */
    public boolean kz() {
        return json.optBoolean("acknowledged");
    }

    /** Original JSON. */
    public String kA() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        /** Purchases list. */
        public List<Purchase> kD() {
            return purchases;
        }
    }
}
