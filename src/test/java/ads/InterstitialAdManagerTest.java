/*
 * Checks InterstitialAdManager. Initialize loads the unit, and show marks the ad as used and
 * stamps the shown time. Click and close reach the listener with the placement, and close loads
 * again. A failing load is retried with waits that grow each time. currentPlacement is static, so
 * it is cleared before each test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.FullscreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest extends AdTestSupport {
    private final InterstitialAdManager manager = InterstitialAdManager.getInstance();

    @Before
    public void reset() {
        InterstitialAdManager.currentPlacement = "";
    }

    @Test
    public void initializeLoadsAndShowReachesTheListenerWithThePlacement() {
        // The load completes on the looper, so no ad is ready until idle runs.
        manager.setListener(recorder()).setAdUnitId("inter-1").initialize(activity);
        assertFalse(manager.hasInterstitialAd("level"));
        idle();
        assertTrue(manager.hasInterstitialAd("level"));

        long before = System.currentTimeMillis();
        manager.showInterstitialAd("level");
        idle();
        assertFalse(manager.hasInterstitialAd("level"));
        assertTrue(manager.getLastShownTime() >= before);
        FullscreenAd ad = FullscreenAd.forUnit("inter-1");
        ad.click();
        ad.close();
        idle();
        // The first "loaded:" has an empty placement because none was set yet. The reload after
        // close carries "level", still held in currentPlacement.
        assertEquals(Arrays.asList("loaded:", "displayed:level", "clicked:level", "hidden:level", "loaded:level"), events);
        assertTrue(manager.hasInterstitialAd("level"));
    }

    @Test
    public void aFailedLoadRetriesWithADelayGrowingInSeconds() {
        FullscreenAd.failLoads = true;
        manager.setListener(recorder()).setAdUnitId("inter-2").initialize(activity);
        idle();
        FullscreenAd ad = FullscreenAd.forUnit("inter-2");
        assertEquals(1, ad.getLoadCount());
        // Clock trace: load 1 runs at 0 s, load 2 at 1 s and load 3 at 3 s, so the first waits are
        // 1 s and 2 s. No load happens by 6 s, but one happens by 7 s, so the third wait is over 3
        // s and at most 4 s.
        idleFor(1000);
        assertEquals(2, ad.getLoadCount());
        idleFor(1000);
        assertEquals(2, ad.getLoadCount());
        idleFor(1000);
        assertEquals(3, ad.getLoadCount());
        idleFor(3000);
        assertEquals(3, ad.getLoadCount());

        FullscreenAd.failLoads = false;
        idleFor(1000);
        assertEquals(4, ad.getLoadCount());
        assertTrue(manager.hasInterstitialAd(""));
        assertEquals(Arrays.asList("failed:", "failed:", "failed:", "loaded:"), events);
    }
}
