package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.appsflyer.c_2;
import com.appsflyer.d_2;
import com.appsflyer.f_2;
import com.appsflyer.h_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The loggers' keys are hidden (""), so a write is recorded by its value. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final List<String> writes = new ArrayList<>();
    private boolean deliver = true;
    private final BaseLogger recorder = new BaseLogger() {
        protected boolean write(String key, String value) {
            if (deliver) writes.add(key + value);
            return deliver;
        }
    };

    @Before
    public void setUp() throws Exception {
        h_2.init(RuntimeEnvironment.getApplication());
        ActivityTrackerTest.resetSingletons();
        ShadowLog.clear();
    }

    @Test
    public void whatTheDelegateCouldNotDeliverIsSentAgainOnFlushOnceTheTrackerIsInitialised() {
        DelegatingLogger logger = DelegatingLogger.getInstance();
        logger.setDelegate(recorder);
        d_2 order = new d_2();
        order.id = "sku";
        List<d_2> orders = Collections.singletonList(order);
        deliver = false;
        assertFalse(logger.logPurchase("order-1"));
        assertFalse(logger.logEvents(orders));
        assertFalse(logger.logDeviceId("device-1"));

        deliver = true;
        logger.logMessage("hi");
        logger.flush();
        assertEquals(Arrays.asList("hi", ""), writes);

        writes.clear();
        ActivityTracker.getInstance().initialized = true;
        logger.flush();
        // separator, report flag (old mode: no consent yet), device id, then what was kept
        assertEquals(Arrays.asList("", "false", f_2.le(), c_2.lc().toJson(orders), "order-1", "device-1"), writes);
    }

    @Test
    public void baseLoggerTurnsEachCallIntoAWriteAndListsIntoJson() {
        d_2 order = new d_2();
        order.orderId = "o-1";
        recorder.logFlag(true);
        recorder.logTrace("trace");
        recorder.logEventName("dropped");
        assertTrue(recorder.logEvents(Collections.singletonList(order)));
        deliver = false;
        assertFalse(recorder.logCustomerId("c"));
        assertEquals(Arrays.asList("true", "trace", "", "[{\"orderId\":\"o-1\"}]"), writes);
    }

    @Test
    public void errorLoggerLogsEachCallAsAnError() {
        ErrorLogger logger = new ErrorLogger();
        assertTrue(logger.logValue("v"));
        logger.logWarning("w");
        assertTrue(logger.logPurchase("p"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR) logged.add(item.msg);
        }
        assertEquals(Arrays.asList("v", "w", ""), logged);
    }
}
