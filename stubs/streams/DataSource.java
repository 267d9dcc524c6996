package streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for Okio's Source (readable-named copy): read appends up to byteCount bytes to sink
 * and returns how many, or -1 at the end.
 */
public interface DataSource extends Closeable {

    long read(DataBuffer sink, long byteCount) throws IOException;

    StreamTimeout timeout();

    @Override
    void close() throws IOException;
}
