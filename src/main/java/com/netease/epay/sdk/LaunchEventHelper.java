/*
 * Adds the process's latest exit reason and start reason, as readable strings, to a
 * caller-supplied data map. addExtra obtains an ActivityManager on API 23+ and calls addExitInfo,
 * which needs API 30+, and then addLaunchInfo, which needs API 35+. Each of these is skipped when
 * a marker file exists in the app's files/.epay_config directory. updateConfig creates or deletes
 * those marker files from a LaunchEventConfig, so a value of "N" turns that kind of collection off
 * for later calls. The *2String helpers map platform constants to names and return "unknown_" plus
 * the raw value for anything unlisted.
 */
package com.netease.epay.sdk;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.ApplicationStartInfo;
import android.content.Context;
import android.os.Build;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.LaunchEventConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收集本SDK使用过程中的启动事件
 */
public class LaunchEventHelper {
    /**
     * Marker file names inside .epay_config. Only whether a file exists matters; its content is
     * never read.
     */
    private static final String FN_LAUNCH_STATE_INFO = ".launch_state_info";
    private static final String FN_EXIT_STATE_INFO = ".exit_state_info";
    /**
     * Non-greedy capture of the text between the first '[' and the next ']'; for example, "killed
     * [oom] by system" yields "oom".
     */
    private static final Pattern REG_SUB_EXIT_REASON = Pattern.compile("\\[(.*?)]");

