package com.android.billingclient.api;

/** Stand-in for the Google Play billing library's PurchaseHistoryRecord: a past purchase's JSON and signature. */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /** Original JSON. */
    public String kA() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
