package ih;

import okhttp3.FormBody;

/**
 * Stand-in for OkHttp's form body and its builder (obfuscated names) over the served
 * okhttp3.FormBody: akd() builds the form.
 */
public class v_2 extends l_2 {

    v_2(FormBody body) {
        super(body);
    }

    public static class a_2 {

        private final FormBody.Builder builder = new FormBody.Builder();

        public v_2 akd() {
            return new v_2(builder.build());
        }
    }
}
