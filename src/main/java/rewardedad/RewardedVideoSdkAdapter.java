/*
 * Adapts the AdFly rewarded video manager to the AttemptLimiter unit by mapping the manager's
 * callbacks onto the limiter's notify calls. A failed load or a failed show becomes notifyFailed,
 * a showed ad becomes notifyShown, a completed ad becomes notifyRewarded and a closed ad becomes
 * notifyClosed; load success and clicks are ignored. The manager holds a single listener, so
 * preload and show both install this unit's listener before acting, and callbacks reach whichever
 * unit used the manager last.
 */
package rewardedad;

import android.content.Context;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;

import app.limit.AttemptLimiter;
import rewardedads.RewardedAdListener;
import rewardedads.RewardedAdManager;

/**
 * A waterfall unit over the AdFly rewarded video ({@link RewardedAdManager}). The manager has one
 * listener: the unit takes it over when it loads or shows.
 */
public class RewardedVideoSdkAdapter extends AttemptLimiter {

    private final RewardedAdListener events = new RewardedAdListener() {
        @Override
        public void onRewardedAdLoadSuccess(AdflyAd ad) {
        }

        @Override
        public void onRewardedAdLoadFailure(AdflyAd ad, AdError error) {
            notifyFailed();
        }

        @Override
        public void onRewardedAdShowed(AdflyAd ad) {
            notifyShown();
        }

        @Override
        public void onRewardedAdShowError(AdflyAd ad, AdError error) {
            // A show error counts as a failure, the same as a failed load.
            notifyFailed();
        }

        @Override
        public void onRewardedAdCompleted(AdflyAd ad) {
            notifyRewarded();
        }

        @Override
        public void onRewardedAdClosed(AdflyAd ad) {
            notifyClosed();
        }

        @Override
        public void onRewardedAdClick(AdflyAd ad) {
        }
    };

    public RewardedVideoSdkAdapter(Context context, String key) {
        super(context, key);
    }

    @Override
    public void preload() {
        RewardedAdManager.getInstance().setListener(events);
        // loads when no ad is ready
        RewardedAdManager.getInstance().isReadyOrLoad();
    }

    @Override
    public boolean isReady() {
        return RewardedAdManager.getInstance().isReadyOrLoad();
    }

    @Override
    protected void show(String placement) {
        // Set again because another unit may have taken the manager's listener since preload.
        RewardedAdManager.getInstance().setListener(events);
        RewardedAdManager.getInstance().show();
    }
}
