package it;

import io.reactivex.functions.Function;

/**
 * Stand-in for RxJava 2's Function under its shrunk name: hands on to
 * io.reactivex.functions.Function.
 */
public interface h_2<T, R> extends Function<T, R> {
}
