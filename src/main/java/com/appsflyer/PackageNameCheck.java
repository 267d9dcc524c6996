package com.appsflyer;

import android.content.Context;
import android.os.Bundle;

public class PackageNameCheck {

    public static final String META_HIDE_PACKAGE = "game.hide_package_name";

    public static boolean shouldHide(Context context) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData != null && metaData.getBoolean(META_HIDE_PACKAGE);
    }
}
