/*
 * Checks that each analytics bridge writes a script only while tracking is enabled and the tracked
 * activity belongs to its own engine, Cocos2dx or Cocos. Writes are posted to the main looper, so
 * the script lists change only after it idles. The ActivityTracker singleton's enabled flag and
 * activity are switched by hand to cover each case.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppGlobals;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.log.ActivityTracker;

/** The script's key and wrapping are hidden (""), so a script is the value written. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgesTest {

    @Test
    public void eachBridgeWritesOnlyWhenEnabledAndToItsOwnEngine() {
        AppGlobals.init(RuntimeEnvironment.getApplication());
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CocosJavascriptJavaBridge.scripts.clear();
        ActivityTracker tracker = ActivityTracker.getInstance();
        Cocos2dxAnalyticsBridge cocos2dxBridge = new Cocos2dxAnalyticsBridge();
        CocosAnalyticsBridge cocosBridge = new CocosAnalyticsBridge();
        Cocos2dxActivity cocos2dx = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        CocosActivity cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();

        // With tracking off, each bridge refuses even when the tracked activity matches its
        // engine.
        tracker.enabled = false;
        tracker.activity = cocos2dx;
        assertFalse(cocos2dxBridge.logAttributionId("off"));
        tracker.activity = cocos;
        assertFalse(cocosBridge.logAttributionId("off"));
        tracker.enabled = true;
        // The call returns true at once, but the script is only posted. The empty-list check
        // further down shows nothing is written before the looper idles.
        assertTrue(cocosBridge.logAttributionId("game thread"));
        // A Cocos2dx bridge refuses while the tracked activity is a CocosActivity, and the reverse
        // holds below.
        assertFalse(cocos2dxBridge.logAttributionId("other engine"));
        tracker.activity = cocos2dx;
        assertTrue(cocos2dxBridge.logAttributionId("on"));
        cocos2dxBridge.logBannerShown("event");
        cocos2dxBridge.logBannerClicked("app");
        cocos2dxBridge.logBannerHidden("user");
        assertFalse(cocosBridge.logAttributionId("other engine"));
        assertTrue(CocosJavascriptJavaBridge.scripts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Scripts arrive in call order, and each engine's list holds only its own bridge's writes.
        assertEquals(Arrays.asList("on", "event", "app", "user"), Cocos2dxJavascriptJavaBridge.scripts);
        assertEquals(Collections.singletonList("game thread"), CocosJavascriptJavaBridge.scripts);
        tracker.activity = cocos;
        cocosBridge.logBannerShown("event");
        cocosBridge.logBannerClicked("app");
        cocosBridge.logBannerHidden("user");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("game thread", "event", "app", "user"), CocosJavascriptJavaBridge.scripts);
        // The tracker is a singleton, so tracking is switched off again for other tests.
        tracker.enabled = false;
    }
}
