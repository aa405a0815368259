/*
 * Decides whether the encrypted network channel is on and, if so, builds a SecurityInterceptor for
 * the OkHttp client. securityChannelInterceptor calls fetchSecurityConfig, which gives up in two
 * cases: when LogicUtil rejects the context, or when a stored marker shows the channel was
 * switched off for this SDK version. Otherwise fetchSecurityConfig turns the host app's
 * SecurityChannel config into a JSON object holding the URL list with useSecurity set to true. A
 * null result at any step means no interceptor is added.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ConfigResponseFromApp;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import okhttp3.Interceptor;

public class SecurityChannelUtil {

    public static final String FUN_NAME = "SecurityChannel";

    /**
     * 检查是否启用安全通道
     *
     * @param jo 安全通道配置
     * @return true启用安全通道，false禁用安全通道
     */
    private static boolean isUseSecurity(JsonObject jo) {
        if (jo == null) {
            return false;
        }
        // Only reached with a non-null object; the config built by fetchSecurityConfig always
        // carries this flag as true.
        return jo.getAsJsonPrimitive(SecurityInterceptor.PROP_USE_SECURITY).getAsBoolean();
    }

    public static Interceptor securityChannelInterceptor(Application application) {
        JsonObject securityConfig = fetchSecurityConfig(application);
        if (securityConfig == null) {
            return null;
        }
        if (!isUseSecurity(securityConfig)) {
            return null;
        }
        // The interceptor is created only after the config passed both checks, and updateByConfig
        // copies the URL list and flag into it.
        SecurityInterceptor securityInterceptor = new SecurityInterceptor(application);
        securityInterceptor.updateByConfig(securityConfig);
        return securityInterceptor;
    }

    // 拉取安全通道配置，如果本地记录的是当前版本，则不使用安全通道
    private static JsonObject fetchSecurityConfig(Application application) {
        if (!LogicUtil.canOnlyAppExecuteCode(application)) {
            return null;
        }
        String securityChannel = SharedPreferencesUtil.readString(application, "epaysdk_security_channel", "");
        // The marker is written by SecurityInterceptor as the version, a colon and the current
        // time when the channel is disabled; an empty string means it was never switched off.
        if (!TextUtils.isEmpty(securityChannel)) {
            // 如果版本字符串格式开头是当前版本
            if (securityChannel.startsWith(SecurityInterceptor.SDK_VERSION)) {
                ExceptionUtil.uploadSentry("EP0136_P", "与宿主版本一致，关闭安全通道");
                return null;
            } else {
                // 本地状态不是当前版本的，置空重新拉取配置
                SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", "");
            }
        }
        ConfigResponseFromApp config = ConfigQuery.queryConfigFromApp(application, FUN_NAME);
        if (config != null) {
            if (config.securityUrls != null && !config.securityUrls.isEmpty()) {
                JsonObject res = new JsonObject();
                JsonArray securityUrls = new JsonArray();
                for (String securityUrl : config.securityUrls) {
                    securityUrls.add(securityUrl);
                }
                res.add(SecurityInterceptor.PROP_SECURITY_LIST, securityUrls);
                res.addProperty(SecurityInterceptor.PROP_USE_SECURITY, true);
                return res;
            }
        }
        return null;
    }
}
