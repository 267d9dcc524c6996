package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's BillingResult: a response code and a debug message. */
public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String ko() {
        return debugMessage;
    }

    public static Builder kp() {
        return new Builder();
    }

    static BillingResult of(int responseCode) {
        return kp().setResponseCode(responseCode).kq();
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        /**
         * The debug message always stays empty, since this builder cannot set one.
         */
        public BillingResult kq() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
