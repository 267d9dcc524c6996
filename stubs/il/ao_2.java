package il;

/**
 * Stand-in for RxJava 2's SingleOnSubscribe under its shrunk name: the source that ak_2.a runs
 * on subscription.
 */
public interface ao_2<T> {

    void subscribe(am_2<T> emitter) throws Exception;
}
