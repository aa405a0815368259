/*
 * Keeps process-wide static strings about the app and device, filled in by init. init builds the
 * log directory paths under the app's internal files directory, creates those directories if they
 * are missing, and then reads device details through DeviceUtils and logs them. Fields stay null
 * until init runs, so it must be called with a Context before they are read.
 */
package app.global;

import android.content.Context;

import app.util.DebugLog;
import app.util.DeviceUtils;

import java.io.File;

public class GlobalParams {

    public static String deviceName = null;

    public static String deviceId = null;

    public static String packageName = null;

    public static String appChannel = null;

    public static String channelId = null;

    public static String appName = null;

    public static String buildType = null;

    public static String deviceBrand = null;

    public static String deviceModel = null;

    public static String osVersion = null;

    public static String appVersion = null;

    public static String sdkVersion = null;

    public static String networkType = null;

    public static String deviceInfo = null;

    public static String imei = null;

    public static String filesDirPath = null;

    public static String logDirPath = null;

    public static String logFilesPath = null;

    private static void collectDeviceInfo(Context context) {

        packageName = DeviceUtils.getPackageName(context);
        deviceModel = DeviceUtils.getModel();
        // Removes surrounding whitespace from the model name, so " Pixel 7 " becomes "Pixel 7".
        deviceModel = deviceModel.trim();
        osVersion = DeviceUtils.getOsVersion();
        // A fixed literal, not read from the device.
        sdkVersion = "1.0.0";
        deviceInfo = DeviceUtils.getDeviceInfo(context);

        DebugLog.print("GlobalPrarm [getInfo] packageName=" + packageName
                + ", model=" + deviceModel
                + ", osVer=" + osVersion
                + ", sdkVersion=" + sdkVersion);
    }

    public static void init(Context context) {

        //应用路径相关
        filesDirPath = context.getFilesDir().getAbsolutePath();

        // For a files directory of /data/x/files, this gives /data/x/files/unilogger and then
        // /data/x/files/unilogger/files.
        logDirPath = filesDirPath + File.separator + "unilogger";

        logFilesPath = logDirPath + File.separator + "files";

        //目录
        File unloggerDir = new File(logDirPath);
        if (!unloggerDir.exists()) {
            unloggerDir.mkdirs();
        }

        File unloggerDirFiles = new File(logFilesPath);
        // mkdirs also creates missing parents, so the nested files directory can be created in one
        // call.
        if (!unloggerDirFiles.exists()) {
            unloggerDirFiles.mkdirs();
        }

        //收集设备相关参数
        collectDeviceInfo(context);
    }



}
