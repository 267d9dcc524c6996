package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import ads2.BannerAd;
import crypto.XorCipher;

/**
 * 横幅广告管理类
 */
public class BannerAdManager {

    private static String TAG = "";

    static {
        TAG = XorCipher.xorString(new byte[]{},
                "");
    }

    private Activity activity = null;
    private ViewGroup adContainer = null;
    private static BannerAd bannerAd;

    private AdEventListener listener = null;

    private static final BannerAdManager instance = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return instance;
    }

    private BannerAdManager() {
    }

    private String adUnitId = "";

    private int width;
    private int height;

    /**
     * 附着在某个页面上
     *
     * @implNote 相关操作： {@link #setAdUnitId(String)}, {@link #setListener(AdEventListener)}
     */
    public void attach(Activity activity, ViewGroup adContainer) {
        if (bannerAd != null && activity != this.activity) {
            bannerAd.recycle();
            bannerAd = null;
        }
        this.activity = activity;
        this.adContainer = adContainer;

        // 加载广告
        loadAd();

        // 计算广告视图尺寸
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = (int) (width / 6.4f);
    }

    private void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCipher.xorString(new byte[]{},
                    ""));
            return;
        }

        if (TextUtils.equals(adUnitId, XorCipher.xorString(new byte[]{}, ""))) {
            Log.e(TAG, XorCipher.xorString(new byte[]{}, ""));
            return;
        }

        loadFailed = false;
        if (bannerAd != null) return;

        bannerAd = new BannerAd(adUnitId, activity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                loadFailed = true;

                Log.e(XorCipher.xorString(new byte[]{}, ""),  XorCipher.xorString(new byte[]{}, "") + maxError.getAdLoadFailureInfo());

                if (listener != null) {
                    listener.onAdLoadFailed("");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdDisplayed("");
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdHidden("");
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClicked("");
                }
            }


            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }
        });

        bannerAd.loadAd();
    }

    private boolean loadFailed = false;

    private boolean isAvailable() {
        return activity != null;
    }

    /**
     * 显示横幅广告
     */
    public void showBannerAd(int position) {
        if (loadFailed) {
            destroyBannerAd();
            return;
        }

        if (bannerAd == null) return;
        if (!isAvailable()) return;

        if (bannerAd.getView().getParent() != null) return;

        int gravity = Gravity.BOTTOM;
        if (adContainer != null) {
            if (adContainer instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
                adContainer.addView(bannerAd.getView(), params);
            } else if (adContainer instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adContainer.addView(bannerAd.getView(), params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.bottomMargin = 0;
                params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(bannerAd.getView(), params);
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.bottomMargin = 0;
            params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerAd.getView(), params);
        }

        bannerAd.startAutoRefresh();
    }

    /**
     * 销毁横幅广告
     */
    public void destroyBannerAd() {
        if (bannerAd != null) {
            bannerAd.recycle();
            bannerAd = null;
        }

        // 可用时，尝试重新加载
        if (isAvailable()) {
            loadAd();
        }
    }

    public BannerAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
