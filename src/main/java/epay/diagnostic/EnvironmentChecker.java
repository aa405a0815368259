/*
 * Checks for an attached debugger at the moment check runs. When one is attached, it adds one
 * env-type warning with a fixed code, message and tip to the reporter. Otherwise it reports
 * nothing.
 */
package epay.diagnostic;

import android.os.Debug;

/**
 * Warns when a debugger is attached to the host.
 */
public class EnvironmentChecker implements HostCheckStrategy {
    @Override
    public void check(WarningReporter reporter) {
        if (Debug.isDebuggerConnected()) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "env";
            errorInfo.code = "FC8801";
            errorInfo.message = "调试器已连接";
            errorInfo.tip = "请在未连接调试器时验证支付流程";
            reporter.addWarning(errorInfo);
        }
    }
}
