package epay.diagnostic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Warns when the app's manifest lacks the SDK's first page.
 */
public class PackageChecker implements HostCheckStrategy {
    private static final String REGISTER_ACTIVITY = "com.netease.epay.sdk.register.RegisterActivity";
    private final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    @Override
    public void check(WarningReporter reporter) {
        if (context == null) {
            return;
        }
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, REGISTER_ACTIVITY), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "package";
            errorInfo.code = "FC8803";
            errorInfo.message = "activity not declared: " + REGISTER_ACTIVITY;
            errorInfo.tip = "declare the SDK's activities in the manifest";
            reporter.addWarning(errorInfo);
        }
    }
}
