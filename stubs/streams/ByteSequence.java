package streams;

import okio.ByteString;

/**
 * Stand-in for Okio's ByteString (readable-named copy) over the served okio.ByteString.
 */
public final class ByteSequence {

    final ByteString bytes;

    ByteSequence(ByteString bytes) {
        this.bytes = bytes;
    }

    public static ByteSequence fromString(String text) {
        return new ByteSequence(ByteString.encodeUtf8(text));
    }

    public int size() {
        return bytes.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteSequence && bytes.equals(((ByteSequence) o).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }
}
