/*
 * Keeps an ordered list of rewarded-video units (AttemptLimiter) and decides which one plays for a
 * placement. The list is built by init, or by reloadAdUnits from config maps. Every unit this
 * class creates gets one shared internal LimitListener, which forwards shown, failed, rewarded and
 * closed events to the listener set through setListener; on close it also runs playPendingAds.
 * showRewardedVideo walks the list using each unit's canShow and limit state, and falls back to
 * showFirstAvailable. When the list is empty, the placement goes to RewardedAdManager instead.
 * getInstance creates the one instance on its first call.
 */
package ads;

import android.text.TextUtils;
import android.util.Log;

import app.limit.AttemptLimiter;
import app.limit.LimitListener;
import com.appsflyer.AppGlobals;
import crypto.XorCipher;
import rewardedad.RewardedVideoAdapter;
import rewardedad.RewardedVideoSdkAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardedAdWaterfall {

    /**
     * The one instance, created lazily by getInstance.
     */
    private static RewardedAdWaterfall instance;
    /**
     * Log tag used by reloadAdUnits, built by XorCipher.xorString.
     */
    private final String TAG = XorCipher.xorString(new byte[]{
    }, "");
    /**
     * Units in play order: the index is the priority in showRewardedVideo and showFirstAvailable.
     * init and reloadAdUnits clear this list and refill it in place.
     */
    private List<AttemptLimiter> adUnits = null;
    /**
     * Set by showRewardedVideo when that call chose to start the rotation over; playPendingAds
     * reads it when an ad closes.
     */
    private boolean pendingPlay = false;
    /**
     * The listener given to every unit created here; each callback forwards to externalListener.
     */
    private LimitListener adListener;
    /**
     * The caller's listener; it may be null, and each forwarding callback checks for that.
     */
    private LimitListener externalListener;

    private RewardedAdWaterfall() {
        adUnits = new ArrayList<>();

        // Each event reads getListener() at the time it arrives, so a listener set after the units
        // were created still receives their events.
        this.adListener = new LimitListener() {
            @Override
            public void onShown(AttemptLimiter unit) {
                if (getListener() != null) {
                    getListener().onShown(unit);
                }
            }

            @Override
            public void onFailed(AttemptLimiter unit) {
                if (getListener() != null) {
                    getListener().onFailed(unit);
                }
            }

            @Override
            public void onRewarded(AttemptLimiter unit) {
                if (getListener() != null) {
                    getListener().onRewarded(unit);
                }
            }

            @Override
            public void onClosed(AttemptLimiter unit) {
                if (getListener() != null) {
                    getListener().onClosed(unit);
                }

                // After the close is forwarded, the loop counts are reset if a restart is pending,
                // so the next showRewardedVideo starts from fresh counts.
                playPendingAds();
            }
        };
    }

    public static RewardedAdWaterfall getInstance() {
        if (instance == null) {
            instance = new RewardedAdWaterfall();
        }
        return instance;
    }

    /**
     * Drops any loaded units and installs one RewardedVideoAdapter keyed by a XorCipher string, so
     * the list is never empty after init. Unlike reloadAdUnits, this does not preload.
     */
    public void init(){
        adUnits.clear();

        AttemptLimiter defaultAdUnit = new RewardedVideoAdapter(
                AppGlobals.getContext(),
                XorCipher.xorString(new byte[]{
                }, ""));

        defaultAdUnit.setListener(adListener);
        adUnits.add(defaultAdUnit);
    }

    /**
     * Null is accepted; events are then dropped silently.
     */
    public void setListener(LimitListener listener) {
        this.externalListener = listener;
    }

    public LimitListener getListener() {
        return this.externalListener;
    }

    //当前广告sdk是否开启
    private boolean isSdkEnabled() {
        return AppGlobals.isAdSdkEnabled();
    }

    /**
     * 广告联盟(AdUnit)列表初始化
     */
    public void reloadAdUnits(List<Map<String, Object>> adConfigs) {
        Log.v(TAG, XorCipher.xorString(new byte[]{
        }, ""));

        // Any exception that escapes the config loop lands in the outer catch, which replaces the
        // partly built list with the single default unit.
        try {
            // A null or empty config gives the same single default unit as init.
            if (adConfigs == null || adConfigs.size() <= 0) {
                this.adUnits.clear();
                AttemptLimiter defaultAdUnit = new RewardedVideoAdapter(
                        AppGlobals.getContext(),
                        XorCipher.xorString(new byte[]{
                        }, ""));
                defaultAdUnit.setListener(adListener);
                adUnits.add(defaultAdUnit);
            } else {
                this.adUnits.clear();

                // Each map yields exactly one unit, in config order, so list order equals config
                // order, and a source listed twice yields two units.
                for (int i = 0; i < adConfigs.size(); i++) {
                    Map<String, Object> adConfig = adConfigs.get(i);

                    // This default stays when the cast below throws ClassCastException or adConfig
                    // is null. A missing key instead sets adSource to null.
                    String adSource = XorCipher.xorString(new byte[]{
                    }, "");
                    // Stays -1 when the value is missing or cannot be parsed, and is passed to
                    // setTotalLimit as is.
                    int limit = -1;
                    int loop = -1;
                    try {
                        adSource = (String) adConfig.get(XorCipher.xorString(new byte[]{
                        }, ""));

                        Object objLimit = adConfig.get(XorCipher.xorString(new byte[]{
                        }, ""));
                        if (objLimit != null) {
                            String limitText = objLimit.toString();
                            try {
                                // Parsing through Double accepts numeric values such as 3.0 or
                                // "3.0" and gives 3. Fractions truncate toward zero, so "2.9"
                                // gives 2. Non-numeric text is ignored, leaving -1.
                                limit = (int) Double.parseDouble(limitText);
                            } catch (Exception e) {
                            }
                        }

                        Object objLoop = adConfig.get(XorCipher.xorString(new byte[]{
                        }, ""));
                        if (objLoop != null) {
                            String loopText = objLoop.toString();
                            try {
                                // Parsed like limit: "4.0" gives 4, and text that cannot be parsed
                                // leaves -1.
                                loop = (int) Double.parseDouble(loopText);
                            } catch (Exception e) {
                            }
                        }

                        Log.v(TAG, XorCipher.xorString(new byte[]{
                        }, "") + adSource + XorCipher.xorString(new byte[]{
                        }, "") + limit + XorCipher.xorString(new byte[]{
                        }, "") + loop);
                    } catch (Exception e) {
                        // A failed entry is only logged. The unit below is still built from
                        // whatever adSource, limit and loop were read before the failure.
                        e.printStackTrace();
                    }


                    //判断各种广告类型
                    if (TextUtils.equals(adSource, XorCipher.xorString(new byte[]{
                    }, ""))) {

                        // The adapter's key is the source string itself, and it carries the parsed
                        // limit and loop.
                        AttemptLimiter adUnit = new RewardedVideoAdapter(
                                AppGlobals.getContext(),
                                adSource);
                        adUnit.setTotalLimit(limit);
                        adUnit.setLoopCount(loop);
                        adUnit.setListener(adListener);

                        adUnits.add(adUnit);
                    } else if (TextUtils.equals(adSource, XorCipher.xorString(new byte[]{
                    }, ""))) {

                        // The second recognised source gets the SDK adapter instead of
                        // RewardedVideoAdapter.
                        AttemptLimiter sdkAdUnit = new RewardedVideoSdkAdapter(
                                AppGlobals.getContext(),
                                adSource);
                        sdkAdUnit.setTotalLimit(limit);
                        sdkAdUnit.setLoopCount(loop);
                        sdkAdUnit.setListener(adListener);

                        adUnits.add(sdkAdUnit);
                    } else {
                        //默认广告
                        AttemptLimiter adUnit = new RewardedVideoAdapter(
                                AppGlobals.getContext(),
                                adSource);
                        // Any other source, including null, still becomes a RewardedVideoAdapter
                        // keyed by that value, with the parsed limits.
                        adUnit.setTotalLimit(limit);
                        adUnit.setLoopCount(loop);
                        adUnit.setListener(adListener);

                        adUnits.add(adUnit);
                    }

                }
            }
        } catch (Exception e) {
            // Fallback: the partial list is discarded so no half-configured waterfall is left.
            this.adUnits.clear();

            AttemptLimiter defaultAdUnit = new RewardedVideoAdapter(
                    AppGlobals.getContext(),
                    XorCipher.xorString(new byte[]{
                    }, ""));
            defaultAdUnit.setListener(adListener);
            adUnits.add(defaultAdUnit);
        }

        // Preloading happens only while the SDK is enabled; units built while it is disabled stay
        // unloaded until a later reload.
        if (this.isSdkEnabled()) {
            if (this.adUnits != null && this.adUnits.size() > 0) {
                for (int i = 0; i < this.adUnits.size(); i++) {
                    AttemptLimiter adUnit = this.adUnits.get(i);

                    //广告列表预加载
                    adUnit.preload();
                }
            }
        }

    }

    /**
     * 一个激励视频是否可以播放
     */
    public boolean hasRewardedVideo(String placement) {
        boolean hasAd = false;

        // hasAd only ever turns true, so the result is true when any unit is ready; the loop does
        // not stop early. placement is used only by the RewardedAdManager fallback.
        if (this.adUnits != null && this.adUnits.size() > 0) {
            for (int i = 0; i < this.adUnits.size(); i++) {
                AttemptLimiter adUnit = this.adUnits.get(i);
                //判断是否可播放
                if (adUnit.isReady() || hasAd) {
                    hasAd = true;
                }
            }
        } else {

            //默认广告列表
            hasAd = RewardedAdManager.getInstance().hasRewardedVideo(placement);
        }

        return hasAd;
    }

    //播放一个广告
    private void showFirstAvailable(String placement) {
        boolean hasAd = false;

        // Plays the first ready unit in list order, ignoring canShow and limits. If none is ready,
        // or the list is empty, RewardedAdManager plays instead.
        if (this.adUnits != null && this.adUnits.size() > 0) {
            for (int i = 0; i < this.adUnits.size(); i++) {
                AttemptLimiter adUnit = this.adUnits.get(i);
                //判断是否可播放
                if (adUnit.isReady()) {
                    hasAd = true;

                    //播放此广告
                    adUnit.attempt(placement);
                    break;
                }
            }
        }

        if (!hasAd) {
            //默认广告列表
            RewardedAdManager.getInstance().showRewardedVideo(placement);
        }
    }

    //如果有延迟加载的内容
    private void playPendingAds() {
        // Acts only when showRewardedVideo left pendingPlay set; it then resets every unit's loop
        // count. The flag itself is cleared by the next showRewardedVideo.
        if (pendingPlay) {
            if (this.adUnits != null && this.adUnits.size() > 0) {
                for (int i = 0; i < this.adUnits.size(); i++) {
                    AttemptLimiter adUnit = this.adUnits.get(i);
                    adUnit.resetLoopCount();
                }
            }
        }
    }

    //尝试播放广告
    public void showRewardedVideo(String placement) {
        if (this.adUnits != null && this.adUnits.size() > 0) {
            boolean hasAd = false;
            boolean loop = false;

            int size = this.adUnits.size();
            // With one unit, limits are not consulted: the unit plays if ready, and loop is always
            // set, so its loop count is reset after every call.
            if (size == 1) {
                AttemptLimiter adUnit = adUnits.get(0);
                if (adUnit.isReady()) {
                    hasAd = true;

                    adUnit.attempt(placement);
                }
                loop = true;
            } else {
                // Units are tried in order; the first one whose canShow is true plays and ends the
                // scan.
                for (int i = 0; i < size; i++) {
                    AttemptLimiter adUnit = adUnits.get(i);
                    if (adUnit.canShow()) {
                        hasAd = true;

                        // Only the last unit being near its limit schedules a restart. For
                        // example, with 3 units, a near-limit unit at index 2 sets loop, but one
                        // at index 1 does not.
                        if (adUnit.isNearLimit()) {
                            if (i == size - 1) {
                                loop = true;
                            }
                        }

                        adUnit.attempt(placement);
                        break;
                    } else {
                        // A skipped unit that is not limited sets loop, and so does a limited last
                        // unit. Example: A cannot show but is not limited, then B plays; loop is
                        // true because of A, so all counts reset after B starts.
                        if (!adUnit.isLimited()) {
                            loop = true;
                        }else{
                            if(i==size-1){
                                loop = true;
                            }
                        }
                    }

                }
            }

            // No unit played through the limit rules: showFirstAvailable tries any ready unit,
            // then RewardedAdManager.
            if (!hasAd) {
                this.showFirstAvailable(placement);
            }

            // Cleared on every call and set again only when this call chose to restart, so an
            // older request does not carry over.
            this.pendingPlay = false;

            if (loop) {
                this.pendingPlay = true;

                // Loop counts are reset at once here, and again by playPendingAds when the ad
                // closes.
                for (int i = 0; i < this.adUnits.size(); i++) {
                    AttemptLimiter adUnit = this.adUnits.get(i);
                    adUnit.resetLoopCount();
                }
            }
        } else {
            //默认广告列表
            RewardedAdManager.getInstance().showRewardedVideo(placement);
        }

    }

}
