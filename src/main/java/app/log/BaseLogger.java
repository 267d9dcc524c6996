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
        write(XorCipher.decrypt(new byte[]{}, ""), "" + message);
    }

    @Override
    public boolean logFlag(boolean flag) {
        return write(XorCipher.decrypt(new byte[]{}, ""),
                "" + flag);
    }

    @Override
    public boolean logValue(String value) {
        return write(XorCipher.decrypt(new byte[]{}, ""), value);
    }

    @Override
    public void logTrace(String trace) {
        write(XorCipher.decrypt(new byte[]{}, ""), trace);
    }

    @Override
    public void logWarning(String warning) {
        write(XorCipher.decrypt(new byte[]{}, ""), warning);
    }

    @Override
    public void logInfo(String info) {
        write(XorCipher.decrypt(new byte[]{}, ""), info);
    }

    @Override
    public void onRewardedVideoAdClosed(String information) {
        write(XorCipher.decrypt(new byte[]{}, ""), information);
    }

    @Override
    public void logDebugMessage(String info) {
        write(XorCipher.decrypt(new byte[]{},
                ""), info);
    }

    @Override
    public void onInterstitialAdClicked(String debugMessage) {
        write(XorCipher.decrypt(new byte[]{}, ""), debugMessage);
    }

    @Override
    public void logVerbose(String message) {
        write(XorCipher.decrypt(new byte[]{},
                ""), message);
    }

    @Override
    public void logEventName(String eventName) {
        write(XorCipher.decrypt(new byte[]{}, ""), eventName);
    }

    @Override
    public void logAppId(String appId) {
        write(XorCipher.decrypt(new byte[]{}, ""), appId);
    }

    @Override
    public void logUserId(String userId) {
        write(XorCipher.decrypt(new byte[]{}, ""), userId);
    }

    @Override
    public boolean logInstallData(List<ProductPrice> pending) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(pending));
    }

    @Override
    public boolean logEvents(List<com.appsflyer.PendingOrder> list) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(list));
    }

    @Override
    public boolean logDeviceData(List<ProductPrice> data) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(data));
    }

    @Override
    public boolean logAttributions(List<SubscriptionInfo> pending) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.GsonHolder.gson().toJson(pending));
    }

    @Override
    public boolean logPurchase(String purchase) {
        return write(XorCipher.decrypt(new byte[]{}, ""), purchase);
    }

    @Override
    public boolean logDeviceId(String id) {
        return write(XorCipher.decrypt(new byte[]{}, ""), id);
    }

    @Override
    public boolean logCustomerId(String customerId) {
        return write(XorCipher.decrypt(new byte[]{}, ""), customerId);
    }

    @Override
    public boolean logSessionId(String sessionId) {
        return write(XorCipher.decrypt(new byte[]{},
                ""), sessionId);
    }

    // Sends a keyed message; returns false if it could not be delivered.
    protected abstract boolean write(String value, String message);
}
