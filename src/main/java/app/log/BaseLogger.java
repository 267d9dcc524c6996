/*
 * Adapts the Logger interface to one abstract write(key, message) call that subclasses implement.
 * Each event method pairs a fixed key, produced by XorCipher.decrypt, with its payload: strings go
 * through as given, the boolean flag becomes text, and list payloads are turned into JSON with the
 * shared Gson from GsonHolder. Methods that return boolean hand write's result back, which lets
 * DelegatingLogger keep data that failed to send and retry it on flush; the void methods discard
 * that result.
 */
package app.log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import crypto.XorCipher;

public abstract class BaseLogger
        implements Logger {

    @Override
    public void logSeparator() {
        write(XorCipher.decrypt(new byte[]{}, ""),
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public void logMessage(String message) {
        // Concatenating with an empty literal turns a null message into the text "null" instead of
        // passing null to write.
        write(XorCipher.decrypt(new byte[]{}, ""), "" + message);
    }

    @Override
    public boolean logReportEnabled(boolean flag) {
        // The flag becomes the text "true" or "false"; write's result is returned so a failed send
        // can be queued.
        return write(XorCipher.decrypt(new byte[]{}, ""),
                "" + flag);
    }

    @Override
    public boolean logAttributionId(String value) {
        // Unlike logMessage, the value is passed as is, so a null id reaches write as null.
        return write(XorCipher.decrypt(new byte[]{}, ""), value);
    }

    @Override
    public void logRewardedShown(String label) {
        // The ad events drop write's result, so a failed send here is never stored or retried.
        write(XorCipher.decrypt(new byte[]{}, ""), label);
    }

    @Override
    public void logRewardEarned(String label) {
        write(XorCipher.decrypt(new byte[]{}, ""), label);
    }

    @Override
    public void logRewardedFailed(String info) {
        write(XorCipher.decrypt(new byte[]{}, ""), info);
    }

    @Override
    public void logRewardedClosed(String information) {
        write(XorCipher.decrypt(new byte[]{}, ""), information);
    }

    @Override
    public void logInterstitialShown(String info) {
        write(XorCipher.decrypt(new byte[]{},
                ""), info);
    }

    @Override
    public void logInterstitialClicked(String placementId) {
        write(XorCipher.decrypt(new byte[]{}, ""), placementId);
    }

    @Override
    public void logInterstitialHidden(String message) {
        write(XorCipher.decrypt(new byte[]{},
                ""), message);
    }

    @Override
    public void logBannerShown(String placementId) {
        write(XorCipher.decrypt(new byte[]{}, ""), placementId);
    }

    @Override
    public void logBannerClicked(String placementId) {
        write(XorCipher.decrypt(new byte[]{}, ""), placementId);
    }

    @Override
    public void logBannerHidden(String placementId) {
        write(XorCipher.decrypt(new byte[]{}, ""), placementId);
    }

    @Override
    public boolean logCostPrices(List<ProductPrice> costs) {
        // The whole list is serialized with Gson into one JSON string, so the key and payload go
        // out in a single write.
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(costs));
    }

    @Override
    public boolean logPendingOrders(List<com.appsflyer.PendingOrder> orders) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(orders));
    }

    @Override
    public boolean logRewardPrices(List<ProductPrice> rewards) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(rewards));
    }

    @Override
    public boolean logSubscriptions(List<SubscriptionInfo> subscriptions) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(subscriptions));
    }

    @Override
    public boolean logOrderHistory(String json) {
        // The JSON text is passed through unchanged; nothing here checks that it parses.
        return write(XorCipher.decrypt(new byte[]{}, ""), json);
    }

    @Override
    public boolean logGoodsList(String json) {
        return write(XorCipher.decrypt(new byte[]{}, ""), json);
    }

    @Override
    public boolean logExchangeOrder(String json) {
        return write(XorCipher.decrypt(new byte[]{}, ""), json);
    }

    @Override
    public boolean logSessionId(String sessionId) {
        return write(XorCipher.decrypt(new byte[]{},
                ""), sessionId);
    }

    // Sends a keyed message; returns false if it could not be delivered.
    protected abstract boolean write(String value, String message);
}
