/*
 * Static helpers that read facts about the running app and device: the installed APK's zip
 * comment, the OS release, the default language, and the version name, version code and debuggable
 * flag. getVersionName and getVersionCode both go through getPackageInfo, which asks
 * PackageManager about this package.
 */
package analytics.facade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import crypto.XorCipher;

class AppPackageInfo {


    /**
     * Opens the installed APK at getPackageCodePath as a zip and returns its archive comment,
     * which ZipFile gives as null when there is none. Below KITKAT, or on IOException, the
     * XorCipher string is returned instead.
     */
    public static String getZipComment(Context context) {
        File apkFile = new File(context.getPackageCodePath());
        ZipFile zipfile = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                zipfile = new ZipFile(apkFile);
            }
            if (zipfile != null) {
                String comment = zipfile.getComment();
                zipfile.close();
                return comment;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return XorCipher.xorString(new byte[]{}, "");
    }


    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * getPackageInfo returns null when the package is not found, and reading versionName from that
     * null throws NullPointerException.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName;
    }

    /**
     * On P and later the long version code is read. Turning its text into an int throws for values
     * outside int range, and every exception, including a null PackageInfo, yields 0. For example,
     * a code of 5000000000 returns 0.
     */
    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                i = Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
            } else {
                i = Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Flags 0 request only basic package info. Returns null, after printing the stack trace, when
     * the package name is not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the application's flags.
     */
    public static boolean isDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
