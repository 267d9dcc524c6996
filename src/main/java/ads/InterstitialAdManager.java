/*
 * Keeps one shared interstitial ad, loads it through a wrapper and passes each ad event to an
 * optional listener, tagged with a placement name. Callers set the ad unit id, and usually the
 * listener, before initialize, because initialize returns without creating the wrapper when the id
 * is empty. Callers then check hasInterstitialAd before showing. Once an ad is hidden it is loaded
 * again, and failed loads or displays are retried on a shared handler with a doubling delay that
 * is reset on success.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import ads2.InterstitialAdWrapper;
import app.support.AppContext;
import crypto.XorCipher;

import java.util.Date;

public class InterstitialAdManager {

    private static String TAG = "";

    static {
        byte[] key = new byte[]{};
        TAG = XorCipher.xorString(key, "");
    }

    private static final InterstitialAdManager instance = new InterstitialAdManager();
    /**
     * Static and only set when a show goes ahead, so every event reports the placement of the last
     * shown ad, including load events after it was hidden.
     */
    public static String currentPlacement = "";
    private long lastShownTime = 0L;
    private InterstitialAdWrapper interstitialAd;
    private AdEventListener listener = null;
    private String adUnitId = "";
    private int retryCount = 0;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public InterstitialAdManager initialize(Activity activity){
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, XorCipher.xorString(new byte[]{}, ""))) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return this;
        }
        interstitialAd = new InterstitialAdWrapper(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(currentPlacement);
                }
                // A successful load resets the backoff, so the next failure retries after one
                // second again.
                resetRetryCount();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

                Log.e(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + error.getAdLoadFailureInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(currentPlacement);
                }

                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed(currentPlacement);
                }
                markShown();
                resetRetryCount();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetryCount();
                // Loading again right after hiding keeps an ad ready for the next placement; the
                // listener hears about the hide only after that load is requested.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }

                if (listener != null) {
                    listener.onAdHidden(currentPlacement);
                }
                // Also stamped on hide, so getLastShownTime ends up holding when the ad was closed
                // rather than when it opened.
                markShown();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(currentPlacement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                Log.e(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        interstitialAd.loadAd();

        return this;
    }

    public boolean hasInterstitialAd(String placement) {
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isReady()) {
            return true;
        }
        return false;
    }

    public void showInterstitialAd(String placement){
        // With no ready ad nothing happens, and currentPlacement keeps its old value.
        if (hasInterstitialAd(placement)) {
            currentPlacement = placement;
            interstitialAd.showAd(placement);
        }
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void markShown() {
        lastShownTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private void scheduleRetry() {

        // Clamping keeps the exponent at most 9, so the delays run 1, 2, 4, … up to 2^9 = 512
        // seconds, and later failures keep retrying every 512 seconds.
        if (retryCount > 9) {
            retryCount = 9;
        }

        int retryDelay = (int) Math.pow(2, retryCount);
        AppContext.getHandler().postDelayed(loadRetryTask, retryDelay * 1000L);

        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private final Runnable loadRetryTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing until initialize has created the wrapper.
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };
}
