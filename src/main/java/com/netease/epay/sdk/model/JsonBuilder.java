/*
 * Fluent builder for request params: the setters record options, then build merges the data bus's
 * order, session, user, app and device fields into the caller's JSON without overwriting keys
 * already there. The bus falls back to the top controller's when none is given, and with no bus
 * only crosId and bizType are added. Empty string values are skipped, so they are neither written
 * nor block anything.
 */
package com.netease.epay.sdk.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The common params of a request to the SDK's server: platform, order, session, user and the app's
 * and device's facts, taken from the data bus (the top controller's unless one is given).
 */
public class JsonBuilder {
    /**
     * Null means ControllerRouter.getTopBus is looked up when build runs, not when the setter is
     * called.
     */
    private CustomerDataBus bus;
    private boolean noSession;
    private String bizType;

    public JsonBuilder bus(CustomerDataBus bus) {
        this.bus = bus;
        return this;
    }

    /**
     * Leaves sessionId out, although a sessionId already in the caller's JSON stays.
     */
    public JsonBuilder addNoSession() {
        this.noSession = true;
        return this;
    }

    public JsonBuilder addBizType() {
        if (CoreData.biz != null) {
            // CoreData.biz is read at call time, and when it is null any bizType set earlier is
            // kept.
            this.bizType = CoreData.biz.getEpayNetReqVal(false);
        }
        return this;
    }

    /**
     * The business's biz type, in its card-binding form when asked.
     */
    public JsonBuilder addBizType(boolean forBindCard) {
        if (CoreData.biz != null) {
            this.bizType = CoreData.biz.getEpayNetReqVal(forBindCard);
        }
        return this;
    }

    public JsonBuilder setBizType(String bizType) {
        // A later addBizType call replaces this value only when CoreData.biz is set.
        this.bizType = bizType;
        return this;
    }

    public JSONObject build() {
        return build(new JSONObject());
    }

    /**
     * Adds the common params to the given ones (a key already there keeps its value).
     */
    public JSONObject build(JSONObject json) {
        if (json == null) {
            // A null input gets a fresh object, so build(null) gives the same result as build().
            json = new JSONObject();
        }
        CustomerDataBus b = bus != null ? bus : ControllerRouter.getTopBus();
        if (b != null) {
            putIfAbsent(json, "platformId", b.orderPlatformId);
            putIfAbsent(json, "appPlatformId", b.appPlatformId);
            putIfAbsent(json, "platformSign", b.platformSign);
            putIfAbsent(json, "platformSignExpireTime", b.platformSignExpireTime);
            putIfAbsent(json, "timeStamp", b.timeStamp);
            putIfAbsent(json, "orderId", b.orderId);
            putIfAbsent(json, "accountId", b.accountId);
            putIfAbsent(json, "appParam", b.appParam);
            putIfAbsent(json, "bizParamInfo", b.bizParamInfo);
            if (!noSession) {
                putIfAbsent(json, "sessionId", b.sessionId);
            }
            UserCredentialsInternal user = b.userCredentials;
            if (user != null) {
                putIfAbsent(json, "loginId", user.loginId);
                putIfAbsent(json, "loginToken", user.loginToken);
                putIfAbsent(json, "loginKey", user.loginKey);
                putIfAbsent(json, "cookie", user.cookie);
                putIfAbsent(json, "cookieType", user.cookieType);
                putIfAbsent(json, "outerAccountId", user.outerAccountId);
            }
            // useLiteParam is a boolean, so it is written even when false, unless the caller
            // already put one in.
            if (!json.has("useLiteParam")) {
                LogicUtil.jsonPut(json, "useLiteParam", b.useLiteParam);
            }
            // The bus's own flag decides whether appMeta and deviceInfo are added, whatever
            // useLiteParam value the caller's JSON holds.
            if (!b.useLiteParam) {
                if (!json.has("appMeta")) {
                    LogicUtil.jsonPut(json, "appMeta", BaseData.getAppMeta());
                }
                if (!json.has("deviceInfo")) {
                    LogicUtil.jsonPut(json, "deviceInfo", BaseData.getDeviceInfo());
                }
            }
        }
        // These two are added even when there is no bus.
        putIfAbsent(json, "crosId", BaseData.getCrosId());
        putIfAbsent(json, "bizType", bizType);
        return json;
    }

    private static void putIfAbsent(JSONObject json, String key, String value) {
        // Example: "orderId" with "" or null is skipped, and with "123" it is written only when
        // the JSON has no orderId yet.
        if (!TextUtils.isEmpty(value) && !json.has(key)) {
            LogicUtil.jsonPut(json, key, value);
        }
    }
}
