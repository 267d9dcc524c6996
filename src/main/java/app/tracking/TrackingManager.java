/*
 * Keeps a singleton tracking state merged from goods-list responses and decides whether tracking
 * is on. applyConfig merges each new GoodsListState into config and into globalConfig's state. It
 * persists the hasMore flag as a boolean when the flag changes and once per process, and reports
 * through DelegatingLogger and MobclickAgent. isTrackingEnabled returns the last hasMore once a
 * config exists, and otherwise falls back to KeywordFilter, the stored boolean and whether
 * Attribution has an id.
 */
package app.tracking;

import app.log.ActivityTracker;
import app.log.DelegatingLogger;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;
import com.umeng.analytics.MobclickAgent;

import app.sync.KeywordFilter;

import app.core.AppUtils;

import app.model.GoodsListResponse;

import crypto.XorCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager {
    private static final TrackingManager INSTANCE;
    private static String TAG = "";

    /**
     * Set by the first applyConfig after it writes the flag, so that write happens once per
     * process.
     */
    private boolean reported = false;
    private GoodsListResponse.GoodsListData globalConfig = null;
    public GoodsListResponse.GoodsListState config = null;
    public String appsFlyerId;
    /**
     * hasMore as seen by the last applyConfig call; false until the first call.
     */
    public boolean lastEnabled = false;

    static {
        TAG = XorCipher.xorString(new byte[]{}, "");
        INSTANCE = new TrackingManager();
    }

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    /**
     * On the first call globalConfig becomes data itself, so the merge below merges that state
     * with its own state.
     */
    public void applyGlobalConfig(GoodsListResponse.GoodsListData data, JSONObject json) {
        if (this.globalConfig == null) {
            this.globalConfig = data;
        }
        if (this.globalConfig.state == null || data.state == null) {
            return;
        }
        JSONObject stateJson = null;
        try {
            // When the key is missing, stateJson stays null and merge is still called with it.
            stateJson = json.getJSONObject(XorCipher.xorString(new byte[]{}, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.globalConfig.state.merge(data.state, stateJson);
    }

    public GoodsListResponse.GoodsListData getGlobalConfig() {
        return this.globalConfig;
    }

    /**
     * The first value becomes config directly; later values merge into it, and the result is
     * merged into globalConfig.state when that exists.
     */
    public void applyConfig(GoodsListResponse.GoodsListState value, JSONObject json) {
        if (this.config == null) {
            this.config = value;
        } else {
            this.config.merge(value, json);
            if (!(this.globalConfig == null || this.globalConfig.state == null || this.config == null)) {
                this.globalConfig.state.merge(this.config, json);
            }
        }
        // Compares against the previous call's flag: false then true logs and stores true, while
        // true then true changes nothing here.
        if (this.config.hasMore != this.lastEnabled) {
            DelegatingLogger.getInstance().logReportEnabled(this.config.hasMore);
            AppUtils.setBoolean(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), this.config.hasMore);
        }
        this.lastEnabled = this.config.hasMore;
        if (!this.reported) {
            AppUtils.setBoolean(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), this.config.hasMore);
            this.reported = true;
        }
        // config is now non-null, so this returns the lastEnabled value set just above.
        if (isTrackingEnabled()) {
            MobclickAgent.onEvent(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
        }
    }

    public void setAppsFlyerId(String id) {
        if (!TextUtils.isEmpty(id)) {
            this.appsFlyerId = id;
            Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + id);
            DelegatingLogger.getInstance().logAttributionId(id);
        }
    }

    /**
     * Returns 100.0f when there is no config or progress is negative; a progress of 0.0f is
     * returned as it is.
     */
    public float getSamplePercent() {
        if (this.config != null && this.config.progress >= 0.0f) {
            return this.config.progress;
        }
        return 100.0f;
    }

    /**
     * Logs the computed state only while no config has arrived and ActivityTracker is enabled.
     */
    public void initState() {
        if (config == null && ActivityTracker.getInstance().enabled) {
            DelegatingLogger.getInstance().logReportEnabled(isTrackingEnabled());
        }
    }

    private boolean hasAppsFlyerId() {
        String id = Attribution.getAttributionId();
        Log.v(TAG, XorCipher.xorString(new byte[]{}, "") + id);
        return !TextUtils.isEmpty(id);
    }

    public boolean isTrackingEnabled() {
        if (config != null) {
            return lastEnabled;
        }
        // Before any applyConfig, lastEnabled is still false, so a disabled KeywordFilter makes
        // this return false.
        if (!KeywordFilter.getInstance().isTrackingEnabled()) {
            return lastEnabled;
        }
        boolean hasAppsFlyerId = hasAppsFlyerId();
        // A stored boolean wins; the attribution-id check supplies the value only when nothing has
        // been stored.
        return AppUtils.getBooleanValue(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), hasAppsFlyerId);
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }
}
