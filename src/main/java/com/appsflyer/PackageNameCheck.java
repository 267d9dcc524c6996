/*
 * Reports whether the boolean meta-data game.hide_package_name is set, and returns false when it
 * is absent or unreadable.
 */
package com.appsflyer;

import android.content.Context;

public class PackageNameCheck {

    public static final String META_HIDE_PACKAGE = "game.hide_package_name";

    public static boolean shouldHide(Context context) {
        return MetaDataFlags.getFlag(context, META_HIDE_PACKAGE);
    }
}
