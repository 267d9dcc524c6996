/*
 * Typed lookups on an org.json JSONObject that hand back the caller's default instead of throwing.
 * Every getter follows the same steps: start from the default, replace it only if the key exists
 * and the typed get succeeds, and swallow any exception, so callers never see a JSONException.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * A present key whose value cannot be converted, such as a non-numeric string, leaves the
     * default. A null json throws inside the try and also yields the default.
     */
    public static int getInt(JSONObject json, String key, int jsonFailDefaultValue) {
        int value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getInt(key);
            }
        } catch (Exception ignore) {

        }
        return value;
    }

    public static long getLong(JSONObject json, String key, long jsonFailDefaultValue) {
        long value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getLong(key);
            }
        } catch (Exception ignore) {

        }
        return value;
    }

    public static double getDouble(JSONObject json, String key, double jsonFailDefaultValue) {
        double value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getDouble(key);
            }
        } catch (Exception ignore) {

        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean jsonFailDefaultValue) {
        boolean value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getBoolean(key);
            }
        } catch (Exception ignore) {

        }
        return value;
    }

    /**
     * Android's org.json getString coerces non-string values to text, so a stored number 5 returns
     * "5" rather than the default.
     */
    public static String getString(JSONObject json, String key, String jsonFailDefaultValue) {
        String value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getString(key);
            }
        } catch (Exception ignore) {

        }
        return value;
    }

    /**
     * A present key holding a value that is not an array leaves the default in place, and
     * getJSONObject below behaves the same way.
     */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray jsonFailDefaultValue) {
        JSONArray value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getJSONArray(key);
            }
        } catch (Exception ignore) {
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject jsonFailDefaultValue) {
        JSONObject value = jsonFailDefaultValue;
        try {
            if (json.has(key)) {
                value = json.getJSONObject(key);
            }
        } catch (Exception ignore) {
        }
        return value;
    }
}
