package buffer;

import java.io.IOException;

/**
 * Stand-in for Okio's BufferedSink (readable-named copy): the writes a request body makes.
 */
public interface BufferedSink {

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(ByteString byteString) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink writeDecimalLong(long v) throws IOException;
}
