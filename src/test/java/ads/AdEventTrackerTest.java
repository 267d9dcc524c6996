/*
 * Robolectric test that loads a banner, an interstitial and a rewarded ad, shows each one and
 * clicks it, then counts what reached analytics and attribution. reported counts the DebugBackend
 * log lines that contain a unit's goodsId together with the expected json3 value. Each unit must
 * produce exactly three such lines, and attribution must hold nine events in total.
 */
package ads;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.applovin.mediation.ads.FullscreenAd;
import com.appsflyer.Attribution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ads2.BannerAd;
import ads2.InterstitialAdWrapper;
import ads2.RewardedAd;
import analytics.facade.AnalyticsFacade;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest extends AdTestSupport {

    private static long reported(String unitId) {
        return ShadowLog.getLogsForTag("DebugBackend").stream()
                .filter(log -> log.msg.contains("\"goodsId\":\"" + unitId + "\"")
                        && log.msg.contains("\"json3\":\"StandIn\""))
                .count();
    }

    @Test
    public void displayClickAndRevenueOfEachFormatReachAnalyticsAndAttribution() {
        AnalyticsFacade.init(application);
        // Cleared first because the attribution event list is static and earlier tests may have
        // filled it.
        Attribution.events.clear();

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerAd banner = new BannerAd("ev-banner", activity);
        banner.loadAd();
        idle();
        banner.attachTo(container, 320, 50);
        banner.getView().performClick();

        InterstitialAdWrapper interstitial = new InterstitialAdWrapper("ev-inter", activity);
        interstitial.loadAd();
        idle();
        interstitial.showAd("p");
        idle();
        FullscreenAd.forUnit("ev-inter").click();

        RewardedAd rewarded = RewardedAd.getInstance("ev-reward", activity);
        rewarded.loadAd();
        idle();
        rewarded.showAd("p");
        idle();
        FullscreenAd.forUnit("ev-reward").click();

        // Three reports per unit, matching display, click and revenue in the test name; nine
        // attribution events is three per format.
        assertEquals(3, reported("ev-banner"));
        assertEquals(3, reported("ev-inter"));
        assertEquals(3, reported("ev-reward"));
        assertEquals(9, Attribution.events.size());
    }
}
