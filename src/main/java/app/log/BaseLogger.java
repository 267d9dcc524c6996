package app.log;

import com.appsflyer.n_2;
import com.appsflyer.q_2;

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
    public boolean logInstallData(List<n_2> pending) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.c_2.lc().toJson(pending));
    }

    @Override
    public boolean logEvents(List<com.appsflyer.d_2> list) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.c_2.lc().toJson(list));
    }

    @Override
    public boolean logDeviceData(List<n_2> data) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.c_2.lc().toJson(data));
    }

    @Override
    public boolean logAttributions(List<q_2> pending) {
        return write(XorCipher.decrypt(new byte[]{}, ""), com.appsflyer.c_2.lc().toJson(pending));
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
