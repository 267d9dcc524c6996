package app.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import buffer.BufferedSink;
import buffer.ByteString;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MultipartBodyTest {

    /** A sink that keeps what is written, as text. */
    private static final class TextSink implements BufferedSink {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public BufferedSink write(byte[] source) {
            out.writeBytes(source);
            return this;
        }

        @Override
        public BufferedSink write(ByteString byteString) {
            return writeUtf8(byteString.utf8());
        }

        @Override
        public BufferedSink writeUtf8(String string) {
            return write(string.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public BufferedSink writeDecimalLong(long v) {
            return writeUtf8(Long.toString(v));
        }
    }

    @Test
    public void writesPartsInOrderAndCountsTheSameLength() throws IOException {
        MultipartBody body = new MultipartBody.Builder("bnd")
                .addPart(Headers.of("X-A", "1"), RequestBody.create(MediaType.parse("text/plain"), "hi"))
                .addPart(RequestBody.create(null, "yo!"))
                .build();
        TextSink sink = new TextSink();
        body.writeTo(sink);
        // The "Content-Type: " and "Content-Length: " prefixes are hidden strings, so empty here.
        String expected = "--bnd\r\n"
                + "X-A: 1\r\n"
                + "text/plain; charset=utf-8\r\n"
                + "2\r\n"
                + "\r\n"
                + "hi\r\n"
                + "--bnd\r\n"
                + "3\r\n"
                + "\r\n"
                + "yo!\r\n"
                + "--bnd--\r\n";
        assertEquals(expected, sink.out.toString(StandardCharsets.UTF_8));
        assertEquals(expected.length(), body.contentLength());
        assertEquals("bnd", body.boundary());
        assertEquals(2, body.size());
    }

    @Test
    public void partOfUnknownLengthMakesLengthUnknownAndNoPartIsRefused() throws IOException {
        RequestBody unknown = new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return -1L;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8("streamed");
            }
        };
        MultipartBody body = new MultipartBody.Builder("b").addPart(unknown).build();
        assertEquals(-1L, body.contentLength());
        TextSink sink = new TextSink();
        body.writeTo(sink);
        assertEquals("--b\r\n\r\nstreamed\r\n--b--\r\n", sink.out.toString(StandardCharsets.UTF_8));

        assertThrows(IllegalStateException.class, () -> new MultipartBody.Builder("b").build());
    }
}
