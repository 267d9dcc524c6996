/*
 * Wraps an AppLovin MaxAdView banner so callers can set or swap their own ad and revenue listeners
 * at any time after construction. The constructor installs fixed forwarding listeners on the view.
 * They relay each callback to whichever caller listener is current, and also report display, click
 * and revenue events to AdEventTracker. Auto-refresh follows attachment: each finished load stops
 * refreshing while the view has no parent and restarts it once attached. Typical use is construct,
 * attachTo a container, loadAd, then recycle to stop refreshing and detach.
 */
package ads2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import crypto.XorCipher;

public class BannerAd {

    /**
     * Assigned once in the constructor and not reassigned anywhere in this class.
     */
    private MaxAdView adView = null;
    /**
     * Read on every callback rather than captured, so it may be null, set late, or replaced
     * between loads; while null, callbacks only reach AdEventTracker where it is called.
     */
    private MaxAdViewAdListener adListener;
    private MaxAdRevenueListener revenueListener;

    public BannerAd(String adUnitId, Activity activity) {
        adView = new MaxAdView(adUnitId, activity);
        // Installed once; setListener only changes the field this forwards to, so callbacks that
        // arrive before setListener are not seen by the caller.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdExpanded(ad);
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdCollapsed(ad);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // A load finishing while detached stops refresh; one finishing after attachTo
                // restarts it only when autoRefreshEnabled says it was stopped, so a running
                // refresh is not restarted.
                if (!isVisible()) {
                    stopAutoRefresh();
                } else if (!autoRefreshEnabled) {
                    startAutoRefresh();
                }
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adListener != null) {
                    adListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdDisplayed(ad);
                }
                // After the caller's listener runs, the display is reported to AdEventTracker with
                // two values from XorCipher.xorString and the ad itself.
                AdEventTracker.reportAdEvent(XorCipher.xorString(new byte[]{}, ""),
                        XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdClicked(ad);
                }
                AdEventTracker.reportAdEvent(XorCipher.xorString(new byte[]{}, ""),
                        XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adListener != null) {
                    adListener.onAdDisplayFailed(ad, error);
                }
            }
        });
        // Revenue events go to the caller's revenue listener first, then to AdEventTracker in the
        // same way as displays and clicks.
        adView.setRevenueListener(new MaxAdRevenueListener() {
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

    public void clean() {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.adListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * A view can have only one parent, so calling this again without recycle makes addView throw.
     */
    public void attachTo(FrameLayout container, int width, int height) {
        container.addView(adView, new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Counts only attachment to a parent, not on-screen position or view visibility; an exception
     * from getParent is treated as not visible.
     */
    private boolean isVisible() {
        if (adView != null) {
            try {
                if (adView.getParent() != null) {
                    return true;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    public void loadAd() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Records the last state requested through startAutoRefresh or stopAutoRefresh, starting true;
     * onAdLoaded reads it to avoid restarting refresh that is already running.
     */
    private boolean autoRefreshEnabled = true;

    public void stopAutoRefresh() {
        if (adView != null) {
            adView.stopAutoRefresh();
            autoRefreshEnabled = false;
        }
    }

    public void startAutoRefresh() {
        if (adView != null) {
            adView.startAutoRefresh();
            autoRefreshEnabled = true;
        }
    }

    /**
     * Unlike isVisible, there is no null check or exception handling here.
     */
    public ViewParent getParent() {
        return adView.getParent();
    }

    public View getView() {
        return adView;
    }

    /**
     * Stops refresh before detaching; the view and its listeners are kept, so the same banner can
     * be attached again with attachTo. The cast assumes the parent is a ViewGroup, and any
     * exception is ignored.
     */
    public void recycle() {
        stopAutoRefresh();
        if (adView != null) {
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
