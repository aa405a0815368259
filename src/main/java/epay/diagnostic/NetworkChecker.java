/*
 * Reads the JVM's http.proxyHost property and, when it is set and non-empty, adds one env-type
 * warning. The warning's tip names the proxy as host:port, and the port shows as null when
 * http.proxyPort is unset.
 */
package epay.diagnostic;

import android.text.TextUtils;

/**
 * Warns when the host's requests go through a proxy.
 */
public class NetworkChecker implements HostCheckStrategy {
    @Override
    public void check(WarningReporter reporter) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "env";
            errorInfo.code = "FC8804";
            errorInfo.message = "网络使用了代理";
            errorInfo.tip = "当前代理为" + proxyHost + ":" + System.getProperty("http.proxyPort");
            reporter.addWarning(errorInfo);
        }
    }
}
