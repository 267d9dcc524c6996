package il;

import io.reactivex.SingleSource;

/**
 * Stand-in for RxJava 2's SingleSource under its shrunk name: hands on to
 * io.reactivex.SingleSource.
 */
public interface aq_2<T> extends SingleSource<T> {
}
