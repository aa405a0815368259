// Stand-in for the stability monitor library (stability.monitor.runtime.collect.core) the payment SDK
// uses, which no registry serves: it keeps its configuration and the page it watches; it collects nothing.
package stability.monitor.runtime.collect.core;

public class CrashCallback {
}
