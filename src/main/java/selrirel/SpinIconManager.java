/*
 * Wraps the OkSpin SDK as a singleton that places icon views over an activity's content and relays
 * SDK events. init(Application, key) starts the SDK and installs a listener that forwards each
 * callback to the registered SpinEventListener, and reports icon clicks and interactive opens to
 * AnalyticsFacade. init(Activity) sets the host activity. loadIcon and showIcon do nothing until
 * the SDK's init-success callback sets the initialized flag. showIcon lazily adds a transparent
 * full-screen FrameLayout over the activity, caches each icon id's view, and reuses it on later
 * calls; hideIcon detaches that view and drops it from the cache.
 */
package selrirel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import analytics.facade.AnalyticsFacade;

import crypto.XorCipher;

import com.spin.ok.gp.OkSpin;
import com.spin.ok.gp.utils.Error;

import java.util.HashMap;
import java.util.Map;

public class SpinIconManager {
    /**
     * Tag for every Log call in this class.
     */
    private static String TAG = XorCipher.xorString(new byte[]{}, "");
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SpinIconManager INSTANCE = null;

    /**
     * Set by init(Application, key) from the app's debuggable flag; it gates only logVerbose,
     * while the direct Log.v calls log regardless.
     */
    private boolean debug = false;
    
    /**
     * Set true only in the SDK's onInitSuccess callback. If OkSpin already reports itself
     * initialized when init runs, no listener is installed here and this stays false.
     */
    private boolean initialized = false;
    /**
     * May be null; every relay checks it at event time, so it can be set before or after init.
     */
    private SpinEventListener listener = null;
    /**
     * Host activity from init(Activity); showIcon returns early while it is null.
     */
    private Activity mActivity = null;


    /**
     * Overlay built by showIcon on first use and cleared by init(Activity) when the activity
     * changes.
     */
    private FrameLayout iconContainer = null;

    /**
     * Last id passed to loadIcon, recorded even before initialization; used only in failure log
     * messages.
     */
    private String lastIconId = "";

    /**
     * Icon id to the view returned by OkSpin.showIcon, so repeated showIcon calls move the same
     * view instead of asking the SDK again; hideIcon removes entries.
     */
    private Map<String, View> loadedIconViews = new HashMap<>();

    private SpinIconManager() {

    }

