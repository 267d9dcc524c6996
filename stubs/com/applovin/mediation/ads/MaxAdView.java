package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for the AppLovin MAX banner view: a real View. A load delivers an ad on the main
 * looper (or fails while {@link #failLoads} is set); an ad counts as displayed, with its revenue,
 * while the view is on a window; with auto-refresh on, a new ad is loaded every
 * {@link #REFRESH_MS}; a tap on the view is a click on the ad.
 */
public class MaxAdView extends FrameLayout {
    /** Set by a test to make the next loads fail. */
    public static boolean failLoads = false;
    public static final long REFRESH_MS = 10_000;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean autoRefresh = true;
    private final Runnable refresh = this::loadAd;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (failLoads) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "no fill"));
            } else {
                ad = new LoadedAd(adUnitId);
                if (listener != null) listener.onAdLoaded(ad);
                if (isAttachedToWindow()) displayed();
            }
            if (autoRefresh) {
                handler.removeCallbacks(refresh);
                handler.postDelayed(refresh, REFRESH_MS);
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    /** Whether the view is refreshing its ad: what a run or a test reads of it. */
    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) displayed();
    }

    private void displayed() {
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
