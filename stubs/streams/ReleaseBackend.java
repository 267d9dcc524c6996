package streams;

import okio.GzipSource;

import java.io.IOException;

/**
 * Stand-in for Okio's GzipSource (readable-named copy): reads the gzip data of its source
 * unzipped, through the served okio.GzipSource.
 */
public final class ReleaseBackend implements DataSource {

    private final GzipSource gzip;
    private final StreamTimeout timeout = new StreamTimeout();

    public ReleaseBackend(DataSource source) {
        this.gzip = new GzipSource(Streams.okioSource(source));
    }

    @Override
    public long read(DataBuffer sink, long byteCount) throws IOException {
        return gzip.read(sink.buffer, byteCount);
    }

    @Override
    public StreamTimeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        gzip.close();
    }
}
