package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the AppLovin MAX stand-in: what the interstitial and the rewarded ad share. A load
 * delivers an ad on the main looper (or fails while {@link #failLoads} is set); a show consumes
 * it, reports the display and its revenue, and the ad stays on screen until the user (a run or a
 * test) calls {@link #click()} or {@link #close()}.
 */
public class FullscreenAd {
    /** Set by a test to make the next loads fail. */
    public static boolean failLoads = false;
    private static final Map<String, FullscreenAd> byUnit = new HashMap<>();

    protected final String adUnitId;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    protected MaxAd showing;
    private int loadCount = 0;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        byUnit.put(adUnitId, this);
    }

    /** The last ad made for a unit: what a run or a test takes to act as the user. */
    public static FullscreenAd forUnit(String adUnitId) {
        return byUnit.get(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        loadCount++;
        handler.post(() -> {
            if (failLoads) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "no fill"));
                return;
            }
            loaded = new LoadedAd(adUnitId);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    /** How many loads were asked for: what a run or a test reads of the retries. */
    public int getLoadCount() {
        return loadCount;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        final MaxAd ad = loaded;
        if (ad == null) {
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(null, new MaxError(-1, "not ready"));
            });
            return;
        }
        loaded = null;
        showing = ad;
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            onShown(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    protected void onShown(MaxAd ad) {
    }

    /** The user taps the ad on screen. */
    public void click() {
        if (showing != null && listener != null) listener.onAdClicked(showing);
    }

    /** The user closes the ad on screen. */
    public void close() {
        MaxAd ad = showing;
        showing = null;
        if (ad != null && listener != null) listener.onAdHidden(ad);
    }
}
