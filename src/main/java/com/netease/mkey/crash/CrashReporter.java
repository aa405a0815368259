/*
 * Sets up the crash reporting kit and writes a local text record for each Java crash it reports.
 * initCrashHunter calls init on the shared kit, sets the project, version and info params,
 * registers a crash callback, and only then starts hunting. The callback attaches the last 100
 * lines of the app log as "app.log" and calls saveCrashLog. saveCrashLog fills the static
 * extraInfo map through collectDeviceInfo, adds the stack traces, and writes the result into the
 * crash directory. Every public method catches and prints its own exceptions, so none of them
 * throws to the caller.
 */
package com.netease.mkey.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.Logger;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.storage.FileDirectories;
import com.netease.mkey.storage.UdidProvider;
import com.netease.mkey.util.VersionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class CrashReporter {

    private static final String TAG = "a";
    /**
     * Joined with '#' separators: brand "X", model "Y" and release "12" give "android#X#Y#12".
     */
    public final static String systemInfo = "android#" + Build.BRAND + "#" + Build.MODEL + "#" + Build.VERSION.RELEASE;
    /**
     * Shared by the CrashTime value and the crash file name, with one-second resolution. Two
     * crashes in the same second get the same file name, and the second write replaces the first
     * because the output stream truncates.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Static and never cleared, so keys from earlier calls stay and a later put under the same key
     * overwrites them. Because it is a HashMap, the key=value lines come out in no fixed order.
     */
    private static final Map<String, String> extraInfo = new HashMap<>();

    /**
     * Holds the last uid that setUid sent to the kit, so a later non-forced call can tell that one
     * is already set.
     */
    private static String userId;

    /**
     * Sends 7200 with false to the kit, and the one-hour variant below sends 3600. Any exception
     * is printed and swallowed.
     */
    public static void setFreshIntervalTwoHours() {
        try {
            NTCrashHunterKit.sharedKit().setDiFreshTimeInterval(7200, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFreshIntervalOneHour() {
        try {
            NTCrashHunterKit.sharedKit().setDiFreshTimeInterval(3600, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Version, id and system keys are added only when getPackageInfo returns a non-null result.
     * Then every declared field of Build is read reflectively, each in its own try. A field that
     * is null, or that is not static (so get(null) fails), is skipped without stopping the rest.
     */
    private static void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing versionName is stored as the four-letter text "null", not as a null
                // value.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                extraInfo.put("VersionName", versionName);
                extraInfo.put("VersionCode", versionCode);
                extraInfo.put("GameIMEI", UdidProvider.getIdIfAllowed(context));
                extraInfo.put("DeviceId", UdidProvider.getDeviceUdid());
                extraInfo.put("System", systemInfo);
            }
            // CrashTime is the formatted time, a hyphen, then epoch milliseconds. It is skipped
            // only when getPackageInfo throws, since the catch jumps past it.
            long time = System.currentTimeMillis();
            String timeDate = dateFormat.format(new Date());
            extraInfo.put("CrashTime", timeDate + "-" + time);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                extraInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String readLogTail() {
        StringBuilder sb = new StringBuilder();
        File f = new File(AppLogger.getFileName());
        if (!f.exists() || f.isDirectory()) {
            Logger.debug(TAG, "The file doesn't not exist");
        } else {
            try {
                InputStream is = new FileInputStream(f);
                InputStreamReader isReader = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isReader);

                String line;
                // keep only the last 100 lines of the log
                Queue<String> maxCount = new LinkedList<>();
                while ((line = br.readLine()) != null) {
                    maxCount.offer(line);
                    // After the 101st offer the oldest line is dropped, so the queue never holds
                    // more than 100 lines.
                    if (maxCount.size() > 100) {
                        maxCount.poll();
                    }
                }
                while ((line = maxCount.poll()) != null) {
                    sb.append(line).append("\n");
                }
                is.close();
            } catch (FileNotFoundException notFound) {
                Logger.debug(TAG, "The file doesn't not exist.");
            } catch (IOException ioException) {
                Logger.debug(TAG, "read file failed : IOException");
            } catch (Exception e) {
                Logger.debug(TAG, "read file failed : Exception");
            }
        }
        return sb.toString();
    }

    /**
     * Runs inside the crash callback. It builds one key=value line per extraInfo entry, then the
     * traces, and writes the text with the default charset into a file named after the current
     * time.
     */
    private static void saveCrashLog(Throwable ex) {
        collectDeviceInfo(AppHolder.getAppContext());
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // ex.printStackTrace already includes the "Caused by" chain. Each cause is then printed
        // again as its own full trace, walking getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        // The same trace text also goes to logcat before the file write, so it is visible even if
        // the write fails.
        Log.e(TAG, result);
        sb.append(result);
        try {
            String time = dateFormat.format(new Date());
            String fileName = time + ".txt";
            String dir = FileDirectories.getCrashDir();
            File file = new File(dir);
            // Creates the crash directory and any missing parents on first use.
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty uid is ignored. A non-forced call only sets the uid while none is held. For
     * example, setUid("a", false) then setUid("b", false) keeps "a", while setUid("b", true)
     * replaces it and resends it to the kit.
     */
    public static void setUid(String uid, boolean force) {
        try {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            if (force || TextUtils.isEmpty(userId)) {
                userId = uid;
                NTCrashHunterKit.sharedKit().setParam("uid", uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the value straight to the kit. Unlike setUid, there is no empty check and no local
     * copy.
     */
    public static void setDeviceId(String deviceId) {
        try {
            NTCrashHunterKit.sharedKit().setParam("device_id", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUsername(String name) {
        try {
            NTCrashHunterKit.sharedKit().setParam("username", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If init or any setParam throws, the outer catch skips every later step, including callback
     * registration and startHuntingCrash.
     */
    public static void initCrashHunter(String channel) {
        try {
            NTCrashHunterKit.sharedKit().init(AppHolder.getAppContext());
            NTCrashHunterKit.sharedKit().setParam("project", "mkey");
            NTCrashHunterKit.sharedKit().setParam("appkey", "YOUR_CRASHHUNTER_APPKEY");
            NTCrashHunterKit.sharedKit().setParam("engine_version", VersionUtil.getVersionName(AppHolder.getAppContext()));
            NTCrashHunterKit.sharedKit().setParam("res_version", String.valueOf(VersionUtil.getVersionCode(AppHolder.getAppContext())));
            JSONObject json = new JSONObject();
            // A failure while building the JSON is caught here, so the keys put before it are
            // still sent as the info param.
            try {
                json.put("API_MODE", CoreStrings.getBuildType());
                json.put("DEBUG_MODE", CoreStrings.isInternalBuild());
                json.put("DEVICE_ID", UdidProvider.getDeviceUdid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            NTCrashHunterKit.sharedKit().setParam("info", json.toString());
            NTCrashHunterKit.sharedKit().setBranch(channel);
            // Runs when the kit reports a Java crash. The log tail is added as an associated file
            // before saveCrashLog writes the local record.
            NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
                @Override
                public void crashCallBack(final Throwable ex) {
                    final ArrayList<NTAssociatedFile> files = new ArrayList<>();
                    files.add(new NTAssociatedFile(null, CrashReporter.readLogTail(), "app.log"));
                    NTCrashHunterKit.sharedKit().addFiles(files);
                    CrashReporter.saveCrashLog(ex);
                }
            });
            // Called after every param and the callback are set, so the first crash it catches
            // already has them.
            NTCrashHunterKit.sharedKit().startHuntingCrash();
            NTCrashHunterKit.sharedKit().throughUserAgreement();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
