package app.multipart;

import buffer.BufferedSink;

import java.io.IOException;

/**
 * Stand-in for OkHttp's RequestBody (under MultipartBody's package): create(type, text) is a
 * body made by the served okhttp3.RequestBody (text in UTF-8, charset added to the type).
 */
public abstract class RequestBody {

    public abstract MediaType contentType();

    public abstract long contentLength() throws IOException;

    public abstract void writeTo(BufferedSink sink) throws IOException;

    public static RequestBody create(MediaType contentType, String content) {
        final okhttp3.RequestBody body = okhttp3.RequestBody.create(
                contentType == null ? null : contentType.mediaType, content);
        final MediaType type = body.contentType() == null ? null : new MediaType(body.contentType());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                okio.Buffer bytes = new okio.Buffer();
                body.writeTo(bytes);
                sink.write(bytes.readByteArray());
            }
        };
    }
}
