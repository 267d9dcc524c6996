package com.appsflyer;

import android.content.Context;
import android.os.Bundle;

public class e_2 {

    public static final String META_NEW_MODE = "game.new_mode";
    public static final String META_AD_SDK = "game.ad_sdk";

    public static boolean iQ() {
        return getFlag(META_NEW_MODE);
    }

    public static boolean ld() {
        return getFlag(META_AD_SDK);
    }

    private static boolean getFlag(String name) {
        Context context = h_2.bD();
        if (context == null) return false;
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData != null && metaData.getBoolean(name);
    }
}
