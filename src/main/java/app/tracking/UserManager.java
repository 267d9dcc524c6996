/*
 * Singleton holding the user's UpdateInfo and an optional UpdateFile. setUserData keeps the info
 * and saves its channel through AppUtils' encrypted storage only when nothing is stored yet, so
 * the first saved channel persists across launches. getDeviceId returns the in-memory channel when
 * user data is set and otherwise falls back to that stored value.
 */
package app.tracking;

import android.text.TextUtils;

import com.appsflyer.AppGlobals;

import app.core.AppUtils;
import app.model.UpdateResponse;

import crypto.XorCipher;

public class UserManager {

    private static UserManager INSTANCE = new UserManager();

    private UpdateResponse.UpdateInfo userData;
    private UpdateResponse.UpdateFile extraData = null;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void setUserData(UpdateResponse.UpdateInfo data) {
        userData = data;
        // The stored value is read first, so a later call with a different channel does not
        // overwrite it; data must be non-null because data.channel is read.
        String deviceId = AppUtils.getDecryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), "");
        if (TextUtils.isEmpty(deviceId)) {
            AppUtils.setEncryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), data.channel);
        }
    }

    public UpdateResponse.UpdateInfo getUserData() {
        return userData;
    }

    public String getUid() {
        // Returns an empty string until setUserData has been called.
        return userData != null ? getUserData().userId : "";
    }

    public String getDeviceId() {
        if (userData != null) {
            return userData.channel;
        }
        String deviceId = AppUtils.getDecryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), "");
        return deviceId;
    }

    public void setExtraData(UpdateResponse.UpdateFile data) {
        extraData = data;
    }

    public UpdateResponse.UpdateFile getExtraData() {
        return extraData;
    }
}
