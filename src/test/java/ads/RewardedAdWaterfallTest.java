/*
 * Checks RewardedAdWaterfall, which chooses the unit to show from config entries and shows it
 * through RewardedAdManager's MAX rewarded ad. Setup gives each test a new unit id and loads it,
 * then resets the waterfall and attaches the limit recorder. Event labels come from the entry
 * values; the default unit has an empty label.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The waterfall over the MAX rewarded ad; config keys are hidden (""), so a map's one value is key, limit and loop. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdWaterfallTest extends AdTestSupport {
    private final RewardedAdWaterfall waterfall = RewardedAdWaterfall.getInstance();
    private String unitId;
    /**
     * A static counter gives each test in the run a unit id not used before (wf-1, wf-2, and so
     * on), so no earlier MaxRewardedAd is reused.
     */
    private static int serial = 0;

    @Before
    public void setUp() {
        unitId = "wf-" + (++serial);
        RewardedAdManager.getInstance().setListener(null).setAdUnitId(unitId).init(activity);
        idle();
        waterfall.init();
        waterfall.setListener(limitRecorder());
    }

    /**
     * Wraps each value in its own map, one entry per value; for example, configs("2", "1") yields
     * two entries.
     */
    private static List<Map<String, Object>> configs(Object... values) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object value : values) {
            Map<String, Object> map = new HashMap<>();
            map.put("", value);
            list.add(map);
        }
        return list;
    }

    /**
     * An unwatched close records "reset" but no "limited".
     */
    private void showAndClose(boolean watched) {
        waterfall.showRewardedVideo("p");
        idle();
        MaxRewardedAd.getInstance(unitId, activity).close(watched);
        idle();
    }

    @Test
    public void theDefaultUnitShowsAndItsEventsReachTheListener() {
        assertTrue(waterfall.hasRewardedVideo("p"));
        waterfall.showRewardedVideo("p");
        idle();
        assertFalse(waterfall.hasRewardedVideo("p"));
        MaxRewardedAd.getInstance(unitId, activity).close(true);
        idle();
        // A watched close records started, limited and reset in that order, all with the default
        // unit's empty label.
        assertEquals(Arrays.asList("started:", "limited:", "reset:"), events);
        assertTrue(waterfall.hasRewardedVideo("p"));
    }

    @Test
    public void unitsShowUpToTheirLimitsThenAReadyUnitIsTheFallback() {
        // Trace: entry 2 shows twice, reaching its limit of 2, and entry 1 shows once. With both
        // used up, the fourth show falls back to a ready unit, here entry 2.
        waterfall.reloadAdUnits(configs("2", "1"));
        for (int i = 0; i < 3; i++) {
            showAndClose(false);
        }
        waterfall.showRewardedVideo("p");
        idle();
        assertEquals(Arrays.asList("started:2", "reset:2", "started:2", "reset:2", "started:1", "reset:1",
                "started:2"), events);
    }

    @Test
    public void anEmptyListOrABrokenEntryGivesTheDefaultUnit() {
        // A Double value is not accepted as an entry, so the default unit is used, the same as for
        // an empty list.
        waterfall.reloadAdUnits(configs(3.0));
        showAndClose(false);
        waterfall.reloadAdUnits(Collections.emptyList());
        showAndClose(false);
        assertEquals(Arrays.asList("started:", "reset:", "started:", "reset:"), events);
    }

    @Test
    public void unitsArePreloadedOnlyWhenTheAdSdkIsOn() {
        Bundle metaData = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        // With the metadata flag off, reloading units starts no load and nothing is recorded. With
        // it on, the forced failure reports "stopped:4".
        metaData.putBoolean("game.ad_sdk", false);
        FullscreenAd.failLoads = true;
        FullscreenAd.forUnit(unitId).loadAd();
        idle();
        waterfall.reloadAdUnits(configs("4"));
        idleFor(1000);
        assertTrue(events.isEmpty());

        metaData.putBoolean("game.ad_sdk", true);
        waterfall.reloadAdUnits(configs("4"));
        idleFor(2000);
        assertEquals(Arrays.asList("stopped:4"), events);
    }
}
