package i;

import okio.Buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * Stand-in for Okio's Buffer (obfuscated name): hands every call on to a served okio.Buffer.
 * It is a ByteChannel, so a FileChannel can transfer to and from it.
 */
public final class i_2 implements ByteChannel {

    final Buffer buffer;

    public i_2() {
        this(new Buffer());
    }

    i_2(Buffer buffer) {
        this.buffer = buffer;
    }

    public long size() {
        return buffer.size();
    }

    /** Reads byteCount bytes as a byte string. */
    public a_2 l(long byteCount) throws IOException {
        return new a_2(buffer.readByteString(byteCount));
    }

    /** Reads all the bytes as a byte string. */
    public a_2 cz() {
        return new a_2(buffer.readByteString());
    }

    public long readLong() {
        return buffer.readLong();
    }

    /** Writes a byte string. */
    public i_2 i(a_2 bytes) {
        buffer.write(bytes.bytes);
        return this;
    }

    /** Writes a long, big-endian. */
    public i_2 m(long v) {
        buffer.writeLong(v);
        return this;
    }

    /** Copies byteCount bytes from offset into out, leaving this buffer as it is. */
    public i_2 a(i_2 out, long offset, long byteCount) {
        buffer.copyTo(out.buffer, offset, byteCount);
        return this;
    }

    /** Appends byteCount bytes taken from the head of source. */
    public void a(i_2 source, long byteCount) {
        buffer.write(source.buffer, byteCount);
    }

    public void skip(long byteCount) throws IOException {
        buffer.skip(byteCount);
    }

    /** A copy of this buffer. */
    public i_2 cA() {
        return new i_2(buffer.clone());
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
