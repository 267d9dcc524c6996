package com.adfly.sdk.core.net.base;

import com.adfly.sdk.core.net.http.Http;

import io.reactivex.SingleOnSubscribe;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the AdFly SDK's Rx HTTP calls: getStream makes an HTTP GET of the URL and hands
 * on the response code with the body stream (the error stream for an error code).
 */
public class HttpObservables {
    private static final int TIMEOUT_MS = 15000;

    public static SingleOnSubscribe<Http.HttpResult<InputStream>> getStream(String url) {
        return emitter -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            InputStream data = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            emitter.onSuccess(new Http.HttpResult<>(code, data));
        };
    }
}
