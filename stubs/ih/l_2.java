package ih;

import okhttp3.RequestBody;

/**
 * Stand-in for OkHttp's request body (obfuscated name) over the served okhttp3.RequestBody:
 * b(type, text) is a body of the text in UTF-8 (type may be null).
 */
public class l_2 {

    final RequestBody body;

    l_2(RequestBody body) {
        this.body = body;
    }

    public static l_2 b(e_2 contentType, String content) {
        return new l_2(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }
}
