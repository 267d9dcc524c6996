/*
 * Keeps the key and secret from the builder; only the key can be read back.
 */
package com.adfly.sdk.core;

/**
 * Stand-in for the AdFly SDK configuration (app key and secret) and its builder.
 */
public class SdkConfiguration {
    private final String appKey;
    private final String appSecret;

    private SdkConfiguration(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(appKey, appSecret);
        }
    }
}
