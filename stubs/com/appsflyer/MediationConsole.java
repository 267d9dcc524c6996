package com.appsflyer;

import android.app.Activity;

/**
 * Stand-in for the ad mediation console wrapper: it records the activity it was set up on,
 * resumed and paused with, and how often its debugger was shown.
 */
public class MediationConsole {

    public static Activity setUpActivity;
    public static Activity resumedActivity;
    public static Activity pausedActivity;
    public static int debuggerShown;

    /** Sets the console up on the host activity. */
    public static void setUp(Activity activity) {
        setUpActivity = activity;
    }

    /** Shows the mediation debugger over the activity. */
    public static void showDebugger(Activity activity) {
        debuggerShown++;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        pausedActivity = activity;
    }
}
