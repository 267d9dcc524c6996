/*
 * Sets up the app-wide services once when the process starts, then forwards activity lifecycle
 * events to ActivityTracker. onCreate works in a fixed order. The three context holders come
 * first, then the SDK facade and its analytics. Next, only in new mode, the attribution ID is
 * handed to TrackingManager. AdManager is initialised last, with an empty option map. The common
 * context gets true only when AppInfo does not report a debug build.
 */
package com.android.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.Attribution;

import java.util.HashMap;

import ads.AdManager;
import app.core.AppInfo;
import app.events.SdkFacade;
import app.log.ActivityTracker;
import app.support.ContextHolder;
import app.tracking.TrackingManager;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        app.support.AppContext.init(this);
        ContextHolder.init(this);
        common.AppContext.init(this, !AppInfo.isDebug(this));
        SdkFacade.getInstance().init(this);
        SdkFacade.getInstance().initAnalytics(this);
        // SdkFacade is asked for the mode only after its init calls above have run.
        if (SdkFacade.getInstance().isNewModeEnabled()) {
            TrackingManager.getInstance().setAppsFlyerId(Attribution.getAttributionId());
        }
        AdManager.getInstance().init(this, new HashMap<>());
        // Each callback passes its activity straight to the tracker singleton.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.getInstance().onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.getInstance().onActivityStopped(activity);
            }

            // Saved instance state is not forwarded to the tracker.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().onActivityDestroyed(activity);
            }
        });
    }
}
