/*
 * Passes tag and message straight to android.util.Log at the verbose, debug and error levels.
 */
package com.appsflyer;

import android.util.Log;

public class SdkLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
