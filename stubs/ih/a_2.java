package ih;

import java.io.IOException;

/**
 * Stand-in for OkHttp's callback (obfuscated name): what a queued call delivers its answer to.
 */
public interface a_2 {

    void onFailure(aj_2.Call call, IOException e);

    void onResponse(aj_2.Call call, af_2 response) throws IOException;
}
