package ih;

import okhttp3.Request;

/**
 * Stand-in for OkHttp's request and its builder (obfuscated names) over the served okhttp3.Request:
 * kQ(url) sets the url, a(body) makes it a POST of that body, ajF() builds.
 */
public class h_2 {

    final Request request;

    h_2(Request request) {
        this.request = request;
    }

    public static class a_2 {

        private final Request.Builder builder = new Request.Builder();

        public a_2 kQ(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(l_2 body) {
            builder.post(body.body);
            return this;
        }

        public h_2 ajF() {
            return new h_2(builder.build());
        }
    }
}
