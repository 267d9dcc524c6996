package ads;

import android.app.Application;

import rewardedad.RewardedVideoSdkAdapter;

/**
 * The unit RewardedVideoManager builds: the AdFly rewarded video, whose manager it falls back to.
 */
public class AdFlyRewardedVideoUnit extends RewardedVideoSdkAdapter {

    public AdFlyRewardedVideoUnit(Application application, String key) {
        super(application, key);
    }
}
