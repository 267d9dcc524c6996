package analytics.facade;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.HttpRequests;

/**
 * Preferences of the analytics queues (kept like SpStore), the clock in seconds, and the POST the
 * queues send with.
 */
public class AppUtils {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_analytics", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).commit();
    }

    /** A value stored under the key with another type counts as absent. */
    public static long getLong(Context context, String key, long def) {
        if (context == null) return def;
        try {
            return getPrefs(context).getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static String getString(Context context, String key, String def) {
        if (context == null) return def;
        try {
            return getPrefs(context).getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static int getCurrentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The reply's body, or null when the request could not be made or failed. */
    public static String postRequest(String url, String body) {
        try {
            return HttpRequests.post(url, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
