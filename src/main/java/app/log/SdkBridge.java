/*
 * Static entry points for the game's script layer, which forward each call to native services: ads
 * through AdManager, analytics through AnalyticsFacade and Umeng's MobclickAgent, billing through
 * BillingHandler and BillingLauncher, and device, region and config data through DeviceInfo,
 * Locale and SdkFacade. Many queries come in pairs, a method that returns the value directly and a
 * "Callback" variant that computes the same value and hands it, with the caller's opaque cb
 * handle, to ExportJavaFunction.CallBackToJS. Work that shows ads, vibrates, opens the store or
 * calls MobclickAgent is posted to AppGlobals.getHandler(), while checks and billing calls run on
 * the caller's thread. The class keeps no state of its own beyond its log tag; it reads and sets
 * fields on the ActivityTracker singleton.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppGlobals;
import com.appsflyer.ErrorReporter;
import com.appsflyer.GsonHolder;
import com.appsflyer.MediationConsole;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.DeviceInfo;
import app.core.AppInfo;
import app.core.AppUtils;
import app.core.SplashOverlay;
import app.core.Vibrations;
import app.billing.BillingLauncher;
import app.events.SdkFacade;
import app.sync.BillingHandler;
import ads.AdManager;
import analytics.facade.AnalyticsFacade;
import crypto.XorCipher;
import com.google.gson.reflect.TypeToken;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; calls that dereference AdManager, BillingHandler, SdkFacade or
 * ActivityTracker rely on those singletons being set up elsewhere first.
 */
public class SdkBridge {

    /**
     * Built once at class load from XorCipher.xorString; every Log call in the class uses this
     * tag.
     */
    private static String TAG = XorCipher.xorString(new byte[] {}, "");

    public static void init(String event) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Set synchronously, before the delayed task below is queued, so the tracker is already
        // enabled when the splash is hidden.
        ActivityTracker.getInstance().enabled = true;

