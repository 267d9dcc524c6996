package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.h_2;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.log.ActivityTracker;

/** The script's key and wrapping are hidden (""), so a script is the value written. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgesTest {
    private final ActivityTracker tracker = ActivityTracker.getInstance();
    private Cocos2dxActivity cocos2dx;
    private CocosActivity cocos;

    @Before
    public void setUp() {
        h_2.init(RuntimeEnvironment.getApplication());
        tracker.enabled = false;
        cocos2dx = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CocosJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void cocos2dxBridgeWritesOnlyWhenEnabledAndToItsOwnEngine() {
        Cocos2dxAnalyticsBridge bridge = new Cocos2dxAnalyticsBridge();
        tracker.activity = cocos2dx;
        assertFalse(bridge.logValue("off"));
        tracker.enabled = true;
        assertTrue(bridge.logValue("on"));
        tracker.activity = cocos;
        assertFalse(bridge.logValue("other engine"));
        assertEquals(Collections.singletonList("on"), Cocos2dxJavascriptJavaBridge.scripts);
    }

    @Test
    public void cocosBridgeWritesOnTheGameThreadOnlyWhenEnabledAndToItsOwnEngine() {
        CocosAnalyticsBridge bridge = new CocosAnalyticsBridge();
        tracker.activity = cocos;
        assertFalse(bridge.logDeviceId("off"));
        tracker.enabled = true;
        assertTrue(bridge.logDeviceId("on"));
        tracker.activity = cocos2dx;
        assertFalse(bridge.logDeviceId("other engine"));
        assertTrue(CocosJavascriptJavaBridge.scripts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("on"), CocosJavascriptJavaBridge.scripts);
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
    }
}
