package com.adfly.sdk.rewardedvideo;

import android.os.Handler;
import android.os.Looper;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AdFly rewarded video, one per unit id. A load makes it ready on the main looper
 * (or fails while {@link #failLoads} is set); a show reports it and the video plays until the user
 * (a run or a test) calls {@link #close(boolean)}.
 */
public class RewardedVideoAd extends AdflyAd {
    /** Set by a test to make the next loads fail. */
    public static boolean failLoads = false;
    private static final Map<String, RewardedVideoAd> instances = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoListener listener;
    private boolean ready = false;
    private boolean showing = false;

    public static RewardedVideoAd getInstance(String unitId) {
        RewardedVideoAd ad = instances.get(unitId);
        if (ad == null) {
            ad = new RewardedVideoAd(unitId);
            instances.put(unitId, ad);
        }
        return ad;
    }

    private RewardedVideoAd(String unitId) {
        super(unitId);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (failLoads) {
                listener.onRewardedAdLoadFailure(this, new AdError(204, "no fill"));
            } else {
                ready = true;
                listener.onRewardedAdLoadSuccess(this);
            }
        });
    }

    public void show() {
        if (!ready) {
            if (listener != null) listener.onRewardedAdShowError(this, new AdError(-1, "not ready"));
            return;
        }
        ready = false;
        showing = true;
        if (listener != null) listener.onRewardedAdShowed(this);
    }

    /** The user closes the video: watched to the end, or left early. */
    public void close(boolean watched) {
        if (!showing) return;
        showing = false;
        if (listener == null) return;
        if (watched) listener.onRewardedAdCompleted(this);
        listener.onRewardedAdClosed(this);
    }
}
