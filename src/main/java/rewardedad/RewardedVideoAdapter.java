package rewardedad;

import android.content.Context;

import ads.AdEventListener;
import ads.RewardedAdManager;
import app.limit.AttemptLimiter;

/**
 * A waterfall unit over the MAX rewarded ad ({@link RewardedAdManager}). The manager has one
 * listener: the unit takes it over when it loads or shows.
 */
public class RewardedVideoAdapter extends AttemptLimiter {

    private final AdEventListener events = new AdEventListener() {
        @Override
        public void onAdDisplayed(String placementId) {
            notifyShown();
        }

        @Override
        public void onAdHidden(String placementId) {
            notifyClosed();
        }

        @Override
        public void onAdLoadFailed(String placementId) {
            notifyFailed();
        }

        @Override
        public void onAdClicked(String placementId) {
        }

        @Override
        public void onAdLoaded(String placementId) {
        }

        @Override
        public void onAdRewarded(String placementId) {
            notifyRewarded();
        }
    };

    public RewardedVideoAdapter(Context context, String key) {
        super(context, key);
    }

    @Override
    public void preload() {
        // the manager loads by itself; asking for the ad reloads one left over from a stale display
        RewardedAdManager.getInstance().setListener(events).hasRewardedVideo(getLabel());
    }

    @Override
    public boolean isReady() {
        return RewardedAdManager.getInstance().hasRewardedVideo(getLabel());
    }

    @Override
    protected void show(String placement) {
        RewardedAdManager.getInstance().setListener(events).showRewardedVideo(placement);
    }
}
