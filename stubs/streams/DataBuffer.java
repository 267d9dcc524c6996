package streams;

import okio.Buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * Stand-in for Okio's Buffer (readable-named copy): hands every call on to a served okio.Buffer.
 * It is a ByteChannel, so a FileChannel can transfer to and from it.
 */
public final class DataBuffer implements ByteChannel {

    final Buffer buffer;

    public DataBuffer() {
        this(new Buffer());
    }

    DataBuffer(Buffer buffer) {
        this.buffer = buffer;
    }

    public long size() {
        return buffer.size();
    }

    public ByteSequence readSequence(long byteCount) throws IOException {
        return new ByteSequence(buffer.readByteString(byteCount));
    }

    public ByteSequence readRemaining() {
        return new ByteSequence(buffer.readByteString());
    }

    public long readLong() {
        return buffer.readLong();
    }

    public DataBuffer writeSequence(ByteSequence bytes) {
        buffer.write(bytes.bytes);
        return this;
    }

    public DataBuffer writeLong(long v) {
        buffer.writeLong(v);
        return this;
    }

    /** Appends byteCount bytes taken from the head of source. */
    public void writeFrom(DataBuffer source, long byteCount) {
        buffer.write(source.buffer, byteCount);
    }

    /** Copies byteCount bytes from offset into out, leaving this buffer as it is. */
    public DataBuffer copyTo(DataBuffer out, long offset, long byteCount) {
        buffer.copyTo(out.buffer, offset, byteCount);
        return this;
    }

    public void skip(long byteCount) throws IOException {
        buffer.skip(byteCount);
    }

    public DataBuffer duplicate() {
        return new DataBuffer(buffer.clone());
    }

    @Override
    public int read(ByteBuffer sink) throws IOException {
        return buffer.read(sink);
    }

    @Override
    public int write(ByteBuffer source) throws IOException {
        return buffer.write(source);
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void close() {
    }
}
