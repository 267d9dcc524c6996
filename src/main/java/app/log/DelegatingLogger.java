/*
 * Process-wide Logger that forwards every call to a replaceable delegate and remembers what must
 * be sent again. It starts with an ErrorLogger until ActivityTracker.init supplies the real logger
 * through setDelegate. The report flag and attribution id are stored on every call; list and JSON
 * payloads are stored only when the delegate returns false, replacing any earlier unsent value of
 * the same kind, so at most one of each is held. Once the tracker is initialized, flush flushes
 * LoginFlow, resends the separator, flag and device id, and retries each stored payload, clearing
 * it only on success.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import app.socket.LoginFlow;
import app.events.SdkFacade;
import crypto.XorCipher;

public class DelegatingLogger
        implements Logger {

    /**
     * Created eagerly; setDelegate and flush act on this one shared pending state.
     */
    private static DelegatingLogger instance = new DelegatingLogger();
    private final String TAG = XorCipher.decrypt(new byte[]{}, "");
    /**
     * Its fields are package-visible and, in this class, read and cleared only by flush.
     */
    private final PendingState pending = new PendingState();
    /**
     * Default delegate until setDelegate is called; ErrorLogger returns true from every boolean
     * method, so nothing gets queued while it is in place.
     */
    private Logger delegate = new ErrorLogger();

    private DelegatingLogger() {
    }

    public static DelegatingLogger getInstance() {
        return instance;
    }

    // Values kept so that flush() can send them again.
    public static class PendingState {
        /**
         * Latest flag passed to logReportEnabled, kept whether or not the delegate accepted it.
         */
        boolean reportEnabled;
        String attributionId;
        List<ProductPrice> pendingCosts = null;
        List<com.appsflyer.PendingOrder> pendingOrders = null;
        List<ProductPrice> pendingRewards = null;
        List<SubscriptionInfo> pendingSubscriptions = null;
        String pendingOrderHistory = null;
        String pendingGoodsList = null;
        String pendingExchangeOrder = null;
        String pendingSessionId = null;
    }

    public void setDelegate(Logger value) {
        // Must not be null, because every method here calls the delegate without a check.
        delegate = value;
    }

    @Override
    public void logSeparator() {
        delegate.logSeparator();
    }

    @Override
    public void logMessage(String message) {
        delegate.logMessage(message);
    }

    @Override
    public boolean logReportEnabled(boolean enabled) {
        // Stored before forwarding, so the value is kept even if the delegate rejects it or
        // throws.
        pending.reportEnabled = enabled;
        return delegate.logReportEnabled(enabled);
    }

    @Override
    public boolean logAttributionId(String attributionId) {
        pending.attributionId = attributionId;
        return delegate.logAttributionId(attributionId);
    }

    @Override
    public void logRewardedShown(String label) {
        delegate.logRewardedShown(label);
    }

    @Override
    public void logRewardedClosed(String label) {
        delegate.logRewardedClosed(label);
    }

    @Override
    public void logRewardEarned(String label) {
        delegate.logRewardEarned(label);
    }

    @Override
    public void logRewardedFailed(String label) {
        delegate.logRewardedFailed(label);
    }

    @Override
    public void logInterstitialClicked(String placementId) {
        delegate.logInterstitialClicked(placementId);
    }

    @Override
    public void logInterstitialShown(String placementId) {
        delegate.logInterstitialShown(placementId);
    }

    @Override
    public void logInterstitialHidden(String placementId) {
        delegate.logInterstitialHidden(placementId);
    }

    @Override
    public void logBannerClicked(String placementId) {
        delegate.logBannerClicked(placementId);
    }

    @Override
    public void logBannerShown(String placementId) {
        delegate.logBannerShown(placementId);
    }

    @Override
    public void logBannerHidden(String placementId) {
        delegate.logBannerHidden(placementId);
    }

    @Override
    public boolean logCostPrices(List<ProductPrice> costs) {
        // Only failures are stored. Example: list A fails and is kept; a later call with list B
        // succeeds and returns true without clearing A, so A is still retried on the next flush.
        if (!delegate.logCostPrices(costs)) {
            pending.pendingCosts = costs;
            return false;
        }
        return true;
    }

    @Override
    public boolean logPendingOrders(List<com.appsflyer.PendingOrder> orders) {
        if (!delegate.logPendingOrders(orders)) {
            pending.pendingOrders = orders;
            return false;
        }
        return true;
    }

    @Override
    public boolean logRewardPrices(List<ProductPrice> rewards) {
        if (!delegate.logRewardPrices(rewards)) {
            pending.pendingRewards = rewards;
            return false;
        }
        return true;
    }

    @Override
    public boolean logSubscriptions(List<SubscriptionInfo> subscriptions) {
        if (!delegate.logSubscriptions(subscriptions)) {
            pending.pendingSubscriptions = subscriptions;
            return false;
        }
        return true;
    }

    @Override
    public boolean logOrderHistory(String json) {
        if (!delegate.logOrderHistory(json)) {
            pending.pendingOrderHistory = json;
            return false;
        }
        return true;
    }

    @Override
    public boolean logSessionId(String sessionId) {
        if (!delegate.logSessionId(sessionId)) {
            pending.pendingSessionId = sessionId;
            return false;
        }
        return true;
    }

    @Override
    public boolean logGoodsList(String json) {
        if (!delegate.logGoodsList(json)) {
            pending.pendingGoodsList = json;
            return false;
        }
        return true;
    }

    @Override
    public boolean logExchangeOrder(String json) {
        if (!delegate.logExchangeOrder(json)) {
            pending.pendingExchangeOrder = json;
            return false;
        }
        return true;
    }

    // Resends the current state and everything that could not be delivered before.
    public void flush() {
        // Nothing is resent before ActivityTracker.init has run.
        if (ActivityTracker.getInstance().initialized) {
            Log.v(TAG,
                    XorCipher.decrypt(new byte[]{}, ""));
            // LoginFlow is flushed before any of this logger's own state is resent.
            LoginFlow.getInstance().flush();
            instance.logSeparator();
            // Sends SdkFacade's current flag, which also overwrites pending.reportEnabled through
            // logReportEnabled.
            logReportEnabled(SdkFacade.getInstance().isReportEnabled());
            // The attribution id is sent only when the device id is neither null nor empty;
            // getDeviceId is read twice.
            if (!TextUtils.isEmpty(SdkFacade.getInstance().getDeviceId())) {
                logAttributionId(SdkFacade.getInstance().getDeviceId());
            }
            // The retry goes through logCostPrices itself, so a second failure stores the same
            // list again and it stays queued; only a success clears it.
            if (pending.pendingCosts != null && logCostPrices(pending.pendingCosts)) {
                pending.pendingCosts = null;
            }
            // Pending orders alone get an extra verbose log line before their retry.
            if (pending.pendingOrders != null) {
                Log.v(TAG,
                        XorCipher.decrypt(new byte[]{}, ""));
                if (logPendingOrders(pending.pendingOrders)) {
                    pending.pendingOrders = null;
                }
            }
            if (pending.pendingRewards != null && logRewardPrices(pending.pendingRewards)) {
                pending.pendingRewards = null;
            }
            if (pending.pendingSubscriptions != null && logSubscriptions(pending.pendingSubscriptions)) {
                pending.pendingSubscriptions = null;
            }
            if (pending.pendingOrderHistory != null && logOrderHistory(pending.pendingOrderHistory)) {
                pending.pendingOrderHistory = null;
            }
            if (pending.pendingGoodsList != null && logGoodsList(pending.pendingGoodsList)) {
                pending.pendingGoodsList = null;
            }
            if (pending.pendingExchangeOrder != null && logExchangeOrder(pending.pendingExchangeOrder)) {
                pending.pendingExchangeOrder = null;
            }
            if (pending.pendingSessionId != null && logSessionId(pending.pendingSessionId)) {
                pending.pendingSessionId = null;
            }
        } else {
            // When not initialized, only a message is logged and the pending values stay in place
            // for a later flush.
            instance.logMessage(XorCipher.decrypt(new byte[]{}, ""));
        }
    }
}
