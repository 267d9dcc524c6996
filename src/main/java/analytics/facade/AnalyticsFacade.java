/*
 * Static facade that routes app analytics through one LifecycleListener backend, which init
 * creates once. init stores the application context, records a start timestamp and registers a
 * SessionTracker. Its callbacks report session time to MobclickAgent and send a session map event
 * through the backend. init then picks DebugBackend or EventQueue2 by mode and sends startup
 * events. Most public log/send methods check the backend, drop empty names, may filter through
 * UrlRules, wrap the payload in a JsonParam subtype and pass it to dispatch, which calls
 * backend.onMessage. The login methods store values through AppUtils on the AppContext handler,
 * then call backend.onDestroy.
 */
package analytics.facade;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.rules.UrlRules;
import app.support.AppContext;
import crypto.XorCipher;
import session.SessionListener;
import session.SessionTracker;
import params.AdEventData;
import params.JsonParam;
import params.NameCountParam;
import params.NameJsonParam;
import params.NameMapParam;
import params.NameStringParam;
import params.NameValueParam;

public class AnalyticsFacade {

    /**
     * Computed once at class load and used as the tag for every Log call here.
     */
    private static String TAG = XorCipher.xorString(new byte[]{}, "");

    /**
     * Null until init assigns it, and init never reassigns it. Any method that needs it returns
     * early while it is null.
     */
    private static LifecycleListener backend;

    public static void init(Application application) {
        init(application, XorCipher.xorString(new byte[]{}, ""));
    }

