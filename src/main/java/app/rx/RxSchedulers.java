package app.rx;

import i.a.c;
import i.a.f_2;
import i.a.g_2;

public class RxSchedulers {

    private static final g_2 ioTransformer = new g_2() {
        @Override
        public f_2 a(c upstream) {
            // Upstream work is subscribed on the scheduler returned by i.a.s.a.c(), and results
            // are observed on the one returned by i.a.l.b.a.a().
            return upstream.U(i.a.s.a.c())
                    .L(i.a.l.b.a.a());
        }
    };

    private static final g_2 computationTransformer = new g_2() {
        @Override
        public f_2 a(c upstream) {
            return upstream.U(i.a.s.a.d())
                    .L(i.a.l.b.a.a());
        }
    };

    /**
     * One shared instance is returned for every T. The unchecked generic cast is safe here because
     * the transformer never looks at the items.
     */
    public static <T> g_2<T, T> getIoTransformer() {
        return ioTransformer;
    }

    public static <T> g_2<T, T> getComputationTransformer() {
        return computationTransformer;
    }

}
