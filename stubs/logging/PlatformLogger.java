package logging;

import okhttp3.internal.platform.Platform;

/**
 * Stand-in for OkHttp's Platform logger (readable-named copy): log(level, message, error) hands on
 * to the served okhttp3.internal.platform.Platform (level 5 = warning).
 */
public final class PlatformLogger {

    private static final PlatformLogger INSTANCE = new PlatformLogger();

    private PlatformLogger() {
    }

    public static PlatformLogger get() {
        return INSTANCE;
    }

    public void log(int level, String message, Throwable t) {
        Platform.get().log(level, message, t);
    }
}
