package app.sync;

import android.os.Build;

import java.util.Locale;

/**
 * Keeps tracking off on devices whose build names an emulator.
 */
public class KeywordFilter {

    private static final KeywordFilter INSTANCE = new KeywordFilter();
    private static final String[] KEYWORDS = {"generic", "emulator", "sdk_gphone", "goldfish", "ranchu"};

    public static KeywordFilter getInstance() {
        return INSTANCE;
    }

    public boolean isTrackingEnabled() {
        String build = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE).toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (build.contains(keyword)) {
                return false;
            }
        }
        return true;
    }
}
