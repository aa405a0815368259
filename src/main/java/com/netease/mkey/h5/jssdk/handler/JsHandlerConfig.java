/*
 * Holds the rules that decide which bridge handlers a page may call: a list of allowed handler
 * names and a list of domain patterns. Both lists are filled once, when the single instance is
 * built. Arrays from `H5Config` are used first, and a bundled JSON asset is read as a fallback.
 * `isHandlerAllowed` combines both lists for a page URL. `JsBridgeHandler` asks it on every call,
 * and `buildHandlerConfigs` uses it to report a permission for each registered name.
 */
package com.netease.mkey.h5.jssdk.handler;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.mkey.h5.H5Config;
import com.netease.mkey.h5.jssdk.result.ResultSupportHandlers;
import com.netease.mkey.init.AppBase;

import app.util.GsonUtils;
import app.log2.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JsHandlerConfig {

    /**
     * Created lazily by `getInstance`. Because `loadConfig` runs only from the constructor, the
     * lists reflect `H5Config` as it was at first access.
     */
    private static volatile JsHandlerConfig instance = null;

    // 支持的 handlerNames
    public List<String> handlerNames = new ArrayList<>();
    // 允许域名的列表
    public List<String> domainWhitelist = new ArrayList<>();

    public static synchronized JsHandlerConfig getInstance() {
        if (instance == null) {
            synchronized (JsHandlerConfig.class){
                if (instance == null) {
                    instance = new JsHandlerConfig();
                }
            }
        }

        return instance;
    }

    private JsHandlerConfig() {
        loadConfig();
    }

    private void loadConfig() {
        this.domainWhitelist.clear();
        this.handlerNames.clear();
        JsonArray domainWhitelist = H5Config.getInstance().getJsBridgeDomainWhitelist();
        JsonArray handlers = H5Config.getInstance().getJsBridgeHandlers();
        // The asset is read only when either `H5Config` array is missing. A key present in the
        // asset then replaces that array even if the `H5Config` one was set. A missing key, or a
        // parse failure caught below, keeps the earlier value.
        if (domainWhitelist == null || handlers == null) {
            String ruleAssets = readPermissionRuleAsset();
            try {
                JsonObject ruleObj = new JsonParser().parse(ruleAssets).getAsJsonObject();
                if (ruleObj.has("domain_whitelist")) {
                    domainWhitelist = ruleObj.getAsJsonArray("domain_whitelist");
                }
                if (ruleObj.has("handlers")) {
                    handlers = ruleObj.getAsJsonArray("handlers");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (domainWhitelist != null) {
            for (JsonElement e : domainWhitelist) {
                // Only primitive entries are taken. Nested objects, arrays and JSON nulls are
                // skipped.
                if (e.isJsonPrimitive()) {
                    this.domainWhitelist.add(e.getAsString());
                }
            }
        }

        if (handlers != null) {
            for (JsonElement e : handlers) {
                if (e.isJsonPrimitive()) {
                    this.handlerNames.add(e.getAsString());
                }
            }
        }

        LogHelper.debug("JsHandlerConfigHelper", "ruleMap " + GsonUtils.toJson(domainWhitelist));
        LogHelper.debug("JsHandlerConfigHelper", "handlerMap " + GsonUtils.toJson(handlers));
    }

    /**
     * Each registered name yields one entry whose permission flag is `isHandlerAllowed` for the
     * given URL. The output order follows the set's iteration order.
     */
    public List<ResultSupportHandlers.HandlerConfig> buildHandlerConfigs(String currentUrl, Set<String> registedHandler) {
        List<ResultSupportHandlers.HandlerConfig> configs = new ArrayList<>();
        for (String name : registedHandler) {
            ResultSupportHandlers.HandlerConfig config = new ResultSupportHandlers.HandlerConfig(name);
            boolean hasPermission = isHandlerAllowed(currentUrl, name);
            config.setHasPermission(hasPermission);
            configs.add(config);
        }
        return configs;
    }


    public boolean matchesDomainRule(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        try {
            // Example: the rule "*.example.com" keeps ".example.com", so host "a.example.com"
            // matches but "example.com" does not. A lone "*" matches any host, even a null one. A
            // rule without a leading star must equal the host exactly. A null host makes
            // `endsWith` throw, which is caught and yields false.
            if (domain.startsWith("*")) {
                if (domain.length() <= 1) {
                    return true;
                }
                String pattern = domain.substring(domain.indexOf("*") + 1);
                if (host.endsWith(pattern)) {
                    return true;
                }
            } else {
                if (TextUtils.equals(domain, host)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断当前用的这个 handlerName 能不能被允许
     */
    public boolean isHandlerAllowed(String urlReferrer, String handlerName) {
        if (TextUtils.isEmpty(urlReferrer)) {
            return false;
        }

        // A name missing from `handlerNames`, or an empty whitelist, denies every URL. Otherwise
        // the host of the referrer must match at least one domain rule.
        if (handlerNames.contains(handlerName)) {
            if (domainWhitelist.isEmpty()) {
                return false;
            }
            String host = Uri.parse(urlReferrer).getHost();
            for (String domain : domainWhitelist) {
                if (this.matchesDomainRule(host, domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String readPermissionRuleAsset() {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json;
            Context context = AppBase.getContext();
            AssetManager am = context.getAssets();
            // Lines are joined without separators, which keeps JSON intact. On an IO failure,
            // whatever was read before it is returned.
            json = am.open("js/js-bridge-permission-rule.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(json));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
