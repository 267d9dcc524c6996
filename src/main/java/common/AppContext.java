/*
 * Static holder filled by init with the Application and a caller-supplied release flag; until init
 * runs the getters return null and false.
 */
package common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class AppContext {

    private static Application application;
    private static boolean isDebug;
    private static boolean releaseMode;

    public static void init(Application app, boolean releaseMode) {
        AppContext.application = app;
        AppContext.releaseMode = releaseMode;
        // The debug flag comes from the FLAG_DEBUGGABLE bit, not from releaseMode, so the two
        // flags are independent.
        isDebug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DebugLog.setDebugEnabled(isDebug);
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean getReleaseMode() {
        return releaseMode;
    }
}
