package app.log;

import android.util.Log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import crypto.XorCipher;

public class ErrorLogger
        implements Logger {

    private static String TAG = XorCipher.decrypt(new byte[]{}, "");

    @Override
    public void logSeparator() {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public void logMessage(String message) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public boolean logFlag(boolean flag) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + flag);
        return true;
    }

    @Override
    public boolean logValue(String value) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + value);
        return true;
    }

    @Override
    public void logTrace(String trace) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + trace);
    }

    @Override
    public void onRewardedVideoAdClosed(String information) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + information);
    }

    @Override
    public void logWarning(String warning) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + warning);
    }

    @Override
    public void logInfo(String info) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + info);
    }

    @Override
    public void onInterstitialAdClicked(String debugMessage) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + debugMessage);
    }

    @Override
    public void logDebugMessage(String info) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + info);
    }

    @Override
    public void logVerbose(String message) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, "") + message);
    }

    @Override
    public void logAppId(String appId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    public void logEventName(String eventName) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
    }

    @Override
    public void logUserId(String userId) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
    }

    @Override
    public boolean logInstallData(List<ProductPrice> pending) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logEvents(List<com.appsflyer.PendingOrder> list) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logDeviceData(List<ProductPrice> data) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logAttributions(List<SubscriptionInfo> pending) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logPurchase(String purchase) {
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
    public boolean logDeviceId(String id) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{},
                ""));
        return true;
    }

    @Override
    public boolean logCustomerId(String id) {
        Log.e(TAG,
                XorCipher.decrypt(new byte[]{}, ""));
        return true;
    }
}
