package com.appsflyer;

import com.google.gson.Gson;

public class c_2 {

    private static final Gson GSON = new Gson();

    public static Gson lc() {
        return GSON;
    }
}
