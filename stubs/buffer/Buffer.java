package buffer;

/**
 * Stand-in for Okio's Buffer (readable-named copy): a BufferedSink in memory over a served
 * okio.Buffer.
 */
public final class Buffer implements BufferedSink {

    private final okio.Buffer buffer = new okio.Buffer();

    @Override
    public Buffer write(byte[] source) {
        buffer.write(source);
        return this;
    }

    @Override
    public Buffer write(ByteString byteString) {
        buffer.write(byteString.bytes);
        return this;
    }

    @Override
    public Buffer writeUtf8(String string) {
        buffer.writeUtf8(string);
        return this;
    }

    @Override
    public Buffer writeDecimalLong(long v) {
        buffer.writeDecimalLong(v);
        return this;
    }

    public long size() {
        return buffer.size();
    }

    public void clear() {
        buffer.clear();
    }
}
