/*
 * Contract for event sinks: each method reports one kind of event or payload. The boolean methods
 * return whether their payload was accepted, and DelegatingLogger keeps the list and JSON payloads
 * that come back false and retries them on flush, while the void methods have no such result.
 * Arguments are plain strings, a flag, or lists of the appsflyer price, order and subscription
 * types.
 */
package app.log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

public interface Logger {

    void logMessage(String message);

    boolean logAttributionId(String attributionId);

    void logRewardedShown(String label);

    void logRewardEarned(String label);

    void logRewardedFailed(String label);

    void logInterstitialShown(String placementId);

    void logInterstitialHidden(String placementId);

    void logBannerShown(String placementId);

    void logBannerClicked(String placementId);

    void logBannerHidden(String placementId);

    boolean logOrderHistory(String json);

    boolean logGoodsList(String id);

    boolean logExchangeOrder(String customerId);

    boolean logSessionId(String sessionId);

    void logSeparator();

    void logInterstitialClicked(String placementId);

    void logRewardedClosed(String label);

    boolean logReportEnabled(boolean enabled);

    boolean logCostPrices(List<ProductPrice> costs);

    boolean logPendingOrders(List<com.appsflyer.PendingOrder> orders);

    boolean logRewardPrices(List<ProductPrice> rewards);

    boolean logSubscriptions(List<SubscriptionInfo> subscriptions);
}
