package com.adfly.sdk.core.image;

import android.graphics.Bitmap;

/**
 * Stand-in for the AdFly SDK's image callback: a loaded bitmap, or a failure.
 */
public interface BitmapDataCallback {

    void onResult(Bitmap bitmap);

    void onFailure();
}
