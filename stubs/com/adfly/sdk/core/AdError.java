package com.adfly.sdk.core;

/**
 * Stand-in for the AdFly error handed to the listeners when a load or a show fails.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
