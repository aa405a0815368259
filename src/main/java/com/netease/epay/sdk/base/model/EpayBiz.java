/*
 * Describes one business kind as a fixed numeric type, request path, description and API scene,
 * plus one mutable JSON of extra params. The numeric type can be read raw or as a decimal string.
 * The description comes from subPath. ORIGINAL_BIZ has type 0 with a null path, description and
 * scene.
 */
package com.netease.epay.sdk.base.model;

import org.json.JSONObject;

/**
 * A business of the SDK: its id, the request path its server calls use and its sub path (its name).
 */
public class EpayBiz {
    /** the business before any was started (and after one ended) */
    public static final EpayBiz ORIGINAL_BIZ = new EpayBiz(0, null, null);

    private final int type;
    private final String path;
    private final String subPath;
    private final String apiScene;
    /**
     * This is the only mutable state. It is null until setExtraParams is called, and since EpayBiz
     * instances are shared by reference, setting it on ORIGINAL_BIZ changes it for every reader.
     */
    private JSONObject extraParams;

    public EpayBiz(int type, String path, String subPath) {
        // The apiScene is left null for businesses built without one.
        this(type, path, subPath, null);
    }

    public EpayBiz(int type, String path, String subPath, String apiScene) {
        this.type = type;
        this.path = path;
        this.subPath = subPath;
        this.apiScene = apiScene;
    }

    public int type() {
        return type;
    }

    public String getBizType() {
        // For example, type 12 gives "12" and ORIGINAL_BIZ gives "0".
        return String.valueOf(type);
    }

    /**
     * The bizType the server calls carry.
     */
    public String getEpayNetReqVal(boolean forBindCard) {
        // The flag does not change the result: bind-card and ordinary callers both get path, so
        // getBindCardEpayBizType equals getEpayNetReqVal(false).
        return path;
    }

    public String getBindCardEpayBizType() {
        return getEpayNetReqVal(true);
    }

    public String getBizDesc() {
        return subPath;
    }

    public String getApiScene() {
        return apiScene;
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(JSONObject extraParams) {
        this.extraParams = extraParams;
    }
}
