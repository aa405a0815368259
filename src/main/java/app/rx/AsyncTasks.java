/*
 * Wraps a callable in a cold Rx observable; both factories make the same call.
 */
package app.rx;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * A task run by Rx: emits the callable's result once, on the scheduler the caller subscribes it on.
 */
public class AsyncTasks {

    public static <T> Observable<T> create(Callable<T> task) {
        // The callable runs again for each subscription, and a null result arrives as an error.
        return Observable.fromCallable(task);
    }

    public static <T> Observable<T> fromCallable(Callable<T> task) {
        return Observable.fromCallable(task);
    }
}
