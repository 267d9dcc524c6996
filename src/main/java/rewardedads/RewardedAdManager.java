/*
 * Wraps the ad SDK in a process-wide singleton that preloads one rewarded video and places
 * floating interactive ad views over the current activity. initSdk must run first: it stores the
 * application context, and once the SDK reports initialisation finished it sets initialized and
 * posts the first loadAd to the main thread. init binds the activity that showAd draws into, and
 * showAd and hideAd do nothing until initialisation ends. The loading and showing flags are
 * cleared by the SDK callbacks or by an eight-second timeout. They stop loadAd from starting
 * overlapping loads, and closing an ad starts the next load.
 */
package rewardedads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import analytics.facade.AnalyticsFacade;

import crypto.XorCipher;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.AdflyAd;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.SdkInitializationListener;
import com.adfly.sdk.rewardedvideo.RewardedVideoAd;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;

import java.util.HashMap;

public class RewardedAdManager {

    /**
     * Log tag used by every Log.v and logDebug call in this class.
     */
    private static String TAG = XorCipher.xorString(new byte[]{}, "");
    /**
     * The single instance, created on the first getInstance call.
     */
    private static RewardedAdManager instance = null;
    /**
     * The activity that hosts the floating ad views; init replaces it.
     */
    private Activity mActivity;
    /**
     * Application context from initSdk, used for the network check and the dp conversion.
     */
    private Context mContext;

    /**
     * Set only in the SDK's initialisation-finished callback. Until then, showAd, hideAd and
     * loadAd return without acting.
     */
    private boolean initialized = false;

    /**
     * True when the installed app is debuggable; only then does logDebug print.
     */
    private boolean debug = false;

    /**
     * Single-view mode: the one ad view inside adContainer.
     */
    private com.adfly.sdk.interactive.InteractiveAdView interactiveAdView = null;
    /**
     * Multi-view mode: one ad view per ad unit id, created the first time that id is shown.
     */
    private java.util.Map<String, com.adfly.sdk.interactive.InteractiveAdView> adViews = null;
    /**
     * Chooses between the single-view and per-unit paths. initSdk sets it to false, and no code in
     * this class sets it to true.
     */
    private boolean useMultiView = false;
    /**
     * Full-screen transparent layer added to the activity; it holds all floating ad views.
     */
    private android.widget.FrameLayout adContainer = null;
    private int paddingPx = 15;

    /**
     * Rewarded video unit id; loadAd does nothing while it is empty.
     */
    private String unitId;

    private RewardedVideoAd rewardedVideoAd;
    private RewardedAdListener listener;

