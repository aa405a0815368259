/*
 * Compares the running process's name with the application's package name and files warning FC8807
 * when they differ, which means the SDK was called outside the main process.
 */
package epay.diagnostic;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 检查是否在主进程中调用SDK
 */
public class MainProcessCheck implements HostCheckStrategy {

    private Context context;

    public MainProcessCheck(Context context) {
        this.context = context;
    }

    @Override
    public void check(WarningReporter reporter) {
        if (!isMainProcess(context)) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "env";
            errorInfo.code = "FC8807";
            errorInfo.message = "不支持非主进程调用";
            errorInfo.tip = "请切换到主进程调用支付SDK";
            reporter.addWarning(errorInfo);
        }
    }

    /**
     * 判断当前进程是否是主进程
     */
    public boolean isMainProcess(Context context) {
        // If no name is found for this pid, processName is "" and the comparison fails, so the
        // check warns rather than passes.
        String processName = getCurrentProcessName(context);
        String mainProcessName = context.getApplicationContext().getPackageName();
        return mainProcessName.equals(processName);
    }

    /**
     * 获取当前进程名
     */
    public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // A null process list is treated the same as an unmatched pid and yields an empty name.
        if (mActivityManager.getRunningAppProcesses() == null) {
            return "";
        }
        // Looks for the entry whose pid equals this process's pid and returns the first match.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

}
