/*
 * Static helpers built on the app context: preferences in the "app_utils" file, including strings
 * stored AES-encrypted with the package name passed to AesCrypto; UTF-8 text files in the private
 * files or cache folder; opening the store listing; and converting a JSON object to a map. Further
 * helpers decode Base64 plus zlib, collapse whitespace, name the active network and make a random
 * percentage check. The preference and file helpers return a default, null or false for a null
 * context instead of throwing.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.Inflater;

import app.crypto.AesCrypto;
import codec.Base64Codec;

public class AppUtils {

    private static final String PREFS_NAME = "app_utils";
    private static final Random RANDOM = new Random();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        if (context == null) return defValue;
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        // apply writes in the background, but a read right after it in the same process already
        // sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A stored value of another type, a missing or empty value, and a failed decryption (null from
     * AesCrypto.decrypt) all give defValue.
     */
    public static String getDecryptedString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        String stored;
        try {
            stored = getPrefs(context).getString(key, null);
        } catch (ClassCastException e) {
            return defValue;
        }
        if (TextUtils.isEmpty(stored)) return defValue;
        String value = AesCrypto.decrypt(stored, context.getPackageName());
        return value == null ? defValue : value;
    }

    public static void setEncryptedString(Context context, String key, String value) {
        if (context == null || value == null) return;
        // The package name is the same second argument that getDecryptedString passes to decrypt.
        // If encryption returns null, the previously stored value stays unchanged.
        String encrypted = AesCrypto.encrypt(value, context.getPackageName());
        if (encrypted != null) {
            getPrefs(context).edit().putString(key, encrypted).apply();
        }
    }

    /**
     * Files live in the app's private files folder, or in its cache folder when inFiles is false.
     */
    private static File getFile(Context context, String name, boolean inFiles) {
        // The name is resolved relative to the chosen folder.
        return new File(inFiles ? context.getFilesDir() : context.getCacheDir(), name);
    }

    public static String readFile(Context context, String name, boolean inFiles) {
        if (context == null || TextUtils.isEmpty(name)) return null;
        File file = getFile(context, name, inFiles);
        // A missing file, or a directory, returns null, just as a read error does.
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file is read in chunks and decoded as UTF-8 only at the end, so a multi-byte
            // character split across chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFile(Context context, String name, String text, boolean inFiles) {
        if (context == null || TextUtils.isEmpty(name) || text == null) return false;
        // FileOutputStream truncates an existing file, so the text replaces the old content.
        try (FileOutputStream out = new FileOutputStream(getFile(context, name, inFiles))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openStore(Activity activity, String packageName, String deviceId) {
        if (activity == null || TextUtils.isEmpty(packageName)) return;
        // The referrer is added only when deviceId is non-empty, and it is URI-encoded.
        String query = "details?id=" + packageName;
        if (!TextUtils.isEmpty(deviceId)) {
            query += "&referrer=" + Uri.encode(deviceId);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }

    public static Map<String, String> parseJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text: a number 3 becomes "3", and a nested
                // object becomes its JSON text.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String inflateDecode(String zipped) {
        if (TextUtils.isEmpty(zipped)) return null;
        // The default Inflater expects zlib-wrapped deflate data, decoded here from Base64.
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(Base64Codec.decode(zipped));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // Returns null when the input runs out before the stream ends, or when a preset
                // dictionary is needed, so truncated data cannot loop forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // end releases the inflater's native memory on every path.
            inflater.end();
        }
    }

    public static String collapseWhitespace(String text) {
        if (text == null) return "";
        // For example, "  a \n\t b " becomes "a b". Null gives an empty string.
        return text.trim().replaceAll("\\s+", " ");
    }

    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // "NONE" when there is no active or connected network, and on any exception such as a
            // null context; otherwise the type name, such as "WIFI".
            if (info == null || !info.isConnected()) return "NONE";
            return info.getTypeName();
        } catch (Exception e) {
            return "NONE";
        }
    }

    public static boolean isWithinPercentage(float percent) {
        // nextFloat lies in [0, 1), so percent 25 is true on about a quarter of calls; 0 or less
        // is never true, and 100 or more is always true.
        return RANDOM.nextFloat() * 100f < percent;
    }
}
