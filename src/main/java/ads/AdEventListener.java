package ads;

/**
 * 广告事件监听器
 */
public interface AdEventListener {
    void onAdDisplayed(String placementId);

    void onAdHidden(String placementId);

    void onAdLoadFailed(String placementId);

    void onAdClicked(String placementId);

    void onAdLoaded(String placementId);

    void onAdRewarded(String placementId);
}
