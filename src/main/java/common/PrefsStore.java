/*
 * Wraps one lazily opened private SharedPreferences file with typed put and get helpers. Each put
 * commits synchronously, hence the ApplySharedPref suppression, so the call blocks until the write
 * finishes. A null Context makes puts do nothing and makes gets return the given default. Also
 * converts dp to pixels.
 */
package common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import crypto.XorCipher;

@SuppressLint("ApplySharedPref")
public class PrefsStore {

    private static SharedPreferences prefs;
    private static String TAG = XorCipher.xorString(new byte[]{}, "");

    /**
     * Synchronized so concurrent first calls open the file once; later calls reuse the cached
     * instance and ignore the passed Context, so the first caller's package name fixes the file
     * name.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The name is the package name followed by a suffix from XorCipher.xorString;
            // MODE_PRIVATE limits access to this app's uid.
            prefs = context.getSharedPreferences(context.getPackageName() + XorCipher.xorString(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // commit() writes to disk before returning, and its boolean result is dropped.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getFloat(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getString(key, defValue);
    }


    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Multiplies by screen density and rounds to the nearest integer: 10 dp at density 2.625 gives
     * 26.25, returned as 26.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }
}
