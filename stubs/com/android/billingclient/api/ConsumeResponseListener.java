package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's ConsumeResponseListener (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
