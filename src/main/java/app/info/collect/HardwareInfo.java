/*
 * Collects hardware facts into three separate JSON objects. One holds CPU details from CpuUtil
 * plus the runtime's processor count. One holds device identity strings from ro.product system
 * properties plus the screen resolution and density. One holds total and available memory. Each
 * method catches only JSONException, logs it, and returns whatever was put before the failure.
 */
package app.info.collect;

import android.content.Context;
import android.os.Build;

import app.info.Logger;
import app.info.util.CpuUtil;
import app.info.util.DisplayUtil;
import app.info.util.MemoryUtil;
import app.info.util.SystemProperties;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareInfo {

    public static JSONObject getCpuInfo() {

        JSONObject cpuInfo = new JSONObject();

        try {
            cpuInfo.put("", CpuUtil.getCpuName());
            cpuInfo.put("", CpuUtil.getCpuFeatures());
            // This is the number of processors available to the runtime, which can be fewer than
            // the device's physical cores.
            cpuInfo.put("", Runtime.getRuntime().availableProcessors());
            cpuInfo.put("", CpuUtil.getCpuFrequency());
            cpuInfo.put("", CpuUtil.getCpuAbi());
        }catch (JSONException e){
            Logger.log("cpuinfo ："+e);
        }

        return cpuInfo;
    }

    public static JSONObject getHardwareInfo(Context context) {

        JSONObject hardwareInfo = new JSONObject();

        try {
            // A missing property yields the null default, and org.json put with null removes the
            // key, so absent properties leave no entry.
            hardwareInfo.put("", SystemProperties.get("ro.product.manufacturer", null));
            hardwareInfo.put("", SystemProperties.get("ro.product.board", null));
            hardwareInfo.put("", SystemProperties.get("ro.product.device", null));
            hardwareInfo.put("", SystemProperties.get("ro.product.name", null));
            hardwareInfo.put("", SystemProperties.get("ro.product.model", null));
            hardwareInfo.put("", SystemProperties.get("ro.product.brand", null));
            // Build.SUPPORTED_ABIS exists only from API 21, so older devices get no ABI list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hardwareInfo.put("", Arrays.toString(Build.SUPPORTED_ABIS));
            }
            hardwareInfo.put("", getResolution(context));
            hardwareInfo.put("", DisplayUtil.getDensity());
        }catch (JSONException e){
            Logger.log("hardwareInfo ："+e);
        }
        return hardwareInfo;
    }

    private static String getResolution(Context context) {
        // Formats the size as width*height, for example 1080*2400.
        return DisplayUtil.getWidth(context) + "*" + DisplayUtil.getHeight(context);
    }

    public static JSONObject getMemoryInfo() {
        JSONObject memoryInfo = new JSONObject();
        try {
            memoryInfo.put("", MemoryUtil.getTotalMemory());
            memoryInfo.put("", MemoryUtil.getAvailableMemory());
        }catch (JSONException e){
            Logger.log(""+e);
        }
        return memoryInfo;

    }
}
