/*
 * Holds process-wide static settings and the cached device-info result. setOptions stores the
 * options and turns on Logger output when debug is set, and getOptions falls back to a default
 * Options object.
 */
package app.info;

import org.json.JSONObject;

/**
 * Config for device info collection.
 */
public class Config {

    /**
     * While no options are set, each call yields a new default instance that is not stored, so
     * changes made to it are lost.
     */
    public static Options getOptions() {
        if (options == null) {
            return new Options();
        }
        return options;
    }

    public static void setOptions(Options op) {
        options = op;
        if (op != null && op.debug) {
            Logger.enable();
        }
    }

    public static Options options;

    public static JSONObject cachedDeviceInfo;

    /**
     * The setters return this, so calls can be chained, for example new
     * Options().setDebug(true).setAppId(id).
     */
    public static class Options {
        public boolean debug;
        public String appId;

        @SuppressWarnings({"unused"})
        public Options setQuiet(boolean quiet) {
            return this;
        }

        public Options setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Options setAppId(String appId) {
            this.appId = appId;
            return this;
        }
    }
}
