/*
 * Wraps one MAX interstitial ad so the app can attach its own listeners while display, click and
 * paid-revenue callbacks are also reported through AdEventTracker.reportAdEvent. The constructor
 * installs fixed internal listeners on the MaxInterstitialAd. These read the adListener and
 * revenueListener fields at callback time, so setListener and setRevenueListener may be called
 * before or after loading. Readiness, load and show calls pass straight through to the wrapped ad.
 */
package ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import crypto.XorCipher;

public class InterstitialAdWrapper {
    /**
     * Created once in the constructor and never replaced, so the internal listeners stay attached
     * for the wrapper's lifetime.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Null until setListener is called. While null, callbacks skip forwarding, but reporting still
     * happens.
     */
    private MaxAdListener adListener;
    private MaxAdRevenueListener revenueListener;

    public InterstitialAdWrapper(String unitId, Activity activity) {
        interstitialAd = new MaxInterstitialAd(unitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                if (null != adListener) {
                    adListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (null != adListener) {
                    adListener.onAdLoadFailed(adUnitId, maxError);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (null != adListener) {
                    adListener.onAdDisplayed(ad);
                }
                // Reporting runs after forwarding, so if the caller's listener throws, this
                // display is not reported.
                AdEventTracker.reportAdEvent(
                        XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (null != adListener) {
                    adListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (null != adListener) {
                    adListener.onAdClicked(ad);
                }
                // Same order as for display: an exception from the caller's onAdClicked skips this
                // report.
                AdEventTracker.reportAdEvent(
                        XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (null != adListener) {
                    adListener.onAdDisplayFailed(ad, error);
                }
            }
        });

        // Paid revenue is reported on each callback whether or not a revenue listener has been
        // set.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (null != revenueListener) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                AdEventTracker.reportAdEvent(
                        XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""), ad);
            }
        });
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void loadAd() {
        interstitialAd.loadAd();
    }

    public void showAd() {
        interstitialAd.showAd();
    }

    public void showAd(String placement) {
        interstitialAd.showAd(placement);
    }

    public void setListener(MaxAdListener listener) {
        adListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }
}