    /**
     * 添加退出信息
     */
    private static void addExitInfo(Context context, ActivityManager am, Map<String, String> data) {
        // getHistoricalProcessExitReasons needs API 30 (R). The marker-file check sits inside this
        // guard, so it only touches the disk where the call can run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isExitInfoDisabled(context)) {
                return;
            }
            try {
                // Requests at most one record (maxNum 1, pid 0 for any process) for the package in
                // BaseData.appId, so only one exit is reported.
                List<ApplicationExitInfo> infos = am.getHistoricalProcessExitReasons(BaseData.appId, 0, 1);
                if (infos != null && !infos.isEmpty()) {
                    ApplicationExitInfo info = infos.get(0);
                    if (info != null) {
                        data.put("lastExitReason", exitReason2String(info));
                        data.put("lastSubExitReason", subExitReason2String(info));
                        data.put("lastExitImportance", exitImportance2String(info.getImportance()));
                    }
                }
            } catch (Throwable e) {
                // Any Throwable is printed and swallowed, so a platform failure only leaves the
                // exit keys out of data and addLaunchInfo still runs.
                e.printStackTrace();
            }
        }
    }

    public static void addExtra(Context context, Map<String, String> data) {
        // The class-based getSystemService needs API 23; below it, nothing is added. Exit info is
        // written before launch info, and both use the same ActivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityManager am = context.getSystemService(ActivityManager.class);
            if (am != null) {
                addExitInfo(context, am, data);
                addLaunchInfo(context, am, data);
            }
        }
    }

    /**
     * 添加启动事件
     */
    private static void addLaunchInfo(Context context, ActivityManager am, Map<String, String> data) {
        // getHistoricalProcessStartReasons needs API 35 (VANILLA_ICE_CREAM), and the disable check
        // again runs only inside this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (isLaunchInfoDisabled(context)) {
                return;
            }
            try {
                List<ApplicationStartInfo> infos = am.getHistoricalProcessStartReasons(0);
                if (infos != null && !infos.isEmpty()) {
                    // Only the first entry of the returned list is reported; the rest are ignored.
                    ApplicationStartInfo info = infos.get(0);
                    if (info != null) {
                        data.put("launchMode", lanchMode2String(info));
                        data.put("launchReason", launchReason2String(info));
                        data.put("launchStartState", startType2String(info));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a raw importance value to a name; for example, 400 gives "cached" and 250, which is not
     * listed, gives "unknown_250".
     */
    public static String exitImportance2String(int importance) {
        switch (importance) {
            case 100:
                return "foreground";
            case 125:
                return "foreground_service";
            case 130:
                return "perceptible_pre_26";
            case 150:
                return "top_sleeping_pre_28";
            case 200:
                return "visible";
            case 230:
                return "perceptible";
            case 300:
                return "service";
            case 325:
                return "top_sleeping";
            case 350:
                return "cant_save_state";
            case 400:
                return "cached";
            case 500:
                return "empty";
            case 1000:
                return "gone";
            default:
                return "unknown_" + importance;
        }
    }

    /**
     * A null info gives "null"; a reason code not listed gives "unknown_" plus the code.
     */
    private static String exitReason2String(ApplicationExitInfo info) {
        if (info == null) {
            return "null";
        }
        int pri = info.getReason();
        switch (pri) {
            case ApplicationExitInfo.REASON_ANR:
                return "anr";
            case ApplicationExitInfo.REASON_CRASH:
                return "crash";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "crash_native";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "dependency_died";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "excessive_resource_usage";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "exit_self";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "initialization_failure";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "low_memory";
            case ApplicationExitInfo.REASON_OTHER:
                return "other";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "permission_change";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "signaled";
            case ApplicationExitInfo.REASON_UNKNOWN:
                return "unknown";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "user_requested";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "user_stopped";
            case ApplicationExitInfo.REASON_FREEZER:
                return "freezer";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                return "package_state_change";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                return "package_updated";
        }
        return "unknown_" + pri;
    }

    /**
     * Only builds the path and never creates the directory. If getFilesDir throws, this returns
     * null, which the disable checks treat as "not disabled".
     */
    private static File getConfigFileDir(Context context) {
        try {
            return new File(context.getFilesDir(), ".epay_config");
        } catch (Throwable ignore) {
            // nothing to do
        }
        return null;
    }

    /**
     * SDK宿主可通过 dirsdata/data/${包名}/files/.epay_config目录下文件的手段，控制
     * 退出状态信息的收集。
     * 创建名为.exit_state_info文件将关闭退出信息的收集
     */
    private static boolean isExitInfoDisabled(Context context) {
        // Any failure, a missing directory or a missing marker all count as enabled, so collection
        // stays on unless the marker file is actually found.
        try {
            File dir = getConfigFileDir(context);
            if (dir != null && dir.exists()) {
                return new File(dir, FN_EXIT_STATE_INFO).exists();
            }
        } catch (Throwable ignore) {
            // nothing to do
        }
        return false;
    }

    /**
     * SDK宿主可通过 dirsdata/data/${包名}/files/.epay_config目录下文件的手段，控制
     * 启动事件的采集。
     * 创建名为.launch_state_info文件将关闭启动信息的收集
     */
    private static boolean isLaunchInfoDisabled(Context context) {
        try {
            File dir = getConfigFileDir(context);
            if (dir != null && dir.exists()) {
                return new File(dir, FN_LAUNCH_STATE_INFO).exists();
            }
        } catch (Throwable ignore) {
            // nothing to do
        }
        return false;
    }

    private static String lanchMode2String(ApplicationStartInfo info) {
        if (info == null) {
            return "null";
        }
        // Maps the activity launch mode; an unlisted value gives "unknown_" plus the raw mode.
        switch (info.getLaunchMode()) {
            case ApplicationStartInfo.LAUNCH_MODE_SINGLE_INSTANCE:
                return "single_instance";
            case ApplicationStartInfo.LAUNCH_MODE_SINGLE_TASK:
                return "single_task";
            case ApplicationStartInfo.LAUNCH_MODE_SINGLE_TOP:
                return "single_top";
            case ApplicationStartInfo.LAUNCH_MODE_STANDARD:
                return "standard";
        }
        return "unknown_" + info.getLaunchMode();
    }

    public static String launchReason2String(ApplicationStartInfo info) {
        if (info == null) {
            return "null";
        }
        switch (info.getReason()) {
            case ApplicationStartInfo.START_REASON_ALARM:
                return "alarm";
            case ApplicationStartInfo.START_REASON_BACKUP:
                return "backup";
            case ApplicationStartInfo.START_REASON_BOOT_COMPLETE:
                return "boot_complete";
            case ApplicationStartInfo.START_REASON_BROADCAST:
                return "broadcast";
            case ApplicationStartInfo.START_REASON_CONTENT_PROVIDER:
                return "content_provider";
            case ApplicationStartInfo.START_REASON_JOB:
                return "job";
            case ApplicationStartInfo.START_REASON_LAUNCHER:
                return "launcher";
            case ApplicationStartInfo.START_REASON_OTHER:
                return "other";
            case ApplicationStartInfo.START_REASON_PUSH:
                return "push";
            case ApplicationStartInfo.START_REASON_LAUNCHER_RECENTS:
                return "recents";
            case ApplicationStartInfo.START_REASON_SERVICE:
                return "service";
            case ApplicationStartInfo.START_REASON_START_ACTIVITY:
                return "start_activity";
        }
        return "unknown_" + info.getReason();
    }

    public static String startType2String(ApplicationStartInfo info) {
        if (info == null) {
            return "null";
        }
        // Unset, cold, warm and hot each map to a fixed name, so a report always has a string here
        // even for unexpected values.
        switch (info.getStartType()) {
            case ApplicationStartInfo.START_TYPE_UNSET:
                return "unset";
            case ApplicationStartInfo.START_TYPE_COLD:
                return "cold";
            case ApplicationStartInfo.START_TYPE_WARM:
                return "warm";
            case ApplicationStartInfo.START_TYPE_HOT:
                return "hot";
        }
        return "unknown_" + info.getStartType();
    }

    public static String subExitReason2String(ApplicationExitInfo info) {
        if (info == null) {
            return "null";
        }

        // The description is parsed only on API 35+, and below that this returns null. Callers
        // reach it only from addExitInfo, where the API 30 guard already holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return null;
        }

        try {
            String description = info.getDescription();
            if (description == null) {
                return null;
            }
            // Takes the bracketed part when present, otherwise the whole description. For example,
            // "reason [sub]" gives "sub" and "plain text" gives "plain text"; a thrown error gives
            // "error".
            Matcher matcher = REG_SUB_EXIT_REASON.matcher(description);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return description;
        } catch (Throwable ignore) {
            return "error";
        }
    }

    public static void updateConfig(File configDir, LaunchEventConfig config) {
        // A missing directory or a null config does nothing. The directory is not created here, so
        // marker files can only appear once it already exists.
        if (!configDir.exists() || config == null) {
            return;
        }
        try {
            // Comparison ignores case, so "n" also disables. Any other value, including null,
            // enables collection and deletes an existing marker.
            boolean disableLaunchInfo = "N".equalsIgnoreCase(config.launchInfoConfig);
            boolean disableExitInfo = "N".equalsIgnoreCase(config.exitInfoConfig);
            File launchCfgFile = new File(configDir, FN_LAUNCH_STATE_INFO);
            // Creating the marker disables launch-info collection on later addExtra calls, and
            // deleting it re-enables collection; an existing marker is left as it is.
            if (disableLaunchInfo) {
                if (!launchCfgFile.exists()) {
                    launchCfgFile.createNewFile();
                }
            } else {
                if (launchCfgFile.exists()) {
                    launchCfgFile.delete();
                }
            }
            File exitCfgFile = new File(configDir, FN_EXIT_STATE_INFO);
            // The exit marker is handled the same way, independently of the launch marker, so each
            // kind of collection can be switched on its own.
            if (disableExitInfo) {
                if (!exitCfgFile.exists()) {
                    exitCfgFile.createNewFile();
                }
            } else {
                if (exitCfgFile.exists()) {
                    exitCfgFile.delete();
                }
            }
        } catch (Throwable ignore) {
            //nothing to do
        }
    }
}
