package ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.AppGlobals;
import com.appsflyer.GsonHolder;
import com.appsflyer.MediationConsole;
import com.appsflyer.MetaDataFlags;

import app.core.AppUtils;
import app.core.LogUtils;
import app.events.SdkFacade;
import app.limit.AttemptLimiter;
import app.limit.LimitListener;
import app.log.DelegatingLogger;
import app.model.ConfigResponse;
import crypto.XorCipher;
import com.google.gson.reflect.TypeToken;
import sdk.AdSdk;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 广告管理类
 */
public class AdManager {

    private static String TAG = "";

    static {

        TAG = XorCipher.xorString(new byte[]{}, "");
    }

    private AdManager() {
    }

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private boolean configLoaded = false;

    public void init(Application application, Map<String, String> conversionData) {
        RewardedAdWaterfall.getInstance().init();

        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.initSdk(application, conversionData, AppGlobals.isAdSdkEnabled());
        }
    }

    public void processConversionData(Map<String, List<ConfigResponse.RegionLevel>> map) {
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
        if (configLoaded) return;

        try {
            if (map != null && !map.isEmpty()) {
                if (MetaDataFlags.isAdSdkEnabled()) {
                    List<ConfigResponse.RegionLevel> backendLevels = map.get(XorCipher.xorString(new byte[]{}, ""));
                    List<ConfigResponse.RegionLevel> sdkLevels = map.get(XorCipher.xorString(new byte[]{}, ""));

                    if (backendLevels != null && backendLevels.size() > 0) {
                        String json = GsonHolder.gson().toJson(backendLevels);

                        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                        LogUtils.logVerbose(TAG, XorCipher.xorString(new byte[]{}, "") + json);

                        List<Map<String, Object>> adConfigs = GsonHolder.gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                        RewardedAdWaterfall.getInstance().reloadAdUnits(adConfigs);

                        configLoaded = true;
                    }
                    if (sdkLevels != null && sdkLevels.size() > 0) {
                        String json = GsonHolder.gson().toJson(sdkLevels);

                        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
                        LogUtils.logVerbose(TAG, XorCipher.xorString(new byte[]{}, "") + json);

                        List<Map<String, Object>> adConfigs = GsonHolder.gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                        AdSdk.loadAdConfigs(adConfigs);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupAds(Activity activity, ViewGroup bannerContainer) {
        MediationConsole.setUp(activity);

        // 设置激励广告
        setupRewardedAds(activity);

        // 设置插屏广告
        setupInterstitialAds(activity);

        // 设置横幅广告
        setupBannerAds(activity, bannerContainer);

        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.init(activity);
        }
    }

    /**
     * 判断是否有激励广告
     */
    public boolean hasRewardedVideo(String placementId) {
        return RewardedAdWaterfall.getInstance().hasRewardedVideo(placementId);
    }

    /**
     * 显示激励广告
     */
    public void showRewardedVideo(String placementId) {
        RewardedAdWaterfall.getInstance().showRewardedVideo(placementId);
    }

    /**
     * 插屏广告是否可用
     *
     * @return true: 可用, 否则为不可用
     */
    public boolean hasInterstitialAd(String placementId) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(placementId);
    }

    /**
     * 显示插屏广告
     */
    public void showInterstitialAd(String placementId) {
        if (!AppUtils.isWithinPercentage(SdkFacade.getInstance().getSamplePercent())) {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        if (new Date().getTime() - InterstitialAdManager.getInstance().getLastShownTime() < (SdkFacade.getInstance().getInterstitialInterval() * 1000.0f)) {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }
        InterstitialAdManager.getInstance().showInterstitialAd(placementId);
    }
    /**
     * 显示横幅广告
     */
    public void showBannerAd(int position) {
        BannerAdManager.getInstance().showBannerAd(position);
    }

    /**
     * 销毁横幅广告
     */
    public void hideBannerAd() {
        BannerAdManager.getInstance().destroyBannerAd();
    }

    private void setupRewardedAds(Activity activity) {
        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_REWARD_KEY).init(activity);

        RewardedAdWaterfall.getInstance().setListener(new LimitListener() {
            @Override
            public void onShown(AttemptLimiter unit) {
                DelegatingLogger.getInstance().logRewardedShown(unit.getLabel());
            }

            @Override
            public void onFailed(AttemptLimiter unit) {
                DelegatingLogger.getInstance().logRewardedFailed(unit.getLabel());
            }

            @Override
            public void onRewarded(AttemptLimiter unit) {
                DelegatingLogger.getInstance().logRewardEarned(unit.getLabel());
            }

            @Override
            public void onClosed(AttemptLimiter unit) {
                DelegatingLogger.getInstance().logRewardedClosed(unit.getLabel());
                InterstitialAdManager.getInstance().markShown();
            }
        });
    }

    private void setupInterstitialAds(Activity activity) {
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_INTERSTITIAL_KEY).setListener(new AdEventListener() {

            @Override
            public void onAdDisplayed(String placementId) {
                DelegatingLogger.getInstance().logInterstitialShown(placementId);
            }

            @Override
            public void onAdHidden(String placementId) {
                DelegatingLogger.getInstance().logInterstitialHidden(placementId);
            }

            @Override
            public void onAdLoadFailed(String placementId) {
            }

            @Override
            public void onAdClicked(String placementId) {
                DelegatingLogger.getInstance().logInterstitialClicked(placementId);
            }

            @Override
            public void onAdLoaded(String placementId) {
            }

            @Override
            public void onAdRewarded(String placementId) {
            }
        }).initialize(activity);
    }

    private void setupBannerAds(Activity activity, ViewGroup bannerContainer) {
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_BANNER_KEY).setListener(new AdEventListener() {
            @Override
            public void onAdDisplayed(String placementId) {
                DelegatingLogger.getInstance().logBannerShown(placementId);
            }

            @Override
            public void onAdHidden(String placementId) {
                DelegatingLogger.getInstance().logBannerHidden(placementId);
            }

            @Override
            public void onAdLoadFailed(String placementId) {
            }

            @Override
            public void onAdClicked(String placementId) {
                DelegatingLogger.getInstance().logBannerClicked(placementId);
            }

            @Override
            public void onAdLoaded(String placementId) {
            }

            @Override
            public void onAdRewarded(String placementId) {
            }
        }).attach(activity, bannerContainer);
    }

    /**
     * 显示AdFly图标广告
     */
    public void adFlyShowIconAd(String iconAdUnitId, int x, int y, int width, int height, boolean isRctClick) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.adFlyShowIconAd(iconAdUnitId, x, y, width, height, isRctClick);
        }
    }

    /**
     * 隐藏AdFly图标广告
     */
    public void adFlyHideIconAd(String iconAdUnitId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.adFlyHideIconAd(iconAdUnitId);
        }
    }

    /**
     * 加载OkSpin图标广告
     */
    public void okSpinLoadIconAd(String iconId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.okSpinLoadIconAd(iconId);
        }
    }

    /**
     * 判断OkSpin图标广告是否准备就绪
     */
    public boolean okSpinIsIconReady(String iconId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            return AdSdk.okSpinIsIconReady(iconId);
        }
        return false;
    }

    /**
     * 显示OkSpin图标广告
     */
    public void okSpinShowIconAd(String iconId, int x, int y, int width, int height) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.okSpinShowIconAd(iconId, x, y, width, height);
        }
    }

    /**
     * 隐藏OkSpin图标广告
     */
    public void okSpinHideIconAd(String iconId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.okSpinHideIconAd(iconId);
        }
    }

    /**
     * 判断OkSpin互动广告是否准备就绪
     */
    public boolean okSpinIsInteractiveReady(String interactiveId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            return AdSdk.okSpinIsInteractiveReady(interactiveId);
        }
        return false;
    }

    /**
     * 打开OkSpin互动广告
     */
    public void okSpinOpenInteractive(String interactiveId) {
        if (MetaDataFlags.isAdSdkEnabled()) {
            AdSdk.okSpinOpenInteractive(interactiveId);
        }
    }


}
