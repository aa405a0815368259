/*
 * Keeps one process-wide cache of configuration strings keyed by name, seeded from a built-in
 * default table and refreshed from a server. preInit fills the cache from the defaults, passing
 * each through ConfigObj.query before storing it, then parses one entry into SdkDmConfigs. query
 * and queryCfg read the cache and both depend on preInit having run first. sync sends every cached
 * key with its hash in a "query_config.data" request, stores the entries the reply returns, saves
 * them through DataSupport and rebuilds dmConfigs. Two static helpers instead reach a host-side
 * class by reflection, chosen by which kind of host the context belongs to.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.db.DataSupport;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigQuery {

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it, so the cache and dmConfigs are shared by every caller.
     */
    private static ConfigQuery instance = new ConfigQuery();
    /**
     * Maps config key to its current ConfigObj; preInit fills it and the sync success callback
     * overwrites entries, while query reads them. ConcurrentHashMap refuses null keys and values,
     * which the filters in preInit and sync have to respect.
     */
    ConcurrentHashMap<String, ConfigObj> cacheConfigs = new ConcurrentHashMap<String, ConfigObj>(16);
    // default configs
    private static HashMap<String, String> ORIGIN_CONFIGS = new HashMap<>();

    static {
        // Each entry becomes one cache entry in preInit when the cache is empty. Values may be
        // JSON, a plain string or empty, and the caller decides whether to read them raw through
        // query or parsed through queryCfg.
        ORIGIN_CONFIGS.put("epaysdk_aos_risk_info_switch", "ON");
        ORIGIN_CONFIGS.put("NEP_Loghub_Config", "{\"AOS\":{\"loghubUrl\":\"\",\"loghubEnable\":true,\"batchLoghubEnable\":true,\"batchSize\":6}}");
        ORIGIN_CONFIGS.put("NEP_AddCard_CMB_Name_Regex", "[．、，；。﹒]");
        // This is the entry that both preInit and a successful sync parse into SdkDmConfigs, so it
        // must stay a JSON object for dmConfigs to pick up its fields.
        ORIGIN_CONFIGS.put("epaysdk_aos_configs_json", "{\"paramsKaolaSignature\":true,\"devIdGrayOpen\":true}");
        // An empty default makes query return "" and makes queryCfg hand back the caller's object
        // untouched, because the parse step is skipped for empty text.
        ORIGIN_CONFIGS.put("epaysdk_static_urls", "");
        ORIGIN_CONFIGS.put("EPay_Track_CallResult_Whitelist", "");
        // Read through queryCfg, this text goes straight to new JSONObject, so any edit must keep
        // it a valid JSON object; otherwise queryCfg logs EP0158 and returns the caller's object
        // unparsed.
        ORIGIN_CONFIGS.put("NEP_SwitchAccount_Config", "{\n" +
                "    \"enableQuickSwitch\": true,\n" +
                "    \"ursEmailForgetPasswordUrl\": \"https://account.example/getpasswd/RetakePassword.jsp\",\n" +
                "    \"ursPhoneForgetPasswordUrl\": \"https://security.account.example/ydaq/welcome?module=offlinePasswordFind\",\n" +
                "    \"ursMsg\": {\n" +
                "        \"000\": \"登录状态失效，请重新登录\",\n" +
                "        \"001\": \"系统错误，请稍后重试\",\n" +
                "        \"002\": \"登录操作过于频繁，请一小时后重试\",\n" +
                "        \"003\": \"验证未通过，请重新输入\",\n" +
                "        \"004\": \"账号或密码错误\",\n" +
                "        \"005\": \"该账号已被锁定\",\n" +
                "        \"006\": \"账号服务已到期，请续费后使用\",\n" +
                "        \"007\": \"登录失败，请重新登录\",\n" +
                "        \"008\": \"账号或密码错误，请重新输入\",\n" +
                "        \"009\": \"请求失败，请稍后重试\",\n" +
                "        \"010\": \"请输入正确格式的手机号码\",\n" +
                "        \"011\": \"为保证您的账号安全，本次登录请使用短信登录\",\n" +
                "        \"012\": \"错误次数过多，请一小时后重试\"\n" +
                "    },\n" +
                "    \"ursErr\": {\n" +
                "        \"400\": {\n" +
                "            \"msg\": \"000\"\n" +
                "        },\n" +
                "        \"401\": {\n" +
                "            \"msg\": \"001\"\n" +
                "        },\n" +
                "        \"402\": {\n" +
                "            \"msg\": \"001\"\n" +
                "        },\n" +
                "        \"412\": {\n" +
                "            \"msg\": \"012\"\n" +
                "        },\n" +
                "        \"413\": {\n" +
                "            \"msg\": \"003\"\n" +
                "        },\n" +
                "        \"414\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"415\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"416\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"417\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"418\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"419\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"420\": {\n" +
                "            \"msg\": \"004\"\n" +
                "        },\n" +
                "        \"422\": {\n" +
                "            \"msg\": \"005\",\n" +
                "            \"url\": \"https://security.account.example/ydaq/welcome?module=offAccountUnlock\",\n" +
                "            \"btnTitle\": \"自主解锁\"\n" +
                "        },\n" +
                "        \"423\": {\n" +
                "            \"msg\": \"006\",\n" +
                "            \"url\": \"http://vip.example/webapp/#from=login&domain=mail&accountChange=1\",\n" +
                "            \"btnTitle\": \"前往续费\"\n" +
                "        },\n" +
                "        \"427\": {\n" +
                "            \"msg\": \"007\"\n" +
                "        },\n" +
                "        \"460\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"500\": {\n" +
                "            \"msg\": \"009\"\n" +
                "        },\n" +
                "        \"503\": {\n" +
                "            \"msg\": \"009\"\n" +
                "        },\n" +
                "        \"601\": {\n" +
                "            \"msg\": \"010\"\n" +
                "        },\n" +
                "        \"602\": {\n" +
                "            \"msg\": \"010\",\n" +
                "            \"url\": \"https://security.account.example/ydaq/welcome?module=offAccountAppeal\",\n" +
                "            \"btnTitle\": \"解冻\"\n" +
                "        },\n" +
                "        \"605\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"609\": {\n" +
                "            \"msg\": \"011\",\n" +
                "            \"isAlert\": true\n" +
                "        },\n" +
                "        \"635\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"4301\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"4302\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"4401\": {\n" +
                "            \"msg\": \"008\"\n" +
                "        },\n" +
                "        \"412414\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"412415\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"412417\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"460416\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"460417\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"460418\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        },\n" +
                "        \"460419\": {\n" +
                "            \"msg\": \"002\"\n" +
                "        }\n" +
                "    }\n" +
                "}");
        ORIGIN_CONFIGS.put("NEPWebViewOutWhiteListKey", "{\n" +
                "    \"outWhiteList\": [\n" +
                "        \"epay163\",\n" +
                "        \"tel\",\n" +
                "        \"mailto\",\n" +
                "        \"mbspay\",\n" +
                "        \"bocpay\",\n" +
                "        \"psbc\"\n" +
                "    ]\n" +
                "}");
        ORIGIN_CONFIGS.put("NEPNetPerformanceMonitorConfig", "");
        ORIGIN_CONFIGS.put("NEPSpeedBizTypeListConfig","");
        ORIGIN_CONFIGS.put("NEPFaceNoneIdentityConfig","");
        ORIGIN_CONFIGS.put("NEPLoadingDialogOptimizeConfig","");

        ORIGIN_CONFIGS.put("NEPDependencyGovernConfig", "{\n" +
                "  \"AOS\": {\n" +
                "    \"urs_login_protected\": {\n" +
                "      \"status\": 0\n" +
                "    },\n" +
                "    \"urs_login_demotion\": {\n" +
                "      \"status\": 0\n" +
                "    },\n" +
                "    \"hke_verify_protected\": {\n" +
                "      \"status\": 0\n" +
                "    },\n" +
                "    \"union_pay_protected\": {\n" +
                "      \"status\": 0\n" +
                "    },\n" +
                "    \"weixin_pay_protected\": {\n" +
                "      \"status\": 0\n" +
                "    }\n" +
                "  }\n" +
                "}");
        //Hybrid配置
        ORIGIN_CONFIGS.put("NEP_SDK_AOS_Hybrid_Config", "");
        //免密降级
        ORIGIN_CONFIGS.put("EP_SDK_AOS_Passwd_Free_Pay_Demotion_Config", "{\n" +
                "  \"openPasswdFreePayWhenPay\": {\n" +
                "    \"downgradeSwitch\": false\n" +
                "  },\n" +
                "  \"openPasswdFreePay\": {\n" +
                "    \"downgradeSwitch\": false\n" +
                "  },\n" +
                "  \"passwdFreePay\": {\n" +
                "    \"downgradeSwitch\": false\n" +
                "  }\n" +
                "}");
        ORIGIN_CONFIGS.put("EP_SDK_AOS_Bind_Account_Demotion_Config", "{\n" +
                "  \"openAutoRenewal\": {\n" +
                "    \"downgradeSwitch\": false\n" +
                "  },\n" +
                "  \"pay\": {\n" +
                "    \"downgradeSwitch\": false\n" +
                "  }\n" +
                "}");

        ORIGIN_CONFIGS.put("EP_SDK_AOS_Pay_Card_Config", "");

        ORIGIN_CONFIGS.put("EP_SDK_AOS_DEBUG_Config", "");

        ORIGIN_CONFIGS.put("EP_SDK_AOS_H5C_Clear_Cookie_Config", "{\n" +
                "    \"reservedCookieNames\": [\n" +
                "        \"riskInfoUuid\"\n" +
                "    ]\n" +
                "}");

        ORIGIN_CONFIGS.put("EP_SDK_AOS_Sentry_Sample_Rate_Config", "{\n" +
                "  \"eventSampleRate\": 1,\n" +
                "  \"memorySampleRate\": 1,\n" +
                "  \"launchPerfSampleRate\": 1\n" +
                "}");

        ORIGIN_CONFIGS.put("EP_SDK_Sentry_Info_ErrorCodes", "");

        ORIGIN_CONFIGS.put("EP_SDK_Sentry_Info_Names", "");

        ORIGIN_CONFIGS.put("EP_SDK_WebView_Ignore_Urls", "");

        ORIGIN_CONFIGS.put("EP_SDK_WB_FACE_UA_SUFFIX_CONFIG", "");
        // A plain non-JSON string; passing it to queryCfg would fail in the JSONObject
        // constructor, so it is only usable through query.
        ORIGIN_CONFIGS.put("EP_SDK_WB_FACE_PATH_CONFIG", "/h5Cashier/security-notice");

        // One flat JSON object of string keys to string messages, so queryCfg can parse it as a
        // whole.
        ORIGIN_CONFIGS.put("EP_SDK_AOS_OCR_Error_Map_Config", "{\"OcrSdk.UserCancelOcr\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.InnerOcrError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.CallInitFirst\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.OcrFailed\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.InnerOcrErrorClipError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.PermissionError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.PermissionError_GoSetting\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.AutoModeTimeOut\": \"银行卡卡号识别失败，是否重试？\",\"OcrSDK.CheckOcrType\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.ParamCheckError\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.WarnErrorManyTimes\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.ArrearsError\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.CountLimitError\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.DetectFailed\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.DownLoadError\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.EmptyImageError\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.EngineRecognizeTimeout\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.ImageBlur\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageDecodeFailed\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageNoText\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageSizeTooLarge\": \"图片尺寸太大，请重新选择清晰的银行卡照片\",\"FailedOperation.LanguageNotSupport\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.MultiCardError\": \"照片中存在多张卡，请重新选择清晰的银行卡照片\",\"FailedOperation.UnKnowError\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.UnOpenError\": \"拍照添卡服务暂不可用，请稍后重试\",\"InvalidParameter.ConfigFormatError\": \"拍照添卡服务暂不可用，请稍后重试\",\"InvalidParameter.EngineImageDecodeFailed\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"InvalidParameterValue.InvalidParameterValueLimit\": \"拍照添卡服务暂不可用，请稍后重试\",\"LimitExceeded.TooLargeFileError\": \"图片尺寸太大，请重新选择清晰的银行卡照片\",\"ResourcesSoldOut.ChargeStatusException\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.ParameterErr\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.InitError\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.OcrFailed\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.CameraPremissionErr\": \"拍照添卡服务暂不可用，请稍后重试\"}");

    }

    /**
     * Private so that the single static instance is the only one.
     */
    private ConfigQuery() {
    }

    /**
     * Picks the package prefix the reflective helpers append a class name to. The app check runs
     * first, so a context that passes both checks gets the first prefix; a context that passes
     * neither gets null, and both callers stop there.
     */
    private static String getHostPkg(Context context) {
        if (AppUtils.isEpayApp(context)) {
            return "com.netease.util";
        } else if (AppUtils.isEpaySDK(context)) {
            return "com.netease.epay.sdk.client.config";
        }

        return null;
    }

    public static ConfigQuery getInstance() {
        return instance;
    }

    /**
     * Builds pkg + ".ConfigForSDK", loads it by name and creates a fresh instance on every call,
     * which needs an accessible no-argument constructor and a class that implements
     * IConfigFromApp. A missing class, a failed construction or a failed cast lands in the catch,
     * is reported as EP0159 and yields null, the same result as having no host package.
     */
    public static ConfigResponseFromApp queryConfigFromApp(final Context context, final String key) {
        String pkg = getHostPkg(context);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        ConfigResponseFromApp configResponseFromSDK = null;
        try {
            String clsName = pkg + ".ConfigForSDK";
            Class<?> clazz = Class.forName(clsName);
            IConfigFromApp configFromApp = (IConfigFromApp) clazz.newInstance();
            configResponseFromSDK = configFromApp.queryConfig(key);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0159");
        }

        return configResponseFromSDK;
    }

    /**
     * Works the same way as queryConfigFromApp with pkg + ".MessengerForSDK". It returns false
     * when there is no host package or when loading, casting or sending throws (reported as
     * EP0168); otherwise it returns whatever send reported.
     */
    public static boolean sendMessageToApp(final Context context, String act, String element) {
        boolean isSuccess = false;
        String pkg = getHostPkg(context);
        if (TextUtils.isEmpty(pkg)) {
            return isSuccess;
        }

        try {
            String clsName = pkg + ".MessengerForSDK";
            Class<?> clazz = Class.forName(clsName);
            IMessengerForApp messengerForApp = (IMessengerForApp) clazz.newInstance();
            isSuccess = messengerForApp.send(act, element);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0168");
        }
        return isSuccess;
    }


    /**
     * Stays null until preInit runs; after that, preInit and each sync reply that carries entries
     * replace it with a newly parsed SdkDmConfigs.
     */
    private SdkDmConfigs dmConfigs;

    /**
     * Can return null if preInit has not been called yet.
     */
    public SdkDmConfigs getDmConfigs() {
        return dmConfigs;
    }

    /**
     * Seeds the cache only while it is empty, so calling this again after sync has stored server
     * values keeps those values. dmConfigs, however, is re-parsed on every call from whatever the
     * cache now holds.
     */
    public void preInit() {
        if (cacheConfigs.size() == 0) {
            for (Map.Entry<String, String> entry : ORIGIN_CONFIGS.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // The default value is wrapped with "" as the third argument, and the object
                // returned by query() is what gets cached. That object must be non-null, since
                // ConcurrentHashMap.put throws on a null value.
                ConfigObj configPop = new ConfigObj(key, value, "");
                configPop = (ConfigObj) configPop.query();
                cacheConfigs.put(key, configPop);
            }
        }
        // A new SdkDmConfigs is passed in each time, so fields set by an earlier parse do not
        // carry over into the new one.
        dmConfigs = (SdkDmConfigs) queryCfg("epaysdk_aos_configs_json", new SdkDmConfigs());

    }


    /**
     * Returns the cached raw string. A key that is not in the cache, which is every key before
     * preInit, logs an error and returns null, while a key whose value is empty returns "".
     */
    public String query(String key) {
        ConfigObj os = cacheConfigs.get(key);
        if (os != null)
            return os.val;
        else
            LogUtil.e("ConfigQuery:U must call init() first !!! key=" + key);
        return null;
    }


    /**
     * Returns config unchanged when the cached text is null or empty, or when it fails to parse
     * (logged as EP0158); returns null when config is null; otherwise returns whatever config.json
     * produced. For example, "epaysdk_static_urls" defaults to "", so the object passed in comes
     * back with no parse attempted.
     */
    public IConfigFromJson queryCfg(String key, IConfigFromJson config) {
        String val = query(key);

        if (!TextUtils.isEmpty(val)) {
            try {
                JSONObject json = new JSONObject(val);
                if (config != null) {
                    return config.json(json);
                }
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0158");
            }
        }
        return config;
    }


    /**
     * Same request as the three-argument form, with no callback to notify.
     */
    public void sync(final Context ctx, JSONObject b) {
        sync(ctx, b, null);
    }

    /**
     * The callback is invoked with dmConfigs when the request fails, and when it succeeds whether
     * or not the reply carries any entries.
     */
    public void sync(final Context ctx, JSONObject b, final ISyncCallBack callBack) {
        JSONArray mss = new JSONArray();
        // Each cached entry contributes {"configKey": key, "configValueHash": hash}, so a cache
        // holding two entries produces a two-element array.
        for (Map.Entry<String, ConfigObj> entry : cacheConfigs.entrySet()) {
            if (entry.getValue() != null) {
                JSONObject ms = new JSONObject();
                try {
                    ms.put("configKey", entry.getValue().key);
                    ms.put("configValueHash", entry.getValue().hash);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0156_P");
                }
                mss.put(ms);
            }
        }
        // A caller-supplied object is changed in place: any existing "configQuery" field in it is
        // replaced by the array built above.
        if (b == null) {
            b = new JSONObject();
        }
        try {
            b.put("configQuery", mss);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0157");
        }
        // The context is passed to HttpClient as the host only when it is a FragmentActivity; any
        // other context is sent as null.
        HttpClient.startRequest("query_config.data", b, false, ctx instanceof FragmentActivity ? (FragmentActivity) ctx : null, new ConfigQueryNetCallback<ConfigResponse>() {

            // Even on a failed response the callback still receives the configs held now, before
            // the decision is passed to the base class's parseFailureBySelf.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (callBack != null) {
                    callBack.success(dmConfigs);
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity host, ConfigResponse response) {
                // A successful reply with an empty or absent list leaves the cache alone; the
                // callback fires either way, with the configs held now.
                if (response != null && response.configInfos != null && response.configInfos.size() > 0) {
                    List<ConfigObj> pushToDb = new ArrayList<>();
                    for (ConfigObj obj : response.configInfos) {
                        // An entry missing its key, value or hash is dropped from both the cache
                        // and the save list, which also keeps ConcurrentHashMap.put from throwing
                        // on a null.
                        if (obj.key != null && obj.val != null && obj.hash != null) {
                            pushToDb.add(obj);
                            cacheConfigs.put(obj.key, obj);
                        }
                    }
                    // Only the entries that passed the null checks are passed to
                    // DataSupport.asyncSaveAll, so what gets saved matches what was written into
                    // the cache.
                    DataSupport.asyncSaveAll(pushToDb);
                    // Re-parsed after the cache update so that a new "epaysdk_aos_configs_json"
                    // value in this reply takes effect before the callback below runs.
                    dmConfigs = (SdkDmConfigs) queryCfg("epaysdk_aos_configs_json", new SdkDmConfigs());
                }
                if (callBack != null) {
                    callBack.success(dmConfigs);
                }
            }
        },false);

    }


}
