package app.multipart;

/**
 * Stand-in for OkHttp's MediaType (under MultipartBody's package) over the served
 * okhttp3.MediaType: parse gives null for text that is no media type.
 */
public final class MediaType {

    final okhttp3.MediaType mediaType;

    MediaType(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static MediaType parse(String text) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(text);
        return parsed == null ? null : new MediaType(parsed);
    }

    public String type() {
        return mediaType.type();
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
