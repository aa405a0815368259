package epay.diagnostic;

import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Warns when the device's CPU is one the SDK's native parts do not support.
 */
public class EnvironmentChecker implements HostCheckStrategy {
    @Override
    public void check(WarningReporter reporter) {
        if (LogicUtil.isUnsupportedCpu()) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "env";
            errorInfo.code = "FC8801";
            errorInfo.message = "unsupported cpu";
            errorInfo.tip = "the SDK needs an arm or x86 device";
            reporter.addWarning(errorInfo);
        }
    }
}
