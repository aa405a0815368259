/*
 * Holds only string constants and no logic. Most are names of remote configuration entries (the
 * KEY_ and SUB_KEY_ constants). The rest are literal values: the ON and OFF switch strings, one
 * URL, one path, one regex-style character class, and several JSON documents whose names end in
 * _DEFAULT. Nothing in the class ties a default to its key, so keep each pair in step by hand when
 * renaming or adding entries. Every initializer is a compile-time constant, so Java inlines the
 * values into referencing classes, and those classes must be recompiled when a value changes.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * Public and non-final with the implicit public constructor, so it can be instantiated or
 * extended, and subclasses can reach the protected LOGHUB_CONFIG_DEFAULT.
 */
public class ConfigConstants {
    /**
     * A sub key rather than a top-level key; DEFAULT_QYKF_URL holds the matching URL literal.
     */
    public static final String URLS_SUB_KEY_QYKF = "qykfUrl";

    public static final String KEY_STATIC_URLS = "epaysdk_static_urls";

    /**
     * The key values mix naming styles (lowercase with underscores, mixed case, run-together
     * words). They are exact strings, so case and spelling matter when a value is edited.
     */
    public static final String KEY_RISK_DEVICE_SWITCH = "epaysdk_aos_risk_info_switch";
    public static final String KEY_SDK_AOS_CONFIG_JSON = "epaysdk_aos_configs_json";
    public static final String KEY_SDK_AOS_HYBRID_CONFIG = "NEP_SDK_AOS_Hybrid_Config";
    public static final String KEY_SDK_DEBUG_CONFIG = "EP_SDK_AOS_DEBUG_Config";

    /**
     * This key and SUB_KEY_CALLRESULT_WHITELIST are declared together. Neither constant refers to
     * the other.
     */
    public static final String KEY_TRACK_CALLRESULT_WHITELIST = "EPay_Track_CallResult_Whitelist";
    public static final String SUB_KEY_CALLRESULT_WHITELIST = "EPaySDK";

    public static final String KEY_BIND_ACCOUNT_DEMOTION_CONFIG = "EP_SDK_AOS_Bind_Account_Demotion_Config";
    public static final String KEY_PAY_CARD_CONFIG = "EP_SDK_AOS_Pay_Card_Config";
    public static final String KEY_PASSWD_FREE_PAY_DEMOTION_CONFIG = "EP_SDK_AOS_Passwd_Free_Pay_Demotion_Config";
    public static final String KEY_SDK_SENTRY_INFO_NAMES = "EP_SDK_Sentry_Info_Names";
    public static final String KEY_SDK_SENTRY_INFO_ERROR_CODES = "EP_SDK_Sentry_Info_ErrorCodes";
    public static final String KEY_SDK_SENTRY_SAMPLE_RATE_CONFIG = "EP_SDK_AOS_Sentry_Sample_Rate_Config";
    public static final String KEY_SDK_H5C_CLEAR_COOKIE_CONFIG = "EP_SDK_AOS_H5C_Clear_Cookie_Config";
    public static final String KEY_SDK_H5C_DNS_PREFETCH_DOMAINS_CONFIG = "EP_SDK_AOS_H5C_DNS_Prefetch_Domains_Config";
    public static final String KEY_SDK_AOS_OCR_ERROR_MAP_CONFIG = "EP_SDK_AOS_OCR_Error_Map_Config";
    public static final String KEY_SDK_WEBVIEW_IGNORE_URLS = "EP_SDK_WebView_Ignore_Urls";
    public static final String KEY_NETWORK_PERFORMANCE_MONITOR = "NEPNetPerformanceMonitorConfig";
    public static final String KEY_SDK_WB_FACE_PATH_CONFIG = "EP_SDK_WB_FACE_PATH_CONFIG";
    public static final String KEY_SDK_WB_FACE_UA_SUFFIX_CONFIG = "EP_SDK_WB_FACE_UA_SUFFIX_CONFIG";
    public static final String KEY_NEP_SWITCHACCOUNT_CONFIG = "NEP_SwitchAccount_Config";
    public static final String KEY_DEPENDENCY_GOVERN_CONFIG = "NEPDependencyGovernConfig";
    public static final String KEY_WEBVIEW_OUTWHITE_LIST = "NEPWebViewOutWhiteListKey";
    public static final String KEY_FACE_NONE_IDENTITY_TIP = "NEPFaceNoneIdentityConfig";
    public static final String KEY_LOGHUB_CONFIG = "NEP_Loghub_Config";
    public static final String KEY_LOADING_DIALOG_OPTIMIZE = "NEPLoadingDialogOptimizeConfig";
    public static final String KEY_SPEED_BIZTYPE_LIST = "NEPSpeedBizTypeListConfig";
    public static final String KEY_ADD_CARD_NAME_REG = "NEP_AddCard_CMB_Name_Regex";

