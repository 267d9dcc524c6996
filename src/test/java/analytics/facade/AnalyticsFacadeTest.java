/*
 * Checks AnalyticsFacade, the static entry point to analytics, and the SessionTracker it starts.
 * Init chooses a backend once. With no mode, each event is written as JSON under the DebugBackend
 * log tag. With "release", nothing appears there and the event name goes to the verbose log.
 * Events, purchases, logins, rejections of bad input and the 30 s session pings are checked
 * through logs, preferences and the recorded MobclickAgent and Attribution lists, which are
 * cleared before each test.
 */
package analytics.facade;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.Attribution;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import session.SessionTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFacadeTest {

    private Application app;

    @Before
    public void reset() throws Exception {
        // backend and isInit are static, so they must be cleared for init to take effect again in
        // each test.
        setStatic(AnalyticsFacade.class, "backend", null);
        setStatic(SessionTracker.class, "isInit", false);
        MobclickAgent.events.clear();
        Attribution.events.clear();
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initChoosesBackendByModeOnce() throws Exception {
        AnalyticsFacade.init(app);
        AnalyticsFacade.init(app, "release");
        // Only the first init counts: the later "release" init adds no second MobclickAgent event
        // and does not change the backend.
        assertEquals(1, MobclickAgent.events.size());
        assertTrue(prefs().get("") instanceof Long);
        AnalyticsFacade.logCountEvent("level_up", 2);
        // A debug line is a space followed by the JSON; a count event holds its name and count.
        assertEquals(asList(" {\"name\":\"level_up\",\"count\":2}"), debugLogs());

        // Clearing the static state mid-test lets the release mode be chosen.
        reset();
        AnalyticsFacade.init(app, "release");
        AnalyticsFacade.logCountEvent("level_up", 2);
        assertEquals(Collections.emptyList(), debugLogs());
        List<String> logs = messages(Log.VERBOSE);
        // In release mode, the verbose line after the event name is empty.
        assertEquals("", logs.get(logs.indexOf("level_up") + 1));
        assertEquals(asList("level_up"), Attribution.events);
    }

    @Test
    public void eventCallsHandPayloadsToBackend() throws Exception {
        AnalyticsFacade.init(app);
        Map<String, Object> map = new HashMap<>();
        map.put("level", 4);
        AnalyticsFacade.logCountEvent("count", 3);
        AnalyticsFacade.logLabelEvent("label", "won");
        AnalyticsFacade.logMapEvent("map", map);
        AnalyticsFacade.logJsonEvent("json", new JSONObject().put("k", "v"));
        AnalyticsFacade.logJsonStringEvent("text", "{\"k\":1}");
        AnalyticsFacade.logFilteredEvent("filtered", "http://localhost/shop");
        AnalyticsFacade.logPurchase("dev", "o1", "g1", "gem", "ch", 1.5);
        AnalyticsFacade.logPurchaseFloat("dev", "o2", "g1", "gem", "ch", 2.5f);
        AnalyticsFacade.logPurchaseDetailed("dev", "o3", "g1", "gem", "ch", 3.5, "a", "b", "c", "d");

        List<String> logs = debugLogs();
        // Nine calls give nine debug lines in call order; index 0 is the count event.
        assertEquals(9, logs.size());
        assertEquals(" {\"name\":\"label\",\"value\":\"won\"}", logs.get(1));
        assertEquals(" {\"name\":\"map\",\"params\":{\"level\":4}}", logs.get(2));
        assertEquals(" {\"name\":\"json\",\"params\":{\"k\":\"v\"}}", logs.get(3));
        assertEquals(" {\"name\":\"text\",\"params\":{\"k\":1}}", logs.get(4));
        // org.json escapes slashes on output, so the URL appears with \/.
        assertEquals(" {\"name\":\"filtered\",\"value\":\"http:\\/\\/localhost\\/shop\"}", logs.get(5));
        assertTrue(logs.get(6).contains("\"orderId\":\"o1\",\"goodsId\":\"g1\",\"goodsName\":\"gem\",\"channelId\":\"ch\",\"price\":1.5"));
        assertTrue(logs.get(7).contains("\"orderId\":\"o2\"") && logs.get(7).contains("\"price\":2.5"));
        assertTrue(logs.get(8).endsWith("\"price\":3.5,\"json1\":\"a\",\"json2\":\"b\",\"json3\":\"c\",\"json4\":\"d\"}"));
        // Only the count and label events reach Attribution.
        assertEquals(asList("count", "label"), Attribution.events);
    }

    @Test
    public void callsBeforeInitEmptyNamesAndRejectedEventsAreNotSent() throws Exception {
        AnalyticsFacade.logCountEvent("c", 1);
        AnalyticsFacade.logLabelEvent("l", "v");
        AnalyticsFacade.logMapEvent("m", null);
        AnalyticsFacade.logJsonEvent("j", new JSONObject());
        AnalyticsFacade.logJsonStringEvent("s", "{}");
        AnalyticsFacade.logFilteredEvent("f", "v");
        AnalyticsFacade.logPurchase("dev", "o1", "g1", "gem", "ch", 1.5);
        AnalyticsFacade.setEnabled(true);
        AnalyticsFacade.onLoginSuccess("dev", "http://127.0.0.1/");
        AnalyticsFacade.onLoginWithToken(1, "tok", "http://127.0.0.1/");
        // Seven event calls, setEnabled and two logins before init each log one error and send
        // nothing.
        assertEquals(10, messages(Log.ERROR).size());

        AnalyticsFacade.init(app);
        // Each of these is rejected after init: empty or blank names, a NaN value, a Point value,
        // an empty key, a null value, a URL with an empty host, and malformed JSON.
        AnalyticsFacade.logCountEvent("", 1);
        AnalyticsFacade.logLabelEvent("", "v");
        AnalyticsFacade.logMapEvent(" ", null);
        AnalyticsFacade.logMapEvent("m", Collections.<String, Object>singletonMap("v", Double.NaN));
        AnalyticsFacade.logMapEvent("m", Collections.<String, Object>singletonMap("v", new android.graphics.Point(1, 2)));
        AnalyticsFacade.logMapEvent("m", Collections.<String, Object>singletonMap("", 1));
        AnalyticsFacade.logFilteredEvent("", "v");
        AnalyticsFacade.logFilteredEvent("f", null);
        AnalyticsFacade.logFilteredEvent("f", "http:///shop");
        AnalyticsFacade.logJsonStringEvent("s", "{not json");
        assertEquals(Collections.emptyList(), debugLogs());
        assertEquals(Collections.emptyList(), Attribution.events);

        // Lists are kept as JSON arrays, and a plain filtered string passes.
        AnalyticsFacade.logMapEvent("m", Collections.<String, Object>singletonMap("list", asList(1, "a")));
        AnalyticsFacade.logFilteredEvent("f", "plain");
        assertEquals(asList(" {\"name\":\"m\",\"params\":{\"list\":[1,\"a\"]}}",
                " {\"name\":\"f\",\"value\":\"plain\"}"), debugLogs());
    }

    @Test
    public void loginStoresTrimmedUrlAndFlushes() {
        AnalyticsFacade.init(app);
        // Login stores the URL without its trailing slash and then flushes, which the debug
        // backend logs as "send on destroy".
        AnalyticsFacade.onLoginSuccess("dev-1", "http://127.0.0.1:9/");
        ShadowLooper.idleMainLooper();
        // the three values share one hidden key: the last one written, the event url, stays
        assertEquals("http://127.0.0.1:9", prefs().get(""));
        assertTrue(messages(Log.VERBOSE).contains("http://127.0.0.1:9"));
        assertEquals(asList("send on destroy"), debugLogs());

        // The URL keeps its path and loses only the trailing slash, so .../api/ becomes .../api.
        AnalyticsFacade.onLoginWithToken(7, "tok", "http://127.0.0.1:9/api/");
        ShadowLooper.idleMainLooper();
        assertEquals("tok", prefs().get(""));
        assertTrue(messages(Log.VERBOSE).contains("http://127.0.0.1:9/api"));

        ShadowLog.clear();
        // An empty device id, a zero user id and an empty token are each rejected with one error.
        // The stored token stays "tok" and nothing is flushed.
        AnalyticsFacade.onLoginSuccess("", "http://127.0.0.1:9/");
        AnalyticsFacade.onLoginWithToken(0, "tok2", "http://127.0.0.1:9/");
        AnalyticsFacade.onLoginWithToken(7, "", "http://127.0.0.1:9/");
        ShadowLooper.idleMainLooper();
        assertEquals("tok", prefs().get(""));
        assertEquals(3, messages(Log.ERROR).size());
        assertEquals(Collections.emptyList(), debugLogs());
    }

    @Test
    public void setEnabledAndFlushReachBackend() {
        AnalyticsFacade.init(app);
        // Each setEnabled logs its value, and flush is logged as "send on stop".
        AnalyticsFacade.setEnabled(false);
        AnalyticsFacade.setEnabled(true);
        AnalyticsFacade.flush();
        assertEquals(asList("enabled false", "enabled true", "send on stop"), debugLogs());
    }

    @Test
    public void sessionTrackerPingsWhileActiveAndEndsOnLastStop() {
        AnalyticsFacade.init(app);
        // Clearing after init leaves only session events, and setting up the activity records none
        // right away.
        MobclickAgent.events.clear();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, MobclickAgent.events.size());

        // Two 30 s idles give four events, with 30000 ms in the third field at indexes 0 and 2, so
        // each ping adds two events.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(4, MobclickAgent.events.size());
        assertEquals(30000, MobclickAgent.events.get(0)[2]);
        assertEquals(30000, MobclickAgent.events.get(2)[2]);

        // Pause stores a Long and flushes ("send on pause"). Stop then adds one event whose third
        // field is at least 60000, the time since start.
        activity.pause();
        assertTrue(prefs().get("") instanceof Long);
        assertEquals(asList("send on pause"), debugLogs());
        int afterPause = MobclickAgent.events.size();
        activity.stop();
        assertEquals(afterPause + 1, MobclickAgent.events.size());
        assertTrue((Integer) MobclickAgent.events.get(afterPause)[2] >= 60000);

        // No pings run while the activity is stopped.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(afterPause + 1, MobclickAgent.events.size());

        // back after more than 30 s away: a new session is reported
        prefsEditor().putLong("", System.currentTimeMillis() - 60000).commit();
        activity.start().resume();
        // The new-session event holds only an empty first field and two nulls. Pings resume with
        // 30000 after 30 s.
        assertEquals(asList("", null, null), asList(MobclickAgent.events.get(afterPause + 1)));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(30000, MobclickAgent.events.get(afterPause + 2)[2]);
    }

    /**
     * Reads the preferences file the facade writes: the package name plus _analytics, opened with
     * mode 0, which is MODE_PRIVATE.
     */
    private Map<String, ?> prefs() {
        return app.getSharedPreferences(app.getPackageName() + "_analytics", 0).getAll();
    }

    private android.content.SharedPreferences.Editor prefsEditor() {
        return app.getSharedPreferences(app.getPackageName() + "_analytics", 0).edit();
    }

    /**
     * Collects only lines written under the DebugBackend tag, in order.
     */
    private static List<String> debugLogs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugBackend")) out.add(item.msg);
        return out;
    }

    /**
     * Filters all log lines by priority, such as Log.ERROR or Log.VERBOSE.
     */
    private static List<String> messages(int type) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.type == type) out.add(item.msg);
        return out;
    }

    /**
     * Sets a static field by reflection; setAccessible allows private fields.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
