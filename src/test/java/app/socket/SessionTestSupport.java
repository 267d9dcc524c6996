/*
 * Resets shared state for Robolectric session tests. Before each test it gives a list of
 * singletons back their freshly constructed field values, sets the static instance fields of other
 * classes to null, and routes DelegatingLogger writes into toGame. After each test it closes the
 * shared connection and stops any GameServer that was started. Subclasses use startServer for a
 * local server that answers every route alike, setNewMode to flip a manifest meta-data flag, and
 * await to poll a condition while running queued main-thread work.
 */
package app.socket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import app.log.DelegatingLogger;
import gameserver.GameServer;

/** Shared by the session and SdkFacade tests: singletons reset, the mode switch, the server, what reaches the game. */
public abstract class SessionTestSupport {
    protected Application application;
    protected GameServer server;
    /**
     * Each value handed to the logger delegate, in order; a concurrent list because writes may
     * come from other threads.
     */
    protected final List<String> toGame = new CopyOnWriteArrayList<>();

    @Before
    public void resetSession() throws Exception {
        application = RuntimeEnvironment.getApplication();
        com.appsflyer.AppGlobals.init(application);
        // These singletons are reset in place, so any reference to them held elsewhere sees the
        // blank state.
        for (Object single : new Object[]{app.sync.SessionClock.getInstance(), LoginFlow.getInstance(),
                app.tracking.TrackingManager.getInstance(), app.tracking.RemoteConfig.getInstance(),
                app.tracking.UserManager.getInstance(), app.remote.ConsentManager.getInstance(),
                app.remote.ConfigManager.getInstance(), app.remote.SessionManager.getInstance(),
                DelegatingLogger.getInstance(), app.log.ActivityTracker.getInstance()}) {
            // The private no-argument constructor builds a throwaway instance whose field values
            // are the defaults to copy.
            Constructor<?> constructor = single.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object blank = constructor.newInstance();
            for (Field field : single.getClass().getDeclaredFields()) {
                // Static fields are skipped, so each class keeps its reference to the instance
                // being reset.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(single, field.get(blank));
            }
        }
        for (Class<?> c : new Class<?>[]{app.events2.EventBus.class, eventbus.EventBus.class, WebSocketClient.class,
                messaging.MessageClient.class, app.sync.BillingHandler.class, app.billing.BillingManager.class}) {
            // Each of these classes must declare a static field named instance, or
            // getDeclaredField throws and setup fails.
            staticField(c, "instance").set(null, null);
        }
        staticField(analytics.facade.AnalyticsFacade.class, "backend").set(null, null);
        staticField(session.SessionTracker.class, "isInit").set(null, false);
        // Every value the logger writes is added to toGame; add on a list returns true, so each
        // write reports success.
        DelegatingLogger.getInstance().setDelegate(new app.log.BaseLogger() {
            @Override
            protected boolean write(String key, String value) {
                return toGame.add(value);
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        // This runs even after a failed test; server is null when startServer was never called.
        app.connection.ConnectionManager.getInstance().close();
        if (server != null) server.stop(1000);
    }

    /**
     * Returns a ws URL using the port the server actually bound.
     */
    protected String startServer(String reply) throws Exception {
        server = new GameServer(0).startAndWait();
        server.setReply("", reply); // every route is a hidden (empty) name
        return "ws://127.0.0.1:" + server.getPort();
    }

    protected void setNewMode(boolean on) {
        // The flag goes into the shadowed package's applicationInfo meta-data, where later
        // meta-data reads of the app find it.
        org.robolectric.Shadows.shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData.putBoolean(com.appsflyer.MetaDataFlags.META_NEW_MODE, on);
    }

    /**
     * Polls every 10 ms for up to about 5 s. Each pass first idles the main looper, so main-thread
     * work posted by other threads runs under Robolectric and the condition can become true.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that is true exactly at
            // the deadline still passes.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Returns the field made accessible; for a static field, callers pass null as the target to
     * set.
     */
    public static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