    /**
     * True from a load request until a load callback, a show, or the timeout clears it, which
     * blocks duplicate loads.
     */
    private boolean loading = false;
    /**
     * True while a rewarded video is on screen; loadAd starts no new load in the meantime.
     */
    private boolean showing = false;
    /**
     * Main-looper handler that runs the load timeout and the first load after initialisation.
     */
    private final android.os.Handler mHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Posted 8 seconds after each load request. If no load callback removed it first, it clears
     * loading so a later loadAd can try again.
     */
    private Runnable loadTimeout = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }

        return instance;
    }

    private void logDebug(String tag, String msg) {
        if (debug) {
            android.util.Log.v(tag, msg);
        }
    }

    private int dip2px(android.content.Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so the result is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isDebug(Context context) {
        // Reads the debuggable flag from the installed application's info at run time.
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkAvailable(Context context) {
        try {
            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(XorCipher.xorString(new byte[]{}, ""));
            if (connectivityManager == null) {
                return false;
            }

            android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            if (!activeNetworkInfo.isAvailable()) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.net.Network[] networks = connectivityManager.getAllNetworks();

                for (android.net.Network network : networks) {
                    android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        // A connected VPN alone does not count; some other network must be in the
                        // CONNECTED state.
                        if (networkInfo.getType() != android.net.ConnectivityManager.TYPE_VPN
                                && networkInfo.getState().equals(android.net.NetworkInfo.State.CONNECTED)) {
                            return true;
                        }
                    }
                }
            } else {
                android.net.NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos == null) {
                    return false;
                }
                for (android.net.NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    // Floating Ad 사용 설정을 한다.
    private void setUseMultiView(boolean use) {
        useMultiView = use;
        // Uses mContext, so it must run after mContext is set, as it does in initSdk.
        paddingPx = dip2px(mContext, 10.0f); // dp in px
    }

    /**
     * The first call builds the full-screen container and its one view, and later calls reuse
     * them. The ad renders again when the view is new, when the container was hidden, or when hide
     * is false. With hide true and everything already visible, only the position changes.
     */
    private void showSingleAd(String iconAdUnitId, int width, int height, int x, int y, boolean hide) {
        boolean forceRender = !hide;

        if (adContainer == null) {
            adContainer = new android.widget.FrameLayout(mActivity);
            adContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(adContainer, params);

            params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            interactiveAdView = new com.adfly.sdk.interactive.InteractiveAdView(mActivity);
            adContainer.addView(interactiveAdView, params);
            // A newly made view has no content yet, so it renders whatever hide says.
            forceRender = true;
        }

        // In this mode hideAd hides the whole container, so showing again must make it visible and
        // redraw it.
        if (adContainer.getVisibility() != android.view.View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
            forceRender = true;
        }

        // The position is applied on every call, even when nothing is rendered again.
        interactiveAdView.setX(x);
        interactiveAdView.setY(y);

        if (forceRender) {
            interactiveAdView.showAd(width, height, false, iconAdUnitId);
        }
    }

    // Floating Ad를 보여준다.
    private void showMultiAd(String iconAdUnitId, int width, int height, int x, int y, boolean hide) {
        // Same rules as showSingleAd, but per unit id: each id gets its own view, stored in
        // adViews, so hideAd can hide just that one.
        if (adViews == null) {
            adViews = new HashMap<>();
        }

        if (adContainer == null) {
            adContainer = new android.widget.FrameLayout(mActivity);
            adContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(adContainer, params);
        }

        com.adfly.sdk.interactive.InteractiveAdView view = null;
        if (adViews.containsKey(iconAdUnitId)) {
            view = adViews.get(iconAdUnitId);
        }
        boolean forceRender = !hide;
        if (view == null) {
            view = new com.adfly.sdk.interactive.InteractiveAdView(mActivity);
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

            adContainer.addView(view, params);
            adViews.put(iconAdUnitId, view);

            forceRender = true;
        }

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            forceRender = true;
        }

        view.setX(x);
        view.setY(y);

        if (forceRender) {
            view.showAd(width, height, false, iconAdUnitId);
        }
    }

    // ad sdk를 초기화한다.
    public void initSdk(final android.app.Application app, String appKey, String appSecret, String unitId) {
        mContext = app;

        // mContext and debug are set before the empty-key check, so a missing key leaves them set
        // but never marks the manager initialised.
        debug = isDebug(app);

        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        setUnitId(unitId);
        setUseMultiView(false);

        AdFlySdk.initialize(app, new SdkConfiguration.Builder()
                .appKey(appKey)
                .appSecret(appSecret)
                .build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                initialized = true;
                // loadAd is posted to the main-looper handler, not called here, so the load and
                // its timeout always start on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }
        });
    }

    public void init(Activity activity) {
        // Moving to a different activity drops the old container and views, so the next showAd
        // rebuilds them in the new activity. The same activity keeps them.
        if (adContainer != null && activity != mActivity) {
            adContainer.removeAllViews();
            adContainer = null;
            adViews = null;
        }
        mActivity = activity;
    }

    private Activity getActivity() {
        return mActivity;
    }

    // ad를 보여준다.
    public void showAd(String iconAdUnitId, int width, int height, int x, int y, boolean hide) {
        if (getActivity() == null) {
            return;
        }

        // Failures while building or rendering views are printed and swallowed, so a failed show
        // never reaches the caller.
        try {
            if (!initialized) {
                return;
            }

            if (useMultiView) {
                showMultiAd(iconAdUnitId, width, height, x, y, hide);
            } else {
                showSingleAd(iconAdUnitId, width, height, x, y, hide);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ad를 숨긴다.
    public void hideAd(String iconAdUnitId) {
        try {
            if (!initialized) {
                return;
            }

            // Multi-view mode hides only that unit's view. Single-view mode hides the whole
            // container and ignores the id.
            if (useMultiView) {
                if (adViews != null) {
                    if (adViews.containsKey(iconAdUnitId)) {
                        adViews.get(iconAdUnitId).setVisibility(View.GONE);
                    }
                }
            } else {
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Called on load success, load failure and show error. It clears loading and removes the
     * pending timeout so that it cannot fire later.
     */
    private void cancelTimeout() {
        try {
            loading = false;
            mHandler.removeCallbacks(loadTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAdReady() {
        // False before the first loadAd creates the ad object, and whenever the SDK says no ad is
        // ready.
        return rewardedVideoAd != null && rewardedVideoAd.isReady();
    }

    /**
     * Returns silently when the SDK is not initialised, the unit id is empty, a load is pending,
     * no usable network exists, or an ad is on screen.
     */
    private void loadAd() {
        if (!initialized) {
            return;
        }

        if (TextUtils.isEmpty(unitId)) {
            return;
        }

        if (loading) {
            return;
        }

        if (!isNetworkAvailable(mContext)) {
            return;
        }

        if (showing) {
            return;
        }

        // The ad object and its listener are made once and reused for every later load.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = RewardedVideoAd.getInstance(unitId);
            // This listener keeps the flags in step and passes each event on to listener when one
            // is set.
            rewardedVideoAd.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedAdLoadSuccess(AdflyAd ad) {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                    cancelTimeout();
                    if (listener != null) {
                        listener.onRewardedAdLoadSuccess(ad);
                    }
                }

                @Override
                public void onRewardedAdLoadFailure(AdflyAd ad, AdError error) {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + error.toString());
                    cancelTimeout();
                    if (listener != null) {
                        listener.onRewardedAdLoadFailure(ad, error);
                    }
                }

                @Override
                public void onRewardedAdShowed(AdflyAd ad) {
                    logDebug(TAG, XorCipher.xorString(new byte[]{}, ""));
                    // Marks the ad as on screen and ends the loading state.
                    showing = true;
                    loading = false;
                    // The ad's unit id fills both the name and the extra argument, and the score
                    // is 0.
                    reportEvent(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), ad.getUnitId(), XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), 0, "", "", XorCipher.xorString(new byte[]{}, ""), ad.getUnitId());
                    if (listener != null) {
                        listener.onRewardedAdShowed(ad);
                    }
                }

                @Override
                public void onRewardedAdShowError(AdflyAd ad, AdError error) {
                    logDebug(TAG, XorCipher.xorString(new byte[]{}, "") + error);
                    cancelTimeout();
                    // Clearing showing here lets a later loadAd start again after a failed show.
                    showing = false;
                    if (listener != null) {
                        listener.onRewardedAdShowError(ad, error);
                    }
                }

                @Override
                public void onRewardedAdCompleted(AdflyAd ad) {
                    logDebug(TAG, XorCipher.xorString(new byte[]{}, ""));
                    if (listener != null) {
                        listener.onRewardedAdCompleted(ad);
                    }
                }

                @Override
                public void onRewardedAdClosed(AdflyAd ad) {
                    logDebug(TAG, XorCipher.xorString(new byte[]{}, ""));
                    showing = false;
                    if (listener != null) {
                        listener.onRewardedAdClosed(ad);
                    }

                    // Both flags are false before loadAd, so a new ad is requested right away,
                    // unless the unit id or network checks stop it.
                    loading = false;
                    loadAd();
                }

                @Override
                public void onRewardedAdClick(AdflyAd ad) {
                    logDebug(TAG, XorCipher.xorString(new byte[]{}, ""));
                    reportEvent(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), ad.getUnitId(), XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), 0, "", "", XorCipher.xorString(new byte[]{}, ""), ad.getUnitId());
                    if (listener != null) {
                        listener.onRewardedAdClick(ad);
                    }
                }
            });
        }

        // showing is already false here; loading becomes true to block further requests until a
        // callback or the timeout.
        showing = false;
        loading = true;
        rewardedVideoAd.loadAd();
        // If no load callback arrives within 8000 ms, loadTimeout clears loading so the next
        // isReadyOrLoad can start a new load.
        mHandler.postDelayed(loadTimeout, 8 * 1000);
        logDebug(TAG, XorCipher.xorString(new byte[]{}, ""));
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when an ad is ready now. Otherwise it starts a load, subject to loadAd's
     * guards, and returns false, so a later call may find the ad ready.
     */
    public boolean isReadyOrLoad() {
        if (isAdReady()) {
            return true;
        } else {
            loadAd();
            return false;
        }
    }

    /**
     * When no ad is ready this does nothing and starts no load.
     */
    public void show() {
        if (isAdReady()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Passes all ten values unchanged, and in the same order, to
     * AnalyticsFacade.logPurchaseDetailed.
     */
    private void reportEvent(String category, String type, String name, String key, String value, double score, String fv, String description, String state, String extra) {
        AnalyticsFacade.logPurchaseDetailed(category, type, name, key, value, score, fv, description, state, extra);
    }
}
