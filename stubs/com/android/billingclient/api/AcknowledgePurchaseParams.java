package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's AcknowledgePurchaseParams: the purchase token to acknowledge. */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder ka() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder ck(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams kb() {
            return params;
        }
    }
}
