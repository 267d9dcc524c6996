/*
 * Runs three static preference wrappers, PrefsStore, SpStore and SpStoreLegacy, under Robolectric.
 * It checks that each one writes and reads every value type, and that each get falls back to its
 * default when the context is null. It also checks manifest meta-data lookup and two helper
 * values: the pixel size of a dp amount and the version code. Each test starts from the static
 * prefs fields that setUp clears.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import common.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static prefs fields outlive a single test in the same JVM; setting them to null
        // means no wrapper starts with an object left over from a previous test.
        ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(SpStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(SpStoreLegacy.class, "prefs", null);
    }

    @Test
    public void prefsStoreWritesAndReadsEachType() {
        PrefsStore.putInt(context, "i", 7);
        PrefsStore.putFloat(context, "f", 1.5f);
        // 1L << 40 is 1099511627776, which is beyond int range, so this checks that a long is
        // stored without truncation.
        PrefsStore.putLong(context, "l", 1L << 40);
        PrefsStore.putString(context, "s", "text");
        PrefsStore.putBoolean(context, "b", true);
        assertEquals(7, PrefsStore.getInt(context, "i", 0));
        assertEquals(1.5f, PrefsStore.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, PrefsStore.getLong(context, "l", 0L));
        assertEquals("text", PrefsStore.getString(context, "s", null));
        assertEquals(true, PrefsStore.getBoolean(context, "b", false));
        assertEquals(3, PrefsStore.getInt(context, "missing", 3));

        // With a null context the put is expected to do nothing and every get to return its
        // default; the later read with the real context still gives 7, not 9.
        PrefsStore.putInt(null, "i", 9);
        assertEquals(5, PrefsStore.getInt(null, "i", 5));
        assertEquals("d", PrefsStore.getString(null, "s", "d"));
        assertEquals(7, PrefsStore.getInt(context, "i", 0));

        float density = context.getResources().getDisplayMetrics().density;
        // The expected value is dp times the display density, rounded; for example, 10 dp at
        // density 1.5 gives 15.
        assertEquals(Math.round(10 * density), PrefsStore.dpToPx(context, 10));
    }

    @Test
    public void spStoreWritesAndReadsEachType() {
        SpStore.putInt(context, "i", 7);
        SpStore.putFloat(context, "f", 2.5f);
        // 123456789012 is also beyond int range.
        SpStore.putLong(context, "l", 123456789012L);
        SpStore.putString(context, "s", "text");
        SpStore.putBoolean(context, "b", true);
        assertEquals(7, SpStore.getInt(context, "i", 0));
        assertEquals(2.5f, SpStore.getFloat(context, "f", 0f), 0f);
        assertEquals(123456789012L, SpStore.getLong(context, "l", 0L));
        assertEquals("text", SpStore.getString(context, "s", null));
        assertEquals(true, SpStore.getBoolean(context, "b", false));
        assertEquals(false, SpStore.getBoolean(null, "b", false));
        assertEquals(4L, SpStore.getLong(null, "l", 4L));
        // The test application's version code is expected to be 1.
        assertEquals(1, SpStore.getVersionCode(context));
    }

    @Test
    public void spStoreLegacyWritesAndReadsEachType() {
        // Negative values check that the sign survives the round trip.
        SpStoreLegacy.putInt(context, "i", -3);
        SpStoreLegacy.putFloat(context, "f", 0.25f);
        SpStoreLegacy.putLong(context, "l", -5L);
        SpStoreLegacy.putString(context, "s", "legacy");
        SpStoreLegacy.putBoolean(context, "b", true);
        assertEquals(-3, SpStoreLegacy.getInt(context, "i", 0));
        assertEquals(0.25f, SpStoreLegacy.getFloat(context, "f", 0f), 0f);
        assertEquals(-5L, SpStoreLegacy.getLong(context, "l", 0L));
        assertEquals("legacy", SpStoreLegacy.getString(context, "s", null));
        assertEquals(true, SpStoreLegacy.getBoolean(context, "b", false));
        assertEquals(2.0f, SpStoreLegacy.getFloat(null, "f", 2.0f), 0f);
        assertEquals("d", SpStoreLegacy.getString(null, "s", "d"));
    }

    @Test
    public void getMetaDataReadsManifestMetaData() {
        // The value comes from the test manifest's meta-data; a key that is not declared gives
        // null.
        assertEquals("ws://localhost:38017", SpStore.getMetaData(context, "game.server_url"));
        assertEquals("ws://localhost:38017", SpStoreLegacy.getMetaData(context, "game.server_url"));
        assertNull(SpStore.getMetaData(context, "game.other"));
    }
}
