/*
 * Robolectric tests of the AdFly rewarded ad manager's icon ads on a real activity's content view.
 * Each test clears the singleton by reflection, binds a fresh manager to the activity and treats
 * the content frame's last child as the ad overlay. Together the tests check these points: no icon
 * appears before the SDK configuration is in place, position and size land on the
 * InteractiveAdView, and hiding only hides the overlay. They also check that multi-view mode keeps
 * one view per ad id and that init with another activity moves the view there.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.interactive.InteractiveAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rewardedads.RewardedAdManager;

/** AdFly: its rewarded video loadAd stops at isNetworkAvailable (hidden service name); the icon ads run. */
@RunWith(RobolectricTestRunner.class)
public class AdFlyManagerTest extends AdTestSupport {
    private RewardedAdManager manager;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton so every test starts from a fresh manager.
        setField(RewardedAdManager.class, "instance", null);
        manager = RewardedAdManager.getInstance();
        manager.init(activity);
        content = activity.findViewById(android.R.id.content);
    }

    private ViewGroup overlay() {
        // The overlay is taken to be the view added last to the content frame.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void iconAdsShowOnlyOnceTheSdkIsInitialisedAndHideTheOverlay() {
        manager.initSdk(application, "", "secret", "unit");
        idle();
        int children = content.getChildCount();
        manager.showAd("icon", 120, 80, 10, 20, false);
        // No child was added, so the show call was dropped.
        assertEquals(children, content.getChildCount());

        manager.initSdk(application, "key", "secret", "unit");
        idle();
        assertEquals("key", AdFlySdk.getConfiguration().getAppKey());
        manager.showAd("icon", 120, 80, 10, 20, false);
        InteractiveAdView view = (InteractiveAdView) overlay().getChildAt(0);
        assertEquals("icon", view.getShownAd());
        // showAd's arguments are width, height, x, y: here 120x80 at (10, 20).
        assertEquals(10f, view.getX(), 0f);
        assertEquals(20f, view.getY(), 0f);
        assertEquals(120, view.getLayoutParams().width);
        assertEquals(80, view.getLayoutParams().height);

        manager.hideAd("icon");
        // Hiding makes the shared overlay GONE rather than removing it.
        assertEquals(View.GONE, overlay().getVisibility());
        manager.showAd("other", 60, 40, 30, 40, true);
        assertEquals(View.VISIBLE, overlay().getVisibility());
        // The single view is reused for a new ad id and updated in place.
        assertEquals("other", view.getShownAd());
        assertEquals(30f, view.getX(), 0f);
    }

    @Test
    public void inMultiViewModeEachAdHasItsOwnView() throws Exception {
        manager.initSdk(application, "key", "secret", "unit");
        idle();
        // Switched on by writing the private field through reflection.
        setField(manager, "useMultiView", true);
        manager.showAd("a", 50, 50, 0, 0, false);
        manager.showAd("b", 50, 50, 100, 0, false);
        ViewGroup overlay = overlay();
        assertEquals(2, overlay.getChildCount());
        View a = overlay.getChildAt(0);
        View b = overlay.getChildAt(1);

        manager.hideAd("a");
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.VISIBLE, b.getVisibility());
        manager.showAd("a", 50, 50, 0, 70, true);
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(70f, a.getY(), 0f);
        // Showing a known id again reuses its view, so the count stays at two.
        assertEquals(2, overlay.getChildCount());
    }

    @Test
    public void afterInitWithAnotherActivityTheIconShowsThere() {
        manager.initSdk(application, "key", "secret", "unit");
        idle();
        manager.showAd("icon", 120, 80, 10, 20, false);
        View first = overlay().getChildAt(0);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(next);
        manager.showAd("icon", 120, 80, 10, 20, false);
        // The old view was detached when the icon moved to the new activity.
        assertNull(first.getParent());
        content = next.findViewById(android.R.id.content);
        assertEquals("icon", ((InteractiveAdView) overlay().getChildAt(0)).getShownAd());
    }
}
