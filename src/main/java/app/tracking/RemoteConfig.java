/*
 * Holds the remote configuration as a process-wide singleton, filled from a server UpdateResponse
 * or, lazily, from files read through AppUtils. onResponse stores the config body and the zip
 * info, inflates the zip into configJson, and then pushes per-module init values to Attribution
 * and conversion data to AdManager. The getters read from disk only while their field is null, so
 * a value set by onResponse takes priority over the stored file. getThreshold and getEnableFunc
 * read fields from the cached config body.
 */
package app.tracking;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.appsflyer.GsonHolder;

import ads.AdManager;
import app.core.AppInfo;
import app.core.AppUtils;
import app.model.ConfigResponse;
import app.model.UpdateResponse;

import crypto.XorCipher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Built in the static block after TAG has been assigned.
     */
    private static final RemoteConfig INSTANCE;
    private static String TAG = "";

    /**
     * Null until onResponse receives config data or getConfigResponse loads a body from file.
     */
    private ConfigResponse.ConfigBody configResponse = null;
    private UpdateResponse.ZipInfo localConfig = null;
    /**
     * Inflated text of localConfig.zip; it stays empty until a decode yields non-empty data.
     */
    private String configJson = "";

    static {
        TAG = XorCipher.xorString(new byte[]{}, "");
        INSTANCE = new RemoteConfig();
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Returns early, changing nothing, when response.data is null.
     */
    public void onResponse(UpdateResponse response) {
        if (response.data == null) {
            return;
        }
        if (response.data.configData != null) {
            ConfigResponse.ConfigBody body = new ConfigResponse.ConfigBody();
            body.data = response.data.configData;
            body.code = response.data.title;
            this.configResponse = body;
        }

        // Zip info replaces the stored one only when both code and zip are non-empty, the same
        // check loadLocalConfig applies to data read from file.
        if (response.data.zipInfo != null
                && !TextUtils.isEmpty(response.data.zipInfo.code)
                && !TextUtils.isEmpty(response.data.zipInfo.zip)) {
            this.localConfig = response.data.zipInfo;
        }

        // This reads the field rather than the response, so a zip kept from an earlier call is
        // decoded again when the new response has none.
        if (this.localConfig != null && !TextUtils.isEmpty(this.localConfig.zip)) {
            String data = AppUtils.inflateDecode(this.localConfig.zip);
            if (!TextUtils.isEmpty(data)) {
                this.configJson = data;
                if (AppInfo.isDebug(AppGlobals.getContext())) {
                    Log.v(TAG, this.configJson);
                }
            }
        }

        // Loads the config body from file when the response carried none, so the steps below can
        // still run.
        getConfigResponse();

        if (this.configResponse != null && this.configResponse.data != null) {
            if (this.configResponse.data.moduleSettings != null && !this.configResponse.data.moduleSettings.isEmpty()) {
                try {
                    // For each module, copies one value from its inner map under the module's key;
                    // a missing inner key stores null, while a null inner map throws, and the
                    // empty catch then skips Attribution.setInitValues for every module.
                    Iterator<Map.Entry<String, Map<String, String>>> iter = this.configResponse.data.moduleSettings.entrySet().iterator();
                    Map<String, String> initDict = new HashMap<>();
                    while (iter.hasNext()) {
                        Map.Entry<String, Map<String, String>> entry = iter.next();
                        initDict.put(entry.getKey(), entry.getValue().get(XorCipher.xorString(new byte[]{}, "")));
                    }
                    if (!initDict.isEmpty()) {
                        Attribution.setInitValues(initDict);
                    }
                } catch (Exception e) {
                }
            }
            // Non-empty conversion data goes to AdManager and ends the method, so the log line
            // below runs only when that data is absent.
            if (this.configResponse.data.conversionData != null && !this.configResponse.data.conversionData.isEmpty()) {
                AdManager.getInstance().processConversionData(this.configResponse.data.conversionData);
                return;
            }
        }
        Log.v(TAG, XorCipher.xorString(new byte[]{}, ""));
    }

    /**
     * Parses json, takes one nested object, and writes up to two files with AppUtils.writeFile.
     * Each write has its own try, so a failure in the first does not stop the second; a failure in
     * the outer parse stops both.
     */
    public void saveJsonData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject(XorCipher.xorString(new byte[]{}, ""));
            try {
                // The first file gets a new object that pairs a child object with a non-empty
                // string taken from the same parent.
                if (jsonObject.has(XorCipher.xorString(new byte[]{}, "")) && jsonObject.has(XorCipher.xorString(new byte[]{}, ""))) {
                    JSONObject childObject = jsonObject.getJSONObject(XorCipher.xorString(new byte[]{}, ""));
                    String childValue = jsonObject.getString(XorCipher.xorString(new byte[]{}, ""));
                    if (!TextUtils.isEmpty(childValue)) {
                        JSONObject merged = new JSONObject();
                        merged.put(XorCipher.xorString(new byte[]{}, ""), childObject);
                        merged.put(XorCipher.xorString(new byte[]{}, ""), childValue);
                        String mergedString = merged.toString();
                        if (!TextUtils.isEmpty(mergedString)) {
                            AppUtils.writeFile(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), mergedString, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (jsonObject.has(XorCipher.xorString(new byte[]{}, ""))) {
                    JSONObject section = jsonObject.getJSONObject(XorCipher.xorString(new byte[]{}, ""));
                    // If either key is missing, the method ends without writing the second file.
                    if (!section.has(XorCipher.xorString(new byte[]{}, "")) || !section.has(XorCipher.xorString(new byte[]{}, ""))) {
                        return;
                    }
                    if (!TextUtils.isEmpty(section.getString(XorCipher.xorString(new byte[]{}, "")))) {
                        String sectionString = section.toString();
                        if (!TextUtils.isEmpty(sectionString)) {
                            AppUtils.writeFile(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), sectionString, true);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lazy loader: when the file yields nothing, the field stays null and the file is read again
     * on the next call.
     */
    public ConfigResponse.ConfigBody getConfigResponse() {
        if (this.configResponse == null) {
            this.configResponse = loadConfigResponse();
        }
        return this.configResponse;
    }

    public UpdateResponse.ZipInfo getLocalConfig() {
        if (this.localConfig == null) {
            this.localConfig = loadLocalConfig();
        }
        return this.localConfig;
    }

    /**
     * Returns 0.0f when there is no config, no data or no threshold section.
     */
    public float getThreshold() {
        if (getConfigResponse() == null || this.configResponse.data == null || this.configResponse.data.thresholdConfig == null) {
            return 0.0f;
        }
        return this.configResponse.data.thresholdConfig.value;
    }

    /**
     * Returns null for empty file text or for a parsed body whose data is null.
     */
    private ConfigResponse.ConfigBody loadConfigResponse() {
        String jsonString = AppUtils.readFile(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), true);
        if (!TextUtils.isEmpty(jsonString)) {
            ConfigResponse.ConfigBody body = GsonHolder.gson().fromJson(jsonString, ConfigResponse.ConfigBody.class);
            if (body != null && body.data != null) {
                return body;
            }
        }
        return null;
    }

    private UpdateResponse.ZipInfo loadLocalConfig() {
        String jsonString = AppUtils.readFile(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), true);
        if (!TextUtils.isEmpty(jsonString)) {
            UpdateResponse.ZipInfo zipInfo = GsonHolder.gson().fromJson(jsonString, UpdateResponse.ZipInfo.class);
            if (zipInfo != null && !TextUtils.isEmpty(zipInfo.code) && !TextUtils.isEmpty(zipInfo.zip)) {
                return zipInfo;
            }
        }
        return null;
    }

    /**
     * Looks funcId up in funcSwitches and compares its value numerically, so "1", "1.0" and a
     * Gson-parsed 1.0 all return true. Any other value, a parse failure or a missing key returns
     * false, and only the missing-key case is logged.
     */
    public boolean getEnableFunc(String funcId) {
        ConfigResponse.ConfigBody config = getConfigResponse();
        Map configMap = null;
        if (config != null && config.data != null && config.data.funcSwitches != null) {
            configMap = config.data.funcSwitches;
        }
        if (configMap != null && configMap.containsKey(funcId)) {
            String enabled = configMap.get(funcId).toString();
            try {
                // A value of 1 switches the function on.
                if (Double.parseDouble(enabled) == 1.0d) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + funcId);
        }
        return false;
    }
}