        // After 10 ms on the handler the splash is hidden first and the logger is flushed second;
        // the event argument is not used.
        AppGlobals.getHandler().postDelayed(() -> {
            SplashOverlay.getInstance().hide();
            DelegatingLogger.getInstance().flush();
        }, 10);
    }

    public static void onLoginSuccess(String uid, String adid) {
        Log.v(TAG,XorCipher.xorString(new byte[] {}, ""));
        // Both ids go to AnalyticsFacade unchanged, with no null or empty check here.
        AnalyticsFacade.onLoginSuccess(uid, adid);
    }

    public static boolean hasRewardedVideoAd(String adSign) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Runs on the calling thread and returns at once, unlike the show methods, which are
        // posted.
        return AdManager.getInstance().hasRewardedVideo(adSign);
    }

    /**
     * cb is not inspected here; it is passed back to CallBackToJS with the boolean computed on the
     * calling thread.
     */
    public static void hasRewardedVideoAdCallback(Object cb, String v) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        boolean result = AdManager.getInstance().hasRewardedVideo(v);
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), result);
    }

    public static void showRewardedVideoAd(String adSign) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Posted, so the method returns before the ad is shown; the lambda captures adSign and no
        // result comes back to the caller.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().showRewardedVideo(adSign));
    }

    public static boolean hasInterstitialAd(String adSign) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        return AdManager.getInstance().hasInterstitialAd(adSign);
    }

    public static void hasInterstitialAdCallback(Object cb, String v) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        boolean result = AdManager.getInstance().hasInterstitialAd(v);
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), result);
    }

    public static void showInterstitialAd(String adSign) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        AppGlobals.getHandler().post(() -> AdManager.getInstance().showInterstitialAd(adSign));
    }

    public static void showBannerAd(int alignType) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // alignType is passed through without any range check.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().showBannerAd(alignType));
    }

    public static void dismissBannerAd() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        AppGlobals.getHandler().post(() -> AdManager.getInstance().hideBannerAd());
    }

    public static void logEvent(String eventID) {
        // Defaults afSend to false.
        logEvent(eventID, false);
    }

    public static void logEvent(String eventID, boolean afSend) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + eventID
                + XorCipher.xorString(new byte[] {}, "") + afSend);
        // Calls whose eventID equals the XorCipher.xorString value return before AnalyticsFacade;
        // String.equals(null) is false, so a null eventID is still forwarded.
        if (XorCipher.xorString(new byte[] {}, "").equals(eventID)) {
            return;
        }
        // Each call counts as one occurrence.
        AnalyticsFacade.sendCountEvent(eventID, 1, afSend);
    }

    public static void logEventStatus(String eventID, String eventStatus) {
        logEventStatus(eventID, eventStatus, false);
    }

    public static void logEventStatus(String eventID, String eventStatus, boolean afSend) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + eventID
                + XorCipher.xorString(new byte[] {}, "") + eventStatus
                + XorCipher.xorString(new byte[] {}, "") + afSend);
        // Same early-return guard on eventID as in logEvent.
        if (XorCipher.xorString(new byte[] {}, "").equals(eventID)) {
            return;
        }
        AnalyticsFacade.sendLabelEvent(eventID, eventStatus, afSend);
    }

    public static void logEventNormal(String eventID, String prms) {
        logEventNormal(eventID, prms, false);
    }

    public static void logEventNormal(String eventID, String prms, boolean afSend) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + eventID + XorCipher.xorString(new byte[] {}, "") + afSend);
        // A null or empty prms logs an error and sends nothing, unlike the Map overload, which
        // forwards whatever it gets.
        if (TextUtils.isEmpty(prms)) {
            Log.e(TAG, XorCipher.xorString(new byte[] {}, ""));
            return;
        } else {
            try {
                // Gson reads JSON numbers into an Object-typed map as Double, so {"level":3}
                // arrives as 3.0; a parse failure, or an exception from sendMapEvent, is caught
                // below and the event is dropped.
                Map<String, Object> maps = GsonHolder.gson().fromJson(prms, new TypeToken<HashMap<String, Object>>() { }.getType());
                AnalyticsFacade.sendMapEvent(eventID, maps, afSend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEventNormal(String eventID, Map<String, Object> prms) {
        logEventNormal(eventID, prms, false);
    }

    public static void logEventNormal(String eventID, Map<String, Object> prms, boolean afSend) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + eventID
        + XorCipher.xorString(new byte[] {}, "") + afSend);
        // No null or empty check on prms here.
        AnalyticsFacade.sendMapEvent(eventID, prms, afSend);
    }

    public static void setLogDebug(boolean debug) {
        // Only logs the flag; no debug setting is changed.
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + debug );
    }

    public static void reportError(String errorMsg) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        ErrorReporter.reportError(errorMsg);
    }

    public static void onEvent(String eventID) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // The context is read when the runnable runs, not when onEvent is called.
        AppGlobals.getHandler().post(() -> MobclickAgent.onEvent(AppGlobals.getContext(), eventID));
    }

    public static void onEvent(String eventID, String label) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        AppGlobals.getHandler().post(() -> MobclickAgent.onEvent(AppGlobals.getContext(), eventID, label));
    }

    public static void onEventMap(String eventID, String params) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // When parseJsonToMap yields null nothing is posted, whereas onEventValue below
        // substitutes an empty map and still sends.
        Map<String, String> map = AppUtils.parseJsonToMap(params);
        if (map != null)
        AppGlobals.getHandler().post(() ->
            MobclickAgent.onEvent(AppGlobals.getContext(), eventID, map)
        );
    }

    public static void onEventMap(String eventID, Map<String, String> params) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Only a null map is skipped; an empty map is still sent.
        if (params != null) {
            AppGlobals.getHandler().post(() -> MobclickAgent.onEvent(AppGlobals.getContext(), eventID, params));
        }
    }

    public static void onEventValue(String eventID, String params, int duration) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        Map<String, String> map = AppUtils.parseJsonToMap(params);
        // The empty map lets the event reach the Map overload, whose null check then passes, so
        // the event is sent without attributes.
        if (map == null) {
            map = new HashMap<String, String>();
        }
        onEventValue(eventID, map, duration);
    }

    public static void onEventValue(String eventID, Map<String, String> params, int duration) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        if (params != null) {
            // duration is forwarded unchanged; no range check is made here.
            AppGlobals.getHandler().post(() -> MobclickAgent.onEventValue(AppGlobals.getContext(), eventID, params, duration));
        }
    }

    public static void gameLog(String log) {
        // Game text is logged verbatim at verbose level.
        Log.v(TAG, log);
    }

    public static boolean isBillingInitSuccess() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        return BillingHandler.getInstance().isBillingInitSuccess();
    }

    public static void isBillingInitSuccessCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        boolean result = BillingHandler.getInstance().isBillingInitSuccess();
        // Result is read synchronously before the callback is made.
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), result);
    }

    public static void launchBillingFlow(String productID) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + productID);
        // Not posted; BillingLauncher is called on the caller's thread.
        BillingLauncher.launchBillingFlow(productID);
    }

    public static void consumeBillingIapPurchase(String purchaseToken) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + purchaseToken);
        BillingHandler.getInstance().consumeBillingIapPurchase(purchaseToken);
    }

    public static boolean isNetworkAvailable() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        return DeviceInfo.isNetworkAvailable(AppGlobals.getContext());
    }

    public static void isNetworkAvailableCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        boolean result = DeviceInfo.isNetworkAvailable(AppGlobals.getContext());
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), result);
    }

    public static String countryLanguageCode() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Locale.toString gives forms such as en_US, or zh_CN_#Hans with a script part.
        String code = AppGlobals.getContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + code);
        if (!TextUtils.isEmpty(code)) {
            // The replacement and split separators come from XorCipher.xorString; a null or empty
            // code skips both and is returned as is.
            code = code.replace(XorCipher.xorString(new byte[] {}, ""), XorCipher.xorString(new byte[] {}, ""));
            String strsArray[] = code.split(XorCipher.xorString(new byte[] {}, ""));
            // With more than two parts only the first two are kept and rejoined, so any third
            // part, such as a script or variant, is dropped; with two or fewer the code stays as
            // split and replaced.
            if (strsArray.length > 2) {
                code = strsArray[0] + XorCipher.xorString(new byte[] {}, "") + strsArray[1];
            }
        }
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + code);
        return code;
    }

    public static void countryLanguageCodeCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Reuses countryLanguageCode, so its log lines are written too.
        String code = countryLanguageCode();
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), code);
    }

    public static String countryCode() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Taken from the JVM default locale, not the resource configuration used by
        // countryLanguageCode; Locale.getCountry returns an empty string when that locale has no
        // region.
        String country = Locale.getDefault().getCountry();
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + country);
        return country;
    }

    public static void countryCodeCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        String country = countryCode();
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), country);
    }

    public static String ipCountryCode() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // The region is supplied by SdkFacade; nothing is derived here.
        String ip = SdkFacade.getInstance().getRegion();
        Log.v(TAG, XorCipher.xorString(new byte[] {}, "") + ip);
        return ip;
    }

    public static void ipCountryCodeCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Queries SdkFacade directly rather than through ipCountryCode, so that method's log lines
        // are not written.
        String ip = SdkFacade.getInstance().getRegion();
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), ip);
    }

    public static float serverTimeMillis() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // The long returned by getServerTime becomes a float with 24 significant bits, so a value
        // around 1.7e12 is rounded to a multiple of 131072; serverTimeMillisLong returns the exact
        // value.
        return SdkFacade.getInstance().getServerTime();
    }

    public static long serverTimeMillisLong() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        return SdkFacade.getInstance().getServerTime();
    }

    public static void serverTimeMillisLongCallback(Object cb) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        long v = SdkFacade.getInstance().getServerTime();
        // The exact long is passed to the callback, not the float form.
        ExportJavaFunction.CallBackToJS(cb, XorCipher.xorString(new byte[] {}, ""), v);
    }

    public static void showMediationDebugger() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        try {
            // Uses whatever activity the tracker currently holds; any exception from the debugger
            // is printed and ignored.
            MediationConsole.showDebugger(ActivityTracker.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrateOneShot(int durationMillis, int amplitude) {
        // Posted without logging; duration and amplitude go to Vibrations unchecked.
        AppGlobals.getHandler().post(() -> Vibrations.vibrateOnce(AppGlobals.getContext(), durationMillis, amplitude));
    }

    public static void vibrateWaveform(String timingsAmplitudes, int repeat) {
        // timingsAmplitudes is handed to Vibrations.vibrateFromJson as a JSON string; repeat is
        // passed through.
        AppGlobals.getHandler().post(() -> Vibrations.vibrateFromJson(AppGlobals.getContext(), timingsAmplitudes, repeat));
    }

    public static void vibrateCancel() {
        AppGlobals.getHandler().post(() -> Vibrations.stop(AppGlobals.getContext()));
    }

    public static void pMaxGetConfig(String json) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Starts empty so sendIdList is still called, possibly with an empty list, when parsing
        // fails.
        List<Integer> idList = new ArrayList<Integer>();
        try {
            JSONObject js = new JSONObject(json);
            // The array key comes from XorCipher.xorString.
            JSONArray array = js.getJSONArray(XorCipher.xorString(new byte[] { 7, 94, 88, 85, 108, 90, 0, 66 }, ""));
            for (int i = 0; i < array.length(); i ++) {
                // Each element is cast to Integer; a fractional or string element throws, so [3,
                // 7, "x"] leaves the list as [3, 7].
                idList.add((Integer) array.get(i));
            }
        } catch (Exception e) {
            // Parse or cast failures are only printed; whatever was collected before the failure
            // is still sent.
            e.printStackTrace();
        }
        SdkFacade.getInstance().sendIdList(idList);
    }

    public static void pMaxCreate(int amount, String text, String subscription) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        try {
            // Exceptions from SdkFacade are printed and swallowed, so the game gets no failure
            // signal.
            SdkFacade.getInstance().pMaxCreate(amount, text, subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stuffCreate(int price, String currency) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        try {
            // Forwards price and currency to SdkFacade.sendEvent; failures are printed and
            // swallowed.
            SdkFacade.getInstance().sendEvent(price, currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncBillingState() {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Takes no arguments and only asks SdkFacade to flush its queued events.
        SdkFacade.getInstance().flushEvents();
    }

    public static void orderHistory(String uid) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // The uid is stored as SdkFacade's user id; nothing is read back.
        SdkFacade.getInstance().setUserId(uid);
    }

    public static void updateOrderState(String channel) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // The channel string is forwarded to SdkFacade as given.
        SdkFacade.getInstance().setChannel(channel);
    }

    public static void openAppInPlay(String packageName) {
        AppGlobals.getHandler().post(() -> {
            // A null or empty packageName falls back to this app's own package, resolved inside
            // the runnable; the SdkFacade device id is passed to the store call as well.
            String pkgname = TextUtils.isEmpty(packageName) ? AppInfo.getPackageName(AppGlobals.getContext()) : packageName;
            AppUtils.openStore(ActivityTracker.getInstance().activity, pkgname, SdkFacade.getInstance().getDeviceId());
        });
    }

    public static boolean getEnableFunc(String name) {
        // Synchronous and not logged; the answer comes from SdkFacade's config.
        return SdkFacade.getInstance().getEnableFunc(name);
    }

    public static void adFlyShowIconAd(String placementId, int width, int height, int x, int y, boolean immersive) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Parameters arrive as width, height, x, y and are passed on as x, y, width, height; keep
        // this mapping when changing either signature.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().adFlyShowIconAd(placementId, x, y, width, height, immersive));
    }

    public static void adFlyHideIconAd(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Posted, so the icon is hidden after this method returns.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().adFlyHideIconAd(placementId));
    }

    public static void okSpinLoadIconAd(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Posted; readiness is checked separately through okSpinIsIconReady.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().okSpinLoadIconAd(placementId));
    }

    public static boolean okSpinIsIconReady(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Synchronous readiness check on the caller's thread.
        return AdManager.getInstance().okSpinIsIconReady(placementId);
    }

    public static void okSpinShowIconAd(String placementId, int width, int height, int x, int y) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Same reordering to x, y, width, height as adFlyShowIconAd, without the immersive flag.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().okSpinShowIconAd(placementId, x, y, width, height));
    }

    public static void okSpinHideIconAd(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Posted to the handler like the show call.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().okSpinHideIconAd(placementId));
    }

    public static boolean okSpinIsInteractiveReady(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Synchronous check, to be made before okSpinOpenInteractive.
        return AdManager.getInstance().okSpinIsInteractiveReady(placementId);
    }

    public static void okSpinOpenInteractive(String placementId) {
        Log.v(TAG, XorCipher.xorString(new byte[] {}, ""));
        // Posted; no result or callback is returned to the game.
        AppGlobals.getHandler().post(() -> AdManager.getInstance().okSpinOpenInteractive(placementId));
    }

}
