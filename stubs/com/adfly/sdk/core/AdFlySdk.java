package com.adfly.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdFly SDK entry point: initialisation needs no server, it keeps the
 * configuration and reports that it finished, on the main looper.
 */
public class AdFlySdk {
    private static SdkConfiguration configuration;

    public static void initialize(Context context, SdkConfiguration config, final SdkInitializationListener listener) {
        configuration = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationFinished();
        });
    }

    /** The configuration the SDK was started with: what a run or a test reads of it. */
    public static SdkConfiguration getConfiguration() {
        return configuration;
    }
}
