/*
 * Stores unit results as a JSON object in a file with a fixed name under the global log directory.
 * Writing stores each map key with that entry's result field, and reading parses the file back
 * into an object. Errors on either side are logged, not thrown.
 */
package app.config;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import app.global.GlobalParams;
import app.util.DebugLog;
import app.util.DeviceUtils;

public class ConfigLocal {
    // 检查本地是否存在单元结果文件
    public static boolean hasUnitResult() {
        return DeviceUtils.hasFile(GlobalParams.logDirPath, "unilogger_unit_result");
    }

    // 从本地文件读取单元结果
    public static JSONObject readUnitResult() {
        // Starts empty so that a missing, blank or unparsable file yields an empty object rather
        // than null.
        JSONObject unitResult = new JSONObject();
        try {
            String content = DeviceUtils.readFile(GlobalParams.logDirPath, "unilogger_unit_result");
            if (!TextUtils.isEmpty(content)) {
                unitResult = new JSONObject(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error("ConfigLocal [readConfigUnitResultFromFile] Exception=" + e.toString());
        }
        return unitResult;
    }

    public static void writeUnitResult(HashMap<String,StringCache.UnitResult> unitResults) {
        if (unitResults != null) {
            try {
                JSONObject unitResultJson = new JSONObject();
                for (String key : unitResults.keySet()) {
                    // Only each entry's result field is kept; a null map value throws here, is
                    // caught below, and nothing is written.
                    unitResultJson.put(key, unitResults.get(key).result);
                }
                DeviceUtils.writeFile(unitResultJson.toString(), GlobalParams.logDirPath, "unilogger_unit_result");
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error("ConfigLocal [writeConfigToLocalConfigFile] Exception=" + e.toString());
            }
        }
    }
}
