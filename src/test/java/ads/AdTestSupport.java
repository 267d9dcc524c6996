/*
 * Base class the ad tests extend. Before each test it points the app's context holders at the
 * Robolectric application, turns off the forced load failures, drains the main looper, resets
 * OkSpin and the log, and builds a fresh activity. Subclasses use idle and idleFor to run posted
 * work and setField to clear singletons by reflection. The three recorders each append one string
 * per callback to the shared events list, which the assertions compare against.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.adfly.sdk.rewardedvideo.RewardedVideoAd;
import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxAdView;
import com.spin.ok.gp.OkSpin;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.limit.AttemptLimiter;
import app.limit.LimitListener;

/** What the ad tests share: an activity, the stand-ins reset, the main looper, a recorder of events. */
public abstract class AdTestSupport {
    protected Application application;
    protected Activity activity;
    /**
     * A single list for all recorders keeps events from different listeners in call order. JUnit
     * builds a new instance for each test, so the list starts empty each time.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUpAds() {
        application = RuntimeEnvironment.getApplication();
        com.appsflyer.AppGlobals.init(application);
        app.support.AppContext.init(application);
        common.AppContext.init(application, true);
        // These flags are static and persist across tests in the same JVM, so each test starts
        // with loads succeeding.
        FullscreenAd.failLoads = false;
        MaxAdView.failLoads = false;
        RewardedVideoAd.failLoads = false;
        idle(); // the application's own start of the ad SDKs, before they are reset
        OkSpin.reset();
        // Clearing the log after the start-up work keeps its lines out of counts such as the 777
        // check.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs only tasks already due; delayed tasks wait for idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then, which is how tests
     * reach retry delays and timeouts.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sets a private field of a singleton (or a static one when target is a Class). */
    static void setField(Object target, String name, Object value) throws Exception {
        // A Class target means a static field, so set gets null as its receiver. getDeclaredField
        // only sees fields declared on that exact class, not on its superclasses.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /**
     * Each callback records its kind and placement, for example onAdDisplayed("level") adds
     * "displayed:level". An empty placement gives "loaded:".
     */
    AdEventListener recorder() {
        return new AdEventListener() {
            public void onAdDisplayed(String p) { events.add("displayed:" + p); }
            public void onAdHidden(String p) { events.add("hidden:" + p); }
            public void onAdLoadFailed(String p) { events.add("failed:" + p); }
            public void onAdClicked(String p) { events.add("clicked:" + p); }
            public void onAdLoaded(String p) { events.add("loaded:" + p); }
            public void onAdRewarded(String p) { events.add("rewarded:" + p); }
        };
    }

    /** A listener of any interface that records "method:first string argument". */
    <T> T proxyRecorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // With no arguments or a non-String first argument, only the name is recorded, as with
            // onInitSuccess. Returning null fits void methods; a primitive return type would make
            // the proxy throw.
            events.add(method.getName() + (args != null && args[0] instanceof String ? ":" + args[0] : ""));
            return null;
        }));
    }

    /**
     * The recorded words differ from the callback names: onShown records "started", onFailed
     * "stopped", onRewarded "limited" and onClosed "reset", each followed by the limiter's label.
     */
    LimitListener limitRecorder() {
        return new LimitListener() {
            public void onShown(AttemptLimiter u) { events.add("started:" + u.getLabel()); }
            public void onFailed(AttemptLimiter u) { events.add("stopped:" + u.getLabel()); }
            public void onRewarded(AttemptLimiter u) { events.add("limited:" + u.getLabel()); }
            public void onClosed(AttemptLimiter u) { events.add("reset:" + u.getLabel()); }
        };
    }
}
