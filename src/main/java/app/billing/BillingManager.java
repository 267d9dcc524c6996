/*
 * Wraps the billing library's client for one activity: it connects on construction, caches product
 * details by sku, launches purchase flows, and settles each bought item by consuming in-app
 * products or acknowledging subscriptions. Purchase results from the store, from queryAllPurchases
 * and from the history query all go through onPurchasesUpdated and then handlePurchase, so
 * settlement logic lives in one place. Calls that need a live connection go through
 * executeWhenConnected, which reconnects first when the connected flag is false. A static single
 * instance created by init offers the same features as static methods and forwards results to a
 * PurchaseListener.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import common.DebugLog;
import crypto.XorCipher;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import json.PayloadJson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the client's purchase listener, so every purchase result the client reports
 * lands in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * True only between an OK setup result and the next disconnect; executeWhenConnected reads it
     * to choose between running now and reconnecting.
     */
    private boolean connected;
    private static String TAG = "";

    private final Activity mActivity;
    private BillingClient billingClient;
    private final BillingCallback callback;
    /**
     * Sku-to-details cache, filled by querySkuDetails and never cleared; every read and write in
     * this class synchronizes on the map itself.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Purchases settled by handlePurchase; handleQueryPurchases clears it before replaying queried
     * purchases.
     */
    private final Set<Purchase> acknowledgedPurchases = new HashSet<>();

    /**
     * Sentinel for setupResponseCode before the first setup result arrives; setProductIds uses it
     * to tell whether setup has finished.
     */
    public static final int NOT_SET = -1;
    /**
     * Holds the latest setup code, OK or not; a later disconnect leaves it unchanged, so isReady()
     * can stay true while connected is false.
     */
    private int setupResponseCode = NOT_SET;

    private static final String EMPTY;

    static {
        // Filled once when the class loads, before any instance can log with TAG.
        TAG = XorCipher.xorString(new byte[]{}, "");
        EMPTY = XorCipher.xorString(new byte[]{}, "");
    }

    public BillingManager(Activity activity, BillingCallback callback) {
        DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
        mActivity = activity;
        this.callback = callback;
        // Builds the client with this object as listener; startConnection follows at once, so the
        // callback's onConnected fires once the first setup returns OK, and never if that setup
        // fails.
        billingClient = BillingClient.newBuilder(mActivity)
                .kc()
                .setListener(this)
                .kd();
        DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
        startConnection(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.callback.onConnected();
                DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
            }
        });
    }

    /**
     * Reports the last setup result, not the live connection state; on the first connection it is
     * still false inside the onConnected runnable, because startConnection stores the code only
     * after running that runnable.
     */
    boolean isReady() {
        return this.setupResponseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns getPrice() of the cached details, or an empty string when the sku was never loaded
     * or maps to null.
     */
    public String getPrice(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                SkuDetails details = skuDetails.get(sku);
                if (details != null) {
                    return details.getPrice();
                }
            }

            return "";
        }
    }

    public String getTitle(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                SkuDetails details = skuDetails.get(sku);
                if (details != null) {
                    return details.kG();
                }
            }

            return "";
        }
    }

    /**
     * Returns the cached details or null; reportPurchaseEvent skips reporting on null.
     */
    public SkuDetails getSkuDetails(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                SkuDetails details = skuDetails.get(sku);
                return details;
            }

            return null;
        }
    }

    /**
     * Returns kE() of the cached details, or 0 for an unknown sku, so callers cannot tell an
     * unknown sku from a zero value.
     */
    public long getPriceAmountMicros(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                SkuDetails details = skuDetails.get(sku);
                if (details != null) {
                    return details.kE();
                }
            }

            return 0l;
        }
    }

    public String getPriceCurrencyCode(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                SkuDetails details = skuDetails.get(sku);
                if (details != null) {
                    return details.kF();
                }
            }

            return "";
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The raw code goes to the callback before anything else, including cancellations and
        // errors.
        int responseCode = billingResult.getResponseCode();
        callback.onPurchaseResponse(responseCode);

        // An OK result with a null list settles nothing; handleQueryPurchases also enters here
        // with a synthetic OK code.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation also shows a short toast on the activity.
            DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, ""));
            Toast.makeText(mActivity, XorCipher.xorString(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, "") + responseCode + billingResult.ko());
        }
    }

    /**
     * Plain purchase: the empty old sku and token make launchBillingFlow build parameters without
     * the replacement fields.
     */
    public boolean purchase(String sku) {
        return purchaseWithIds(sku, "", "");
    }

    /**
     * Returns false for any sku not yet loaded by querySkuDetails; the map's lock is held while
     * the flow is launched.
     */
    public boolean purchaseWithIds(String sku, String oldSku, String oldPurchaseToken) {
        synchronized (skuDetails) {
            if (!skuDetails.containsKey(sku)) {
                return false;
            }

            return launchBillingFlow(skuDetails.get(sku), oldSku, oldPurchaseToken);
        }
    }

    public boolean launchBillingFlow(SkuDetails skuDetails) {
        return launchBillingFlow(skuDetails, "", "");
    }

    public boolean launchBillingFlow(SkuDetails skuDetails, String oldSku, String oldPurchaseToken) {
        // Refuses to launch until a setup has returned OK.
        if (!isReady())
            return false;

        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + oldSku + XorCipher.xorString(new byte[]{}, "") + oldPurchaseToken);
        BillingFlowParams billingFlowParams;
        // Only when both oldSku and oldPurchaseToken are non-empty are they passed to the builder
        // through co and cp; if either is empty the flow is built from the details alone.
        if (!TextUtils.isEmpty(oldSku) && !TextUtils.isEmpty(oldPurchaseToken)) {
            billingFlowParams = BillingFlowParams.kl()
                    .setSkuDetails(skuDetails)
                    .co(oldSku)
                    .cp(oldPurchaseToken)
                    .kn();
        } else {
            billingFlowParams = BillingFlowParams.kl()
                    .setSkuDetails(skuDetails)
                    .kn();
        }

        BillingResult responseCode = billingClient.launchBillingFlow(mActivity, billingFlowParams);
        // True means only that the flow started; the purchase outcome arrives later in
        // onPurchasesUpdated.
        return responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public Context getContext() {
        return mActivity;
    }

    public void destroy() {
        DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, ""));
        // The connection is ended and the client dropped only while the client reports ready;
        // otherwise billingClient stays set.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void querySkuDetails(final String type, final List<String> skus, final SkuDetailsResponseListener listener) {
        // Runs now when connected, or after a successful reconnect; if the reconnect fails the
        // query is never sent and listener is not called.
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuParams = SkuDetailsParams.kP();
                skuParams.setSkusList(skus).setType(type);
                billingClient.querySkuDetailsAsync(skuParams.kQ(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                // Only OK results with a list update the cache; an entry whose sku
                                // is already cached is replaced.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        synchronized (skuDetails) {
                                            for(SkuDetails details : skuDetailsList) {
                                                DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + details);
                                                skuDetails.put(details.getSku(), details);
                                            }
                                        }
                                    }
                                }

                                // The caller's listener is called for every response, after
                                // caching and whatever the code, which lets queryProductDetails
                                // count answers.
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    public void consumePurchase(String token, String sku) {
        // Each token is accepted once: the set is created on first use, tokens are never removed,
        // and a repeated token returns before any request is made.
        Set<String> pendingConsumes = this.pendingConsumeTokens;
        if (pendingConsumes == null) {
            this.pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumes.contains(token)) {
            DebugLog.verbose(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        this.pendingConsumeTokens.add(token);

        // Reports every consume result, OK or not, with the token the client returns.
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                callback.onPurchaseConsumed(purchaseToken, billingResult.getResponseCode());
            }
        };
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams = ConsumeParams.kr();
                consumeParams.cr(token);
                billingClient.consumeAsync(consumeParams.ks(), consumeListener);
            }
        });
    }

    public int getSetupResponseCode() {
        return setupResponseCode;
    }

    /**
     * Settles one purchase asynchronously: subscriptions are acknowledged, everything else is
     * consumed. Both branches record the purchase, notify the callback and report an event, but
     * the acknowledge branch does so whatever the result code, while the consume branch requires
     * OK. The method returns before either result arrives.
     */
    private void handlePurchase(final Purchase purchase) {
        PayloadJson payload = new PayloadJson();
        payload.firstValue = AppContextHolder.publicKey;
        payload.secondValue = purchase.getSku();
        DebugLog.debug(TAG, String.format(XorCipher.xorString(new byte[]{}, ""), purchase.ky(), purchase.kw(), purchase.kA()));
        // Any kw() value other than PURCHASED leaves the purchase unsettled; a later query can
        // pass it through here again.
        if (purchase.kw() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // The cached details type decides when available, otherwise a sku prefix; see
        // isSubscriptionPurchase.
        if (isSubscriptionPurchase(purchase)) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.ka()
                            .ck(purchase.getPurchaseToken())
                            .kb();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Runs on any acknowledge result, including errors, so the callback also fires
                    // for a failed acknowledgement.
                    acknowledgedPurchases.add(purchase);
                    callback.onPurchaseAcknowledged(purchase);
                    DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + purchase.kA());

                    // Only purchases with a non-empty order id are reported from this branch.
                    if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
                        reportPurchaseEvent(purchase, XorCipher.xorString(new byte[]{}, ""));
                    }
                }
            });
        } else {
            // Consuming lets the same in-app product be bought again; only an OK consume result
            // records, notifies and reports the purchase.
            ConsumeParams consumeParams = ConsumeParams.kr()
                    .cr(purchase.getPurchaseToken())
                    .ks();
            billingClient.consumeAsync(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, @Nullable String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                acknowledgedPurchases.add(purchase);
                                callback.onPurchaseAcknowledged(purchase);
                                DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + purchase.kA());
                                reportPurchaseEvent(purchase, XorCipher.xorString(new byte[]{}, ""));
                            }
                        }
                    });
        }

        // Logged right after the requests are sent, before their results arrive.
        DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, "") + purchase + XorCipher.xorString(new byte[]{}, "") + purchase.getSignature() + purchase.kz());
    }

    /**
     * A cached details type decides; for a sku never loaded, a name prefix check is used instead.
     * isSubscriptionSku applies the same rule to a bare sku.
     */
    public boolean isSubscriptionPurchase(Purchase purchase) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(purchase.getSku())) {
                return TextUtils.equals(skuDetails.get(purchase.getSku()).getType(), XorCipher.xorString(new byte[]{}, ""));
            } else {
                return purchase.getSku().startsWith(XorCipher.xorString(new byte[]{}, ""));
            }
        }
    }

    public boolean isSubscriptionSku(String sku) {
        synchronized (skuDetails) {
            if (skuDetails.containsKey(sku)) {
                return TextUtils.equals(skuDetails.get(sku).getType(), XorCipher.xorString(new byte[]{}, ""));
            } else {
                return sku.startsWith(XorCipher.xorString(new byte[]{}, ""));
            }
        }
    }

    private void handleQueryPurchases(Purchase.PurchasesResult purchasesResult) {
        // Proceeds only while the client exists and the query returned OK; any other code is just
        // logged and nothing is settled.
        if (billingClient != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, ""));
            // Cleared first so the set holds only purchases settled from this query.
            acknowledgedPurchases.clear();

            // Feed the queried purchases through the regular purchase update path
            BillingResult.Builder addon = BillingResult.kp();
            // 0 is the library's OK code, so onPurchasesUpdated reports OK to the callback and
            // runs handlePurchase for each queried purchase; subscriptions still held are
            // acknowledged and reported to the callback again on each query.
            addon.setResponseCode(0);
            onPurchasesUpdated(addon.kq(), purchasesResult.kD());
        } else {
            DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, "") + purchasesResult.getResponseCode() + XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public boolean isSubscriptionSupported() {
        // Synchronous feature check on the current client; a non-OK result is logged and gives
        // false.
        BillingResult billingResult = billingClient.isFeatureSupported(XorCipher.xorString(new byte[]{}, ""));
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            DebugLog.debug(TAG, XorCipher.xorString(new byte[]{}, "") + billingResult.getResponseCode());
        }

        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queries the first type synchronously, then, if subscriptions are supported, the second,
     * merging the second list into the first result. If the first query failed,
     * handleQueryPurchases drops everything, subscriptions included, because it checks only the
     * first result's code.
     */
    public void queryAllPurchases() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed milliseconds logged after each query.
                long start = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(XorCipher.xorString(new byte[]{}, ""));
                DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + (System.currentTimeMillis() - start) + XorCipher.xorString(new byte[]{}, ""));
                if (isSubscriptionSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(XorCipher.xorString(new byte[]{}, ""));
                    DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + (System.currentTimeMillis() - start) + XorCipher.xorString(new byte[]{}, ""));
                    DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + subscriptionResult.getResponseCode() + XorCipher.xorString(new byte[]{}, "") + subscriptionResult.kD().size());
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Appends into the list held by the first result, so handleQueryPurchases
                        // receives both kinds in one list.
                        purchasesResult.kD().addAll(subscriptionResult.kD());
                    } else {
                        DebugLog.error(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DebugLog.verbose(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                } else {
                    DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + purchasesResult.getResponseCode());
                }

                handleQueryPurchases(purchasesResult);
            }
        });
    }

    /**
     * Reads the purchase history for skuType and replays it as purchases; when skuType equals the
     * compared constant and the feature check fails, nothing is queried.
     */
    public void queryPurchasesAsync(final String skuType) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (skuType.equals(XorCipher.xorString(new byte[]{}, "")) && !isSubscriptionSupported()) {
                    return;
                }

                billingClient.queryPurchaseHistoryAsync(skuType,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                                try {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        Log.d(XorCipher.xorString(new byte[]{}, ""), String.format(XorCipher.xorString(new byte[]{}, ""), billingResult.getResponseCode(), billingResult.ko()));
                                        return;
                                    }

                                    List<Purchase> purchases = new ArrayList<>();
                                    // Each history record becomes a Purchase from its kA() value
                                    // and signature; a null list or a constructor exception ends
                                    // in the catch, which only prints the trace.
                                    for(PurchaseHistoryRecord record : purchaseHistoryRecords) {
                                        purchases.add(new Purchase(record.kA(), record.getSignature()));
                                    }

                                    // Wrapped with the real billingResult, which is OK here, so
                                    // handleQueryPurchases proceeds and clears
                                    // acknowledgedPurchases.
                                    Purchase.PurchasesResult qpr = new Purchase.PurchasesResult(billingResult, purchases);
                                    DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + billingResult + XorCipher.xorString(new byte[]{}, "") + qpr.kD());
                                    handleQueryPurchases(qpr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Receives one instance's results: onConnected at most once, after the constructor's setup
     * returns OK; onPurchaseResponse for every purchase update; onPurchaseAcknowledged after a
     * settled purchase; onPurchaseConsumed for each consumePurchase result.
     */
    public interface BillingCallback {

        void onConnected();

        void onPurchaseResponse(int billingResponseCode);

        void onPurchaseAcknowledged(Purchase purchase);

        void onPurchaseConsumed(String purchaseToken, int responseCode);
    }

    public interface ResponseListener {
        void onStatus(int status);
    }

    /**
     * Created lazily by consumePurchase; null until its first call.
     */
    private Set<String> pendingConsumeTokens;

    /**
     * Each call registers a new state listener. On OK it sets connected and runs executeOnSuccess
     * before storing the code, so setupResponseCode still holds its old value inside that
     * runnable; a failed setup stores the code and drops the runnable.
     */
    public void startConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                DebugLog.debug(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

                setupResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next executeWhenConnected call reconnects, while
                // isReady() keeps reporting the stored code.
                connected = false;
            }
        });
    }

    /**
     * Runs immediately on the caller's thread when connected; otherwise the runnable runs inside
     * the setup callback after an OK reconnect, or never.
     */
    private void executeWhenConnected(Runnable executeOnConnected) {
        if (connected) {
            executeOnConnected.run();
        } else {
            startConnection(executeOnConnected);
        }
    }

    /**
     * Reports a settled purchase to the attribution library and to a class looked up by
     * reflection; it needs cached details for the sku, so a purchase whose sku was never loaded is
     * not reported at all.
     */
    private void reportPurchaseEvent(final Purchase purchase, String reportEventType) {
        if (purchase == null) {
            return;
        }

        final SkuDetails skuDetails = getSkuDetails(purchase.getSku());
        if (skuDetails == null) {
            return;
        }

        // Starts from a default event type and switches to the other only when reportEventType
        // matches the compared constant.
        String eventType = XorCipher.xorString(new byte[]{}, "");
        if (TextUtils.equals(reportEventType, XorCipher.xorString(new byte[]{}, ""))) {
            eventType = XorCipher.xorString(new byte[]{}, "");
        }

        // Divides kE() by one million; for example 1990000 gives 1.99.
        double price = skuDetails.kE() / 1000000d;
        String currency = skuDetails.kF();
        String orderId = purchase.getOrderId();

        try {
            // Failures are printed and the reflective report below still runs.
            com.appsflyer.Attribution.logPurchase(eventType, price, currency, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receiving class is looked up by name and may be absent at runtime
        try {
            Class<?> clazz = Class.forName(XorCipher.xorString(new byte[]{}, ""));
            Method method = clazz.getMethod(XorCipher.xorString(new byte[]{}, ""), Context.class, String.class, String.class);
            // Static call with the application context, the event type and a string joined from
            // getPrice(), currency and kE(); it reads AppContextHolder.currentActivity, which init
            // sets.
            method.invoke(null, AppContextHolder.currentActivity.getApplicationContext(),eventType, skuDetails.getPrice() + XorCipher.xorString(new byte[]{}, "") + currency + XorCipher.xorString(new byte[]{}, "") + skuDetails.kE());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The static facade that BillingHandler and PurchaseManager call: one BillingManager, created by
    // init on the host activity, whose callback forwards to the PurchaseListener. Consumed in-app
    // purchases go to onPurchaseSigned (signed data and signature), acknowledged subscriptions to
    // onPurchaseJson; onInitComplete follows each load of the product details; error codes go to
    // onErrorCode. BillingLauncher and BillingLifecycle reach the same instance.

    static BillingManager instance;
    /**
     * Set only by the first init call; later calls keep the original listener.
     */
    private static PurchaseListener purchaseListener;
    /**
     * Ids from the last setProductIds call; null until then, which makes onConnected skip loading
     * details.
     */
    private static List<String> productIds;
    private static String userId;

    public static void init(Activity activity, PurchaseListener listener) {
        // The current activity is updated on every call, but only the first call creates the
        // instance; later calls return here while the first activity still owns the client.
        AppContextHolder.currentActivity = activity;
        if (instance != null) {
            return;
        }

        purchaseListener = listener;
        instance = new BillingManager(activity, new BillingCallback() {
            @Override
            public void onConnected() {
                if (productIds != null) {
                    queryProductDetails();
                }
            }

            @Override
            public void onPurchaseResponse(int billingResponseCode) {
                // Every non-OK purchase code reaches the listener, cancellations included.
                if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
                    purchaseListener.onErrorCode(billingResponseCode);
                }
            }

            @Override
            public void onPurchaseAcknowledged(Purchase purchase) {
                // Routes by the static isSubscription: subscriptions pass only kA(), everything
                // else passes kA() with its signature.
                if (isSubscription(purchase.getSku())) {
                    purchaseListener.onPurchaseJson(purchase.kA());
                } else {
                    purchaseListener.onPurchaseSigned(purchase.kA(), purchase.getSignature());
                }
            }

            @Override
            public void onPurchaseConsumed(String purchaseToken, int responseCode) {
                // Only failed consumes are reported; successes reach the listener through
                // onPurchaseAcknowledged.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    purchaseListener.onErrorCode(responseCode);
                }
            }
        });
    }

    /** Keeps the products' ids and loads their details (at once, or when the first connection is made). */
    public static void setProductIds(String[] costs, String[] rewards) {
        // Cost ids come first, then reward ids; null arrays are skipped and duplicates kept, so
        // {a} and {a, b} give [a, a, b].
        List<String> ids = new ArrayList<>();
        if (costs != null) {
            Collections.addAll(ids, costs);
        }
        if (rewards != null) {
            Collections.addAll(ids, rewards);
        }
        productIds = ids;
        // Loads now once any setup result, even a failed one, is stored; before that onConnected
        // loads them. After a failed setup each query goes through executeWhenConnected and so
        // tries to reconnect.
        if (instance != null && instance.getSetupResponseCode() != NOT_SET) {
            queryProductDetails();
        }
    }

    /**
     * Sends one query per product type with the same id list; each call creates a fresh answer
     * counter.
     */
    private static void queryProductDetails() {
        SkuDetailsResponseListener answer = new SkuDetailsResponseListener() {
            private int answers;

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseListener.onErrorCode(billingResult.getResponseCode());
                }
                // onInitComplete fires after the second answer whatever either code was, and
                // errors are reported per answer, so the listener can see an error followed by
                // completion.
                if (++answers == 2) {
                    purchaseListener.onInitComplete();
                }
            }
        };
        instance.querySkuDetails(BillingClient.SkuType.INAPP, productIds, answer);
        instance.querySkuDetails(BillingClient.SkuType.SUBS, productIds, answer);
    }

    /**
     * Empty string while no instance exists; otherwise the cached price or an empty string.
     */
    public static String getProductPrice(String sku) {
        return instance == null ? "" : instance.getPrice(sku);
    }

    public static String getProductCurrency(String sku) {
        return instance == null ? "" : instance.getPriceCurrencyCode(sku);
    }

    /**
     * False without an instance; otherwise the cached type or the sku prefix decides.
     */
    public static boolean isSubscription(String sku) {
        return instance != null && instance.isSubscriptionSku(sku);
    }

    public static void queryPurchases() {
        // Does nothing before init has created the instance.
        if (instance != null) {
            instance.queryAllPurchases();
        }
    }

    public static boolean isBillingInitSuccess() {
        // True only once an instance exists and its last setup returned OK.
        return instance != null && instance.isReady();
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
