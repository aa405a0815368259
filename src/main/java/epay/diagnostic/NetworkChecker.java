package epay.diagnostic;

import com.netease.epay.sdk.base.core.SdkConfig;

/**
 * Warns when the SDK talks to a test server.
 */
public class NetworkChecker implements HostCheckStrategy {
    @Override
    public void check(WarningReporter reporter) {
        if (SdkConfig.isTestUrl()) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "network";
            errorInfo.code = "FC8802";
            errorInfo.message = "test server";
            errorInfo.tip = "the SDK's server is " + SdkConfig.getUrl();
            reporter.addWarning(errorInfo);
        }
    }
}