    /**
     * AppContext.init runs on every call, including repeats, before the guard. The guard means
     * only a call made while backend is still null registers the tracker and sends startup events.
     */
    public static void init(Application application, String mode) {

        AppContext.init(application);

        if (backend != null) {
            return;
        }

        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));

        AppUtils.putLong(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), System.currentTimeMillis());
        try {

            // The tracker is registered before backend is assigned, so a session callback that
            // fires early can find backend null. onSessionStart checks for this, and
            // dispatchMapEvent logs and returns.
            new SessionTracker().init(application, new SessionListener() {
                @Override
                public void onSessionStart() {
                    if (backend != null)
                        backend.onStart();
                }

                @Override
                public void onSessionEnd(String sessionId, long sessionEndTime, final long sessionTotalTime) {
                    try {
                        MobclickAgent.onEventValue(AppContext.getContext(),
                                XorCipher.xorString(new byte[]{}, ""),
                                new HashMap<String, String>(),
                                (int) sessionTotalTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSessionPing(String sessionId, long sessionStartTime, final long currentTime, final long sessionTotalTime) {


                    try {
                        MobclickAgent.onEventValue(AppContext.getContext(),
                                XorCipher.xorString(new byte[]{}, ""),
                                new HashMap<String, String>(),
                                (int) sessionTotalTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MobclickAgent.onEvent(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""));
                    } catch (Exception e){
                    }

                    try {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject obj = new JSONObject();
                        obj.put(XorCipher.xorString(new byte[]{}, ""), sessionId);
                        obj.put(XorCipher.xorString(new byte[]{}, ""), sessionStartTime);
                        obj.put(XorCipher.xorString(new byte[]{}, ""), currentTime);
                        obj.put(XorCipher.xorString(new byte[]{}, ""), (double) sessionTotalTime / 1000);
                        map.put(XorCipher.xorString(new byte[]{}, ""), obj);
                        dispatchMapEvent(XorCipher.xorString(new byte[]{}, ""), map, true, false);
                        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + (double) sessionTotalTime / 1000);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onActivityReport(final String currentActivityName, final long sessionStartTime, final String firstActName, final long sessionTotalTime, final long avg) {

                }

                @Override
                public void onActivityResumed(final Activity activity) {
                }

                @Override
                public void onActivityPaused(final Activity activity) {
                }

                // Routes idle through the private onPause, which forwards to backend.onPause or
                // logs an error if there is no backend yet.
                @Override
                public void onActivityIdle() {
                    onPause();
                }
            });
        } catch (Exception e) {
        }

        try {
            // Only a mode equal to this one constant selects DebugBackend. Every other value gets
            // EventQueue2, including the value passed by the one-argument init.
            if (TextUtils.equals(mode, XorCipher.xorString(new byte[]{}, ""))) {
                backend = new DebugBackend();
                Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + mode);
            } else {
                backend = new EventQueue2();
                Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + mode);
            }
        } catch (Exception e) {
        }

        try {
            // A double-brace map, which is an anonymous HashMap subclass. It is sent unfiltered
            // and without requestNow, so the backend decides when it is sent.
            Map<String, Object> params = new HashMap<String, Object>() {{
                put(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                put(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
            }};
            dispatchMapEvent(XorCipher.xorString(new byte[]{}, ""), params, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null args map is passed through to NameMapParam unchanged, with requestNow true.
        dispatchMapEvent(XorCipher.xorString(new byte[]{}, ""), null, true, false);

        try {
            MobclickAgent.onEvent(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""));
            Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogDebug(boolean enabled) {

    }

    private static void onResume() {
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        if (backend != null) {
            backend.onResume();
        }
    }

    private static void onPause() {
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        backend.onPause();
    }

    public static void logPurchase(final String deviceId, final String orderId, final String goodsId, final String goodsName, final String channelId, final double price) {

        logPurchaseDetailed(deviceId, orderId, goodsId, goodsName, channelId, price, null, null, null, null);
    }

    /**
     * The float widens to double before logging, so 0.99f arrives as 0.9900000095367432.
     */
    public static void logPurchaseFloat(final String deviceId, final String orderId, final String goodsId, final String goodsName, final String channelId, final float price) {

        logPurchaseDetailed(deviceId, orderId, goodsId, goodsName, channelId, price, null, null, null, null);
    }

    /**
     * Purchases always go through enqueue, which forces requestNow true. The short overloads leave
     * currency, adUnitId, networkName and creativeId null. Unlike the event senders, this method
     * does not check any name for emptiness.
     */
    public static void logPurchaseDetailed(final String deviceId,
                                           final String orderId,
                                           final String goodsId,
                                           final String goodsName,
                                           final String channelId,
                                           final double price,
                                           final String currency,
                                           final String adUnitId,
                                           final String networkName,
                                           final String creativeId) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + deviceId +
                XorCipher.xorString(new byte[]{}, "") + orderId + XorCipher.xorString(new byte[]{}, "") + channelId +
                XorCipher.xorString(new byte[]{}, "") + price);
        enqueue(XorCipher.xorString(new byte[]{}, ""), new AdEventData(deviceId, orderId, goodsId, goodsName, channelId, price, currency, adUnitId, networkName, creativeId));
    }

    public static void logCountEvent(final String name, final int count) {
        sendCountEvent(name, count, false);
    }

    /**
     * The name is logged before the emptiness check, so an empty name is logged and then dropped.
     * A valid event goes to the backend and also to trackEvent for attribution.
     */
    public static void sendCountEvent(final String name, final int count, final boolean requestNow) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        dispatch(XorCipher.xorString(new byte[]{}, ""), new NameCountParam(name, count), requestNow);
        trackEvent(name);
    }

    public static void logLabelEvent(final String name, final String label) {
        sendLabelEvent(name, label, false);
    }

    public static void sendLabelEvent(final String name, final String label, final boolean requestNow) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        dispatch(XorCipher.xorString(new byte[]{}, ""), new NameValueParam(name, label), requestNow);

        // Label events reach attribution only when the name ends with this suffix, while every
        // non-empty label event goes to the backend.
        if (name.endsWith(XorCipher.xorString(new byte[]{}, ""))) {
            trackEvent(name);
        }
    }

    public static void logMapEvent(final String name, final Map<String, Object> args) {
        sendMapEvent(name, args, false);
    }

    public static void sendMapEvent(final String name, final Map<String, Object> args, final boolean requestNow) {

        dispatchMapEvent(name, args, requestNow, true);
    }

    /**
     * When needFilter is true, as it is when called from sendMapEvent, UrlRules.acceptsParams must
     * approve the name and args, or the event is logged and dropped. The internal session and
     * startup events pass false.
     */
    public static void dispatchMapEvent(final String name, final Map<String, Object> args, final boolean requestNow, boolean needFilter) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (needFilter) {
            if (!UrlRules.getInstance().acceptsParams(name, args)) {
                Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + name);
                return;
            }
        }

        dispatch(XorCipher.xorString(new byte[]{}, ""), new NameMapParam(name, args), requestNow);
    }

    public static void logJsonEvent(final String name, final JSONObject jsonObject) {

        dispatchJsonEvent(name, jsonObject, false);
    }

    /**
     * There is no empty-name check here, so a null or empty name reaches NameJsonParam.
     * sendJsonStringEvent also lands here.
     */
    public static void dispatchJsonEvent(final String name, final JSONObject jsonObject, final boolean requestNow) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        dispatch(XorCipher.xorString(new byte[]{}, ""), new NameJsonParam(name, jsonObject), requestNow);
    }

    public static void logFilteredEvent(final String name, final String value) {
        sendFilteredEvent(name, value, false);
    }

    public static void sendFilteredEvent(final String name, final String value, final boolean requestNow) {

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // The name and value pair must pass UrlRules.acceptsHostPair, or the event is dropped
        // after a log line.
        if (!UrlRules.getInstance().acceptsHostPair(name, value)) {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + name);
            return;
        }

        dispatch(XorCipher.xorString(new byte[]{}, ""), new NameStringParam(name, value), requestNow);
    }

    public static void logJsonStringEvent(final String name, final String jsonString) {
        sendJsonStringEvent(name, jsonString, false);
    }

    public static void sendJsonStringEvent(final String name, final String jsonString, final boolean requestNow) {
        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        try {
            // Malformed JSON text throws JSONException, which is printed, and the event is dropped
            // without reaching the backend.
            dispatchJsonEvent(name, new JSONObject(jsonString), requestNow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void enqueue(final String postType, final JsonParam jp) {
        // The same as dispatch, with requestNow fixed to true.
        dispatch(postType, jp, true);
    }

    private static void dispatch(final String postType, final params.JsonParam jp, boolean requestNow) {
        // Reads the static field once into a local, so the null check and the call use the same
        // reference.
        LifecycleListener b = backend;
        if (b == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        b.onMessage(postType, jp, requestNow);
    }

    public static void flush() {
        LifecycleListener b = backend;
        if (b == null) {
            return;
        }
        // Calls backend.onStop. Before init this does nothing, without logging.
        b.onStop();
    }

    public static void onLoginSuccess(final String deviceId, final String url) {
        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        // Both values must be non-empty. This also keeps charAt(length - 1) below in range, since
        // the string has at least one character.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url)) {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            // The storing and the backend call run later on the AppContext handler, not on the
            // caller's thread.
            AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + deviceId + XorCipher.xorString(new byte[]{}, "") + url);
                    String baseUrl = url;
                    // Only one trailing slash is removed: "host/api/" becomes "host/api", but
                    // "host/api//" keeps one slash.
                    if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
                        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    }

                    AppUtils.putString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), baseUrl);


                    // String.replace swaps every occurrence of the first constant for the second,
                    // not only the first match.
                    final String eventUrl = baseUrl.replace(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));

                    com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + eventUrl);

                    AppUtils.putString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), deviceId);
                    AppUtils.putString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), eventUrl);
                    // Called only after the base URL, device id and derived URL have all been
                    // written through AppUtils.
                    backend.onDestroy();
                }
            });
        } else {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
        }


    }

    public static void onLoginWithToken(final long last, final String token, final String url) {
        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        // last must be positive and both strings non-empty. Otherwise only an error is logged and
        // nothing is stored.
        if (last > 0 && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(url)) {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // the token itself is kept out of the log
                    com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + last + XorCipher.xorString(new byte[]{}, "") + XorCipher.xorString(new byte[]{}, "") + url);
                    String baseUrl = url;
                    if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
                        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    }
                    // Every occurrence of the first constant is removed, and then each occurrence
                    // of the second is swapped for the third.
                    String mainUrl = baseUrl.replace(XorCipher.xorString(new byte[]{}, ""), "").replace(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
                    com.appsflyer.SdkLog.v(TAG, XorCipher.xorString(new byte[]{}, "") + mainUrl);

                    AppUtils.putString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), mainUrl);
                    AppUtils.putLong(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), last);
                    AppUtils.putString(AppContext.getContext(), XorCipher.xorString(new byte[]{}, ""), token);
                    // Called only after the URL, last and token have been stored.
                    backend.onDestroy();
                }
            });
        } else {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public static void setEnabled(boolean enabled) {

        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + enabled);

        if (backend == null) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        // Forwards the flag to backend.onVisibilityChanged. The value is logged even when there is
        // no backend yet.
        backend.onVisibilityChanged(enabled);
    }

    /**
     * Any exception from the attribution call is printed and swallowed, so count and label senders
     * never throw because of it.
     */
    private static void trackEvent(String eventName){
        try{
            com.appsflyer.Attribution.logEvent(eventName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments and does nothing, so it creates no backend.
     */
    public static void init(){}
}
