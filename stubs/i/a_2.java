package i;

import okio.ByteString;

/**
 * Stand-in for Okio's ByteString (obfuscated name) over the served okio.ByteString:
 * R(text) is the UTF-8 bytes of text.
 */
public final class a_2 {

    final ByteString bytes;

    a_2(ByteString bytes) {
        this.bytes = bytes;
    }

    public static a_2 R(String text) {
        return new a_2(ByteString.encodeUtf8(text));
    }

    public int size() {
        return bytes.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && bytes.equals(((a_2) o).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }
}
