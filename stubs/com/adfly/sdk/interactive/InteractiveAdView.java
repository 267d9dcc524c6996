package com.adfly.sdk.interactive;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AdFly interactive (icon) ad view: a real View. Showing an ad sizes the view to
 * the asked width and height and keeps the name of the ad it shows (no network serves an image).
 */
public class InteractiveAdView extends View {
    private String shownAd;

    public InteractiveAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void showAd(int width, int height, boolean flag, String adName) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        shownAd = adName;
    }

    /** The name of the ad on show: what a run or a test reads of it. */
    public String getShownAd() {
        return shownAd;
    }
}
