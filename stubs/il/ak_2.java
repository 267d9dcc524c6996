package il;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import it.g_2;
import it.h_2;

/**
 * Stand-in for RxJava 2's Single under its shrunk name, with the operators the code calls,
 * each handed on to io.reactivex.Single: a = create, E = error, t = subscribeOn,
 * s = observeOn, aK = map, aI = flatMap, b = subscribe(onSuccess, onError).
 */
public final class ak_2<T> implements aq_2<T> {
    private final Single<T> single;

    private ak_2(Single<T> single) {
        this.single = single;
    }

    public static <T> ak_2<T> a(ao_2<T> source) {
        return new ak_2<>(Single.create(emitter -> source.subscribe(new am_2<T>() {
            @Override
            public void onSuccess(T t) {
                emitter.onSuccess(t);
            }

            @Override
            public void onError(Throwable t) {
                emitter.onError(t);
            }
        })));
    }

    public static <T> ak_2<T> E(Throwable error) {
        return new ak_2<>(Single.error(error));
    }

    public ak_2<T> t(Scheduler scheduler) {
        return new ak_2<>(single.subscribeOn(scheduler));
    }

    public ak_2<T> s(Scheduler scheduler) {
        return new ak_2<>(single.observeOn(scheduler));
    }

    public <R> ak_2<R> aK(h_2<? super T, ? extends R> mapper) {
        return new ak_2<>(single.map(mapper));
    }

    public <R> ak_2<R> aI(h_2<? super T, ? extends aq_2<? extends R>> mapper) {
        return new ak_2<>(single.flatMap(mapper));
    }

    public Disposable b(g_2<? super T> onSuccess, g_2<? super Throwable> onError) {
        return single.subscribe(onSuccess, onError);
    }

    @Override
    public void subscribe(SingleObserver<? super T> observer) {
        single.subscribe(observer);
    }
}
