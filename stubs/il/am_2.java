package il;

/**
 * Stand-in for RxJava 2's SingleEmitter under its shrunk name: the two calls a source makes,
 * handed on to the io.reactivex.SingleEmitter that ak_2.a gives it.
 */
public interface am_2<T> {

    void onSuccess(T t);

    void onError(Throwable t);
}
