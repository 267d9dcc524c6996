package stream;

import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Okio's Okio factory (readable-named copy): file sources and sinks made by the
 * served okio.Okio.
 */
public final class Streams {

    private Streams() {
    }

    public static Source source(File file) throws FileNotFoundException {
        return new FileSource(Okio.source(file));
    }

    public static Sink sink(File file) throws FileNotFoundException {
        return new FileSink(Okio.sink(file));
    }

    public static Sink appendingSink(File file) throws FileNotFoundException {
        return new FileSink(Okio.appendingSink(file));
    }

    private static final class FileSource extends ForwardingSource implements Source {
        FileSource(okio.Source delegate) {
            super(delegate);
        }
    }

    private static final class FileSink extends ForwardingSink implements Sink {
        FileSink(okio.Sink delegate) {
            super(delegate);
        }
    }
}
