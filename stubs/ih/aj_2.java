package ih;

import okhttp3.OkHttpClient;

import java.io.IOException;

/**
 * Stand-in for OkHttp's client (obfuscated name): hands calls on to the served okhttp3.OkHttpClient.
 * All instances share one served client (its connection pool and dispatcher).
 */
public class aj_2 {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Call f(h_2 request) {
        return new Call(CLIENT.newCall(request.request));
    }

    /** OkHttp's call: ajY() runs it now, a(callback) queues it. */
    public static final class Call {

        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public af_2 ajY() throws IOException {
            return new af_2(call.execute());
        }

        public void a(final a_2 callback) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call c, IOException e) {
                    callback.onFailure(Call.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                    try (af_2 answer = new af_2(response)) {
                        callback.onResponse(Call.this, answer);
                    }
                }
            });
        }
    }
}
