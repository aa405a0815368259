// Stand-in for the stability monitor library (stability.monitor.runtime.collect.core) the payment SDK
// uses, which no registry serves: it keeps its configuration and the page it watches; it collects nothing.
package stability.monitor.runtime.collect.core;

public class MonitorConfig {
    boolean javaCrashEnabled;
    boolean blockEnabled;
    long blockThreshold;
    ErrorDisposer crashDisposer;
    ErrorDisposer blockDisposer;
    CrashCallback crashCallback;

    public static class Builder {
        private final MonitorConfig config = new MonitorConfig();

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setJavaCrashEnabled(boolean enabled) {
            config.javaCrashEnabled = enabled;
            return this;
        }

        public Builder setCrashDisposer(ErrorDisposer disposer) {
            config.crashDisposer = disposer;
            return this;
        }

        public Builder setCrashCallback(CrashCallback callback) {
            config.crashCallback = callback;
            return this;
        }

        public Builder setBlockEnabled(boolean enabled) {
            config.blockEnabled = enabled;
            return this;
        }

        public Builder setBlockDisposer(ErrorDisposer disposer) {
            config.blockDisposer = disposer;
            return this;
        }

        public Builder setBlockThreshold(long threshold) {
            config.blockThreshold = threshold;
            return this;
        }

        public MonitorConfig build() {
            return config;
        }
    }
}
