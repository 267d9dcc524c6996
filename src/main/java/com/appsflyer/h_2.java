package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h_2 {

    private static Application application;
    private static Handler handler;
    public static boolean Kf;

    public static void init(Application app) {
        application = app;
    }

    public static Context bD() {
        return application;
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static boolean ev() {
        return e_2.ld();
    }
}
