/*
 * Checks that the SplashOverlay singleton adds one mask view to an activity's content group and
 * removes it only after its hide animation has run. Each test passes a container through showIn,
 * which installs the container as the content view and checks the mask's bitmap background. The
 * container then goes through hideAndFinishAnimation, which advances the main looper clock past
 * the animation.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashOverlayTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The container is set as the content view before show, so the overlay attaches to a hierarchy
     * that is already live. The container starts empty, so the mask must be its only child, at
     * index 0, and its background bitmap must be 16 pixels wide.
     */
    private View showIn(ViewGroup content) {
        activity.setContentView(content);
        SplashOverlay.getInstance().show(activity, content);
        assertEquals(1, content.getChildCount());
        View overlay = content.getChildAt(0);
        BitmapDrawable background = (BitmapDrawable) overlay.getBackground();
        assertEquals(16, background.getBitmap().getWidth());
        return overlay;
    }

    /**
     * hide alone must leave the mask attached. Only after the main looper is advanced by 700 ms
     * does the animation finish and detach it, so a hide animation longer than that fails here.
     */
    private void hideAndFinishAnimation(ViewGroup content, View overlay) {
        SplashOverlay.getInstance().hide();
        assertSame(content, overlay.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0, content.getChildCount());
        assertNull(overlay.getParent());
    }

    @Test
    public void showsMaskInFrameLayoutAndHidesAfterAnimation() {
        FrameLayout content = new FrameLayout(activity);
        View overlay = showIn(content);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        hideAndFinishAnimation(content, overlay);
    }

    @Test
    public void showsMaskAtBottomOfRelativeLayoutAndHidesAfterAnimation() {
        RelativeLayout content = new RelativeLayout(activity);
        View overlay = showIn(content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        // A nonzero entry in the rules array means the ALIGN_PARENT_BOTTOM rule is set on the
        // mask's RelativeLayout params.
        assertTrue(lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        hideAndFinishAnimation(content, overlay);
    }
}
