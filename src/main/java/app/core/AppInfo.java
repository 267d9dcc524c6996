/*
 * Static helpers that read facts about the installed app and the device from the APK file,
 * PackageManager, Build and the default Locale. The version lookups go through getPackageInfo,
 * which asks PackageManager about the context's own package name. No state is kept between calls.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import crypto.XorCipher;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

public class AppInfo {

    /**
     * 读取安装包（APK）的 ZIP 注释
     */
    public static String getApkComment(Context context) {
        File file = new File(context.getPackageCodePath());
        try {
            // ZipFile.getComment needs API 19 (KitKat), so older devices skip straight to the
            // fallback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ZipFile zip = new ZipFile(file);
                String comment = zip.getComment();
                zip.close();
                return comment;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fallback result, reached both below KitKat and when opening or reading the APK throws
        // IOException.
        return XorCipher.xorString(new byte[]{}, "");
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取软件的版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取软件的版本号
     */
    public static int getVersionCode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode returns a long, and parseInt accepts only int range, so a code of
            // 2147483648 throws NumberFormatException instead of being truncated.
            return Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
        } else {
            return Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
        }
    }

    public static String getPackageName(Context context) {
        // When PackageNameCheck says to hide, a decoded constant is returned in place of the real
        // package name.
        if (com.appsflyer.PackageNameCheck.shouldHide(context)) {
            return XorCipher.xorString(new byte[]{}, "");
        } else {
            return context.getPackageName();
        }
    }

    /**
     * Flags 0 asks for no optional fields; if the package is not found, the exception is printed
     * and null is returned.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 判断是否可以调试
     */
    public static boolean isDebug(Context context) {
        // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in its ApplicationInfo
        // flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
