/*
 * Checks SpinIconManager, a singleton cleared by reflection before each test and bound to the test
 * activity. After OkSpin init succeeds, icons load on request and show at the given size and
 * position in an overlay added to the content view. Showing an icon again moves it in place;
 * clicks and interactive opens reach the listener, and hide removes the icon. A failed init blocks
 * loading, and init with a new activity moves shown icons into its window.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.spin.ok.gp.OkSpin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import analytics.facade.AnalyticsFacade;
import selrirel.SpinEventListener;
import selrirel.SpinIconManager;

@RunWith(RobolectricTestRunner.class)
public class SpinIconManagerTest extends AdTestSupport {
    private SpinIconManager manager;

    @Before
    public void setUp() throws Exception {
        setField(SpinIconManager.class, "INSTANCE", null);
        manager = SpinIconManager.getInstance();
        manager.setListener(proxyRecorder(SpinEventListener.class));
        manager.init(activity);
    }

    @Test
    public void iconsLoadOnceInitialisedShowAtTheirPlaceAndClicksAreReported() {
        // AnalyticsFacade drops calls made before its init, so it must be set up for the goods-id
        // lines counted at the end.
        AnalyticsFacade.init(application);
        manager.init(application, "spin-key");
        // A load issued before idle lets init finish leaves the icon not ready; only the second
        // load, after init, readies it.
        manager.loadIcon("i1");
        idle();
        assertFalse(manager.isIconReady("i1"));
        manager.loadIcon("i1");
        idle();
        assertTrue(manager.isIconReady("i1"));

        // Arguments are width, height, x and y: here 80 by 60 at x 5.
        manager.showIcon("i1", 80, 60, 5, 7);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View icon = overlay.getChildAt(0);
        assertEquals(80, icon.getLayoutParams().width);
        assertEquals(60, icon.getLayoutParams().height);
        assertEquals(5f, icon.getX(), 0f);
        // Showing the same id again moves the existing view to y 40 instead of adding a second
        // one.
        manager.showIcon("i1", 80, 60, 30, 40);
        assertEquals(1, overlay.getChildCount());
        assertEquals(40f, icon.getY(), 0f);

        assertTrue(manager.isInteractiveReady("i1"));
        // The click reports onIconClick and is followed by onInteractiveOpen.
        icon.performClick();
        manager.hideIcon("i1");
        assertNull(icon.getParent());
        assertEquals(Arrays.asList("onInitSuccess", "onIconReady:i1", "onIconClick:i1", "onInteractiveOpen:i1"), events);
        assertEquals(2, ShadowLog.getLogsForTag("DebugBackend").stream()
                .filter(log -> log.msg.contains("\"goodsId\":\"i1\"")).count());
    }

    @Test
    public void aFailedInitLeavesIconsUnloadedAndUnshown() {
        // With init failing, later loads and shows do nothing, and only onInitFailed is reported.
        OkSpin.failInit = true;
        manager.init(application, "spin-key");
        idle();
        manager.loadIcon("i2");
        manager.showIcon("i2", 10, 10, 0, 0);
        idle();
        assertFalse(manager.isIconReady("i2"));
        assertEquals(Arrays.asList("onInitFailed"), events);
    }

    @Test
    public void afterInitWithAnotherActivityIconsShowThere() {
        manager.init(application, "spin-key");
        idle();
        manager.loadIcon("i3");
        idle();
        manager.showIcon("i3", 10, 10, 0, 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View icon = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After init with the new activity, showing again reparents the same icon view into that
        // activity's window.
        manager.init(next);
        manager.showIcon("i3", 10, 10, 0, 0);
        assertSame(next.getWindow().getDecorView(), icon.getRootView());
    }
}