    /**
     * Uppercase literals; RISK_DEVICE_SWITCH_DEFAULT is defined through SWITCH_ON, so it follows
     * any change to SWITCH_ON.
     */
    public static final String SWITCH_ON = "ON";
    public static final String SWITCH_OFF = "OFF";

    /**
     * A JSON object with one top-level "AOS" member holding five named entries, each an object
     * whose only field is "status" set to 0.
     */
    public static final String DEPENDENCY_GOVERN_CONFIG_DEFAULT = "{\n" +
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
            "}";

    /**
     * A JSON object whose single array "outWhiteList" holds six short strings.
     */
    public static final String WEBVIEW_OUTWHITE_LIST_DEFAULT = "{\n" +
            "    \"outWhiteList\": [\n" +
            "        \"epay163\",\n" +
            "        \"tel\",\n" +
            "        \"mailto\",\n" +
            "        \"mbspay\",\n" +
            "        \"bocpay\",\n" +
            "        \"psbc\"\n" +
            "    ]\n" +
            "}";

    /**
     * Resolves to "ON" at compile time through SWITCH_ON, not through a separate literal.
     */
    public static final String RISK_DEVICE_SWITCH_DEFAULT = SWITCH_ON;

    /**
     * A compact single-line JSON object with two boolean flags, both true.
     */
    public static final String SDK_AOS_CONFIG_JSON_DEFAULT = "{\"paramsKaolaSignature\":true,\"devIdGrayOpen\":true}";

    /**
     * A plain URL string, not JSON, unlike most of the other defaults.
     */
    public static final String DEFAULT_QYKF_URL = "https://help.epay.163.com/qiyu/index.html";

    /**
     * Only protected, unlike the public defaults, so only classes in this package or subclasses
     * can read it. The JSON nests everything under "AOS": a URL field, two boolean enable flags
     * set to true, and an integer batchSize of 6.
     */
    protected static final String LOGHUB_CONFIG_DEFAULT = "{\"AOS\":{\"loghubUrl\":\"\",\"loghubEnable\":true,\"batchLoghubEnable\":true,\"batchSize\":6}}";

    /**
     * Two sections, "openAutoRenewal" and "pay", each carrying a single downgradeSwitch set to
     * false.
     */
    public static final String BIND_ACCOUNT_DEMOTION_CONFIG_DEFAULT = "{\n" +
            "  \"openAutoRenewal\": {\n" +
            "    \"downgradeSwitch\": false\n" +
            "  },\n" +
            "  \"pay\": {\n" +
            "    \"downgradeSwitch\": false\n" +
            "  }\n" +
            "}";

    /**
     * Same shape as BIND_ACCOUNT_DEMOTION_CONFIG_DEFAULT but with three sections, and every
     * downgradeSwitch is false.
     */
    public static final String PASSWD_FREE_PAY_DEMOTION_CONFIG_DEFAULT = "{\n" +
            "  \"openPasswdFreePayWhenPay\": {\n" +
            "    \"downgradeSwitch\": false\n" +
            "  },\n" +
            "  \"openPasswdFreePay\": {\n" +
            "    \"downgradeSwitch\": false\n" +
            "  },\n" +
            "  \"passwdFreePay\": {\n" +
            "    \"downgradeSwitch\": false\n" +
            "  }\n" +
            "}";

    /**
     * Three numeric sample-rate fields, each set to the integer 1 rather than a fraction such as
     * 0.5.
     */
    public static final String SDK_SENTRY_SAMPLE_RATE_CONFIG_DEFAULT = "{\n" +
            "  \"eventSampleRate\": 1,\n" +
            "  \"memorySampleRate\": 1,\n" +
            "  \"launchPerfSampleRate\": 1\n" +
            "}";

    /**
     * A JSON object whose "reservedCookieNames" array lists exactly one cookie name.
     */
    public static final String SDK_H5C_CLEAR_COOKIE_CONFIG_DEFAULT = "{\n" +
            "    \"reservedCookieNames\": [\n" +
            "        \"riskInfoUuid\"\n" +
            "    ]\n" +
            "}";

