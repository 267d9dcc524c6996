/*
 * Checks BannerAdManager through attach, show and destroy. Attach starts a load, and show adds the
 * MaxAdView at the bottom in a way suited to the container type. After a failed load, show reloads
 * instead of showing, and destroy removes the view. The singleton survives between tests, so its
 * static banner and loadFailed flag are cleared before each one.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest extends AdTestSupport {
    private final BannerAdManager manager = BannerAdManager.getInstance();

    @Before
    public void reset() throws Exception {
        setField(BannerAdManager.class, "bannerAd", null);
        setField(manager, "loadFailed", false);
        manager.setListener(recorder()).setAdUnitId("banner-1");
    }

    /**
     * Show is called only after the load callback has run on the looper. Returns the container's
     * first child, or null when show added nothing.
     */
    private View attachAndShow(ViewGroup container) {
        activity.setContentView(container);
        manager.attach(activity, container);
        idle();
        manager.showBannerAd(0);
        idle();
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    @Test
    public void attachLoadsAndShowPutsTheBannerAtTheBottomOfAFrameLayout() {
        MaxAdView banner = (MaxAdView) attachAndShow(new FrameLayout(activity));

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(width, params.width);
        // Height is width / 6.4 truncated to int; for example, 1080 px wide gives 168.
        assertEquals((int) (width / 6.4f), params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertTrue(banner.isAutoRefreshing());
        // No placement is set for banners, so the events carry an empty suffix.
        assertEquals(Arrays.asList("loaded:", "displayed:"), events);
    }

    @Test
    public void otherContainersGetTheBannerAlignedToTheBottom() {
        View inRelative = attachAndShow(new RelativeLayout(activity));
        int[] rules = ((RelativeLayout.LayoutParams) inRelative.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // Destroying first means the next attach starts with no banner.
        manager.destroyBannerAd();
        idle();
        LinearLayout linear = new LinearLayout(activity);
        attachAndShow(linear);
        // A LinearLayout gets no child. The banner goes into the activity's content frame instead,
        // as its last child, aligned to the bottom and centred horizontally.
        assertEquals(0, linear.getChildCount());
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void aFailedLoadMakesShowDestroyAndReloadAndDestroyRemovesTheView() {
        // With loads failing, attach reports only the failure and shows nothing.
        MaxAdView.failLoads = true;
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        manager.attach(activity, container);
        idle();
        assertEquals(Arrays.asList("failed:"), events);

        MaxAdView.failLoads = false;
        // The first show after a failure adds no view but reloads, so only the second show
        // attaches the banner.
        manager.showBannerAd(0);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("failed:", "loaded:"), events);
        manager.showBannerAd(0);
        idle();
        View banner = container.getChildAt(0);
        assertSame(container, banner.getParent());

        manager.destroyBannerAd();
        idle();
        assertNull(banner.getParent());
        // A "loaded:" after destroy shows that destroying also starts a new load.
        assertEquals(Arrays.asList("failed:", "loaded:", "displayed:", "loaded:"), events);
    }

    @Test
    public void attachingToAnotherActivityShowsTheBannerThere() {
        attachAndShow(new FrameLayout(activity));
        // Replacing the activity field points the second attach at another window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(attachAndShow(new FrameLayout(activity)) instanceof MaxAdView);
    }

    @Test
    public void withoutAUnitIdNothingLoads() {
        // With an empty unit id nothing loads or shows. Waiting one full refresh period confirms
        // that no refresh fires either.
        manager.setAdUnitId("");
        assertNull(attachAndShow(new FrameLayout(activity)));
        idleFor(MaxAdView.REFRESH_MS);
        assertTrue(events.isEmpty());
    }
}
