/*
 * Checks RewardedAdManager. Init loads the unit, and show marks it as used. A rewarded close
 * reports rewarded, then hidden, then loads again. A shown ad that never closes is reloaded after
 * 45 s, and a failed load retries after one second. Init on a new activity moves the ad there.
 * currentPlacement is static and is reset before each test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest extends AdTestSupport {
    private final RewardedAdManager manager = RewardedAdManager.getInstance();

    @Before
    public void reset() {
        RewardedAdManager.currentPlacement = "";
    }

    @Test
    public void loadShowRewardAndCloseReachTheListenerAndCloseReloads() {
        manager.setListener(recorder()).setAdUnitId("reward-1").init(activity);
        idle();
        assertTrue(manager.hasRewardedVideo("bonus"));
        manager.showRewardedVideo("bonus");
        idle();
        assertFalse(manager.hasRewardedVideo("bonus"));

        // close(true) means the reward was earned, which produces "rewarded" before "hidden".
        MaxRewardedAd.getInstance("reward-1", activity).close(true);
        idle();
        assertEquals(Arrays.asList("loaded:", "displayed:bonus", "rewarded:bonus", "hidden:bonus", "loaded:bonus"), events);
        assertTrue(manager.hasRewardedVideo("bonus"));
    }

    @Test
    @Config(instrumentedPackages = "ads")
    public void aDisplayOlderThan45SecondsReloads() {
        manager.setListener(recorder()).setAdUnitId("reward-2").init(activity);
        idle();
        manager.showRewardedVideo("bonus");
        idle();
        FullscreenAd ad = FullscreenAd.forUnit("reward-2");

        // The 45 s limit falls between the 44 s check and the 46 s check. Only after it passes
        // does a second load start and the ad become available again.
        idleFor(44_000);
        assertFalse(manager.hasRewardedVideo("bonus"));
        idle();
        assertEquals(1, ad.getLoadCount());
        idleFor(2_000);
        assertFalse(manager.hasRewardedVideo("bonus"));
        idle();
        assertEquals(2, ad.getLoadCount());
        assertTrue(manager.hasRewardedVideo("bonus"));
    }

    @Test
    public void aFailedLoadRetriesAfterSeconds() {
        FullscreenAd.failLoads = true;
        manager.setListener(recorder()).setAdUnitId("reward-3").init(activity);
        idle();
        FullscreenAd ad = FullscreenAd.forUnit("reward-3");
        // 999 ms is one short of the one-second retry. The load at 1000 ms succeeds because
        // failures were turned off just before.
        idleFor(999);
        assertEquals(1, ad.getLoadCount());
        FullscreenAd.failLoads = false;
        idleFor(1);
        assertEquals(2, ad.getLoadCount());
        assertEquals(Arrays.asList("failed:", "loaded:"), events);
    }

    @Test
    public void initOnAnotherActivityShowsTheAdThere() {
        manager.setListener(recorder()).setAdUnitId("reward-4").init(activity);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A second init with another activity rebinds the MaxRewardedAd to that activity.
        manager.init(next);
        assertSame(next, ((MaxRewardedAd) FullscreenAd.forUnit("reward-4")).getActivity());
    }
}
