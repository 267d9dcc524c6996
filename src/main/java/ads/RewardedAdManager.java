package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import ads2.RewardedAd;
import app.support.AppContext;
import crypto.XorCipher;

/**
 * 激励广告管理类
 */
public class RewardedAdManager {

    private static String TAG = "";

    static {
        TAG = XorCipher.xorString(new byte[]{}, "");
    }


    private static final RewardedAdManager instance = new RewardedAdManager();
    private String adUnitId = "";

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    private int retryCount = 0;

    private RewardedAd rewardedAd;
    private long displayStartTime = 0;
    private AdEventListener listener = null;

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }
    };

    /**
     * 初始化激励广告
     *
     * @implNote 相关操作： {@link #setAdUnitId(String)}, {@link #setListener(AdEventListener)}
     */
    public RewardedAdManager init(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return this;
        }

        if (TextUtils.equals(adUnitId, XorCipher.xorString(new byte[]{}, ""))) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return this;
        }

        rewardedAd = RewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

                if (listener != null) {
                    listener.onAdRewarded(currentPlacement);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdLoaded(currentPlacement);
                }

                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, "") + maxError.getAdLoadFailureInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(currentPlacement);
                }

                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                displayStartTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdDisplayed(currentPlacement);
                }

                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                displayStartTime = 0;

                if (listener != null) {
                    listener.onAdHidden(currentPlacement);
                }

                resetRetry();
                // 关闭了也尝试重新加载，便于下一次展示
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClicked(currentPlacement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(XorCipher.xorString(new byte[]{}, ""),  XorCipher.xorString(new byte[]{}, "") + maxError.getAdLoadFailureInfo());

                scheduleRetry();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
            }
        });

        rewardedAd.loadAd();
        return this;
    }

    /**
     * 是否有可展示的激励视频广告
     */
    public boolean hasRewardedVideo(String placementId) {
        if (rewardedAd == null) return false;

        if (rewardedAd.isReady()) {
            return true;
        }

        // 过期离开状态，重新加载
        if (displayStartTime > 0 && System.currentTimeMillis() - displayStartTime > 45 * 1000) {
            displayStartTime = 0;
            rewardedAd.loadAd();
        }

        return false;
    }

    public static String currentPlacement = "";

    /**
     * 展示激励广告
     */
    public void showRewardedVideo(String placementId) {
        if (hasRewardedVideo(placementId)) {
            currentPlacement = placementId;
            rewardedAd.showAd(placementId);
        }
    }

    public RewardedAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private void scheduleRetry() {
        if (retryCount > 9) {
            retryCount = 9;
        }

        // 间隔以指数形式上升
        int delayedSeconds = (int) Math.pow(2, retryCount);
        AppContext.getHandler().postDelayed(retryRunnable, delayedSeconds * 1000L);
        retryCount++;
    }

    private void resetRetry() {
        retryCount = 0;
    }
}
