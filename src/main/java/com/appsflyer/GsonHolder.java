/*
 * Holds a single Gson instance, created at class load and shared by callers such as MessageClient.
 */
package com.appsflyer;

import com.google.gson.Gson;

public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
