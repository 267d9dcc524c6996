package md;

import java.io.Closeable;

/**
 * Stand-in for OkHttp's internal Util (obfuscated name): closeQuietly, handed on to the served
 * okhttp3.internal.Util.
 */
public final class b_2 {

    private b_2() {
    }

    public static void closeQuietly(Closeable closeable) {
        okhttp3.internal.Util.closeQuietly(closeable);
    }
}
