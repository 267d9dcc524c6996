package app.log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

public interface Logger {

    void logMessage(String message);

    boolean logValue(String value);

    void logTrace(String message);

    void logWarning(String trace);

    void logInfo(String message);

    void logDebugMessage(String debugMessage);

    void logVerbose(String message);

    void logEventName(String eventName);

    void logAppId(String appId);

    void logUserId(String userId);

    boolean logPurchase(String id);

    boolean logDeviceId(String id);

    boolean logCustomerId(String customerId);

    boolean logSessionId(String sessionId);

    void logSeparator();

    void onInterstitialAdClicked(String message);

    void onRewardedVideoAdClosed(String information);

    boolean logFlag(boolean updated);

    boolean logInstallData(List<ProductPrice> pendingInstallData);

    boolean logEvents(List<com.appsflyer.PendingOrder> events);

    boolean logDeviceData(List<ProductPrice> pendingInstallData);

    boolean logAttributions(List<SubscriptionInfo> pendingAttributions);
}
