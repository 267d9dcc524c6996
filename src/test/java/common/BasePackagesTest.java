/*
 * Tests for small shared helpers, run under Robolectric: the two event buses, reflective field
 * access, the XOR byte cipher, the two logging switches and the app context setup. Several tests
 * change static state (the LogUtils and DebugLog flags, AppContext). The tests that turn logging
 * flags on switch them back off before returning. The log test clears ShadowLog first because
 * captured lines pile up across calls.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.core.LogUtils;
import crypto.XorCipher;
import reflect.AccessOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePackagesTest {

    @Test
    public void eventBusDeliversOnlyItsTypeOnce() {
        List<Object> got = new ArrayList<>();
        eventbus.EventListener listener = (type, event) -> got.add(type + ":" + event);
        eventbus.EventBus bus = new eventbus.EventBus() { };
        bus.subscribe(listener, eventbus.EventType.SERVER_MESSAGE);
        // Subscribing the same listener twice for one type must still deliver once, and the PAUSE
        // publish below must reach nobody, so the list ends with a single entry.
        bus.subscribe(listener, eventbus.EventType.SERVER_MESSAGE);
        bus.publish(eventbus.EventType.SERVER_MESSAGE, "reply");
        bus.publish(eventbus.EventType.PAUSE, "other");
        assertEquals(List.of("SERVER_MESSAGE:reply"), got);
    }

    @Test
    public void events2BusDeliversOnlyItsTypeOnce() {
        List<Object> got = new ArrayList<>();
        app.events2.EventListener listener = (type, event) -> got.add(type + ":" + event);
        app.events2.EventBus bus = new app.events2.EventBus() { };
        bus.addListener(listener, app.events2.EventType.GOODS_UPDATED);
        // The second bus follows the same rules under its own method names: a repeated addListener
        // adds nothing and RESUME has no listener.
        bus.addListener(listener, app.events2.EventType.GOODS_UPDATED);
        bus.dispatch(app.events2.EventType.GOODS_UPDATED, 3);
        bus.dispatch(app.events2.EventType.RESUME, 4);
        assertEquals(List.of("GOODS_UPDATED:3"), got);
    }

    @Test
    public void accessOverrideOpensPrivateField() throws Exception {
        Field field = LogUtils.class.getDeclaredField("enabled");
        // enabled is a private static field, so canAccess takes null and is false until
        // makeAccessible opens it; get(null) then reads the live static value.
        assertFalse(field.canAccess(null));
        AccessOverride.getInstance().makeAccessible(field);
        LogUtils.setEnabled(true);
        assertEquals(true, field.get(null));
        // The flag is static and the logging test relies on it, so it is switched back off.
        LogUtils.setEnabled(false);
    }

    @Test
    public void xorCipherRoundTripsWithOwnKey() {
        byte[] encoded = XorCipher.xorBytes("level-7".getBytes(), "k3y");
        // The key repeats over the input: byte 3 pairs with key byte 3 % 3 = 0, which is 'k'
        // again.
        assertEquals('l' ^ 'k', encoded[0]);
        assertEquals('e' ^ '3', encoded[1]);
        assertEquals('e' ^ 'k', encoded[3]);
        // The clone keeps encoded intact for the xorString check below, whatever decrypt does to
        // the array it is given.
        assertEquals("level-7", XorCipher.decrypt(encoded.clone(), "k3y"));
        assertEquals("level-7", XorCipher.xorString(encoded, "k3y"));
        // An empty key is fine for empty input, but one byte with an empty key raises
        // ArithmeticException, as an integer division or remainder by zero does.
        assertEquals("", XorCipher.xorString(new byte[]{}, ""));
        assertThrows(ArithmeticException.class, () -> XorCipher.xorString(new byte[]{1}, ""));
    }

    @Test
    public void logsFollowTheirFlags() {
        ShadowLog.clear();
        DebugLog.setDebugEnabled(false);
        LogUtils.setEnabled(false);
        // With both flags off even error lines are dropped, not only debug ones.
        DebugLog.debug("dbg", "off");
        DebugLog.error("dbg", "off");
        LogUtils.logDebug("lu", "off");
        assertTrue(ShadowLog.getLogsForTag("dbg").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("lu").isEmpty());

        DebugLog.setDebugEnabled(true);
        LogUtils.setEnabled(true);
        DebugLog.verbose("dbg", "v");
        DebugLog.error("dbg", "e");
        LogUtils.logVerbose("lu", "on");
        // Once debug is on, both verbose and error lines go out in call order, so the error is
        // entry 1.
        assertEquals(2, ShadowLog.getLogsForTag("dbg").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("dbg").get(1).type);
        assertEquals("on", ShadowLog.getLogsForTag("lu").get(0).msg);
        DebugLog.setDebugEnabled(false);
        LogUtils.setEnabled(false);
    }

    @Test
    public void appContextReadsDebugFlag() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The manifest flag and the second argument are set alike, both true here and both false
        // below, and the debug switch and release mode are read after each init.
        AppContext.init(app, true);
        assertTrue(DebugLog.getDebugEnabled());
        assertTrue(AppContext.getReleaseMode());
        assertEquals(app, AppContext.getApplication());

        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AppContext.init(app, false);
        assertFalse(DebugLog.getDebugEnabled());
        assertFalse(AppContext.getReleaseMode());
    }
}
