/*
 * Builds a priority-ordered waterfall of rewarded video ad units from config maps and shows one
 * when asked, using RewardedAdManager when the list is empty or, at show time, when no unit is
 * ready. Each unit created here gets the same internal listener, which forwards shown, failed,
 * rewarded and closed events to whichever external listener is set when the event arrives.
 * loadAdConfigs or init must fill the list before showRewardedVideo walks it. When a show needs
 * the loop counters restarted, they are reset at once and a pending flag makes each later close
 * reset them again.
 */
package app.rewarded;

import android.text.TextUtils;
import android.util.Log;

import app.limit.AttemptLimiter;
import app.limit.LimitListener;

import common.AppContext;

import crypto.XorCipher;

import ads.AdFlyRewardedVideoUnit;

import rewardedads.RewardedAdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One listener is attached to every rewarded video ad and its events are passed on to the external listener.
 * Handles the display of rewarded videos loaded from the ad configs.
 */

public class RewardedVideoManager {

    private final String TAG = XorCipher.xorString(new byte[]{}, "");

    private static RewardedVideoManager instance;

    /**
     * Shared forwarder for all units; it reads getListener() per event, so a listener set after
     * loading still receives events.
     */
    private LimitListener rewardListener = null;

    private LimitListener externalListener = null;
    /**
     * Waterfall in priority order, index 0 tried first; created in the constructor and only
     * cleared or refilled afterwards.
     */
    private List<AttemptLimiter> adList = null;

    /**
     * Set by showRewardedVideo when it reset loop counters; reloadIfPending never clears it, so
     * every close until the next show repeats the reset.
     */
    private boolean reloadPending = false;

    private RewardedVideoManager() {
        adList = new ArrayList<>();

        rewardListener = new LimitListener() {
            @Override
            public void onShown(AttemptLimiter adInstance) {
                if (getListener() != null)
                    getListener().onShown(adInstance);
            }

            @Override
            public void onFailed(AttemptLimiter adInstance) {
                if (getListener() != null)
                    getListener().onFailed(adInstance);
            }

            @Override
            public void onRewarded(AttemptLimiter adInstance) {
                if (getListener() != null)
                    getListener().onRewarded(adInstance);
            }

            @Override
            public void onClosed(AttemptLimiter adInstance) {
                if (getListener() != null)
                    getListener().onClosed(adInstance);
                // Runs after the external onClosed, so that listener sees the close before
                // counters are reset.
                reloadIfPending();
            }
        };
    }

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    /**
     * Replaces the list with one default unit, so calling it after loadAdConfigs discards the
     * configured units.
     */
    public void init() {
        adList.clear();
        AdFlyRewardedVideoUnit adUnit = new AdFlyRewardedVideoUnit(AppContext.getApplication(), XorCipher.xorString(new byte[]{}, ""));
        adUnit.setListener(rewardListener);
        adList.add(adUnit);
    }

    public void setListener(LimitListener listener) {
        externalListener = listener;
    }

    public LimitListener getListener() {
        return externalListener;
    }

    private boolean isReleaseMode() {
        return AppContext.getReleaseMode();
    }

