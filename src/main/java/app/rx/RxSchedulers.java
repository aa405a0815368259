/*
 * Supplies shared ObservableTransformers that subscribe the upstream on the RxJava io or
 * computation scheduler and deliver results on the Android main thread; one instance of each is
 * reused for every call, cast to the caller's element type.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    private static final ObservableTransformer ioTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    private static final ObservableTransformer computationTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            return upstream.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * The generic cast is unchecked; the transformer does not change items, so any T fits.
     */
    public static <T> ObservableTransformer<T, T> getIoTransformer() {
        return ioTransformer;
    }

    public static <T> ObservableTransformer<T, T> getComputationTransformer() {
        return computationTransformer;
    }

}
