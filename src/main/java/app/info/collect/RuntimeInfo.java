/*
 * Scans for root, emulator, debugging and hook risks through Reh and keeps the results in one
 * lazily created singleton. init runs collect on it, and getRuntimeInfo returns its info object,
 * which is still null if collect never ran.
 */
package app.info.collect;

import com.netease.epay.brick.seclib.Reh;

import app.info.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeInfo {

    private JSONObject info;
    /**
     * These keywords are passed to the scan together with the stack trace.
     */
    private String[] keywords = {"netease", "substrate"};

    private static String hookTag = "hook";
    private static String debugTag = "debug";
    private static String rootTag = "root";
    private static String simulatorTag = "simulator";

    public static JSONObject getRuntimeInfo() {
        return Holder.instance.info;
    }

    public static void init() {
        Holder.instance.collect();
    }

    public void collect() {

        // Repeated collect calls reuse the same object, so later results overwrite earlier ones
        // under the same keys.
        if (info == null) {
            info = new JSONObject();
        }

        List<com.netease.epay.brick.seclib.b> risks = null;
        // If Reh.c returns null, no scan happens and info stays an empty object.
        Reh reh = Reh.c();
        if (reh != null) {
            try {
                // The exception is thrown and caught at once so that a fresh Throwable carrying
                // the current stack is handed to the scan.
                throw new Exception("for runtime info");
            } catch (Exception e) {
                risks = reh.b(e, keywords);
            }
        }

        if(risks != null) {
            // Each risk's tag decides which entry gets its value. Unknown tags are ignored, and a
            // JSONException skips only that one risk.
            for (com.netease.epay.brick.seclib.b risk : risks) {
                try {
                    if (rootTag.equals(risk.a)) {
                        info.put("", risk.b);
                    } else if (simulatorTag.equals(risk.a)) {
                        info.put("", risk.b);
                    } else if (debugTag.equals(risk.a)) {
                        info.put("", risk.b);
                    } else if (hookTag.equals(risk.a)) {
                        info.put("", risk.b);
                    }
                } catch (JSONException e) {
                    Logger.log(e);
                }
            }
            Logger.log("Get runtime info:" + info.toString());
        }
    }


    /**
     * The holder class is initialized on first use, which the JVM does once and thread-safely, so
     * all callers share one instance.
     */
    private static class Holder {

        static final RuntimeInfo instance = new RuntimeInfo();

    }
}