    public void loadAdConfigs(List<Map<String, Object>> adConfigs) {
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        try {
            // A null or empty config list takes the else branch and leaves one default unit, as
            // init does.
            if (adConfigs != null && adConfigs.size() > 0) {
                adList.clear();
                for (int i = 0; i < adConfigs.size(); i++) {
                    AttemptLimiter adUnit;
                    Map<String, Object> adConfig = adConfigs.get(i);
                    String adSource = XorCipher.xorString(new byte[]{}, "");
                    // -1 stays when a key is missing or its value is not numeric, and is passed as
                    // is to setTotalLimit and setLoopCount.
                    int limit = -1;
                    int interval = -1;
                    try {
                        adSource = (String) adConfig.get(XorCipher.xorString(new byte[]{}, ""));
                        String limitKey = XorCipher.xorString(new byte[]{}, "");
                        Object limitValue = adConfig.get(limitKey);
                        if (limitValue != null) {
                            String limitText = limitValue.toString();
                            try {
                                // Parsing through double accepts values such as "3.0" from parsed
                                // JSON; the cast truncates, so "3.7" gives 3.
                                limit = (int) Double.parseDouble(limitText);
                            } catch (Exception e) {
                                // a malformed number keeps the default of -1
                            }
                        }
                        String intervalKey = XorCipher.xorString(new byte[]{}, "");
                        Object intervalValue = adConfig.get(intervalKey);
                        if (intervalValue != null) {
                            String intervalText = intervalValue.toString();
                            try {
                                interval = (int) Double.parseDouble(intervalText);
                            } catch (Exception e) {
                                // a malformed number keeps the default of -1
                            }
                        }
                        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + adSource + XorCipher.xorString(new byte[]{}, "") + limit + XorCipher.xorString(new byte[]{}, "") + interval ) ;
                    } catch (Exception e) {
                        // a broken entry keeps the values read so far
                    }
                    // Only entries whose source matches the one recognized name become units; if
                    // none match, adList stays empty and later calls go straight to
                    // RewardedAdManager.
                    if (TextUtils.equals(adSource, XorCipher.xorString(new byte[]{}, ""))) {
                        adUnit = new AdFlyRewardedVideoUnit(AppContext.getApplication(), adSource);
                        adUnit.setTotalLimit(limit);
                        adUnit.setLoopCount(interval);
                        adUnit.setListener(rewardListener);
                        adList.add(adUnit);
                    }
                }
            } else {
                adList.clear();
                AttemptLimiter adUnit = new AdFlyRewardedVideoUnit(AppContext.getApplication(), XorCipher.xorString(new byte[]{}, ""));
                adUnit.setListener(rewardListener);
                adList.add(adUnit);
            }
        } catch (Exception e) {
            // An exception escaping the loop drops any units built so far and falls back to the
            // single default unit.
            adList.clear();
            AttemptLimiter adUnit = new AdFlyRewardedVideoUnit(AppContext.getApplication(), XorCipher.xorString(new byte[]{}, ""));
            adUnit.setListener(rewardListener);
            adList.add(adUnit);
        }
        // Counters of freshly built units are reset only in release mode.
        if (isReleaseMode() && adList != null && adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                adList.get(i).reset();
            }
        }
    }

    public boolean hasRewardedVideo(String trigger) {
        boolean isAvailable = false;
        // True as soon as any unit reports ready, in list order; limits are not checked here.
        if (adList != null && adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                isAvailable = adList.get(i).isReady();
                if (isAvailable) break;
            }
        } else {
            isAvailable = RewardedAdManager.getInstance().isReadyOrLoad();
        }
        return isAvailable;
    }

    /**
     * Ignores canShow and limits: attempts the first ready unit, and only if none is ready shows
     * through RewardedAdManager.
     */
    private void showFallback(String trigger) {
        boolean isAvailable = false;
        if (adList != null && adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                AttemptLimiter adUnit = adList.get(i);
                if (adUnit.isReady()) {
                    adUnit.attempt(trigger);
                    isAvailable = true;
                    break;
                }
            }
        }
        if (!isAvailable) {
            RewardedAdManager.getInstance().show();
        }
    }
    private void reloadIfPending(){
        if(reloadPending){
            if (adList != null && adList.size() > 0) {
                for (int i = 0; i < adList.size(); i++) {
                    adList.get(i).resetLoopCount();
                }
            }
        }
    }

    /* Walks the waterfall and shows the first ad that can be shown, falls back to any
    ready ad, and resets the loop counters when the waterfall has to start over. */
    public void showRewardedVideo(String trigger) {
        boolean isVideoDisplayed = false;
        boolean isReloadNeeded = false;
        if (adList != null && adList.size() > 0) {
            int waterfallCount = adList.size();
            // A single unit is attempted only when ready, limits are never consulted, and a reload
            // is always marked so its loop count restarts after every show.
            if (waterfallCount == 1) {
                AttemptLimiter adUnit = adList.get(0);
                if (adUnit.isReady()) {
                    adUnit.attempt(trigger);
                    isVideoDisplayed = true;
                }
                isReloadNeeded = true;
            } else {
                for (int i = 0; i < waterfallCount; i++) {
                    AttemptLimiter adUnit = adList.get(i);
                    // The first unit whose canShow is true is attempted. A reload is marked if a
                    // skipped unit is not limited, if the last unit is limited, or if the chosen
                    // unit is last and near its limit. Example with three units: unit 0 limited,
                    // unit 1 can show; unit 0 is limited and not last, unit 1 is not last, so no
                    // reset. If all three are limited, the last sets the reload, showFallback runs
                    // and counters reset.
                    if (adUnit.canShow()) {
                        if (adUnit.isNearLimit() && i == (waterfallCount - 1))
                            isReloadNeeded = true;
                        adUnit.attempt(trigger);
                        isVideoDisplayed = true;
                        break;
                    } else {
                        if (!adUnit.isLimited())
                            isReloadNeeded = true;
                        else if (i == (waterfallCount - 1))
                            isReloadNeeded = true;
                    }
                }
            }
            // A unit rejected by canShow can still be attempted here if it is ready.
            if (!isVideoDisplayed) {
                showFallback(trigger);
            }

            // Cleared first so the flag stays set only when this call resets counters.
            reloadPending = false;
            if (isReloadNeeded) {
                reloadPending = true;
                for (int i = 0; i < adList.size(); i++) {
                    adList.get(i).resetLoopCount();
                }
            }
        } else {
            // With no units the show goes straight to RewardedAdManager without a readiness check.
            RewardedAdManager.getInstance().show();
        }

    }
}
