/*
 * Gathers device, app, system and runtime details into one JSON object and keeps it for the life
 * of the process. init must run first: it stores the options and starts AppBootstrap. When
 * SharedIdJava reports no support, init also runs the RuntimeInfo scan that getDeviceInfo later
 * reads. getDeviceInfo builds the object once under the Config class lock and returns the cached
 * result after that; refresh clears the cache and builds it again.
 */
package app.info;

import android.app.Application;
import android.content.Context;

import app.info.collect.AppInfo;
import app.info.collect.HardwareInfo;
import app.info.collect.RuntimeInfo;
import app.info.collect.SystemInfo;
import app.info.id.DeviceId;
import app.info.id.boot.AppBootstrap;
import app.info.util.CachedValue;

import com.netease.epay.brick.shareid.SharedIdJava;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DeviceInfoCollector {

    public static void init(Application app, Config.Options options) {
        Config.setOptions(options);
        AppBootstrap.start(app);
        if (!SharedIdJava.supportSharedIdJava()) {
            RuntimeInfo.init();
        }
    }

    /**
     * Once the cache is set, later calls return it and ignore both arguments. A data object passed
     * by the caller is filled in place and becomes the cache.
     */
    public static JSONObject getDeviceInfo(Context context, JSONObject data) {
        if (Config.cachedDeviceInfo == null) {
            synchronized (Config.class) {
                if (Config.cachedDeviceInfo == null) {
                    if (data == null) {
                        data = new JSONObject();
                    }
                    // Any exception stops filling at that point, but the partial object is still
                    // cached below and is returned until refresh.
                    try {
                        data.put("", DeviceId.getDeviceId(context));
                        // The DRM id goes through CachedValue.getOrCompute, with getDrmId as the
                        // callable that computes it.
                        data.put("", CachedValue.getOrCompute(context, "", new Callable<String>() {
                            @Override
                            public String call() {
                                return DeviceId.getDrmId();
                            }
                        }));
                        data.put("", AppBootstrap.getBootId());
                        data.put("", AppBootstrap.getBootFlag());
                        data.put("", HardwareInfo.getHardwareInfo(context));
                        data.put("", HardwareInfo.getCpuInfo());
                        data.put("", HardwareInfo.getMemoryInfo());
                        data.put("", SystemInfo.getConfigInfo(context));
                        data.put("", SystemInfo.getSystemInfo(context));
                        data.put("", SystemInfo.getNetworkInfo(context));
                        data.put("", AppInfo.getAppInfo(context));
                        // If collect never ran, getRuntimeInfo returns null, and org.json put with
                        // a null value removes the key instead of adding one.
                        data.put("", RuntimeInfo.getRuntimeInfo());
                    } catch (Exception e) {
                        Logger.log("deviceInfo ：" + e);
                    }
                    Config.cachedDeviceInfo = data;
                }
            }
        }
        return Config.cachedDeviceInfo;
    }

    /** Collects the device info again (after a permission that widens it was granted). */
    public static JSONObject refresh(Context context) {
        // The cache is cleared under the same lock getDeviceInfo builds under, so the reset cannot
        // land in the middle of a build.
        synchronized (Config.class) {
            Config.cachedDeviceInfo = null;
        }
        return getDeviceInfo(context, null);
    }
}
