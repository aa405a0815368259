/*
 * Reads the application info once, when the checker is built. Each check then tests the debuggable
 * flag bit and adds one package-type warning if it is set. A build with debuggable off in its
 * manifest reports nothing.
 */
package epay.diagnostic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Warns when the host is a debuggable build.
 */
public class PackageChecker implements HostCheckStrategy {
    private final ApplicationInfo appInfo;

    public PackageChecker(Context context) {
        appInfo = context.getApplicationInfo();
    }

    @Override
    public void check(WarningReporter reporter) {
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "package";
            errorInfo.code = "FC8806";
            errorInfo.message = "调试包";
            errorInfo.tip = "正式包请关闭debuggable";
            reporter.addWarning(errorInfo);
        }
    }
}
