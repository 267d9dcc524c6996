package i;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for Okio's Source (obfuscated name): b(sink, byteCount) appends up to byteCount bytes
 * to sink and returns how many, or -1 at the end; cr() is its timeout.
 */
public interface u_2 extends Closeable {

    long b(i_2 sink, long byteCount) throws IOException;

    ac_2 cr();

    @Override
    void close() throws IOException;
}
