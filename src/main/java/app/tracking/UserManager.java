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
        String str = AppUtils.getDecryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), "");
        if (TextUtils.isEmpty(str)) {
            AppUtils.setEncryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), data.channel);
        }
    }

    public UpdateResponse.UpdateInfo getUserData() {
        return userData;
    }

    public String getUid() {
        return userData != null ? getUserData().userId : "";
    }

    public String getDeviceId() {
        if (userData != null) {
            return userData.channel;
        }
        String str = AppUtils.getDecryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[]{}, ""), "");
        return str;
    }

    public void setExtraData(UpdateResponse.UpdateFile data) {
        extraData = data;
    }

    public UpdateResponse.UpdateFile getExtraData() {
        return extraData;
    }
}
