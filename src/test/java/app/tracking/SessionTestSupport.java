/*
 * Returns the app's singletons and config to a clean state for Robolectric session tests, and
 * captures what is sent to the game. setUp sets the game.new_mode meta-data flag, loads cost1 and
 * rew1 into the BillingClient catalogue, nulls or replaces singleton and config fields by
 * reflection and clears TrackingManager's fields. It then routes DelegatingLogger writes into a
 * list, which it returns. Tests call idle() after actions that post work to the main looper.
 */
package app.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppGlobals;

import app.log.BaseLogger;
import app.log.DelegatingLogger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the session tests: fresh singletons, a mode, two products, and what reaches the game. */
public class SessionTestSupport {

    /**
     * Writes a field even if it is private; pass null as the target for a static field.
     */
    public static void set(Class<?> c, String name, Object target, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static List<String> setUp(boolean newMode) throws Exception {
        AppGlobals.init(RuntimeEnvironment.getApplication());
        // The flag is written into Robolectric's mutable package info, so later reads of the
        // application's meta-data see game.new_mode.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putBoolean("game.new_mode", newMode);
        BillingClient.reset();
        // The micro amounts match the prices: 1000000 for $1 and 2000000 for $2.
        BillingClient.products.put("cost1", new SkuDetails("cost1", "inapp", "Gems", "$1", 1000000, "USD"));
        BillingClient.products.put("rew1", new SkuDetails("rew1", "inapp", "Pack", "$2", 2000000, "USD"));
        set(app.billing.BillingManager.class, "instance", null, null);
        set(app.sync.BillingHandler.class, "instance", null, null);
        set(app.billing2.PurchaseManager.class, "instance", null, null);
        set(app.events2.EventBus.class, "instance", null, null);
        set(eventbus.EventBus.class, "instance", null, null);
        set(app.socket.WebSocketClient.class, "instance", null, null);
        set(messaging.MessageClient.class, "instance", null, null);
        set(RemoteConfig.class, "configResponse", RemoteConfig.getInstance(), null);
        set(RemoteConfig.class, "localConfig", RemoteConfig.getInstance(), null);
        set(UserManager.class, "INSTANCE", null, new UserManager());
        // TrackingManager's instance is kept rather than replaced, so its fields are reset one by
        // one, with the private ones set through reflection.
        TrackingManager t = TrackingManager.getInstance();
        t.config = null;
        t.lastEnabled = false;
        t.appsFlyerId = null;
        set(TrackingManager.class, "reported", t, false);
        set(TrackingManager.class, "globalConfig", t, null);
        // A CopyOnWriteArrayList lets values be added from other threads while the test reads the
        // list.
        List<String> game = new CopyOnWriteArrayList<>();
        DelegatingLogger.getInstance().setDelegate(new BaseLogger() {
            @Override
            protected boolean write(String key, String value) {
                // Only the value is kept and the key is dropped, so tests compare just the order
                // and content of what reached the game.
                return game.add(value);
            }
        });
        return game;
    }

    public static void idle() {
        // idle() runs the tasks that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