    /**
     * Despite the KEY_ prefix shared with the key constants, this holds a value: a path beginning
     * with a slash, not a configuration entry name.
     */
    public static final String KEY_SDK_WB_FACE_PATH_CONFIG_DEFAULT = "/h5Cashier/security-notice";

    /**
     * A flat JSON object mapping error-code strings to message text. The 34 codes share only five
     * distinct messages, so many entries repeat the same text; an edit to one message must be
     * repeated in every entry that carries it. Keys are case-sensitive strings, so
     * "OcrSDK.CheckOcrType" and the "OcrSdk." entries form separate key spellings.
     */
    public static final String SDK_AOS_OCR_ERROR_MAP_CONFIG_DEFAULT ="{\"OcrSdk.UserCancelOcr\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.InnerOcrError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.CallInitFirst\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.OcrFailed\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.InnerOcrErrorClipError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.PermissionError\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.PermissionError_GoSetting\": \"银行卡卡号识别失败，是否重试？\",\"OcrSdk.AutoModeTimeOut\": \"银行卡卡号识别失败，是否重试？\",\"OcrSDK.CheckOcrType\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.ParamCheckError\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.WarnErrorManyTimes\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.ArrearsError\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.CountLimitError\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.DetectFailed\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.DownLoadError\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.EmptyImageError\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.EngineRecognizeTimeout\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.ImageBlur\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageDecodeFailed\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageNoText\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"FailedOperation.ImageSizeTooLarge\": \"图片尺寸太大，请重新选择清晰的银行卡照片\",\"FailedOperation.LanguageNotSupport\": \"拍照添卡服务暂不可用，请稍后重试\",\"FailedOperation.MultiCardError\": \"照片中存在多张卡，请重新选择清晰的银行卡照片\",\"FailedOperation.UnKnowError\": \"银行卡卡号识别失败，是否重试？\",\"FailedOperation.UnOpenError\": \"拍照添卡服务暂不可用，请稍后重试\",\"InvalidParameter.ConfigFormatError\": \"拍照添卡服务暂不可用，请稍后重试\",\"InvalidParameter.EngineImageDecodeFailed\": \"银行卡卡号识别失败，请重新选择清晰的银行卡照片\",\"InvalidParameterValue.InvalidParameterValueLimit\": \"拍照添卡服务暂不可用，请稍后重试\",\"LimitExceeded.TooLargeFileError\": \"图片尺寸太大，请重新选择清晰的银行卡照片\",\"ResourcesSoldOut.ChargeStatusException\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.ParameterErr\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.InitError\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.OcrFailed\": \"拍照添卡服务暂不可用，请稍后重试\",\"OcrSdk.CameraPremissionErr\": \"拍照添卡服务暂不可用，请稍后重试\"}";

    /**
     * Two linked tables follow the flag and the two URL fields. "ursMsg" maps three-digit codes
     * "000" to "012" to message text. "ursErr" maps numeric error codes, some of four or six
     * digits, to objects whose "msg" names an ursMsg key, optionally with "url", "btnTitle" or
     * "isAlert". For example, "414" gives msg "002", which selects the ursMsg entry under "002".
     * Every msg value here currently names an existing ursMsg key; keep that true when adding
     * codes.
     */
    public static final String NEP_SWITCHACCOUNT_CONFIG_DEFAULT = "{\n" +
            "    \"enableQuickSwitch\": true,\n" +
            "    \"ursEmailForgetPasswordUrl\": \"https://reg.163.com/getpasswd/RetakePassword.jsp\",\n" +
            "    \"ursPhoneForgetPasswordUrl\": \"https://aq.reg.163.com/ydaq/welcome?module=offlinePasswordFind\",\n" +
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
            "            \"url\": \"https://aq.reg.163.com/ydaq/welcome?module=offAccountUnlock\",\n" +
            "            \"btnTitle\": \"自主解锁\"\n" +
            "        },\n" +
            "        \"423\": {\n" +
            "            \"msg\": \"006\",\n" +
            "            \"url\": \"http://vip.163.com/webapp/#from=login&domain=163&accountChange=1\",\n" +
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
            "            \"url\": \"https://aq.reg.163.com/ydaq/welcome?module=offAccountAppeal\",\n" +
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
            "}";

    public static final String ADD_CARD_NAME_REG_DEFAULT = "[\uff0e\u3001\uff0c\uff1b\u3002\ufe52]";
}
