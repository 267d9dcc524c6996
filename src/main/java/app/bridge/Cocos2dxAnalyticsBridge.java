package app.bridge;

import android.util.Log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Cocos2dxAnalyticsBridge extends app.log.BaseLogger {

    private final String tag = crypto.XorCipher.xorString(new byte[]{},"");

    @Override
    protected boolean write(final String key, final String value)
    {
        if (app.log.ActivityTracker.getInstance().enabled == false)
        {
            Log.e(crypto.XorCipher.xorString(new byte[]{},""), crypto.XorCipher.xorString(new byte[]{},""));
            return false;
        }

        // The script is evaluated on the GL thread.
        final String script = crypto.XorCipher.xorString(new byte[]{},"") + key + crypto.XorCipher.xorString(new byte[]{},"") + value + crypto.XorCipher.xorString(new byte[]{},"");
        if (app.log.ActivityTracker.getInstance().activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity)app.log.ActivityTracker.getInstance().activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
            return true;
        }
        return false;
    }


    @Override
    public void logSeparator() {
        write(crypto.XorCipher.xorString(new byte[]{},""), crypto.XorCipher.xorString(new byte[]{},""));
    }

    @Override
    public void logMessage(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), "" + message);
    }


    @Override
    public boolean logFlag(boolean flag)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), "" + flag);
    }

    @Override
    public boolean logValue(String message)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logTrace(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logWarning(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logInfo(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void onRewardedVideoAdClosed(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logDebugMessage(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void onInterstitialAdClicked(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logVerbose(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logEventName(String eventName) {
        write(crypto.XorCipher.xorString(new byte[]{},""), eventName);
    }

    @Override
    public void logAppId(String appID) {
        write(crypto.XorCipher.xorString(new byte[]{},""), appID);
    }

    @Override
    public void logUserId(String userID) {
        write(crypto.XorCipher.xorString(new byte[]{},""), userID);
    }

    @Override
    public boolean logInstallData(List<ProductPrice> properties)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(properties));
    }

    @Override
    public boolean logEvents(List<com.appsflyer.PendingOrder> properties)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(properties));
    }


    @Override
    public boolean logDeviceData(List<ProductPrice> properties)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(properties));
    }

    @Override
    public boolean logAttributions(List<SubscriptionInfo> properties)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(properties));
    }

    @Override
    public boolean logPurchase(String message)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public boolean logDeviceId(String deviceId)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), deviceId);
    }

    @Override
    public boolean logCustomerId(String customerId)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), customerId);
    }

}
