package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.appsflyer.b_2;
import com.appsflyer.h_2;
import com.appsflyer.o_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    private Activity activity;

    /** Fresh tracker and logger singletons (what the tests of this package share). */
    static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ActivityTracker.class, DelegatingLogger.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
    }

    @Before
    public void setUp() throws Exception {
        h_2.init(RuntimeEnvironment.getApplication());
        app.support.AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resetSingletons();
    }

    @Test
    public void initHandsTheLoggerToDelegatingLoggerAndSetsUpAds() {
        List<String> writes = new ArrayList<>();
        ActivityTracker.getInstance().init(activity, new BaseLogger() {
            protected boolean write(String key, String value) {
                return writes.add(value);
            }
        }, activity.findViewById(android.R.id.content));
        DelegatingLogger.getInstance().logInfo("ready");
        assertEquals(Collections.singletonList("ready"), writes);
        assertSame(activity, o_2.setUpActivity);
    }

    @Test
    public void theFirstResumeShowsTheSplashAndTheLifecycleReachesSdkFacade() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        tracker.onActivityResumed(activity);
        assertTrue(h_2.Kf);
        assertSame(activity, b_2.resumedActivity);
        assertEquals(children + 1, content.getChildCount());

        tracker.onActivityPaused(activity);
        assertFalse(h_2.Kf);
        assertSame(activity, b_2.pausedActivity);
        tracker.onActivityResumed(activity);
        assertTrue(h_2.Kf);
        assertEquals(children + 1, content.getChildCount());
    }
}
