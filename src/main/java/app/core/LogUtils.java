package app.core;

import android.util.Log;

public class LogUtils {
    private static boolean enabled;

    /**
     * Enables or disables client side logging.
     * (default: disabled)
     *
     * @param enabled flag indicating whether logging is enabled or disabled
     */
    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logVerbose(String tag, String message) {
        if (LogUtils.isEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (LogUtils.isEnabled()) {
            Log.d(tag, message);
        }
    }
}
