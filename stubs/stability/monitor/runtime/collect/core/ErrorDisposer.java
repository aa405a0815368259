// Stand-in for the stability monitor library (stability.monitor.runtime.collect.core) the payment SDK
// uses, which no registry serves: it keeps its configuration and the page it watches; it collects nothing.
package stability.monitor.runtime.collect.core;

import java.util.List;

public interface ErrorDisposer {
    void foundCareList(List<String> list);

    void dispose(String str, Object object);
}
