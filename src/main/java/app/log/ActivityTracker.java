/*
 * A process-wide singleton that stores the host activity, installs the logger behind
 * DelegatingLogger, starts ad setup, and then receives the activity's lifecycle events. init swaps
 * the logger before ads are set up and sets initialized, which DelegatingLogger.flush checks
 * before it resends anything. Resume and pause toggle the shared AppGlobals.inForeground flag, and
 * the first resume also shows the splash overlay over the activity's content view. Created,
 * resumed, paused and destroyed events go on to SdkFacade; started, stopped and result events are
 * accepted and do nothing.
 */
package app.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppGlobals;

import ads.AdManager;
import app.core.SplashOverlay;
import app.events.SdkFacade;
import crypto.XorCipher;

public class ActivityTracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityTracker instance = new ActivityTracker();
    /**
     * Null until init sets it.
     */
    public Activity activity = null;
    /**
     * Set by init and never reset here; DelegatingLogger.flush resends only while this is true.
     */
    public boolean initialized = false;
    public boolean enabled = false;
    /**
     * Makes the overlay appear once for this tracker, even if resume comes again later or for
     * another activity.
     */
    private boolean resumeHandled = false;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void init(
            Activity activity,
            Logger logger,
            ViewGroup splashContainer) {

        // The delegate is set first, so any logging done during ad setup goes to the given logger
        // rather than the one DelegatingLogger starts with.
        DelegatingLogger.getInstance().setDelegate(logger);

        this.activity = activity;
        initialized = true;

        AdManager.getInstance().setupAds(activity, splashContainer);
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        SdkFacade.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    public void onActivityStarted(@NonNull Activity activity) {
    }

    public void onActivityResumed(@NonNull Activity activity) {
        AppGlobals.inForeground = true;
        Log.v(XorCipher.decrypt(new byte[]{},
                ""), XorCipher.decrypt(new byte[]{}, "") + activity.getClass().getSimpleName());
        // The overlay is attached only on the first resume.
        if (!resumeHandled) {
            // A failure to show the overlay is only printed; resumeHandled is still set below, so
            // a failed attempt is not retried on a later resume.
            try {
                SplashOverlay.getInstance().show(
                        activity,
                        activity.getWindow().getDecorView().findViewById(android.R.id.content));
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeHandled = true;
        }
        SdkFacade.getInstance().onActivityResumed(activity);
    }

    public void onActivityPaused(@NonNull Activity activity) {
        AppGlobals.inForeground = false;
        SdkFacade.getInstance().onActivityPaused(activity);
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
        SdkFacade.getInstance().onActivityDestroyed(activity);
    }

    public interface Callback {
        void report(String msg, String referrer);
    }
}
