package it;

import io.reactivex.functions.Consumer;

/**
 * Stand-in for RxJava 2's Consumer under its shrunk name: hands on to
 * io.reactivex.functions.Consumer.
 */
public interface g_2<T> extends Consumer<T> {
}
