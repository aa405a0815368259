/*
 * Reads the host app's ApplicationInfo at construction. At check time it warns with FC8805 when
 * the declared minSdkVersion is below 21, and puts the actual value into the tip.
 */
package epay.diagnostic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * MinSdkVersion 版本检查
 */
public class MinSdkCheck implements HostCheckStrategy {

    private ApplicationInfo appInfo;

    public MinSdkCheck(Context context) {
        appInfo = context.getApplicationInfo();
    }

    @Override
    public void check(WarningReporter reporter) {
        // ApplicationInfo.minSdkVersion 仅在API 24及以上可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int minSdkVersion = appInfo.minSdkVersion;
            // For example, minSdkVersion 19 gives a tip ending in 19, while 21 or higher passes.
            // On devices below API 24 nothing is checked or reported.
            if (minSdkVersion < 21) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.type = "env";
                errorInfo.code = "FC8805";
                errorInfo.message = "低于最低支持系统版本";
                errorInfo.tip = "支付SDK支持的minSdkVersion为21, 当前为" + minSdkVersion;
                reporter.addWarning(errorInfo);
            }
        }
    }

}
