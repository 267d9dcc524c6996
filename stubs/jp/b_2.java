package jp;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxJava 2's Schedulers under its shrunk name: arf() is the io scheduler.
 */
public final class b_2 {

    public static Scheduler arf() {
        return Schedulers.io();
    }
}
