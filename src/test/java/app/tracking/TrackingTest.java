/*
 * Checks how RemoteConfig and TrackingManager turn server replies into app state and messages to
 * the game. setUp reuses SessionTestSupport with new mode off, then clears the recorded analytics
 * events and attribution init values so that each count starts at zero. The first test feeds a
 * full login reply through RemoteConfig.onResponse. The second applies goods-list configs to
 * TrackingManager and follows the tracking flag as it is merged, stored and sent to the game. The
 * third covers the attribution id, the initial tracking state and the user data.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.appsflyer.GsonHolder;
import com.umeng.analytics.MobclickAgent;

import ads.AdManager;
import app.core.AppUtils;
import app.log.ActivityTracker;
import app.model.GoodsListResponse;
import app.model.UpdateResponse;
import codec.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private List<String> game;

    @Before
    public void setUp() throws Exception {
        game = SessionTestSupport.setUp(false);
        MobclickAgent.events.clear();
        Attribution.initValues.clear();
    }

    /**
     * Compresses the text with zlib deflate and Base64-encodes the result, the form expected in
     * the reply's zipInfo.zip field; RemoteConfig is expected to log the inflated text.
     */
    private static String zip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
            d.write(text.getBytes("UTF-8"));
        }
        return Base64Codec.encode(out.toByteArray());
    }

    @Test
    public void loginReplyFeedsAttributionAdsThresholdAndSwitches() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        String json = "{\"data\":{\"configData\":{\"moduleSettings\":{\"af\":{\"\":\"K1\"}},"
                + "\"conversionData\":{\"\":[{\"minLevel\":1,\"maxLevel\":5,\"label\":\"a\"}]},"
                + "\"thresholdConfig\":{\"value\":0.5},\"funcSwitches\":{\"f1\":1,\"f2\":0,\"f3\":\"x\"}},"
                + "\"zipInfo\":{\"code\":\"c\",\"zip\":\"" + zip("{\"cfg\":42}") + "\"}}}";
        RemoteConfig rc = RemoteConfig.getInstance();
        rc.onResponse(GsonHolder.gson().fromJson(json, UpdateResponse.class));

        // The af module's setting reaches attribution init as K1.
        assertEquals("K1", Attribution.initValues.get("af"));
        Field loaded = AdManager.class.getDeclaredField("configLoaded");
        loaded.setAccessible(true);
        assertTrue((Boolean) loaded.get(AdManager.getInstance()));
        assertEquals(0.5f, rc.getThreshold(), 0f);
        assertTrue(rc.getEnableFunc("f1"));
        // Only a value of 1 turns a switch on: 0, a string and an unknown name all read as off.
        assertFalse(rc.getEnableFunc("f2") || rc.getEnableFunc("f3") || rc.getEnableFunc("none"));
        assertEquals("c", rc.getLocalConfig().code);
        // The inflated zip content is expected to appear in the Android log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "{\"cfg\":42}".equals(l.msg)));

        // a reply without data or with an empty zip keeps what was there
        rc.onResponse(new UpdateResponse());
        // This reply carries code d, but because its zip is empty it must not replace c.
        rc.onResponse(GsonHolder.gson().fromJson("{\"data\":{\"zipInfo\":{\"code\":\"d\",\"zip\":\"\"}}}", UpdateResponse.class));
        assertEquals("c", rc.getLocalConfig().code);
        assertEquals(0.5f, rc.getThreshold(), 0f);
    }

    private static GoodsListResponse.GoodsListState state(String json) {
        return GsonHolder.gson().fromJson(json, GoodsListResponse.GoodsListState.class);
    }

    @Test
    public void configMergesAndTellsTheGameOfAChangedFlag() throws Exception {
        TrackingManager t = TrackingManager.getInstance();
        // Before any config is applied, the sample percent is 100.
        assertEquals(100f, t.getSamplePercent(), 0f);

        // The first config turns tracking on: the game gets true, the flag is stored as a boolean
        // preference and one analytics event is logged; progress 40 becomes the sample percent.
        t.applyConfig(state("{\"items\":[{\"id\":\"a\"}],\"offset\":3,\"weight\":2,\"hasMore\":true,\"progress\":40}"), null);
        assertEquals("[true]", game.toString());
        assertTrue(AppUtils.getBooleanValue(AppGlobals.getContext(), "", false));
        assertEquals(1, MobclickAgent.events.size());
        assertEquals(40f, t.getSamplePercent(), 0f);

        // merge: only set values replace; without JSON the flag only turns on
        t.applyConfig(state("{\"hasMore\":false}"), null);
        // hasMore false without JSON leaves tracking on, and fields the second state leaves unset
        // keep their old values: one item, offset 3 and weight 2.
        assertEquals(1, t.config.items.size());
        assertEquals(3 + 2f, t.config.offset + t.config.weight, 0f);
        assertTrue(t.isTrackingEnabled());
        // Values that are set, even empty or zero, replace the old ones, so items, offset and
        // sample percent add up to 0. The game still has only one entry because the flag did not
        // change, yet each of these applies adds an analytics event, for three in total.
        t.applyConfig(state("{\"items\":[],\"offset\":0,\"progress\":0}"), null);
        assertEquals(0, t.config.items.size() + t.config.offset + t.getSamplePercent(), 0f);
        assertEquals(1, game.size());
        assertEquals(3, MobclickAgent.events.size());

        // with JSON the flag follows it, off included
        t.applyConfig(state("{}"), new JSONObject("{\"\":false}"));
        // The switch to off reaches the game as false, the stored preference and
        // isTrackingEnabled, while no analytics event is added this time.
        assertEquals("[true, false]", game.toString());
        assertFalse(AppUtils.getBooleanValue(AppGlobals.getContext(), "", true));
        assertFalse(t.isTrackingEnabled());
        assertEquals(3, MobclickAgent.events.size());

        t.applyGlobalConfig(GsonHolder.gson().fromJson("{\"state\":{\"offset\":1}}", GoodsListResponse.GoodsListData.class), new JSONObject());
        t.applyGlobalConfig(GsonHolder.gson().fromJson("{\"state\":{\"offset\":9,\"weight\":4}}", GoodsListResponse.GoodsListData.class), new JSONObject());
        // After the second global config the state holds offset 9 and weight 4, which add up to
        // 13.
        assertEquals(9 + 4f, t.getGlobalConfig().state.offset + t.getGlobalConfig().state.weight, 0f);
    }

    @Test
    public void appsFlyerIdInitialStateAndUserData() {
        TrackingManager t = TrackingManager.getInstance();
        // An empty id is set first, then af-1; only af-1 is expected among the values the game
        // receives.
        t.setAppsFlyerId("");
        t.setAppsFlyerId("af-1");

        ActivityTracker.getInstance().enabled = false;
        t.initState();
        ActivityTracker.getInstance().enabled = true;
        // initState runs once with the activity tracker disabled and once with it enabled; after
        // both, the game has seen only the id and then true.
        t.initState();
        // no stored choice: tracking follows the attribution id being there
        assertEquals("[af-1, true]", game.toString());

        UserManager u = UserManager.getInstance();
        // Before any user data is set, the uid is empty.
        assertEquals("", u.getUid());
        UpdateResponse.UpdateInfo info = new UpdateResponse.UpdateInfo();
        info.userId = "u1";
        info.channel = "dev1";
        // The channel field is read back as the device id.
        u.setUserData(info);
        assertEquals("u1", u.getUid());
        assertEquals("dev1", u.getDeviceId());
    }
}
