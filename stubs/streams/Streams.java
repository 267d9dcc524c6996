package streams;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Okio's Okio factory (readable-named copy): source(InputStream) and
 * buffer(DataSource), handed on to the served okio.Okio.
 */
public final class Streams {

    private Streams() {
    }

    public static DataSource source(InputStream in) {
        final Source source = Okio.source(in);
        return new DataSource() {
            private final StreamTimeout timeout = new StreamTimeout();

            @Override
            public long read(DataBuffer sink, long byteCount) throws IOException {
                return source.read(sink.buffer, byteCount);
            }

            @Override
            public StreamTimeout timeout() {
                return timeout;
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }

    public static BufferedByteSource buffer(DataSource source) {
        return new BufferedByteSource(Okio.buffer(okioSource(source)));
    }

    /** The served library's view of a DataSource. */
    static Source okioSource(final DataSource source) {
        return new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                return source.read(new DataBuffer(sink), byteCount);
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }
}
