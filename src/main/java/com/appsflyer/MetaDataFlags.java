/*
 * Reads boolean flags from the application's manifest meta-data. The overloads without a context
 * use AppGlobals' context. Every path answers false when that context is null, the package lookup
 * fails, the package has no meta-data bundle, or the key is missing.
 */
package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataFlags {

    public static final String META_NEW_MODE = "game.new_mode";
    public static final String META_AD_SDK = "game.ad_sdk";

    public static boolean isNewMode() {
        return getFlag(META_NEW_MODE);
    }

    public static boolean isAdSdkEnabled() {
        return getFlag(META_AD_SDK);
    }

    private static boolean getFlag(String name) {
        return getFlag(AppGlobals.getContext(), name);
    }

    static boolean getFlag(Context context, String name) {
        if (context == null) return false;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getBoolean falls back to false when the key is absent.
            return metaData != null && metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
