/*
 * Gives the rest of the app one entry point. It routes lifecycle callbacks, analytics events,
 * configuration reads and network requests to one of two backend sets. MetaDataFlags.isNewMode()
 * picks the set again on every call: one set is the app.events2 bus, TrackingManager,
 * RemoteConfig, UserManager and DataRouter, the other is eventbus, ConsentManager, ConfigManager,
 * SessionManager and NetworkSyncManager. Because the mode is read per call, a flag change
 * mid-session switches backends for later calls. init must run before anything that reads
 * AppGlobals.getContext(). The first-launch answer is read once per process, cached in a static,
 * and cleared in storage on that same read.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.appsflyer.MediationConsole;
import com.appsflyer.MetaDataFlags;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.facade.AnalyticsFacade;
import app.billing.BillingLifecycle;
import app.billing2.NetworkSyncManager;
import app.core.AppUtils;
import app.core.DeviceInfo;
import app.events2.EventType;
import app.remote.ConfigManager;
import app.remote.ConsentManager;
import app.remote.SessionManager;
import app.sync.BillingHandler;
import app.sync.DataRouter;
import app.sync.SessionClock;
import app.tracking.RemoteConfig;
import app.tracking.TrackingManager;
import app.tracking.UserManager;
import crypto.XorCipher;

public class SdkFacade {
    private static final SdkFacade INSTANCE = new SdkFacade();
    /**
     * Null means the stored flag has not yet been read in this process; after the first read it
     * holds the answer for the whole process.
     */
    private static Boolean firstLaunch = null;

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        return INSTANCE;
    }

    /**
     * AppGlobals.init must come first, because checkFirstLaunch and trackStartupEvents both read
     * AppGlobals.getContext().
     */
    public void init(Application application) {
        AppGlobals.init(application);
        checkFirstLaunch();
        trackStartupEvents();
    }

    public boolean isNewModeEnabled() {
        return MetaDataFlags.isNewMode();
    }

    /**
     * On a fresh install the stored value is absent, so the default true is returned and cached,
     * and false is written back. Every call in that process keeps returning true from the cache,
     * while the next process reads false.
     */
    public boolean checkFirstLaunch() {
        if (firstLaunch == null) {
            firstLaunch = AppUtils.getBooleanValue(
                    AppGlobals.getContext(),
                    XorCipher.xorString(new byte[]{}, ""),
                    true
            );
            if (firstLaunch) {
                AppUtils.setBoolean(
                        AppGlobals.getContext(),
                        XorCipher.xorString(new byte[]{}, ""),
                        false
                );
            }
        }
        return firstLaunch;
    }

    /**
     * Billing registration happens only in new mode; in the other mode activity creation is
     * ignored here.
     */
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (isNewModeEnabled()) {
            BillingHandler.getInstance().register(activity);
        }
    }

    /**
     * Both modes publish RESUME on their bus and forward to ErrorReporter, Attribution and
     * MediationConsole. New mode also notifies BillingLifecycle and BillingHandler.
     */
    public void onActivityResumed(@NonNull Activity activity) {
        if (isNewModeEnabled()) {
            app.events2.EventBus.getInstance().dispatch(EventType.RESUME, null);
            com.appsflyer.ErrorReporter.onResume(activity);
            Attribution.onResume();
            BillingLifecycle.onResume(activity);
            MediationConsole.onResume(activity);
            BillingHandler.getInstance().onResume(activity);
        } else {
            eventbus.EventBus.getInstance().publish(eventbus.EventType.RESUME, null);
            com.appsflyer.ErrorReporter.onResume(activity);
            Attribution.onResume();
            MediationConsole.onResume(activity);
        }
    }

    /**
     * Mirrors the resume method with PAUSE. Here new mode also forwards to BillingHandler, but
     * BillingLifecycle is not called.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        if (isNewModeEnabled()) {
            app.events2.EventBus.getInstance().dispatch(EventType.PAUSE, null);
            com.appsflyer.ErrorReporter.onPause(activity);
            Attribution.onPause();
            MediationConsole.onPause(activity);
            BillingHandler.getInstance().onPause(activity);
        } else {
            eventbus.EventBus.getInstance().publish(eventbus.EventType.PAUSE, null);
            com.appsflyer.ErrorReporter.onPause(activity);
            Attribution.onPause();
            MediationConsole.onPause(activity);
        }
    }

    /**
     * Only new mode passes the destroyed activity on, to BillingLifecycle.
     */
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isNewModeEnabled()) {
            BillingLifecycle.onDestroyed(activity);
        }
    }

    /**
     * The two modes call different AnalyticsFacade.init overloads; the old one takes an extra
     * string argument.
     */
    public void initAnalytics(Application application) {
        if (isNewModeEnabled()) {
            AnalyticsFacade.init(application);
        } else {
            AnalyticsFacade.init(application, XorCipher.xorString(new byte[]{}, ""));
        }
    }

    /**
     * The event payload is the network availability boolean from DeviceInfo, read at the moment of
     * the call.
     */
    public void onNetworkChanged() {
        if (isNewModeEnabled()) {
            app.events2.EventBus.getInstance().dispatch(EventType.NETWORK_CHANGED, DeviceInfo.isNetworkAvailable(AppGlobals.getContext()));
        } else {
            eventbus.EventBus.getInstance().publish(eventbus.EventType.NETWORK_CHANGED, DeviceInfo.isNetworkAvailable(AppGlobals.getContext()));
        }

    }

    /**
     * Despite the name, this calls TrackingManager.initState in new mode and
     * ConsentManager.syncConsentState otherwise.
     */
    public void flushStats() {
        if (isNewModeEnabled()) {
            TrackingManager.getInstance().initState();
        } else {
            ConsentManager.getInstance().syncConsentState();
        }
    }

    /**
     * Returns the tracking flag in new mode and the consent flag in the other mode.
     */
    public boolean isReportEnabled() {
        if (isNewModeEnabled()) {
            return TrackingManager.getInstance().isTrackingEnabled();
        } else {
            return ConsentManager.getInstance().isConsentGranted();
        }
    }

    /**
     * DialogManager passes this value when opening the store. New mode returns the AppsFlyer id
     * from TrackingManager, the other mode the ConsentManager user id.
     */
    public String getDeviceId() {
        if (isNewModeEnabled()) {
            return TrackingManager.getInstance().getAppsFlyerId();
        } else {
            return ConsentManager.getInstance().getUserId();
        }
    }

    public float getSamplePercent() {
        if (isNewModeEnabled()) {
            return TrackingManager.getInstance().getSamplePercent();
        } else {
            return ConsentManager.getInstance().getPercentage();
        }
    }

    /**
     * The value comes from RemoteConfig.getThreshold in new mode and from
     * ConfigManager.getSamplingRate otherwise.
     */
    public float getInterstitialInterval() {
        if (isNewModeEnabled()) {
            return RemoteConfig.getInstance().getThreshold();
        } else {
            return ConfigManager.getInstance().getSamplingRate();
        }
    }

    /**
     * Returns UserManager's device id in new mode and SessionManager's saved token otherwise.
     */
    public String getRegion() {
        if (isNewModeEnabled()) {
            return UserManager.getInstance().getDeviceId();
        } else {
            return SessionManager.getInstance().getSavedToken();
        }
    }

    /**
     * Both branches read the same SessionClock elapsed time, so the mode has no effect on this
     * result.
     */
    public long getServerTime() {
        if (isNewModeEnabled()) {
            return SessionClock.getInstance().getElapsedTime();
        } else {
            return SessionClock.getInstance().getElapsedTime();
        }
    }

    public void sendIdList(List<Integer> idList) {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().sendIdList(idList);
        } else {
            NetworkSyncManager.getInstance().sendIdList(idList);
        }
    }

    /**
     * Both branches build the same map: materialName under one key, plus extra under a second key
     * only when extra is non-empty. For example, extra null gives a one-entry map. Backend choice
     * is left to sendEventWithParams.
     */
    public void pMaxCreate(int type, String materialName, String extra) {

        if (isNewModeEnabled()) {
            Map<String, String> map = new HashMap<>();
            map.put(XorCipher.xorString(new byte[]{}, ""), materialName);
            if (!TextUtils.isEmpty(extra)) {
                map.put(XorCipher.xorString(new byte[]{}, ""), extra);
            }

            sendEventWithParams(type, map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(XorCipher.xorString(new byte[]{}, ""), materialName);
            if (!TextUtils.isEmpty(extra)) {
                map.put(XorCipher.xorString(new byte[]{}, ""), extra);
            }
            sendEventWithParams(type, map);
        }

    }

    /**
     * Passes the map through unchanged to DataRouter or NetworkSyncManager.sendRequest, depending
     * on the mode.
     */
    public void sendEventWithParams(int type, Map<String, String> params) {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().sendRequest(type, params);
        } else {
            NetworkSyncManager.getInstance().sendRequest(type, params);
        }
    }

    /**
     * Sends a single string value with the type, through the typed-request method of whichever
     * backend is active.
     */
    public void sendEvent(int type, String order) {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().sendTypedRequest(type, order);
        } else {
            NetworkSyncManager.getInstance().sendTypedRequest(type, order);
        }
    }

    public void flushEvents() {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().requestRefresh();
        } else {
            NetworkSyncManager.getInstance().requestRefresh();
        }
    }

    /**
     * The string goes to the backend's sendParsedPayload, not to a user-id setter.
     */
    public void setUserId(String data) {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().sendParsedPayload(data);
        } else {
            NetworkSyncManager.getInstance().sendParsedPayload(data);
        }
    }

    public void setChannel(String channel) {
        if (isNewModeEnabled()) {
            DataRouter.getInstance().sendChannel(channel);
        } else {
            NetworkSyncManager.getInstance().sendChannel(channel);
        }
    }

    /**
     * Outside new mode every function name is reported as disabled.
     */
    public boolean getEnableFunc(String funcName) {
        if (isNewModeEnabled()) {
            return RemoteConfig.getInstance().getEnableFunc(funcName);
        } else {
            return false;
        }

    }

    /**
     * Each track method logs its first event on every call, and logs a second event whenever
     * checkFirstLaunch is true. Because that answer is cached, the second event fires on every
     * call during the first run, not just once.
     */
    public void trackStartupEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackRegisterEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackLoginEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackPurchaseEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackShareEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackAdEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void trackPageEvents() {
        MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        if (checkFirstLaunch()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    /**
     * Passes the arguments through unchanged to the shared DialogManager.
     */
    public void showUpdateDialog(String content, boolean exitOnClose, String packageName, String url) {
        DialogManager.getInstance().showUpdateDialog(content, exitOnClose, packageName, url);
    }
}
