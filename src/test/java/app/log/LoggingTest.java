/*
 * Tests ActivityTracker and the logging classes in old mode. setUp forces old mode through
 * meta-data and replaces the ActivityTracker and DelegatingLogger singletons with new instances by
 * reflection. It also clears the consent stored in ConsentManager and the captured log. recorder
 * is a BaseLogger whose write stores key plus value while deliver is true and reports failure
 * otherwise, so a test decides whether a delegate write succeeds.
 */
package app.log;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.appsflyer.ErrorReporter;
import com.appsflyer.GsonHolder;
import com.appsflyer.MediationConsole;
import com.appsflyer.PendingOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.remote.ConsentManager;

/** ActivityTracker and the loggers (old mode); BaseLogger through a recorder: keys are hidden (""), so a write is its value. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final List<String> writes = new ArrayList<>();
    private boolean deliver = true;
    /**
     * The return value of write is what tells the logger whether a value got through.
     */
    private final BaseLogger recorder = new BaseLogger() {
        protected boolean write(String key, String value) {
            if (deliver) writes.add(key + value);
            return deliver;
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppGlobals.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putBoolean("game.new_mode", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each class's private constructor builds a fresh instance that is stored in its static
        // instance field, so no state carries across tests.
        for (Class<?> type : new Class<?>[]{ActivityTracker.class, DelegatingLogger.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
        Field consent = ConsentManager.class.getDeclaredField("consent");
        consent.setAccessible(true);
        // With consent null, the report flag sent on flush is false.
        consent.set(ConsentManager.getInstance(), null);
        ShadowLog.clear();
    }

    @Test
    public void initHandsTheLoggerToDelegatingLoggerAndSetsUpAds() {
        ActivityTracker.getInstance().init(activity, recorder, activity.findViewById(android.R.id.content));
        DelegatingLogger.getInstance().logRewardedFailed("ready");
        // A log call on DelegatingLogger goes to the logger that was passed to
        // ActivityTracker.init.
        assertEquals(Collections.singletonList("ready"), writes);
        assertSame(activity, MediationConsole.setUpActivity);
    }

    @Test
    public void theFirstResumeShowsTheSplashAndTheLifecycleReachesSdkFacade() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        tracker.onActivityResumed(activity);
        assertTrue(AppGlobals.inForeground);
        assertSame(activity, ErrorReporter.resumedActivity);
        // The first resume adds one child, the splash, to the content view; a later resume after a
        // pause adds none.
        assertEquals(children + 1, content.getChildCount());

        tracker.onActivityPaused(activity);
        assertFalse(AppGlobals.inForeground);
        assertSame(activity, ErrorReporter.pausedActivity);
        tracker.onActivityResumed(activity);
        assertTrue(AppGlobals.inForeground);
        assertEquals(children + 1, content.getChildCount());
    }

    @Test
    public void whatTheDelegateCouldNotDeliverIsSentAgainOnFlushOnceTheTrackerIsInitialised() {
        DelegatingLogger logger = DelegatingLogger.getInstance();
        logger.setDelegate(recorder);
        PendingOrder order = new PendingOrder();
        order.id = "sku";
        List<PendingOrder> orders = Collections.singletonList(order);
        deliver = false;
        // While deliver is false, each call fails and DelegatingLogger keeps the value.
        assertFalse(logger.logOrderHistory("order-1"));
        assertFalse(logger.logPendingOrders(orders));
        assertFalse(logger.logGoodsList("goods-1"));

        deliver = true;
        logger.logMessage("hi");
        // The message goes through and the flush adds only the separator. The three kept values
        // stay back while the tracker is not initialised.
        logger.flush();
        assertEquals(Arrays.asList("hi", ""), writes);

        writes.clear();
        // Marking the tracker initialised is what lets the next flush send the kept values.
        ActivityTracker.getInstance().initialized = true;
        logger.flush();
        // separator, report flag (no consent yet), attribution id, then what was kept
        assertEquals(Arrays.asList("", "false", Attribution.getAttributionId(), GsonHolder.gson().toJson(orders), "order-1", "goods-1"), writes);

        // what was delivered is not sent again
        writes.clear();
        logger.flush();
        // Later flushes still send the separator, report flag and attribution id each time.
        assertEquals(Arrays.asList("", "false", Attribution.getAttributionId()), writes);
    }

    @Test
    public void errorLoggerLogsEachCallAsAnError() {
        // Each call writes one error-level log entry. The first two entries carry the value
        // passed, while the entry from logOrderHistory has an empty message.
        ErrorLogger logger = new ErrorLogger();
        assertTrue(logger.logAttributionId("v"));
        logger.logRewardEarned("w");
        assertTrue(logger.logOrderHistory("p"));
        assertEquals(Arrays.asList("v", "w", ""), ShadowLog.getLogs().stream()
                .filter(item -> item.type == Log.ERROR).map(item -> item.msg).collect(Collectors.toList()));
    }
}