    public static SpinIconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpinIconManager();
        }
        return INSTANCE;
    }

    /**
     * Writes only when debug is true.
     */
    private void logVerbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * True when FLAG_DEBUGGABLE is set in the application info.
     */
    private boolean isDebug(Context context){
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(XorCipher.xorString(new byte[]{}, ""));
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    return false;
                } else if (!activeNetworkInfo.isAvailable()) {
                    return false;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Network[] networks = connectivityManager.getAllNetworks();
                        int networkCount = networks.length;

                        for(int index = 0; index < networkCount; ++index) {
                            Network network = networks[index];
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                                return true;
                            }
                        }
                    } else {
                        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                        if (allNetworkInfo == null) {
                            return false;
                        }

                        int infoCount = allNetworkInfo.length;

                        for(int index = 0; index < infoCount; ++index) {
                            NetworkInfo info = allNetworkInfo[index];
                            if (info.isConnected()) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * May return null before init(Activity) is called.
     */
    private Activity getActivity() {
        return mActivity;
    }



    /**
     * A null or empty key returns before debug is even set. The SDK is started and the listener
     * installed only when OkSpin is not yet initialized, so a second call keeps the first
     * listener.
     */
    public void init(Application application, String key) {
        if (TextUtils.isEmpty(key) ) {
            return;
        }
        debug = isDebug(application);
        if (!OkSpin.isInit()) {
            OkSpin.initSDK(key);
            // The anonymous listener reads the listener field on each event, so a later
            // setListener call still takes effect.
            OkSpin.setListener(new OkSpin.SpinListener() {
                @Override
                public void onInitSuccess() {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                    // Set before relaying, so the app's onInitSuccess can call loadIcon and have
                    // it reach the SDK.
                    initialized = true;
                    if (listener != null) {
                        listener.onInitSuccess();
                    }

                }
                @Override
                public void onInitFailed(Error error) {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + error.getMsg());
                    if (listener != null) {
                        listener.onInitFailed(error);
                    }
                }
                @Override
                public void onIconReady(String iconId) {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                    if (listener != null) {
                        listener.onIconReady(iconId);
                    }
                }
                @Override
                public void onIconLoadFailed(String iconId, Error error) {
                    // lastIconId may differ from iconId if loadIcon was called again before this
                    // failure arrived.
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + error.getMsg() + " " + lastIconId);
                    if (listener != null) {
                        listener.onIconLoadFailed(iconId, error);
                    }
                }
                @Override
                public void onIconShowFailed(String iconId, Error error) {
                    Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + error.getMsg() + " " + lastIconId);
                    if (listener != null) {
                        listener.onIconShowFailed(iconId, error);
                    }
                }
                @Override
                public void onIconClick(String iconId) {
                    logVerbose(TAG, XorCipher.xorString(new byte[]{}, ""));
                    // The icon id is sent both as the ad name and the tag, with price 0 and empty
                    // currency and id.
                    reportEvent(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), iconId, XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), 0d, "", "", XorCipher.xorString(new byte[]{}, ""), iconId);
                    if (listener != null) {
                        listener.onIconClick(iconId);
                    }

                }
                @Override
                public void onInteractiveOpen(String iconId) {
                    logVerbose(TAG, XorCipher.xorString(new byte[]{}, ""));
                    // Same report shape as onIconClick, with the icon id in both name and tag
                    // positions.
                    reportEvent(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), iconId, XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), 0d, "", "", XorCipher.xorString(new byte[]{}, ""), iconId);
                    if (listener != null) {
                        listener.onInteractiveOpen(iconId);
                    }
                }
                @Override
                public void onInteractiveOpenFailed(String iconId, Error error) {
                    logVerbose(TAG, XorCipher.xorString(new byte[]{}, ""));
                    if (listener != null) {
                        listener.onInteractiveOpenFailed(iconId, error);
                    }
                }
                // Close and offer-wall events are only relayed, with no logging or reporting.
                @Override
                public void onInteractiveClose(String iconId) {
                    if (listener != null) {
                        listener.onInteractiveClose(iconId);
                    }

                }
                @Override
                public void onOfferWallOpen(String iconId) {
                    if (listener != null) {
                        listener.onOfferWallOpen(iconId);
                    }

                }
                @Override
                public void onOfferWallOpenFailed(String iconId, Error error) {
                    if (listener != null) {
                        listener.onOfferWallOpenFailed(iconId, error);
                    }
                }
                @Override
                public void onOfferWallClose(String iconId) {
                    if (listener != null) {
                        listener.onOfferWallClose(iconId);
                    }

                }
            });
        }
    }

    /**
     * On a new activity the old overlay's children are removed and the container dropped, so the
     * next showIcon builds one on the new activity. Cached views stay in loadedIconViews; having
     * no parent now, they are re-added by showIcon. Passing the same activity keeps the overlay.
     */
    public void init(Activity activity){
        if (iconContainer != null && activity != mActivity) {
            iconContainer.removeAllViews();
            iconContainer = null;
        }
        mActivity = activity;
    }

    /**
     * Replaces any earlier listener; null silences relays.
     */
    public void setListener(SpinEventListener listener) {
        this.listener = listener;
    }

    /**
     * lastIconId is stored before the initialized check, so ignored calls still show up in failure
     * logs. Results arrive through onIconReady or onIconLoadFailed.
     */
    public void loadIcon(String iconId) {
        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + iconId);
        lastIconId = iconId;
        if (!initialized) {
            return;
        }

        OkSpin.loadIcon(iconId);
    }

    /**
     * Delegates straight to the SDK without checking initialized.
     */
    public boolean isIconReady(String iconId) {
        return OkSpin.isIconReady(iconId);
    }

    /**
     * Width, height, x and y are applied as given, in pixels, with no dp conversion. Nothing
     * happens until both SDK initialization and init(Activity) are done.
     */
    public void showIcon(String iconId, int width, int height, int x, int y) {
        if (!initialized) {
            return;
        }
        try {

            if(getActivity() == null){
                return;
            }

            // addContentView layers the container above the activity's existing content; it is
            // built once per activity.
            if(iconContainer == null){
                iconContainer = new FrameLayout(getActivity());
                iconContainer.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(iconContainer, params);
            }


            // The SDK is asked for a view only on a cache miss; a null result is not cached, so
            // the next call asks again.
            View iconView = loadedIconViews.get(iconId);
            if (iconView == null) {
                iconView = OkSpin.showIcon(iconId);
                if (iconView != null) {
                    loadedIconViews.put(iconId, iconView);
                }
            }
            if (iconView != null) {

                // An attached view only moves; the width and height passed in are ignored until it
                // is re-added.
                if (iconView.getParent() != null) {
                    iconView.setX(x);
                    iconView.setY(y);
                } else {
                    // Size is applied only when the view is first added to the container.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    iconView.setX(x);
                    iconView.setY(y);


                    iconContainer.addView(iconView, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id does nothing. Because the entry is removed, the next showIcon for this id asks
     * the SDK for a new view.
     */
    public void hideIcon(String iconId) {
        try {
            View iconView = loadedIconViews.remove(iconId);
            if (iconView != null && iconView.getParent() != null) {
                ((ViewGroup) iconView.getParent()).removeView(iconView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInteractiveReady(String iconId) {
        return OkSpin.isInteractiveReady(iconId);
    }

    /**
     * Delegates without checking initialized; outcome arrives via onInteractiveOpen or
     * onInteractiveOpenFailed.
     */
    public void openInteractive(String iconId) {
        OkSpin.openInteractive(iconId);
    }

    /**
     * Passes all ten arguments unchanged and in the same order to
     * AnalyticsFacade.logPurchaseDetailed.
     */
    private void reportEvent(String key, String appid, String adName, String adid, String type, double price, String currency, String id, String network, String tag) {

        AnalyticsFacade.logPurchaseDetailed(key, appid, adName, adid, type, price, currency, id, network, tag);
    }


}
