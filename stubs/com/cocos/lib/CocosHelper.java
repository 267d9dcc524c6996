package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos Creator engine helper: the game thread is the main thread here, so
 * runOnGameThread posts the task to it.
 */
public class CocosHelper {

    public static void runOnGameThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
