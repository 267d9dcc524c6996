package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import com.adfly.sdk.core.AdFlySdk;
import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.c_2;
import com.appsflyer.o_2;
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
import app.log.DelegatingLogger;
import app.log.Logger;
import app.model.ConfigResponse;
import app.remote.ConfigManager;
import app.remote.ConsentManager;
import app.rewarded.RewardedVideoManager;
import sdk.AdSdk;
import selrirel.SpinIconManager;

/** Old mode; the ad SDK flag off unless a test turns it on. Events are what the game is told through DelegatingLogger. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AdTestSupport {
    private final AdManager ads = AdManager.getInstance();
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        application.getApplicationInfo().metaData = new Bundle();
        setField(ads, "configLoaded", false);
        setField(RewardedAdManager2.class, "instance", null);
        setField(InterstitialAdManager.getInstance(), "lastShownTime", 0L);
        setField(BannerAdManager.class, "bannerAd", null);
        setField(ConsentManager.getInstance(), "consent", null);
        setField(ConfigManager.getInstance(), "configData", null);
        setField(AdFlySdk.class, "configuration", null);
        setField(rewardedads.RewardedAdManager.class, "instance", null);
        setField(SpinIconManager.class, "INSTANCE", null);
        setField(RewardedVideoManager.class, "instance", null);
        DelegatingLogger.getInstance().setDelegate(proxyRecorder(Logger.class));
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        LogUtils.setEnabled(false);
    }

    private void sdkOn() {
        application.getApplicationInfo().metaData.putBoolean("game.ad_sdk", true);
    }

    private static int waterfallUnits() throws Exception {
        Field units = RewardedAdManager2.class.getDeclaredField("adUnits");
        units.setAccessible(true);
        return ((List<?>) units.get(RewardedAdManager2.getInstance())).size();
    }

    @Test
    public void init2StartsTheWaterfallAndTheAdSdkOnlyWhenItIsOn() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put(AdSdk.ADFLY_APP_KEY, "fly-key");
        ads.init2(application, settings);
        assertEquals(1, waterfallUnits());
        assertNull(AdFlySdk.getConfiguration());
        sdkOn();
        ads.init2(application, settings);
        assertEquals("fly-key", AdFlySdk.getConfiguration().getAppKey());
    }

    @Test
    public void conversionDataReachesTheWaterfallAndTheAdSdkOnceWhenTheSdkIsOn() throws Exception {
        LogUtils.setEnabled(true);
        // both level lists are named by hidden keys (""): one list stands for both
        Map<String, List<ConfigResponse.RegionLevel>> data = c_2.lc().fromJson("{\"\":[{\"minLevel\":1},{\"minLevel\":5}]}",
                new TypeToken<Map<String, List<ConfigResponse.RegionLevel>>>() {}.getType());
        String levels = c_2.lc().toJson(data.get(""));
        ads.processConversionData(data);
        assertEquals(0, waterfallUnits());

        sdkOn();
        ads.processConversionData(data);
        assertEquals(2, waterfallUnits());
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.msg.equals(levels)).count());
        data.get("").remove(0);
        ads.processConversionData(data);
        assertEquals(2, waterfallUnits());
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("minLevel")).count());
    }

    @Test
    public void setupAdsReportsTheRewardedWaterfallToTheGame() throws Exception {
        ads.init2(application, null);
        ads.setupAds(activity, content);
        assertSame(activity, o_2.setUpActivity);
        RewardedAdManager.getInstance().setAdUnitId("rewarded-unit").init(activity);
        idle();
        assertTrue(ads.hasRewardedVideo("level"));
        ads.showRewardedVideo("level");
        idle();
        MaxRewardedAd.getInstance("rewarded-unit", activity).close(true);
        idle();
        // the waterfall's unit is named by a hidden key ("")
        assertEquals(Arrays.asList("logTrace:", "logWarning:", "onRewardedVideoAdClosed:"), events);
        assertTrue(InterstitialAdManager.getInstance().getLastShownTime() > 0);
    }

    @Test
    public void interstitialsWaitForTheSampleAndTheMinimumInterval() throws Exception {
        ads.setupAds(activity, content);
        InterstitialAdManager.getInstance().setAdUnitId("inter-unit").initialize(activity);
        idle();
        ads.showInterstitialAd("level");
        idle();
        assertTrue(events.isEmpty());

        app.model2.ConfigResponse reply = c_2.lc().fromJson(
                "{\"data\":{\"consent\":{\"enabled\":true},\"configData\":{\"thresholdConfig\":{\"value\":1}}}}",
                app.model2.ConfigResponse.class);
        ConsentManager.getInstance().onResponse(reply);
        ConfigManager.getInstance().onResponse(reply);
        ads.showInterstitialAd("level");
        idle();
        FullscreenAd.forUnit("inter-unit").click();
        FullscreenAd.forUnit("inter-unit").close();
        idle();
        ads.showInterstitialAd("level");
        idle();
        assertTrue(ads.hasInterstitialAd("level"));
        Thread.sleep(1100);
        ads.showInterstitialAd("level");
        idle();
        assertEquals(Arrays.asList("logDebugMessage:level", "onInterstitialAdClicked:level", "logVerbose:level",
                "logDebugMessage:level"), events);
    }

    @Test
    public void theBannerShowsAndHides() {
        ads.setupAds(activity, content);
        BannerAdManager.getInstance().setAdUnitId("banner-unit").attach(activity, content);
        idle();
        int children = content.getChildCount();
        ads.showBannerAd(0);
        idle();
        assertEquals(children + 1, content.getChildCount());
        content.getChildAt(children).performClick();
        ads.hideBannerAd();
        idle();
        assertEquals(children, content.getChildCount());
        assertEquals(Arrays.asList("logEventName:", "logAppId:"), events);
    }

    @Test
    public void adFlyAndOkSpinAreCalledOnlyWhenTheSdkIsOn() {
        Map<String, String> settings = new HashMap<>();
        settings.put(AdSdk.OKSPIN_KEY, "spin-key");
        settings.put(AdSdk.ADFLY_APP_KEY, "fly-key");
        sdkOn();
        ads.init2(application, settings);
        ads.setupAds(activity, content);
        idle();
        int children = content.getChildCount();
        ads.adFlyShowIconAd("fly", 0, 0, 100, 50, false);
        assertEquals(children + 1, content.getChildCount());
        ads.okSpinLoadIconAd("spin");
        idle();
        assertTrue(ads.okSpinIsIconReady("spin"));
        assertTrue(ads.okSpinIsInteractiveReady("spin"));

        application.getApplicationInfo().metaData = new Bundle();
        ads.adFlyShowIconAd("fly-2", 0, 0, 100, 50, false);
        ads.okSpinLoadIconAd("spin-2");
        idle();
        assertEquals(children + 1, content.getChildCount());
        assertFalse(OkSpin.isIconReady("spin-2"));
        assertFalse(ads.okSpinIsIconReady("spin"));
        assertFalse(ads.okSpinIsInteractiveReady("spin"));
    }
}
