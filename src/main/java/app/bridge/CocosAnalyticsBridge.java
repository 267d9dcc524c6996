/*
 * Supplies the write step for BaseLogger: when ActivityTracker is enabled and its activity is a
 * CocosActivity, write builds a script around the key and value and queues it with
 * CocosHelper.runOnGameThread.
 */
package app.bridge;

import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class CocosAnalyticsBridge extends app.log.BaseLogger {

    private final String tag = crypto.XorCipher.xorString(new byte[]{},"");

    @Override
    protected boolean write(final String key, final String value)
    {
        if (app.log.ActivityTracker.getInstance().enabled == false)
        {
            Log.e(crypto.XorCipher.xorString(new byte[]{},""), crypto.XorCipher.xorString(new byte[]{},""));
            return false;
        }

        // The script is evaluated on the game thread.
        final String script = crypto.XorCipher.xorString(new byte[]{},"") + key + crypto.XorCipher.xorString(new byte[]{},"") + value + crypto.XorCipher.xorString(new byte[]{},"");
        // Unlike the Cocos2d-x variant, the activity is only type-checked, and the Runnable is
        // posted through CocosHelper rather than through the activity itself. A null activity
        // fails the check and yields false.
        if (app.log.ActivityTracker.getInstance().activity instanceof CocosActivity) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(script);
                }
            });
            return true;
        }
        return false;
    }

}
