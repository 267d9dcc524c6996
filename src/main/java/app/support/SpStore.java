package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import crypto.XorCipher;

/**
 * This class provides methods to store and retrieve data from the shared preferences.
 */

@SuppressLint("ApplySharedPref")
public class SpStore {

    private static SharedPreferences prefs;

    private synchronized static SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(context.getPackageName() + XorCipher.xorString(new byte[]{}, ""), Context.MODE_PRIVATE);
        return prefs;
    }


    /**
     * Store int data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param value   The int data.
     */
    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        getPrefs(context).edit().putInt(key, value).commit();
    }


    /**
     * Store float data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param value   The float data.
     */
    public static void putFloat(Context context, String key, float value) {
        if (context == null) return;
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    /**
     * Store long data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param value   The long data.
     */
    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Store String data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param value   The String data.
     */
    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Store Boolean data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param value   The Boolean data.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Get int data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param def     The default value.
     */
    public static int getInt(Context context, String key, int def) {
        if (context == null) return def;
        return getPrefs(context).getInt(key, def);
    }

    /**
     * Get float data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param def     The default value.
     */
    public static float getFloat(Context context, String key, float def) {
        if (context == null) return def;
        return getPrefs(context).getFloat(key, def);
    }

    /**
     * Get long data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param def     The default value.
     */
    public static long getLong(Context context, String key, long def) {
        if (context == null) return def;
        return getPrefs(context).getLong(key, def);
    }

    /**
     * Get String data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param def     The default value.
     */
    public static String getString(Context context, String key, String def) {
        if (context == null) return def;
        return getPrefs(context).getString(key, def);
    }

    /**
     * Get Boolean data with key in the shared preferences.
     *
     * @param context The application context.
     * @param key     The key of the data.
     * @param def     The default value.
     */
    public static Boolean getBoolean(Context context, String key, Boolean def) {
        if (context == null) return def;
        return getPrefs(context).getBoolean(key, def);

    }

    /**
     * Is debug build.
     *
     * @param context Context
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Gets version code from package info.
     *
     * @param ctx Context
     */
    public static int getVersionCode(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return Integer.parseInt(String.valueOf(getPackageInfo(ctx).getLongVersionCode()));
        else
            return Integer.parseInt(String.valueOf(getPackageInfo(ctx).versionCode));
    }


    /**
     * Retrieve overall information about an application package
     * that is installed on the system.
     *
     * @param ctx Context
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }


    /**
     * Retrieve meta data string
     *
     * @param context Context
     * @param key     manifest key
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


}
