/*
 * A report is assembled in a Builder and then fixed by the constructor into ordered maps. The main
 * pairs come from the builder's main map plus its named fields, and the extra pairs sit in an
 * Extra object. toJsonString joins both into one JSON object, with the extras under an "extra"
 * key. The interceptor and its params travel with the report unchanged.
 */
package com.netease.epay.sdk.datac.soldier;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report of the SDK ("soldier"): its main pairs (action, error, order, device...), its extra pairs,
 * and the params its interceptor reads (level, exception).
 */
public class Watch {
    private final Map<String, String> mainPairs;
    public final Extra extraInfo;
    private final HashMap<String, Object> interceptParams;
    public final Interceptor interceptor;

    protected Watch(Builder builder) {
        // builder.main is copied first, so a named field below with the same key overwrites that
        // raw pair while keeping its first-insertion position.
        mainPairs = new LinkedHashMap<>(builder.main);
        put("action", builder.action);
        put("errorCode", builder.errorCode);
        put("errorDes", builder.errorDes);
        put("actionURL", builder.actionURL);
        put("sessionId", builder.sessionId);
        put("orderID", builder.orderID);
        put("orderPID", builder.orderPID);
        put("timeStamp", builder.timeStamp);
        put("userName", builder.userName);
        put("longitude", builder.longitude);
        put("latitude", builder.latitude);
        put("appChannel", builder.appChannel);
        put("sdkChannel", builder.sdkChannel);
        put("hostAppVer", builder.hostAppVer);
        put("hostAppId", builder.hostAppId);
        put("deviceModel", builder.deviceModel);
        put("sdkVer", builder.sdkVer);
        put("netWorkType", builder.netWorkType);
        // The extra pairs are copied into a fresh Extra, so later builder.extra calls do not
        // change this report; Extra.add on this report still can.
        extraInfo = new Extra();
        extraInfo.extraPairs.putAll(builder.extra);
        // The intercept params map is shared with the builder, not copied, and may be null.
        interceptParams = builder.interceptParams;
        interceptor = builder.interceptor;
    }

    /**
     * Null values are skipped, so an unset builder field leaves its key out entirely instead of
     * writing null.
     */
    private void put(String key, String value) {
        if (value != null) {
            mainPairs.put(key, value);
        }
    }

    /**
     * Returns the live map; changes a caller makes show up in the next toJsonString.
     */
    public Map<String, String> getMainPairs() {
        return mainPairs;
    }

    public Extra getExtraInfo() {
        return extraInfo;
    }

    public HashMap<String, Object> getInterceptParams() {
        return interceptParams;
    }

    public String toJsonString() {
        // An empty main map still gives a valid object. Only adding "extra" can fail, and then the
        // report goes out without it.
        JSONObject json = new JSONObject(mainPairs);
        try {
            json.put("extra", new JSONObject(extraInfo.extraPairs));
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    /**
     * Looks at a report before it is sent; true keeps it from being sent.
     */
    public interface Interceptor {
        boolean intercept(Watch watch);
    }

    public static class Extra {
        public final Map<String, String> extraPairs = new LinkedHashMap<>();

        /**
         * Replaces any earlier value for the same key; the key keeps the position of its first
         * insertion.
         */
        public void add(String key, String value) {
            extraPairs.put(key, value);
        }
    }

    /**
     * Fluent setters each return this. Unset fields stay null and Watch.put then drops them.
     * Subclasses reach the protected fields and maps directly.
     */
    public static class Builder {
        protected String action, errorCode, errorDes, actionURL, sessionId, orderID, orderPID, timeStamp, userName;
        protected String longitude, latitude, appChannel, sdkChannel, hostAppVer, hostAppId, deviceModel, sdkVer, netWorkType;
        protected HashMap<String, Object> interceptParams;
        protected Interceptor interceptor;
        protected final Map<String, String> main = new LinkedHashMap<>();
        protected final Map<String, String> extra = new LinkedHashMap<>();

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorDes(String errorDes) {
            this.errorDes = errorDes;
            return this;
        }

        public Builder actionURL(String actionURL) {
            this.actionURL = actionURL;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder orderID(String orderID) {
            this.orderID = orderID;
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * These pairs go to the Extra object, not to the main pairs; a repeated key keeps the last
         * value.
         */
        public Builder extra(String key, String value) {
            extra.put(key, value);
            return this;
        }

        /**
         * Can be called more than once; each call makes a new Watch with its own copies of main
         * and extra.
         */
        public Watch build() {
            return new Watch(this);
        }
    }
}
