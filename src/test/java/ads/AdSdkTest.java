/*
 * Drives the static AdSdk entry points and checks that each call reaches the manager it names. It
 * covers SDK init with and without the OkSpin key, the log line from loadAdConfigs, the AdFly icon
 * overlay, and the OkSpin icon and interactive calls. Singletons are cleared by reflection first,
 * so no state from an earlier test carries over. The main looper is drained after each call whose
 * work is posted.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.interactive.InteractiveAdView;
import com.spin.ok.gp.OkSpin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.rewarded.RewardedVideoManager;
import rewardedads.RewardedAdManager;
import sdk.AdSdk;
import selrirel.SpinEventListener;
import selrirel.SpinIconManager;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends AdTestSupport {

    @Test
    public void eachCallReachesTheManagerItNames() throws Exception {
        // Clearing the three singletons forces fresh instances, so the recorder set on the next
        // line is the listener the SDK's spin manager reports to.
        setField(RewardedAdManager.class, "instance", null);
        setField(SpinIconManager.class, "INSTANCE", null);
        setField(RewardedVideoManager.class, "instance", null);
        SpinIconManager.getInstance().setListener(proxyRecorder(SpinEventListener.class));

        Map<String, String> settings = new HashMap<>();
        settings.put(AdSdk.ADFLY_APP_KEY, "fly-key");
        settings.put(AdSdk.ADFLY_UNIT_ID, "fly-unit");
        AdSdk.initSdk(application, settings, false);
        idle();
        // The first init has the flag false and no spin key in the application metadata, and
        // leaves OkSpin off. The key is then written into the shadow package info, and the second
        // init has both the key and the flag.
        assertFalse(OkSpin.isInit());
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString(AdSdk.OKSPIN_KEY, "spin-key");
        AdSdk.initSdk(application, settings, true);
        idle();
        assertEquals("fly-key", AdFlySdk.getConfiguration().getAppKey());
        assertTrue(OkSpin.isInit());

        // the waterfall's log line: a config's one value (hidden keys) as source, limit and loop
        AdSdk.loadAdConfigs(Collections.singletonList(Collections.singletonMap("", "7")));
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("777")).count());

        // Binds the activity whose content view receives the overlays. Each show appends an
        // overlay as the last child of android.R.id.content, which is why the lookups below take
        // the last child.
        AdSdk.init(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Here y is 20 and width is 100, as asserted below. Hiding the AdFly icon sets its overlay
        // to GONE, while hiding the spin icon empties its overlay instead.
        AdSdk.adFlyShowIconAd("fly", 10, 20, 100, 50, false);
        ViewGroup flyOverlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        InteractiveAdView fly = (InteractiveAdView) flyOverlay.getChildAt(0);
        assertEquals(20f, fly.getY(), 0f);
        assertEquals(100, fly.getLayoutParams().width);
        AdSdk.adFlyHideIconAd("fly");
        assertEquals(View.GONE, flyOverlay.getVisibility());

        // The spin icon becomes ready only after the looper runs the load.
        AdSdk.okSpinLoadIconAd("s1");
        idle();
        assertTrue(AdSdk.okSpinIsIconReady("s1"));
        AdSdk.okSpinShowIconAd("s1", 5, 6, 70, 80);
        ViewGroup spinOverlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View icon = spinOverlay.getChildAt(0);
        assertEquals(6f, icon.getY(), 0f);
        assertEquals(70, icon.getLayoutParams().width);
        AdSdk.okSpinHideIconAd("s1");
        assertEquals(0, spinOverlay.getChildCount());
        assertTrue(AdSdk.okSpinIsInteractiveReady("s1"));
        AdSdk.okSpinOpenInteractive("s1");
        // Only init, icon ready and interactive open reach the listener; showing and hiding the
        // icon record nothing.
        assertEquals(Arrays.asList("onInitSuccess", "onIconReady:s1", "onInteractiveOpen:s1"), events);
    }
}
