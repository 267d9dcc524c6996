/*
 * Robolectric tests for the small helpers JsonUtils, AppInfo, DeviceInfo and AppUtils, run against
 * the test Application. Each test checks normal values and then the fallback for missing,
 * malformed or null input. Some tests change shared state such as application flags, preferences,
 * files and Build fields.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void jsonUtilsGivesValuesOrFallback() throws Exception {
        // There is one key per value type, plus "bad", a non-numeric string used to force
        // fallbacks.
        JSONObject json = new JSONObject("{\"i\":5,\"l\":12345678901,\"d\":1.5,\"b\":true,\"s\":\"x\","
                + "\"a\":[1,2],\"o\":{\"k\":1},\"bad\":\"abc\"}");
        JSONArray fallbackArray = new JSONArray();
        JSONObject fallbackObject = new JSONObject();
        assertEquals(5, JsonUtils.getInt(json, "i", -1));
        // 12345678901 is beyond int range, so it must be read as a long.
        assertEquals(12345678901L, JsonUtils.getLong(json, "l", -1L));
        assertEquals(1.5, JsonUtils.getDouble(json, "d", -1), 0);
        assertTrue(JsonUtils.getBoolean(json, "b", false));
        assertEquals("x", JsonUtils.getString(json, "s", null));
        assertEquals(2, JsonUtils.getJSONArray(json, "a", fallbackArray).length());
        assertEquals(1, JsonUtils.getJSONObject(json, "o", fallbackObject).getInt("k"));

        assertEquals(-1, JsonUtils.getInt(json, "missing", -1));
        assertEquals("f", JsonUtils.getString(json, "missing", "f"));
        // A string that cannot be read as a number or boolean gives the fallback instead of
        // throwing.
        assertEquals(-1, JsonUtils.getInt(json, "bad", -1));
        assertEquals(-2L, JsonUtils.getLong(json, "bad", -2L));
        assertEquals(-1, JsonUtils.getDouble(json, "bad", -1), 0);
        assertFalse(JsonUtils.getBoolean(json, "bad", false));
        // A key holding the wrong kind of value, such as a string asked for as an array, also
        // gives the fallback.
        assertEquals(fallbackArray, JsonUtils.getJSONArray(json, "s", fallbackArray));
        assertEquals(fallbackObject, JsonUtils.getJSONObject(json, "a", fallbackObject));
    }

    @Test
    public void appInfoReadsPackage() {
        // These are the package and version values Robolectric's test Application reports.
        assertEquals("1.0", AppInfo.getVersionName(app));
        assertEquals(1, AppInfo.getVersionCode(app));
        assertEquals("com.android.game", AppInfo.getPackageName(app));

        // The debug flag is read from ApplicationInfo flags. It is cleared again so it does not
        // leak into later checks.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(AppInfo.isDebug(app));
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(AppInfo.isDebug(app));
    }

    @Test
    public void deviceInfoHashesToHexAndReadsBuild() {
        String hash = DeviceInfo.hashBytes(new byte[]{(byte) 0xab, 0x01, (byte) 0xff, 0x70});
        // The hex digest must be lowercase and of even length. For a string, the digest equals the
        // digest of its getBytes().
        assertTrue(hash, hash.matches("([0-9a-f]{2})+"));
        assertEquals(DeviceInfo.hashBytes("device".getBytes()), DeviceInfo.hashString("device"));

        // An empty string counts as hex, while odd length or a non-hex digit does not.
        assertTrue(DeviceInfo.isHexString(""));
        assertTrue(DeviceInfo.isHexString("a3"));
        assertFalse(DeviceInfo.isHexString("g1"));
        assertFalse(DeviceInfo.isHexString("abc"));

        ShadowBuild.setManufacturer("  Some   Maker ");
        ShadowBuild.setModel("Model\t X\n1");
        // Leading and trailing spaces are trimmed, and each run of spaces, tabs or newlines
        // becomes one space.
        assertEquals("Some Maker", DeviceInfo.getManufacturer());
        assertEquals("Model X 1", DeviceInfo.getModel());
    }

    @Test
    public void appUtilsPreferencesAndFiles() {
        assertTrue(AppUtils.getBooleanValue(app, "first", true));
        AppUtils.setBoolean(app, "first", false);
        assertFalse(AppUtils.getBooleanValue(app, "first", true));
        // A null context gives the default instead of failing.
        assertTrue(AppUtils.getBooleanValue(null, "first", true));
        assertEquals("none", AppUtils.getDecryptedString(app, "never-stored", "none"));

        // Reading a file never written gives null. Writing again replaces the contents, as the
        // second read shows.
        assertNull(AppUtils.readFile(app, "orders.json", true));
        assertTrue(AppUtils.writeFile(app, "orders.json", "[\"a\",\"b\"]", true));
        assertEquals("[\"a\",\"b\"]", AppUtils.readFile(app, "orders.json", true));
        assertTrue(AppUtils.writeFile(app, "orders.json", "[]", true));
        assertEquals("[]", AppUtils.readFile(app, "orders.json", true));
        assertFalse(AppUtils.writeFile(null, "orders.json", "x", true));
    }

    @Test
    public void appUtilsOpenStoreStartsMarketIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The market URI carries the package as id and the text as referrer, both readable as
        // query parameters.
        AppUtils.openStore(activity, "com.example.other", "dev 1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
        assertEquals("com.example.other", intent.getData().getQueryParameter("id"));
        assertEquals("dev 1", intent.getData().getQueryParameter("referrer"));

        // No market app: the store's web page opens instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.other"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, info);
        AppUtils.openStore(activity, "com.example.other", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https", started.getData().getScheme());
        assertEquals("com.example.other", started.getData().getQueryParameter("id"));
    }

    @Test
    public void appUtilsJsonMapInflateAndWhitespace() throws Exception {
        // Values are returned as strings, so the number 7 becomes "7". Invalid or empty JSON gives
        // null.
        Map<String, String> map = AppUtils.parseJsonToMap("{\"level\":\"3\",\"count\":7}");
        assertEquals("3", map.get("level"));
        assertEquals("7", map.get("count"));
        assertNull(AppUtils.parseJsonToMap("not json"));
        assertNull(AppUtils.parseJsonToMap(""));

        String config = "{\"data\":{\"items\":[1,2,3]}}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
        byte[] zipped = bytes.toByteArray();
        // Base64 DEFAULT adds line breaks, which inflateDecode must accept along with NO_WRAP.
        assertEquals(config, AppUtils.inflateDecode(Base64.encodeToString(zipped, Base64.DEFAULT)));
        // Half of the deflate stream and plain bytes that were never deflated both give null
        // rather than partial text.
        byte[] cut = Arrays.copyOf(zipped, zipped.length / 2);
        assertNull(AppUtils.inflateDecode(Base64.encodeToString(cut, Base64.NO_WRAP)));
        assertNull(AppUtils.inflateDecode(Base64.encodeToString("plain".getBytes(), Base64.NO_WRAP)));

        assertEquals("a b c", AppUtils.collapseWhitespace("  a \n\t b  c "));
        // A null input gives an empty string rather than null.
        assertEquals("", AppUtils.collapseWhitespace(null));
    }

    @Test
    public void appUtilsPercentageRoll() {
        // Over 2000 rolls, 100 percent must always hit and 0 percent never. At 25 percent about
        // 500 hits are expected, and 350 to 650 are accepted.
        int hits = 0;
        for (int i = 0; i < 2000; i++) {
            assertTrue(AppUtils.isWithinPercentage(100f));
            assertFalse(AppUtils.isWithinPercentage(0f));
            if (AppUtils.isWithinPercentage(25f)) {
                hits++;
            }
        }
        assertTrue(String.valueOf(hits), hits > 350 && hits < 650);
    }
}
