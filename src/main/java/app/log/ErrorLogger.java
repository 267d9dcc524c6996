/*
 * Fallback Logger that writes each event to Android's error log under one tag and reports success.
 * Every boolean method returns true without checking anything, so while this is DelegatingLogger's
 * delegate no payload is ever queued for retry. Some methods append their argument to a fixed
 * message; the rest log the fixed message alone, and list and JSON payloads are never serialized
 * or printed here. Nothing is sent anywhere beyond the log.
 */
package app.log;

import android.util.Log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import crypto.XorCipher;

public class ErrorLogger
        implements Logger {

    /**
     * Static, so all instances share one tag, set once when the class loads.
     */
    private static String TAG = XorCipher.decrypt(new byte[]{}, "");

    @Override
    public void logSeparator() {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public void logMessage(String message) {
        // The message argument is not included in the output.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public boolean logReportEnabled(boolean flag) {
        // The flag is appended as the text "true" or "false"; returning true marks it as
        // delivered.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + flag);
        return true;
    }

    @Override
    public boolean logAttributionId(String value) {
        // String concatenation appends a null value as "null" rather than throwing.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + value);
        return true;
    }

    @Override
    public void logRewardedShown(String label) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + label);
    }

    @Override
    public void logRewardedClosed(String information) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + information);
    }

    @Override
    public void logRewardEarned(String label) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + label);
    }

    @Override
    public void logRewardedFailed(String info) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + info);
    }

    @Override
    public void logInterstitialClicked(String placementId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + placementId);
    }

    @Override
    public void logInterstitialShown(String info) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + info);
    }

    @Override
    public void logInterstitialHidden(String message) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + message);
    }

    @Override
    public void logBannerClicked(String placementId) {
        // The banner events log only their fixed text; the placement id does not appear.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public void logBannerShown(String placementId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
    }

    @Override
    public void logBannerHidden(String placementId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
    }

    @Override
    public boolean logCostPrices(List<ProductPrice> costs) {
        // The list is not read, so a null, empty or full list produces the same log line, and true
        // is returned in every case.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logPendingOrders(List<com.appsflyer.PendingOrder> orders) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logRewardPrices(List<ProductPrice> rewards) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logSubscriptions(List<SubscriptionInfo> subscriptions) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logOrderHistory(String json) {
        // The JSON text is ignored; only the fixed message is logged.
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
        return true;
    }

    @Override
    public boolean logSessionId(String sessionId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logGoodsList(String json) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
        return true;
    }

    @Override
    public boolean logExchangeOrder(String json) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }
}
