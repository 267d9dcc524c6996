package ih;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.Closeable;

/**
 * Stand-in for OkHttp's response (obfuscated name) over the served okhttp3.Response:
 * isSuccessful, aki() the body, close.
 */
public class af_2 implements Closeable {

    private final Response response;

    af_2(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody aki() {
        return response.body();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
