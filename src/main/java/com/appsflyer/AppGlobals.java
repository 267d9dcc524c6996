/*
 * Static holder for the Application passed to init, a main-thread Handler and a public foreground
 * flag. getContext returns null until init runs, and isAdSdkEnabled reads the manifest flag
 * through that context.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppGlobals {

    private static Application application;
    private static Handler handler;
    public static boolean inForeground;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * Synchronized lazy creation, so every caller gets the same main-looper Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static boolean isAdSdkEnabled() {
        return MetaDataFlags.isAdSdkEnabled();
    }
}
