package util;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for OkHttp's internal Util (readable-named copy): the UTF-8 charset and closeQuietly,
 * handed on to the served okhttp3.internal.Util.
 */
public final class IoUtils {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        okhttp3.internal.Util.closeQuietly(closeable);
    }
}
