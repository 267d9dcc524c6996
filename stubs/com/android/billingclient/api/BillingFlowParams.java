package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's BillingFlowParams: what a launched flow buys (BillingClient records it). */
public class BillingFlowParams {
    public SkuDetails skuDetails;
    public String oldSku;
    public String oldPurchaseToken;

    public static Builder kl() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /** Old sku of a replaced purchase. */
        public Builder co(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        /** Token of the replaced purchase. */
        public Builder cp(String oldPurchaseToken) {
            params.oldPurchaseToken = oldPurchaseToken;
            return this;
        }

        public BillingFlowParams kn() {
            return params;
        }
    }
}
