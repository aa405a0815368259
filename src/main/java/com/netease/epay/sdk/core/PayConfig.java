/*
 * A PayConfig is made either by fromScanLink or by the Builder, and toJSONObject then turns it
 * into the arguments for the "pay" route. clientOrderId is not written into that JSON; callers
 * read it separately through getClientOrderId.
 */
package com.netease.epay.sdk.core;

import android.net.Uri;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * A pay's options as the "pay" route takes them.
 */
public class PayConfig {
    private String clientOrderId;
    /**
     * Defaults to true, while every other flag defaults to false until set.
     */
    private boolean supportSwitchAccount = true;
    private boolean bindAccount;
    private boolean switchMethodPay;
    private boolean isScanPay;
    private String scanUrl;
    private String apiScene;

    /**
     * A pay started from a scanned link: the order is the link's orderId.
     */
    public static PayConfig fromScanLink(String url) {
        PayConfig config = new PayConfig();
        config.isScanPay = true;
        config.scanUrl = url;
        // getQueryParameter returns the decoded value, or null when the link has no orderId
        // parameter; a link whose only query is a=1 therefore leaves clientOrderId null.
        config.clientOrderId = Uri.parse(url).getQueryParameter("orderId");
        // The fixed scene "pay.scan" ends up under the JSON key h5cScene.
        config.apiScene = "pay.scan";
        return config;
    }

    public String getClientOrderId() {
        return clientOrderId;
    }

    /**
     * isScanPay and scanUrl are set only by fromScanLink, so a Builder-made config always writes
     * isScanPay false and leaves scanUrl unset.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "supportSwitchAccount", supportSwitchAccount);
        LogicUtil.jsonPut(json, "bindAccount", bindAccount);
        LogicUtil.jsonPut(json, "switchMethodPay", switchMethodPay);
        LogicUtil.jsonPut(json, "isScanPay", isScanPay);
        LogicUtil.jsonPut(json, "scanUrl", scanUrl);
        LogicUtil.jsonPut(json, "h5cScene", apiScene);
        return json;
    }

    /**
     * Writes straight into a single PayConfig, and build returns that same object, so Builder
     * calls made after build still change the returned config.
     */
    public static class Builder {
        private final PayConfig config = new PayConfig();

        public Builder clientOrderId(String clientOrderId) {
            config.clientOrderId = clientOrderId;
            return this;
        }

        public Builder supportSwitchAccount(boolean support) {
            config.supportSwitchAccount = support;
            return this;
        }

        public Builder bindAccount(boolean bindAccount) {
            config.bindAccount = bindAccount;
            return this;
        }

        public Builder switchMethodPay(boolean switchMethodPay) {
            config.switchMethodPay = switchMethodPay;
            return this;
        }

        public Builder apiScene(String apiScene) {
            config.apiScene = apiScene;
            return this;
        }

        public PayConfig build() {
            return config;
        }
    }
}
