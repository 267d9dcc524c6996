/*
 * Keeps one wrapper per ad unit id around an AppLovin MaxRewardedAd, forwarding SDK callbacks to
 * caller-set listeners and reporting display, click and revenue events to AdEventTracker.
 * getInstance returns the cached wrapper for a known id, re-fetching its MaxRewardedAd for the
 * given activity, and builds and caches one otherwise. Because the wrapper is shared, every caller
 * using the same ad unit id shares its single rewarded listener and revenue listener. Callers load
 * with loadAd, check isReady, then showAd.
 */
package ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import crypto.XorCipher;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd {
    /**
     * Keyed by ad unit id; entries are only added, never removed, so each wrapper and its
     * listeners stay reachable for the life of the process.
     */
    private static final Map<String, RewardedAd> instances = new HashMap<>();
    private MaxRewardedAd rewardedAd;
    private MaxAdRevenueListener revenueListener;
    private MaxRewardedAdListener rewardedListener;

    /**
     * Example: two calls with "unit-A" return the same wrapper, the second replacing its
     * MaxRewardedAd with the one fetched for the new activity while keeping the listeners; a call
     * with "unit-B" creates and caches a second wrapper.
     */
    public static RewardedAd getInstance(String adUnitId, Activity activity) {
        RewardedAd instance = instances.get(adUnitId);
        if (instance != null) {
            instance.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            return instance;
        }

        RewardedAd newInstance = new RewardedAd(adUnitId, activity);
        instances.put(adUnitId, newInstance);
        return newInstance;
    }

    /**
     * Private so wrappers come only from getInstance and the cache.
     */
    private RewardedAd(String adUnitId, Activity activity) {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // Reads rewardedListener on each callback, so the listener can be set after construction
        // or changed between shows; while it is null, only the tracker reporting below still
        // happens.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoStarted(ad);
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoCompleted(ad);
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (rewardedListener != null) {
                    rewardedListener.onUserRewarded(ad, reward);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (rewardedListener != null) {
                    rewardedListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onAdDisplayed(ad);
                }
                // The tracker is called after the caller's listener, with two values from
                // XorCipher.xorString and the ad.
                AdEventTracker.reportAdEvent(XorCipher.xorString(new byte[]{}, ""),
                        XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onAdClicked(ad);
                }
                AdEventTracker.reportAdEvent(XorCipher.xorString(new byte[]{}, ""),
                        XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (rewardedListener != null) {
                    rewardedListener.onAdDisplayFailed(ad, error);
                }
            }
        });
        // Revenue is forwarded first to the caller's revenue listener, then reported to
        // AdEventTracker.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                AdEventTracker.reportAdEvent(XorCipher.xorString(new byte[]{}, ""),
                        XorCipher.xorString(new byte[]{}, ""), ad);
            }
        });
    }

    /**
     * Replaces any earlier listener, including one set by another caller that got the same wrapper
     * for this ad unit id.
     */
    public void setListener(MaxRewardedAdListener listener) {
        this.rewardedListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Delegates to whichever MaxRewardedAd the last getInstance call stored.
     */
    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void showAd() {
        rewardedAd.showAd();
    }

    /**
     * Same as showAd but passes a placement name through to the SDK.
     */
    public void showAd(String placement) {
        rewardedAd.showAd(placement);
    }

    public void loadAd() {
        rewardedAd.loadAd();
    }
}
