package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX error handed to the listeners when a load or a show fails.
 */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getAdLoadFailureInfo() {
        return code + " " + message;
    }
}
