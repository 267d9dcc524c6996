package internal;

import java.util.List;

/**
 * Stand-in for OkHttp's internal Util (readable-named copy): immutableList, handed on to the
 * served okhttp3.internal.Util.
 */
public final class Util {

    private Util() {
    }

    public static <T> List<T> immutableList(List<T> list) {
        return okhttp3.internal.Util.immutableList(list);
    }
}
