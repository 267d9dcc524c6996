package streams;

import okio.BufferedSource;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for Okio's BufferedSource (readable-named copy) over the served okio.BufferedSource.
 */
public final class BufferedByteSource implements Closeable {

    private final BufferedSource source;

    BufferedByteSource(BufferedSource source) {
        this.source = source;
    }

    public int readInt() throws IOException {
        return source.readInt();
    }

    public void readFully(byte[] sink) throws IOException {
        source.readFully(sink);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
