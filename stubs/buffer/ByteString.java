package buffer;

/**
 * Stand-in for Okio's ByteString (readable-named copy) over the served okio.ByteString.
 */
public final class ByteString {

    final okio.ByteString bytes;

    private ByteString(okio.ByteString bytes) {
        this.bytes = bytes;
    }

    public static ByteString encodeUtf8(String text) {
        return new ByteString(okio.ByteString.encodeUtf8(text));
    }

    public String utf8() {
        return bytes.utf8();
    }
}
