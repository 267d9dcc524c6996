/*
 * Wraps OkHttp for GET and POST calls, in blocking and asynchronous forms. Each method builds a
 * fresh OkHttpClient and a Request for the given URL. The blocking methods return the response
 * body as a String, or null when the call throws. The async methods hand the call to OkHttp's
 * dispatcher and report through the caller's Callback.
 */
package app.net;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import crypto.XorCipher;

import java.io.IOException;

public class HttpRequests {

    /**
     * Blocks the calling thread until the body is read, so it must not run on Android's main
     * thread; any exception is printed and leaves the result null.
     */
    public static String fetch(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        String responseString = null;
        // try-with-resources closes the response and its body once the string has been read.
        try (Response response = client.newCall(request).execute()) {
            responseString = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    public static void fetchAsync(String url, Callback responseCallback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * Sends json as the body, with a media type taken from XorCipher, and blocks until the
     * response arrives; a non-2xx status closes the response and throws IOException, which the
     * catch below turns into a null return.
     */
    public static String post(String url, String json) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse(XorCipher.xorString(new byte[]{}, "")), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        String responseString = null;
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(XorCipher.xorString(new byte[]{}, "") + response);
            } else {
                responseString = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * Posts an empty form body and returns at once; the outcome arrives through responseCallback
     * on an OkHttp worker thread.
     */
    public static void postAsync(String url, Callback responseCallback) {
        XorCipher.xorString(new byte[]{}, "");
        OkHttpClient client = new OkHttpClient();
        MediaType.parse(XorCipher.xorString(new byte[]{}, ""));
        FormBody body = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            client.newCall(request).enqueue(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
