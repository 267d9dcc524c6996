package com.adfly.sdk.core.net.http;

/**
 * Stand-in for the AdFly SDK's HTTP helper: only the result it hands back, a response code
 * and the body.
 */
public class Http {

    public static class HttpResult<T> {
        public final int code;
        public final T data;

        public HttpResult(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }
}
