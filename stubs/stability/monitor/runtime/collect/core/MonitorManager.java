// Stand-in for the stability monitor library (stability.monitor.runtime.collect.core) the payment SDK
// uses, which no registry serves: it keeps its configuration and the page it watches; it collects nothing.
package stability.monitor.runtime.collect.core;

import android.content.Context;

public class MonitorManager {
    private static final MonitorManager INSTANCE = new MonitorManager();
    private MonitorConfig config;
    private Context watched;

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public void init(MonitorConfig config) {
        this.config = config;
    }

    public void enter(Context context) {
        watched = context;
    }

    public void exit() {
        watched = null;
    }
}
