package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Google Play billing library's PurchaseHistoryResponseListener (see BillingClient). */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords);
}
