package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's ConsumeParams: the purchase token to consume. */
public class ConsumeParams {
    String purchaseToken;

    public static Builder kr() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder cr(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams ks() {
            return params;
        }
    }
}
