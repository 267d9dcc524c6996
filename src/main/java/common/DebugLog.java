/*
 * Static switch gating android.util.Log output; AppContext.init sets it from the debuggable flag,
 * and until then every call logs nothing.
 */
package common;

import android.util.Log;

public class DebugLog {

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        DebugLog.debugEnabled = debugEnabled;
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Writes at debug level through Log.d, the same as debug.
     */
    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
