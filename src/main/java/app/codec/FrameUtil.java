/*
 * Builds and splits protocol frames. wrapFrame writes the four-byte header before the body.
 * parseFrame reads the header back, checks the body length against the input and returns a Frame
 * with a copied body. The UTF-8 helpers convert text to and from bytes for bodies and routes.
 */
package app.codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Frames of the game-server protocol: one byte type (1 handshake, 2 handshake ack, 3 heartbeat,
 * 4 data, 5 kick), three bytes body length (big-endian), then the body.
 */
public class FrameUtil {

    public static final int HEADER_LENGTH = 4;

    public static byte[] wrapFrame(int type, byte[] body) {
        // A null body gives a header-only frame of length 0. The length field holds 24 bits, so
        // bodies up to 16777215 bytes are described exactly; for example, 300 bytes writes 00 01
        // 2C.
        int length = body == null ? 0 : body.length;
        byte[] frame = new byte[HEADER_LENGTH + length];
        frame[0] = (byte) (type & 0xff);
        frame[1] = (byte) ((length >> 16) & 0xff);
        frame[2] = (byte) ((length >> 8) & 0xff);
        frame[3] = (byte) (length & 0xff);
        if (length > 0) System.arraycopy(body, 0, frame, HEADER_LENGTH, length);
        return frame;
    }

    public static Frame parseFrame(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("frame shorter than its header");
        }
        int type = data[0] & 0xff;
        // Each byte is masked with 0xff so sign extension cannot spread into the higher bits; for
        // example, 00 01 2C reads back as 300.
        int length = ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        // Bytes beyond the stated length are ignored. The body is copied, so the Frame does not
        // share the input array.
        if (HEADER_LENGTH + length > data.length) {
            throw new IllegalArgumentException("frame body shorter than its length " + length);
        }
        return new Frame(type, Arrays.copyOfRange(data, HEADER_LENGTH, HEADER_LENGTH + length));
    }

    public static byte[] encodeUtf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeUtf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static class Frame {
        private final int type;
        private final byte[] body;

        public Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
