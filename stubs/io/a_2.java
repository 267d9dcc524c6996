package io;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxAndroid's AndroidSchedulers under its shrunk name: amB() is the main-thread
 * scheduler, an RxJava 2 scheduler that posts its work to the Android main looper.
 */
public final class a_2 {
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    public static Scheduler amB() {
        return MAIN_THREAD;
    }
}
