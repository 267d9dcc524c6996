/*
 * Checks how MultipartBody serialises its parts. Each part is written as a boundary line, its
 * extra headers, optional content-type and length lines, a blank line, then its body, and the body
 * ends with a closing boundary. The tests check that contentLength, worked out without writing,
 * matches the bytes written; that one part of unknown length makes the total -1 while writing
 * still works; and that a builder with no parts is refused.
 */
package app.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

import org.junit.Test;

import java.io.IOException;

public class MultipartBodyTest {

    @Test
    public void writesPartsInOrderAndCountsTheSameLength() throws IOException {
        // The second part has a null media type, so the expected output has no content-type line
        // for it, only its length "3".
        MultipartBody body = new MultipartBody.Builder("bnd")
                .addPart(Headers.of("X-A", "1"), RequestBody.create(MediaType.parse("text/plain"), "hi"))
                .addPart(RequestBody.create(null, "yo!"))
                .build();
        Buffer sink = new Buffer();
        // OkHttp's String-based RequestBody.create appends "; charset=utf-8" to text/plain, which
        // is why the expected type line carries it.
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
        assertEquals(expected, sink.readUtf8());
        // expected is pure ASCII, so its char count equals the byte count that contentLength must
        // report.
        assertEquals(expected.length(), body.contentLength());
        assertEquals("bnd", body.boundary());
        assertEquals(2, body.size());
    }

    @Test
    public void partOfUnknownLengthMakesLengthUnknownAndNoPartIsRefused() throws IOException {
        // A length of -1 stands for a body whose size is not known before it is written.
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
        // A single unknown-length part is enough to make the whole body's length -1.
        assertEquals(-1L, body.contentLength());
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // With no headers and no type, a part is just the boundary line, a blank separator line
        // and the streamed body.
        assertEquals("--b\r\n\r\nstreamed\r\n--b--\r\n", sink.readUtf8());

        // The rule is enforced at build(), not when the builder is created.
        assertThrows(IllegalStateException.class, () -> new MultipartBody.Builder("b").build());
    }
}
