/*
 * Forwards analytics and ad events into the Cocos2d-x JavaScript runtime by turning each event
 * into a key and a string value and passing them to write. write reads the shared ActivityTracker
 * singleton twice. Its enabled flag gates every call, and its current activity must be a
 * Cocos2dxActivity so the script can be queued onto that activity's GL thread. Methods returning
 * boolean pass on write's result, while the void ones drop it. List-valued events are serialized
 * to JSON with the Gson instance from GsonHolder before being sent.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.ProductPrice;
import com.appsflyer.SubscriptionInfo;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Cocos2dxAnalyticsBridge extends app.log.BaseLogger {

    private final String tag = crypto.XorCipher.xorString(new byte[]{},"");

    /**
     * Returns true only when the script was handed to the GL thread queue; the JavaScript runs
     * later, so true says nothing about whether evaluation succeeded.
     */
    @Override
    protected boolean write(final String key, final String value)
    {
        // When tracking is disabled nothing is built or queued; an error is logged and false is
        // returned.
        if (app.log.ActivityTracker.getInstance().enabled == false)
        {
            Log.e(crypto.XorCipher.xorString(new byte[]{},""), crypto.XorCipher.xorString(new byte[]{},""));
            return false;
        }

        // The script is evaluated on the GL thread.
        final String script = crypto.XorCipher.xorString(new byte[]{},"") + key + crypto.XorCipher.xorString(new byte[]{},"") + value + crypto.XorCipher.xorString(new byte[]{},"");
        // instanceof is false for a null activity, so before any activity is tracked, or when it
        // is of another type, the event is dropped and false is returned.
        if (app.log.ActivityTracker.getInstance().activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity)app.log.ActivityTracker.getInstance().activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // script is captured as a final local, so later events cannot change what this
                    // Runnable evaluates.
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
        // Concatenating with the empty string turns a null message into the text null instead of
        // passing null to write.
        write(crypto.XorCipher.xorString(new byte[]{},""), "" + message);
    }


    @Override
    public boolean logReportEnabled(boolean flag)
    {
        // The flag becomes the text true or false.
        return write(crypto.XorCipher.xorString(new byte[]{},""), "" + flag);
    }

    @Override
    public boolean logAttributionId(String message)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logRewardedShown(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logRewardEarned(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logRewardedFailed(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logRewardedClosed(String message)
    {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logInterstitialShown(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logInterstitialClicked(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logInterstitialHidden(String message) {
        write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public void logBannerShown(String placementId) {
        write(crypto.XorCipher.xorString(new byte[]{},""), placementId);
    }

    @Override
    public void logBannerClicked(String placementId) {
        write(crypto.XorCipher.xorString(new byte[]{},""), placementId);
    }

    @Override
    public void logBannerHidden(String placementId) {
        write(crypto.XorCipher.xorString(new byte[]{},""), placementId);
    }

    @Override
    public boolean logCostPrices(List<ProductPrice> costs)
    {
        // The whole list is serialized into one JSON string; with Gson, a null list serializes as
        // the JSON text null.
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(costs));
    }

    @Override
    public boolean logPendingOrders(List<com.appsflyer.PendingOrder> orders)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(orders));
    }


    @Override
    public boolean logRewardPrices(List<ProductPrice> rewards)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(rewards));
    }

    @Override
    public boolean logSubscriptions(List<SubscriptionInfo> subscriptions)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), com.appsflyer.GsonHolder.gson().toJson(subscriptions));
    }

    @Override
    public boolean logOrderHistory(String message)
    {
        // Unlike logMessage, the string goes to write as is; a null still ends up as the text null
        // once it is concatenated into the script.
        return write(crypto.XorCipher.xorString(new byte[]{},""), message);
    }

    @Override
    public boolean logGoodsList(String json)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), json);
    }

    @Override
    public boolean logExchangeOrder(String json)
    {
        return write(crypto.XorCipher.xorString(new byte[]{},""), json);
    }

}
