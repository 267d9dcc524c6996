/*
 * Starts and fronts the third-party ad SDKs. When enabled, initSdk hands three AdFly settings to
 * the rewarded ad manager, starts the rewarded video waterfall manager and gives the OkSpin icon
 * manager its key; when disabled it returns at once and none of them starts. init(Activity) later
 * binds both managers to an activity. The remaining static methods forward icon, readiness and
 * interactive calls straight to those singletons without checking whether initSdk ran.
 */
package sdk;

import android.app.Activity;
import android.app.Application;

import app.rewarded.RewardedVideoManager;
import app.support.SpStore;
import rewardedads.RewardedAdManager;
import selrirel.SpinIconManager;

import java.util.List;
import java.util.Map;

/**
 * The ad SDKs AdManager starts when they are on: AdFly (rewarded video waterfall and interactive
 * icon ads) and OkSpin (icon ads). Their keys are settings: taken from the conversion data handed
 * in, else from the manifest meta-data of the same name.
 */
public class AdSdk {

    public static final String ADFLY_APP_KEY = "adfly.app_key";
    public static final String ADFLY_APP_SECRET = "adfly.app_secret";
    public static final String ADFLY_UNIT_ID = "adfly.unit_id";
    public static final String OKSPIN_KEY = "okspin.key";

    public static void initSdk(Application app, Map<String, String> conversionData, boolean enabled) {
        if (!enabled) {
            return;
        }
        RewardedAdManager.getInstance().initSdk(app, setting(app, conversionData, ADFLY_APP_KEY),
                setting(app, conversionData, ADFLY_APP_SECRET), setting(app, conversionData, ADFLY_UNIT_ID));
        RewardedVideoManager.getInstance().init();
        SpinIconManager.getInstance().init(app, setting(app, conversionData, OKSPIN_KEY));
    }

    private static String setting(Application app, Map<String, String> conversionData, String name) {
        // A key present in the map wins even if it maps to null; the meta-data is read only when
        // the map is null or lacks the key.
        if (conversionData != null && conversionData.containsKey(name)) {
            return conversionData.get(name);
        }
        return SpStore.getMetaData(app, name);
    }

    /** The AdFly rewarded video waterfall from the config. */
    public static void loadAdConfigs(List<Map<String, Object>> adConfigs) {
        RewardedVideoManager.getInstance().loadAdConfigs(adConfigs);
    }

    public static void init(Activity activity) {
        // Bound to the activity separately from initSdk, which only receives the Application.
        RewardedAdManager.getInstance().init(activity);
        SpinIconManager.getInstance().init(activity);
    }

    public static void adFlyShowIconAd(String iconAdUnitId, int x, int y, int width, int height, boolean isRctClick) {
        // The manager takes width and height before x and y, the reverse of this method's
        // parameter order.
        RewardedAdManager.getInstance().showAd(iconAdUnitId, width, height, x, y, isRctClick);
    }

    public static void adFlyHideIconAd(String iconAdUnitId) {
        RewardedAdManager.getInstance().hideAd(iconAdUnitId);
    }

    public static void okSpinLoadIconAd(String iconId) {
        SpinIconManager.getInstance().loadIcon(iconId);
    }

    public static boolean okSpinIsIconReady(String iconId) {
        return SpinIconManager.getInstance().isIconReady(iconId);
    }

    public static void okSpinShowIconAd(String iconId, int x, int y, int width, int height) {
        // Same reordering for the OkSpin icon: size first, then position.
        SpinIconManager.getInstance().showIcon(iconId, width, height, x, y);
    }

    public static void okSpinHideIconAd(String iconId) {
        SpinIconManager.getInstance().hideIcon(iconId);
    }

    public static boolean okSpinIsInteractiveReady(String interactiveId) {
        return SpinIconManager.getInstance().isInteractiveReady(interactiveId);
    }

    public static void okSpinOpenInteractive(String interactiveId) {
        SpinIconManager.getInstance().openInteractive(interactiveId);
    }
}
