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
 * This class provides methods to store and retrieve data from shared preferences.
 *
 * <p>This class uses the {@link SharedPreferences} class to store and retrieve data. The data is stored
 * in a shared preferences file with the name of {packageName}{suffix}.
 */

@SuppressLint("ApplySharedPref")
public class SpStoreLegacy {

    private static SharedPreferences prefs;

    private synchronized static SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(context.getPackageName() + XorCipher.xorString(new byte[]{}, ""), Context.MODE_PRIVATE);
        return prefs;
    }


    /**
     * Stores an int value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to store the value with.
     * @param value   The int value to store.
     */
    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        getPrefs(context).edit().putInt(key, value).commit();
    }


    /**
     * Stores a float value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to store the value with.
     * @param value   The float value to store.
     */
    public static void putFloat(Context context, String key, float value) {
        if (context == null) return;
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    /**
     * Stores a long value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to store the value with.
     * @param value   The long value to store.
     */
    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Stores a String value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to store the value with.
     * @param value   The String value to store.
     */
    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Stores a boolean value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to store the value with.
     * @param value   The boolean value to store.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Retrieves an int value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to retrieve the value for.
     * @param def     The default value to return if the key is not found.
     * @return The int value associated with the key, or the default value if the key is not found.
     */
    public static int getInt(Context context, String key, int def) {
        if (context == null) return def;
        return getPrefs(context).getInt(key, def);
    }

    /**
     * Retrieves a float value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to retrieve the value for.
     * @param def     The default value to return if the key is not found.
     * @return The float value associated with the key, or the default value if the key is not found.
     */
    public static float getFloat(Context context, String key, float def) {
        if (context == null) return def;
        return getPrefs(context).getFloat(key, def);
    }

    /**
     * Retrieves a long value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to retrieve the value for.
     * @param def     The default value to return if the key is not found.
     * @return The long value associated with the key, or the default value if the key is not found.
     */
    public static long getLong(Context context, String key, long def) {
        if (context == null) return def;
        return getPrefs(context).getLong(key, def);
    }

    /**
     * Retrieves a String value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to retrieve the value for.
     * @param def     The default value to return if the key is not found.
     * @return The String value associated with the key, or the default value if the key is not found.
     */
    public static String getString(Context context, String key, String def) {
        if (context == null) return def;
        return getPrefs(context).getString(key, def);
    }

    /**
     * Retrieves a boolean value with the given key.
     *
     * @param context The Android context.
     * @param key     The key to retrieve the value for.
     * @param def     The default value to return if the key is not found.
     * @return The boolean value associated with the key, or the default value if the key is not found.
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
