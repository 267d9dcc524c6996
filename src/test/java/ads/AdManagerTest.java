/*
 * Robolectric tests of AdManager across its rewarded waterfall, interstitial, banner and
 * third-party SDK paths. setUp writes the manifest flags straight into the shadow package info and
 * resets the singletons and statics the tests touch by reflection. It also points DelegatingLogger
 * at a recording proxy, so the callbacks the game would receive are recorded in events; tearDown
 * puts an ErrorLogger back. Tests then toggle the ad SDK flag and assert on waterfall size, view
 * counts, SDK configuration and the recorded event sequence.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.adfly.sdk.core.AdFlySdk;
import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.GsonHolder;
import com.google.gson.reflect.TypeToken;
import com.spin.ok.gp.OkSpin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.LogUtils;
import app.log.ActivityTracker;
import app.log.DelegatingLogger;
import app.log.ErrorLogger;
import app.log.Logger;
import app.model.ConfigResponse;
import app.remote.ConfigManager;
import app.remote.ConsentManager;
import sdk.AdSdk;
import selrirel.SpinIconManager;

/** Old mode, ad SDK off unless a test turns it on; events: what DelegatingLogger tells the game. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AdTestSupport {
    private final AdManager ads = AdManager.getInstance();
    private ViewGroup content;
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        // Editing this live bundle is how the tests flip the manifest flags, even in the middle of
        // a test.
        metaData = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("game.new_mode", false);
        metaData.putBoolean("game.ad_sdk", false);
        // configLoaded and the cleared singletons would otherwise carry state over from a previous
        // test.
        setField(ads, "configLoaded", false);
        setField(RewardedAdWaterfall.class, "instance", null);
        // Zeroing the last shown time keeps an earlier show from making the minimum interval block
        // this test's first interstitial.
        setField(InterstitialAdManager.getInstance(), "lastShownTime", 0L);
        setField(BannerAdManager.class, "bannerAd", null);
        setField(ConsentManager.getInstance(), "consent", null);
        setField(ConfigManager.getInstance(), "configData", null);
        setField(AdFlySdk.class, "configuration", null);
        setField(rewardedads.RewardedAdManager.class, "instance", null);
        setField(SpinIconManager.class, "INSTANCE", null);
        DelegatingLogger.getInstance().setDelegate(proxyRecorder(Logger.class));
        content = activity.findViewById(android.R.id.content);
        LogUtils.setEnabled(false);
        ActivityTracker.getInstance().enabled = false;
    }

    @After
    public void tearDown() {
        // Restores a non-recording delegate so later tests don't write into this test's proxy.
        DelegatingLogger.getInstance().setDelegate(new ErrorLogger());
    }

    private void sdkOn() {
        metaData.putBoolean("game.ad_sdk", true);
    }

    private static int waterfallUnits() throws Exception {
        Field units = RewardedAdWaterfall.class.getDeclaredField("adUnits");
        units.setAccessible(true);
        // Reads the private adUnits list to count the waterfall's units.
        return ((List<?>) units.get(RewardedAdWaterfall.getInstance())).size();
    }

    @Test
    public void conversionDataReachesTheWaterfallAndTheAdSdkOnceWhenTheSdkIsOn() throws Exception {
        LogUtils.setEnabled(true);
        // both level lists are named by hidden keys (""): one list stands for both, logged as each is handed on
        Map<String, List<ConfigResponse.RegionLevel>> data = GsonHolder.gson().fromJson("{\"\":[{\"minLevel\":1},{\"minLevel\":5}]}",
                new TypeToken<Map<String, List<ConfigResponse.RegionLevel>>>() {}.getType());
        String levels = GsonHolder.gson().toJson(data.get(""));
        // With the SDK flag off, the conversion data adds no units.
        ads.processConversionData(data);
        assertEquals(0, waterfallUnits());

        sdkOn();
        ads.processConversionData(data);
        // Two units are built from the two level entries, and the level JSON appears in two log
        // lines.
        assertEquals(2, waterfallUnits());
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.msg.equals(levels)).count());
        // After removing an entry and processing again there are still two units, so the data is
        // applied only once.
        data.get("").remove(0);
        ads.processConversionData(data);
        assertEquals(2, waterfallUnits());
    }

    @Test
    public void setupAdsReportsTheRewardedWaterfallToTheGame() throws Exception {
        ads.init(application, null);
        ads.setupAds(activity, content);
        RewardedAdManager.getInstance().setAdUnitId("rewarded-unit").init(activity);
        idle();
        assertTrue(ads.hasRewardedVideo("level"));
        ads.showRewardedVideo("level");
        idle();
        // close(true) ends the ad; the expected events place the reward between shown and closed.
        MaxRewardedAd.getInstance("rewarded-unit", activity).close(true);
        idle();
        // the waterfall's unit is named by a hidden key ("")
        assertEquals(Arrays.asList("logRewardedShown:", "logRewardEarned:", "logRewardedClosed:"), events);
        // A rewarded show also stamps the interstitial manager's last shown time.
        assertTrue(InterstitialAdManager.getInstance().getLastShownTime() > 0);
    }

    @Test
    public void interstitialsWaitForTheSampleAndTheMinimumInterval() throws Exception {
        ads.setupAds(activity, content);
        InterstitialAdManager.getInstance().setAdUnitId("inter-unit").initialize(activity);
        idle();
        ads.showInterstitialAd("level");
        idle();
        // Before consent and config arrive, the interstitial is not shown and nothing is recorded.
        assertTrue(events.isEmpty());

        app.model2.ConfigResponse reply = GsonHolder.gson().fromJson(
                "{\"data\":{\"consent\":{\"enabled\":true},\"configData\":{\"thresholdConfig\":{\"value\":1}}}}",
                app.model2.ConfigResponse.class);
        // The same reply feeds both consent and config: consent enabled and a threshold value of
        // 1.
        ConsentManager.getInstance().onResponse(reply);
        ConfigManager.getInstance().onResponse(reply);
        ads.showInterstitialAd("level");
        idle();
        FullscreenAd.forUnit("inter-unit").close();
        idle();
        // Right after the close, the minimum interval blocks this show; the sleep lets the
        // interval pass before the next show.
        ads.showInterstitialAd("level");
        idle();
        Thread.sleep(1100);
        ads.showInterstitialAd("level");
        idle();
        // Two shows and one hide are recorded; the blocked call records nothing.
        assertEquals(Arrays.asList("logInterstitialShown:level", "logInterstitialHidden:level", "logInterstitialShown:level"), events);
    }

    @Test
    public void theBannerShowsAndHides() {
        ads.setupAds(activity, content);
        BannerAdManager.getInstance().setAdUnitId("banner-unit").attach(activity, content);
        idle();
        int children = content.getChildCount();
        ads.showBannerAd(0);
        idle();
        // Showing adds exactly one child to the content view, and hiding removes it again.
        assertEquals(children + 1, content.getChildCount());
        // The banner view sits at index children, right after the existing views; clicking it
        // records logBannerClicked.
        content.getChildAt(children).performClick();
        ads.hideBannerAd();
        idle();
        assertEquals(children, content.getChildCount());
        assertEquals(Arrays.asList("logBannerShown:", "logBannerClicked:"), events);
    }

    @Test
    public void initStartsTheWaterfallAndTheAdSdkWhoseCallsPassOnlyWhenItIsOn() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put(AdSdk.ADFLY_APP_KEY, "fly-key");
        settings.put(AdSdk.OKSPIN_KEY, "spin-key");
        ads.init(application, settings);
        // The waterfall gets one unit even with the SDK flag off, while AdFly stays unconfigured.
        assertEquals(1, waterfallUnits());
        assertNull(AdFlySdk.getConfiguration());

        sdkOn();
        // Init runs again with the flag on, and the settings map supplies the AdFly app key.
        ads.init(application, settings);
        ads.setupAds(activity, content);
        idle();
        assertEquals("fly-key", AdFlySdk.getConfiguration().getAppKey());
        int children = content.getChildCount();
        ads.adFlyShowIconAd("fly", 0, 0, 100, 50, false);
        ads.okSpinLoadIconAd("spin");
        idle();
        // Only the AdFly icon adds a child; the OkSpin call only loads.
        assertEquals(children + 1, content.getChildCount());
        assertTrue(ads.okSpinIsIconReady("spin"));
        assertTrue(ads.okSpinIsInteractiveReady("spin"));

        // Turning the flag off mid-test shows that each facade call is checked when it is made:
        // the hide and the load are dropped.
        metaData.putBoolean("game.ad_sdk", false);
        ads.adFlyHideIconAd("fly");
        ads.okSpinLoadIconAd("spin-2");
        idle();
        // The AdFly icon stays visible because hideAd never reached the manager.
        assertEquals(View.VISIBLE, content.getChildAt(children).getVisibility());
        assertFalse(OkSpin.isIconReady("spin-2"));
        // With the flag off, the readiness query answers false even for the icon that was loaded.
        assertFalse(ads.okSpinIsIconReady("spin"));
    }
}
