package com.appsflyer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the error-report SDK wrapper: it records the errors it is given and which
 * activity it was last resumed or paused with.
 */
public class ErrorReporter {

    public static final List<String> errors = new ArrayList<>();
    public static Activity resumedActivity;
    public static Activity pausedActivity;

    public static void reportError(String message) {
        errors.add(message);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        pausedActivity = activity;
    }
}
