package com.spin.ok.gp.utils;

/**
 * Stand-in for the OkSpin error handed to the listener when something fails.
 */
public class Error {
    private final int code;
    private final String msg;

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return code + " " + msg;
    }
}
