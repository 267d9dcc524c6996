package app.support;

import android.content.Context;

/**
 * This class holds the application context.
 */
public class ContextHolder {

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Initialize the application context
     *
     * @param context The application context
     */
    public static void init(Context context) {
        appContext = context;
    }
}
