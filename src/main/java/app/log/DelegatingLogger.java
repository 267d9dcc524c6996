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

    private static DelegatingLogger instance = new DelegatingLogger();
    private final String TAG = XorCipher.decrypt(new byte[]{}, "");
    private final PendingState pending = new PendingState();
    private Logger delegate = new ErrorLogger();

    private DelegatingLogger() {
    }

    public static DelegatingLogger getInstance() {
        return instance;
    }

    // Values kept so that flush() can send them again.
    public static class PendingState {
        boolean flag;
        String value;
        List<ProductPrice> pendingInstallData = null;
        List<com.appsflyer.PendingOrder> pendingEvents = null;
        List<ProductPrice> pendingDeviceData = null;
        List<SubscriptionInfo> pendingAttributions = null;
        String pendingAppId = null;
        String pendingDeviceId = null;
        String pendingCustomerId = null;
        String pendingSessionId = null;
    }

    public void setDelegate(Logger value) {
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
    public boolean logFlag(boolean flag) {
        pending.flag = flag;
        return delegate.logFlag(flag);
    }

    @Override
    public boolean logValue(String value) {
        pending.value = value;
        return delegate.logValue(value);
    }

    @Override
    public void logTrace(String trace) {
        delegate.logTrace(trace);
    }

    @Override
    public void onRewardedVideoAdClosed(String information) {
        delegate.onRewardedVideoAdClosed(information);
    }

    @Override
    public void logWarning(String warning) {
        delegate.logWarning(warning);
    }

    @Override
    public void logInfo(String info) {
        delegate.logInfo(info);
    }

    @Override
    public void onInterstitialAdClicked(String debugMessage) {
        delegate.onInterstitialAdClicked(debugMessage);
    }

    @Override
    public void logDebugMessage(String info) {
        delegate.logDebugMessage(info);
    }

    @Override
    public void logVerbose(String message) {
        delegate.logVerbose(message);
    }

    @Override
    public void logAppId(String appId) {
        delegate.logAppId(appId);
    }

    @Override
    public void logEventName(String eventName) {
        delegate.logEventName(eventName);
    }

    @Override
    public void logUserId(String userId) {
        delegate.logUserId(userId);
    }

    @Override
    public boolean logInstallData(List<ProductPrice> pendingInstallData) {
        if (!delegate.logInstallData(pendingInstallData)) {
            pending.pendingInstallData = pendingInstallData;
            return false;
        }
        return true;
    }

    @Override
    public boolean logEvents(List<com.appsflyer.PendingOrder> pendingEvents) {
        if (!delegate.logEvents(pendingEvents)) {
            pending.pendingEvents = pendingEvents;
            return false;
        }
        return true;
    }

    @Override
    public boolean logDeviceData(List<ProductPrice> pendingDeviceData) {
        if (!delegate.logDeviceData(pendingDeviceData)) {
            pending.pendingDeviceData = pendingDeviceData;
            return false;
        }
        return true;
    }

    @Override
    public boolean logAttributions(List<SubscriptionInfo> pendingAttributions) {
        if (!delegate.logAttributions(pendingAttributions)) {
            pending.pendingAttributions = pendingAttributions;
            return false;
        }
        return true;
    }

    @Override
    public boolean logPurchase(String pendingAppId) {
        if (!delegate.logPurchase(pendingAppId)) {
            pending.pendingAppId = pendingAppId;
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
    public boolean logDeviceId(String pendingDeviceId) {
        if (!delegate.logDeviceId(pendingDeviceId)) {
            pending.pendingDeviceId = pendingDeviceId;
            return false;
        }
        return true;
    }

    @Override
    public boolean logCustomerId(String pendingCustomerId) {
        if (!delegate.logCustomerId(pendingCustomerId)) {
            pending.pendingCustomerId = pendingCustomerId;
            return false;
        }
        return true;
    }

    // Resends the current state and everything that could not be delivered before.
    public void flush() {
        if (ActivityTracker.getInstance().initialized) {
            Log.v(TAG,
                    XorCipher.decrypt(new byte[]{}, ""));
            LoginFlow.getInstance().flush();
            instance.logSeparator();
            logFlag(SdkFacade.getInstance().isReportEnabled());
            if (!TextUtils.isEmpty(SdkFacade.getInstance().getDeviceId())) {
                logValue(SdkFacade.getInstance().getDeviceId());
            }
            if (pending.pendingInstallData != null && logInstallData(pending.pendingInstallData)) {
                pending.pendingInstallData = null;
            }
            if (pending.pendingEvents != null) {
                Log.v(TAG,
                        XorCipher.decrypt(new byte[]{}, ""));
                if (logEvents(pending.pendingEvents)) {
                    pending.pendingEvents = null;
                }
            }
            if (pending.pendingDeviceData != null && logDeviceData(pending.pendingDeviceData)) {
                pending.pendingDeviceData = null;
            }
            if (pending.pendingAttributions != null && logAttributions(pending.pendingAttributions)) {
                pending.pendingAttributions = null;
            }
            if (pending.pendingAppId != null && logPurchase(pending.pendingAppId)) {
                pending.pendingAppId = null;
            }
            if (pending.pendingDeviceId != null && logDeviceId(pending.pendingDeviceId)) {
                pending.pendingDeviceId = null;
            }
            if (pending.pendingCustomerId != null && logCustomerId(pending.pendingCustomerId)) {
                pending.pendingCustomerId = null;
            }
            if (pending.pendingSessionId != null && logSessionId(pending.pendingSessionId)) {
                pending.pendingSessionId = null;
            }
        } else {
            instance.logMessage(XorCipher.decrypt(new byte[]{}, ""));
        }
    }
}
