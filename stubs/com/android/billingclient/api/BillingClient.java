package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play billing library's BillingClient. There is no store behind it. It
 * connects (with setupResponseCode, OK unless a test sets another), answers sku-detail queries
 * from the products a test registers in {@link #products}, and answers unpaid: a launched flow is
 * recorded in {@link #launchedFlows} and delivers no purchase. Only a test's own call to
 * {@link #deliverPurchases} hands purchases to the PurchasesUpdatedListener; purchases handed in
 * with OK are then owned (until consumed) and in the purchase history. Consume and acknowledge
 * answer OK and are recorded. Asynchronous answers come on the main looper.
 */
public class BillingClient {

    /**
     * Only five of the library's response codes exist here; others, such as ITEM_ALREADY_OWNED or
     * ITEM_NOT_OWNED, never come from this stub.
     */
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final String FEATURE_SUBSCRIPTIONS = "subscriptions";

    public static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    public static final List<BillingFlowParams> launchedFlows = new ArrayList<>();
    public static final List<String> consumedTokens = new ArrayList<>();
    public static final List<String> acknowledgedTokens = new ArrayList<>();
    public static int setupResponseCode = BillingResponseCode.OK;
    public static int connectionCount;
    public static BillingClient lastClient;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();

    /** Forgets products, purchases and records (for tests). */
    public static void reset() {
        products.clear();
        launchedFlows.clear();
        consumedTokens.clear();
        acknowledgedTokens.clear();
        owned.clear();
        history.clear();
        setupResponseCode = BillingResponseCode.OK;
        connectionCount = 0;
        lastClient = null;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastClient = this;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored.
        return new Builder();
    }

    /** A test's own call: hands purchases (or an error code) to the PurchasesUpdatedListener. */
    public void deliverPurchases(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            owned.addAll(purchases);
            history.addAll(purchases);
        }
        listener.onPurchasesUpdated(BillingResult.of(responseCode), purchases);
    }

    /** A test's own call: the billing service drops the connection. */
    public void dropConnection() {
        ready = false;
        stateListener.onBillingServiceDisconnected();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        connectionCount++;
        final int code = setupResponseCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = code == BillingResponseCode.OK;
                stateListener.onBillingSetupFinished(BillingResult.of(code));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Answers by the feature name alone, ready or not, where the library asks the Play service
        // and answers SERVICE_DISCONNECTED when not connected.
        return BillingResult.of(FEATURE_SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        launchedFlows.add(params);
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResult.of(code), code == BillingResponseCode.OK ? found : null);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Answers OK even when not ready or when the token is not owned, where the library answers
        // SERVICE_DISCONNECTED or an error code.
        consumedTokens.add(params.purchaseToken);
        for (int i = owned.size() - 1; i >= 0; i--) {
            if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(i);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResult.of(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Answers OK even when not ready, where the library answers SERVICE_DISCONNECTED, and the
        // owned purchase's acknowledged flag is not set.
        acknowledgedTokens.add(params.purchaseToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.OK));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        int code = answerCode(skuType);
        if (code == BillingResponseCode.OK) {
            for (Purchase purchase : owned) {
                if (typeOf(purchase).equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResult.of(code), found);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final int code = answerCode(skuType);
        final List<PurchaseHistoryRecord> found = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (Purchase purchase : history) {
                if (typeOf(purchase).equals(skuType)) {
                    found.add(new PurchaseHistoryRecord(purchase.kA(), purchase.getSignature()));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(BillingResult.of(code), code == BillingResponseCode.OK ? found : null);
            }
        });
    }

    private int answerCode(String skuType) {
        if (!ready) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return SkuType.INAPP.equals(skuType) || SkuType.SUBS.equals(skuType)
                ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR;
    }

    private static String typeOf(Purchase purchase) {
        SkuDetails details = products.get(purchase.getSku());
        return details == null ? SkuType.INAPP : details.getType();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Enables pending purchases. */
        public Builder kc() {
            // Records nothing, so kd builds the same client whether or not this was called.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks, even with a null listener, where the library's builder throws
         * IllegalArgumentException when no listener is set or pending purchases were not enabled.
         */
        public BillingClient kd() {
            return new BillingClient(listener);
        }
    }
}
