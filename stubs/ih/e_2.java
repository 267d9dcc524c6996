package ih;

import okhttp3.MediaType;

/**
 * Stand-in for OkHttp's media type (obfuscated name): kP(text) parses it with the served
 * okhttp3.MediaType, null when the text is no media type.
 */
public class e_2 {

    final MediaType mediaType;

    private e_2(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static e_2 kP(String text) {
        MediaType parsed = MediaType.parse(text);
        return parsed == null ? null : new e_2(parsed);
    }
}
