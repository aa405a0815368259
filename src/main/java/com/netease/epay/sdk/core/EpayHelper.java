/*
 * Acts as the payment SDK's public facade. Static methods write process-wide settings into
 * BaseData, SdkConfig, LightDarkSupport or shared preferences, and instance methods start a
 * business flow through Epay, Wallet, OnlyForApp or ControllerRouter with the callback given to
 * the constructor. Every public method first records its own call with EpaySdkMethodTracker, so a
 * method that delegates to another overload records two calls. An instance carries the callback
 * plus two flags, isFakeUnion and supportSwitchAccount, which many pay overloads forward. The
 * chaining setters return this so those flags can be set before a pay call on the same instance.
 */
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.simpleimpl.EpayPermissionCallBack;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.MerChantEwalletObj;
import com.netease.epay.sdk.scheme.SchemeInfo;
import com.netease.epay.sdk.scheme.SchemeParser;

import org.json.JSONObject;

/**
 * 网易支付SDK的入口
 */
public class EpayHelper {

    /**
     * Receives the results of every instance flow in this class. openAutoRenewal briefly swaps it
     * for a wrapper and then puts it back.
     */
    private EpayCallBack callBack;
    /**
     * Set only by hideBalance and false by default. pay(Context, String), the cashier_AddCard
     * overloads and the cashier_payQuickCard overloads forward it as the hide-balance argument.
     * The deprecated pay overloads and instalPay pass a literal instead, and fakeUnionPay always
     * passes true.
     */
    private boolean isFakeUnion = false;
    /**
     * Defaults to true and is changed only by supportSwitchAccount(boolean). pay, fakeUnionPay,
     * the deprecated pay overloads and the passwdFreeType quick-card overload forward it. The
     * three-argument cashier_payQuickCard passes false in that position instead.
     */
    private boolean supportSwitchAccount = true;

    /**
     * 构造函数
     *
     * @param callBack 必填 , 注册网易支付SDK接口返回的回调
     */
    public EpayHelper(@NonNull EpayCallBack callBack) {
        // The call is recorded before the callback is stored, so a tracker entry exists even for
        // an instance that never starts a flow.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.EPAY_HELPER_CONSTRUCTOR);
        this.callBack = callBack;
    }

    /**
     * 清除网易支付SDK生成的数据，在使用SDK完成所有操作后调用，谨慎调用
     */
    public static void clearData() {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CLEAR_DATA);
        // Ends the current payment state through LogicUtil first, then drops the callbacks held by
        // ExitUtil. After this, results from flows still running have no registered receivers in
        // ExitUtil.
        LogicUtil.finishPay();
        ExitUtil.clearCallBacks();
    }

    /**
     * 设置是否需要收入红包
     *
     * @param isNeedRedPaper true 需要 false 不需要
     */
    public static void configAccountDetailNeedRedPaper(Context context, boolean isNeedRedPaper) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIG_ACCOUNT_DETAIL_NEED_RED_PAPER);
        // Kept in shared preferences under a fixed key, so the choice survives app restarts until
        // it is written again.
        SharedPreferencesUtil.saveBoolean(context, "epaysdk_wallet_need_redpaper_inter", isNeedRedPaper);
    }

    /**
     * @deprecated 将密码窗口背景色保存到本地配置
     */
    @Deprecated
    public static void configSetPwdWindowBackgroundColor(Context context, String color) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIG_SET_PWD_WINDOW_BACKGROUND_COLOR);
        // The colour string is stored as given; the shown code does not parse or check it.
        SharedPreferencesUtil.writeString(context, "epaysdk_sp_window_bg_color", color);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureAlertBackgroundColor(String light, String dark) {
        // Only the tracker call runs here; the colours passed in are not stored anywhere.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_ALERT_BACKGROUND_COLOR);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureBackButtonTintColor(String light, String dark) {
        // Records the call and nothing else; both arguments are ignored.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BACK_BUTTON_TINT_COLOR);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureBackgroundColor(String light, String dark) {
        // Records the call only; light and dark are discarded.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BACKGROUND_COLOR);
    }

    /**
     * 配置SDK的按钮普通状态背景色
     *
     * @param light 当前为浅色模式时的取值 , null或空值: 不影响现有样式；否则配置普通状态背景色。
     * @param dark  当前为深色模式时的取值 , null或空值: 不影响现有样式；否则配置普通状态背景色。
     */
    public static void configureButtonNormalBackgroundColor(String light, String dark) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BUTTON_NORMAL_BACKGROUND_COLOR);
        // Light and dark values share one key, "epaysdk_button_bg", and LightDarkSupport picks
        // between them by the active mode.
        LightDarkSupport.setLightColorByKey("epaysdk_button_bg", light);
        LightDarkSupport.setDarkColorByKey("epaysdk_button_bg", dark);
    }

    /**
     * 配置SDK的按钮普通状态标题色
     *
     * @param light 当前为浅色模式时的取值 , null或空值: 不影响现有样式；否则配置普通状态标题色。
     * @param dark  当前为深色模式时的取值 , null或空值: 不影响现有样式；否则配置普通状态标题色。
     */
    public static void configureButtonNormalTitleColor(String light, String dark) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BUTTON_NORMAL_TITLE_COLOR);
        // Same pattern as the button background, using the key "epaysdk_button_title" for both
        // modes.
        LightDarkSupport.setLightColorByKey("epaysdk_button_title", light);
        LightDarkSupport.setDarkColorByKey("epaysdk_button_title", dark);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureCellBackgroundColor(String light, String dark) {
        // Tracker call only; the colours are not kept.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_CELL_BACKGROUND_COLOR);
    }

    /**
     *  配置SDK的深浅色模式
     *
     *  @param mode 深浅色模式
     */
     public static void configureDarkMode(LightDarkSupport.Mode mode) {
         EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_DARK_MODE);
         // Writes a static field, so the mode applies to every helper instance and to all screens
         // the SDK shows after this call.
         LightDarkSupport.mode = mode;
     }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureMainTitleColor(String light, String dark) {
        // Tracker call only; no colour is stored.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_MAIN_TITLE_COLOR);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureNavigationBarColor(String light, String dark) {
        // Tracker call only; no colour is stored.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_NAVIGATION_BAR_COLOR);
    }

    /**
     * @deprecated 无实际效果
     */
    @Deprecated
    public static void configureScreenOrientation(int orientation) {
        // Tracker call only; the orientation value is ignored.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_SCREEN_ORIENTATION);
    }

    /**
     * 获取版本信息
     *
     * @return sdk版本名称
     */
    public static String getSdkVerisonName() {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.GET_SDK_VERSION_NAME);
        // Returns a constant. userAgentForUEPay calls this method too, so building a user agent
        // also records a GET_SDK_VERSION_NAME call.
        return "android7.13.5";
    }

    /**
     * 初始化SDK提供的H5缓存，加快支付加载速度
     *
     * @param context 上下文 , 一般为启动支付的 Activity
     */
    public static void h5cPreload(@NonNull Activity context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.H5C_PRELOAD);
        // Asks the router to create a WebTurbo instance with offline packages and offline-package
        // prefetch switched on. The instance is then read back from BaseData.h5cWebTurbo.
        ControllerRouter.newH5cWebTurbo(context, new WebTurboConfig.Builder().enableOfflinePkg(true).enableOfflinePkgPrefetch(true).build());
        // When the router leaves BaseData.h5cWebTurbo null, the app version is not recorded and no
        // offline packages are set up; the method returns quietly.
        if (BaseData.h5cWebTurbo != null) {
            // The host app's version name is stored before initOfflinePkg runs, so that step can
            // already read it.
            BaseData.appVersionFromSelf = AppUtils.getAppVersionName(context);
            BaseData.h5cWebTurbo.initOfflinePkg(context);
        }
    }

    /**
     * 初始化网易支付SDK商户的应用信息，用于风控参数采集，必填
     *
     * @param appConfig 参考{@link AppConfig}的类描述文档进行编写,此处数据的正确性将影响交易的成功率
     */
    public static void initAppConfig(@NonNull AppConfig appConfig) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_APP_CONFIG);
        // Keeps the given object as the single global config and replaces any earlier one.
        BaseData.appConfig = appConfig;
    }

    /**
     * 初始化SDK所需的业务信息，必填
     *
     * @param bizParamInfo json字符串 , 内容结构请参照网易支付SDK接入文档中 《K.BizParamInfo格式》
     */
    public static void initBizParamInfo(@NonNull String bizParamInfo) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_BIZ_PARAM_INFO);
        // Shares the same Epay entry used by initParams, so calling both leaves whichever value
        // was passed last.
        Epay.initBizParamInfo(bizParamInfo);
    }

    @Keep
    @Deprecated
    public static void initImageCachePath(String imageCachePath) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_IMAGE_CACHE_PATH);
        // Stored in SdkConfig as given, including null.
        SdkConfig.customerCachePath = imageCachePath;
    }

    /**
     * 初始化用户定位，有助于提升交易成功率，非必填，建议获取
     *
     * @param location_x 当前位置经度，不能为0或负数
     * @param location_y 当前位置纬度，不能为0或负数
     * @param location_c 国家码
     * @param location_p 省份码
     * @param location_d 城市码
     */
    public static void initLocation(double location_x, double location_y, String location_c, String location_p, String location_d) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_LOCATION);
        // x is stored as longitude and y as latitude in the static BaseData fields. The next call
        // overwrites them all.
        BaseData.lon1 = location_x;
        BaseData.lat1 = location_y;
        BaseData.coun = location_c;
        BaseData.prov = location_p;
        BaseData.ct = location_d;
    }

    /**
     * (推荐使用) 初始化网易支付SDK所需的各项信息
     */
    public static void initParams(@NonNull EpayInitParams initParams) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_PARAMS);
        // The parameter is annotated @NonNull but still checked. A null argument sets nothing and
        // only reports the fixed code "EP1831".
        if (initParams != null) {
            // User credentials are set first on both branches below.
            Epay.initUserCredentials(initParams.getUserCredentials());
            // An empty or null appParam selects the split form: platform sign, expiry and app
            // platform id go to initPlatform, and the order platform id and timestamp go to
            // initSession. Any non-empty appParam instead goes with the platform sign to
            // initPlatformsAndSign, and the other fields are not passed.
            if (TextUtils.isEmpty(initParams.getAppParam())) {
                Epay.initPlatform(initParams.getPlatformSign(), initParams.getPlatformSignExpireTime(), initParams.getAppPlatformId());
                Epay.initSession(initParams.getOrderPlatformId(), initParams.getTimeStamp());
            } else {
                Epay.initPlatformsAndSign(initParams.getAppParam(), initParams.getPlatformSign());
            }
            // Business parameters are applied on both branches, after the platform data.
            Epay.initBizParamInfo(initParams.getBizParamInfo());
        } else {
            ExceptionUtil.uploadSentry("EP1831");
        }
    }

    /**
     * 初始化平台
     *
     * @param platformSign           必填,登录用的平台签名信息
     * @param platformSignExpireTime 必填,平台签名过期时间戳(单位是毫秒)
     * @param appPlatformId          必填,应用的平台id
     * @deprecated 请使用 {@link EpayHelper#initParams(EpayInitParams)}
     */
    @Deprecated
    public static void initPlatform(@NonNull String platformSign, @NonNull String platformSignExpireTime, @NonNull String appPlatformId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_PLATFORM);
        // Passes straight through; initParams reaches the same Epay method when appParam is empty.
        Epay.initPlatform(platformSign, platformSignExpireTime, appPlatformId);
    }

    /**
     * 初始化订单的平台信息与时间戳钥
     *
     * @param orderPlatformId 必填,订单应用的平台id
     * @param timestamp       必填,请求签名的时间戳
     * @deprecated 请使用 {@link EpayHelper#initParams(EpayInitParams)}
     */
    @Deprecated
    public static void initSession(@NonNull String orderPlatformId, @NonNull String timestamp) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_SESSION);
        // Same target as the split branch of initParams.
        Epay.initSession(orderPlatformId, timestamp);
    }

    /**
     * 初始化用户信息,用户身份校验成功后,网易支付SDK会要求传入用户凭证
     *
     * @param userCredentials 用户凭证通过{@link UserCredentials}来传参,不能为null
     * @deprecated 请使用 {@link EpayHelper#initParams(EpayInitParams)}
     */
    @Deprecated
    public static void initUser(@NonNull UserCredentials userCredentials) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_USER);
        // Same target as the first step of initParams.
        Epay.initUserCredentials(userCredentials);
    }

    /**
     * 第三方平台登录网易支付
     *
     * @param userid 自己的商户平台id
     * @param token  用户登录后服务端下发给手机端的token
     * @deprecated 请使用 {@link EpayHelper#initParams(EpayInitParams)}
     */
    @Deprecated
    public static void initUserByCookie(@NonNull String userid, @NonNull String token) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_USER_BY_COOKIE);
        // Passes the user id and token straight to Epay.
        Epay.initUserByCookie(userid, token);
    }

    /**
     * 第三方平台登录网易支付
     *
     * @param userid          商户平台id
     * @param netEaseUniToken token
     * @param secret          密钥加密动态加密key
     * @deprecated 请使用 {@link EpayHelper#initParams(EpayInitParams)}
     */
    @Deprecated
    public static void initUserByToken(@NonNull String userid, @NonNull String netEaseUniToken, @NonNull String secret) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INIT_USER_BY_TOKEN);
        // All three strings go to Epay unchanged.
        Epay.initUserByToken(userid, netEaseUniToken, secret);
    }

    /**
     * 检查某Uri是否为SDK所支持的url
     */
    public static boolean isInvokeSdkLink(String uri) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.IS_INVOKE_SDK_LINK);
        // The scan-link test runs first and short-circuits. Because isScanPayLink is a public
        // tracked method, one call here records both IS_INVOKE_SDK_LINK and IS_SCAN_PAY_LINK.
        if (isScanPayLink(uri))
            return true;
        else
            return LogicUtil.isInvokeSdk(uri);
    }

    /**
     * 检查某Uri是否为扫一扫链接
     */
    public static boolean isScanPayLink(String uri) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.IS_SCAN_PAY_LINK);
        // The result depends entirely on LogicUtil.isScanPay.
        return LogicUtil.isScanPay(uri);
    }

    /**
     * 是否监听支付组件过程中所需权限的申请与申请结果
     *
     * @param observe  是否监听
     * @param callBack 权限申请的回调
     */
    public static void observeRequestPermissions(boolean observe, EpayPermissionCallBack callBack) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OBSERVE_REQUEST_PERMISSIONS);
        // The flag and callback are stored globally in BaseData rather than on this instance.
        BaseData.observeRequestPermissions(observe, callBack);
    }

    /**
     * 输出网易支付SDK的log，提交conv_ID或支付问题，在初始化未结束前调用
     */
    public static void openSdkLog() {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_SDK_LOG);
        // Only ever sets the flag to true; nothing in this class turns logging back off.
        SdkConfig.isLogEnable = true;
    }

    /**
     * 商户标记APP在哪个渠道下使用，应在SDK初始化之前调用，非必填
     *
     * @param appChannel 商户自己设定的渠道名称
     */
    public static void setAppChannel(Context context, String appChannel) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_APP_CHANNEL);
        // The channel is written to shared preferences so it survives a restart, and is also
        // handed to Epay for the running process.
        SharedPreferencesUtil.writeString(context, "epaysdk_merchant_app_channel", appChannel);
        Epay.initAppChannel(appChannel);
    }

    /**
     * 是否允许携号转网用户支付，此接口的调用，需在SDK初始化之前或正式调用网易支付之前调用，用户单笔设置即可，缓存下来后重启APP也仍然有效
     *
     * @param enable 是否允许(true:允许/false:不允许)
     */
    public static void setLocalPhoneEnable(Context context, boolean enable) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_LOCAL_PHONE_ENABLE);
        // Saved as 1 for true and -1 for false rather than as a boolean, which keeps the choice in
        // preferences across restarts.
        SharedPreferencesUtil.writeInt(context, "epaysdk_local_cphone_enable_state", enable ? 1 : -1);
    }

    /**
     * 允许或不允许用户截屏, 非必填
     *
     * @param enable ture:允许截屏，false:不能截屏
     */
    public static void setScreenshotFeedBack(Context context, boolean enable) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_SCREENSHOT_FEEDBACK);
        // Uses the same 1 / -1 encoding as setLocalPhoneEnable, under its own key.
        SharedPreferencesUtil.writeInt(context, "epaysdk_screen_feedback_state", enable ? 1 : -1);
    }

    /**
     * 用于H5类产品的网易支付SDK启动接口，不支持统一支付
     *
     * @param context     上下文 , 一般为启动支付的 Activity
     * @param uePayLink   从HTML5启动的Link
     * @param callBack    启动后界面结果的回调，不能为null
     * @param yidun_appid appid 用于dative 组件的校验
     */
    public static void uePay(@NonNull Context context, @Nullable String uePayLink, @NonNull String yidun_appid, @NonNull EpayCallBack callBack) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.UE_PAY);
        // The appid is set before the link is parsed, so it is stored even when parsing fails.
        Epay.setAppType(yidun_appid); // 设置dative校验所需appid
        SchemeInfo si = new SchemeParser().parse(uePayLink);
        // A link the parser rejects (si is null) ends the call here: no route, no callback and no
        // report.
        if (si != null) {
            // A parsed scheme that SchemeRouterHelper cannot route is reported with code "EP1830"
            // together with the raw link; the callback is not called here.
            if (!SchemeRouterHelper.route(context, callBack, si))
                ExceptionUtil.uploadSentry("EP1830", uePayLink);
        }
    }

    /**
     * 生成UEPay所用的UserAgent
     *
     * @param context 调用SDK的Activity上下文
     */
    public static String userAgentForUEPay(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.USER_AGENT_FOR_UE_PAY);
        // 统一支付模块的类不存在时返回null
        try {
            // Used as a presence check for the universal-pay controller class. A missing map entry
            // gives Class.forName a null name and it throws, and a missing class throws too; both
            // land in the catch and return null.
            Class.forName(RegisterCenter.getEpaySdkCtrlList().get("universalPay"));
            String customerNo = context.getPackageName();
            String epaySdkVersion = EpayHelper.getSdkVerisonName();
            // Example: for package "com.example.shop" this builds
            // "UEPay/com.example.shop/android7.13.5".
            String ua = "UEPay/" + customerNo + "/" + epaySdkVersion;
            return ua;
        } catch (Exception e) {
            // Any failure is reported with "EP1816_P", and the caller gets null instead of an
            // exception.
            ExceptionUtil.handleException(e, "EP1816_P");
            return null;
        }
    }

    /**
     * 海外收银台支付接口
     */
    public void abroadPay(@NonNull Context context, @NonNull String orderUUID) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.ABROAD_PAY);
        // The order UUID comes before the callback here, unlike most other Epay calls in this
        // class.
        Epay.abroadPay(context, orderUUID, this.callBack);
    }

    /**
     * 绑卡接口 , {@link com.netease.epay.sdk.base.model.BankInfo}
     *
     * @param isUnionPay 是否银联绑卡，true是，false不是
     * @param o2oPayCode 第三方填入，可为空
     */
    public void addCard(final Context context, final boolean isUnionPay, final String o2oPayCode) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.ADD_CARD);
        // Stored in a static BaseData field before the flow starts, so the value stays there for
        // later flows until something else overwrites it.
        BaseData.dataEventInfo = o2oPayCode;
        // A new OnlyForApp is built on each call and shares this instance's callback. o2oPayCode
        // reaches the flow only through BaseData.dataEventInfo.
        new OnlyForApp(this.callBack).addCard(context, isUnionPay);
    }

    /**
     * 根据bankId直接进入绑卡操作
     *
     * @param context 上下文 , 一般为启动支付的 Activity
     * @param bankId  08 - 招商 09 - 平安 ...  , 参考{@link com.netease.epay.sdk.base.model.BankInfo}
     */
    public void addCardWithBankId(Context context, String bankId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.ADD_CARD_WITH_BANK_ID);
        // Same per-call OnlyForApp as addCard, but it leaves BaseData.dataEventInfo untouched.
        new OnlyForApp(this.callBack).addCardWithBankId(context, bankId);
    }

    /**
     * 开通免密支付接口
     *
     * @param context             上下文 , 一般为启动支付的 Activity
     * @param merchantPassphrase1 商户所传的密钥1，不能少于8位
     */
    @Deprecated
    public void autoPayActivate(@NonNull Context context, @NonNull String merchantPassphrase1) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.AUTO_PAY_ACTIVATE);
        // The passphrase is passed to Epay unchanged.
        Epay.autoPayActivate(context, this.callBack, merchantPassphrase1);
    }

    /**
     * 使用绑定支付账户的方式进行支付
     *
     * @param context           上下文 , 一般为启动支付的 Activity
     * @param merchantUserIDMd5 商户平台用户ID + md5
     */
    public void bindAccountPay(Context context, String merchantUserIDMd5) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.BIND_ACCOUNT_PAY);
        // The hashed user id is forwarded as given.
        Epay.bindAccountPay(context, this.callBack, merchantUserIDMd5);
    }

    /**
     * 直接绑卡接口
     */
    public void cashier_AddCard(Context context, String bankId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_ADD_CARD);
        // Uses fixed defaults: password management hidden (false), passwdFreeType 0 and no
        // o2oPayCode. Only the hide-balance value comes from the instance.
        Epay.cashier_AddCard(context, this.callBack, bankId, false, isFakeUnion, 0, null);
    }

    /**
     * @deprecated 绑卡接口，支持密码管理，支持隐藏网易支付余额
     */
    @Deprecated
    public void cashier_AddCard(@NonNull Context context, @NonNull String bankId, boolean showPasswdManage) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_ADD_CARD_WITH_SHOW_DETAIL);
        // Like the two-argument overload, but passes the caller's showPasswdManage.
        Epay.cashier_AddCard(context, this.callBack, bankId, showPasswdManage, isFakeUnion, 0, null);
    }

    /**
     * @deprecated 绑卡接口，支持密码管理，支持隐藏网易支付余额，支持免密参数， 目前支持开通快捷卡时同时开通快捷卡免密
     */
    @Deprecated
    public void cashier_AddCard(@NonNull Context context, @NonNull String bankId, int passwdFreeType) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_ADD_CARD_WITH_PASSWD_FREE);
        // Passes the caller's passwdFreeType with password management off and no o2oPayCode.
        Epay.cashier_AddCard(context, this.callBack, bankId, false, isFakeUnion, passwdFreeType, null);
    }

    /**
     * 支持免密参数， 目前支持开通快捷卡时同时开通快捷卡免密
     *
     * @param passwdFreeType 免密类型 : 0 不开通快捷卡免密 1 开通B1至B3快捷卡免密 2 开通B1至B12快捷卡免密
     */
    @Deprecated
    public void cashier_AddCard(@NonNull Context context, @NonNull String bankId, int passwdFreeType, String o2oPayCode) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_ADD_CARD_WITH_BANK_ID_AND_PASSWD_FREE);
        // The only cashier_AddCard overload that forwards an o2oPayCode.
        Epay.cashier_AddCard(context, this.callBack, bankId, false, isFakeUnion, passwdFreeType, o2oPayCode);
    }

    /**
     * @param bankId  8 - 招商 09 - 平安 ...
     * @param o2oPayCode 第三方填入，可为空
     */
    public void cashier_AddCard(Context context, String bankId, String o2oPayCode) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_ADD_CARD_WITH_BANK_ID);
        // Delegates to the four-argument overload with passwdFreeType fixed at 1. One call
        // therefore records two tracker entries and ends in the same Epay.cashier_AddCard.
        cashier_AddCard(context, bankId, 1, o2oPayCode);
    }

    /**
     * 快捷卡支付接口
     *
     * @param context 上下文 , 一般为启动支付的 Activity
     * @param payInfoId 订单信息 , 参考《K.payInfoExtraJson格式》
     * @param card_index 卡标识=数据库的卡ID,如000000等
     */
    public void cashier_payQuickCard(Context context, String payInfoId, String card_index) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_PAY_QUICK_CARD);
        // Goes through pay10_1 with passwdFreeType 0 and scene "pay.card". It passes false where
        // the passwdFreeType overload passes supportSwitchAccount, so this flag on the instance
        // has no effect here.
        Epay.pay10_1(context, this.callBack, payInfoId, card_index, false, isFakeUnion, false, false, null, 0, "pay.card");
    }

    /**
     * @deprecated 快捷卡支付接口
     *
     * @param card_index 卡标识=数据库的卡ID,如000000等
     * @param showPasswdManage 是否显示密码管理
     */
    @Deprecated
    public void cashier_payQuickCard(Context context, String payInfoId, String card_index, boolean showPasswdManage) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_PAY_QUICK_CARD_WITH_SHOW_DETAIL);
        // Uses pay9_1, which takes no passwdFreeType. The caller's showPasswdManage and the
        // instance's isFakeUnion are forwarded, and the switch-account argument is false.
        Epay.pay9_1(context, this.callBack, payInfoId, card_index, showPasswdManage, isFakeUnion, false, false, null, "pay.card");
    }

    /**
     * @deprecated 快捷卡支付接口，支持免密参数
     *
     * @param card_index 卡标识=数据库的卡ID,如000000等
     * @param passwdFreeType 免密类型 : 0 不用快捷卡免密 1 用B1至B3快捷卡免密进行支付 2 用B1至B12快捷卡免密进行支付
     */
    @Deprecated
    public void cashier_payQuickCard(Context context, String payInfoId, String card_index, int passwdFreeType) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CASHIER_PAY_QUICK_CARD_WITH_PASSWD_FREE);
        // Unlike the three-argument overload, this forwards both supportSwitchAccount and the
        // caller's passwdFreeType into pay10_1.
        Epay.pay10_1(context, this.callBack, payInfoId, card_index, false, isFakeUnion, false, supportSwitchAccount, null, passwdFreeType, "pay.card");
    }

    /**
     * 结合采集短信认证的二合一组件验证手机接口，一般embeded使用
     *
     * @param bizToken 调用采集短信分组件成功返回的token
     */
    public EpayHelper cbgCombinedVerifySms(final Context context, final String bizToken){
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CBG_COMBINED_VERIFY_SMS);
        // Clears any order id left on the shared bus, so the SMS verification below does not carry
        // an earlier order.
        BaseData.getBus().orderId = null;
        // prepareLoading runs the shared setup for BIZ_VERIFY_SMS. Only when it reports back does
        // the callback route to "verifySms" with an SMS payload built from bizToken plus
        // isCbgCombinePay=true. The method returns this at once, before that happens.
        Epay.prepareLoading(context, this.callBack,  Epay.checkClientArgus(context), BizType.BIZ_VERIFY_SMS, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject data = ControllerJsonBuilder.getSMSJson(bizToken, null, false);
                LogicUtil.jsonPut(data,"isCbgCombinePay",true);
                // Routes with the context captured from the method argument, not result.activity
                // as prepayCard and updatePayLimitByFace do.
                ControllerRouter.route("verifySms", context, data, null);
            }
        }, true);
        return this;
    }

    /**
     * 修改手机接口，一般embeded使用
     */
    public EpayHelper cbgRePhone(final Context context){
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CBG_RE_PHONE);
        // Same two-step pattern as cbgCombinedVerifySms, for BIZ_MODIFY_PHONE. Here the orderId on
        // the bus is left as it is.
        Epay.prepareLoading(context, this.callBack,  Epay.checkClientArgus(context), BizType.BIZ_MODIFY_PHONE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject data = new JSONObject();
                // The routed payload holds only cbgCustom=true.
                LogicUtil.jsonPut(data,"cbgCustom",true);
                ControllerRouter.route("modifyPhone", context, data, null);
            }
        }, true);
        return this;
    }

    /**
     * 数字货币支付接口
     * payUrl：创建收银台后返回的payUrl
     */
    public void dcepPay(@NonNull Context context, @NonNull String payUrl) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.DCEP_PAY);
        // payUrl is forwarded unchanged.
        Epay.dcepPay(context, this.callBack, payUrl);
    }

    /**
     * 电子卡支付接口
     * payInfoId:订单id
     */
    public void ecardPay(Context context, String payInfoId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.ECARD_PAY);
        // Fixes passwdFreeType at 1 and delegates, so a call records both ECARD_PAY and
        // ECARD_PAY_WITH_PASSWD_FREE.
        ecardPay(context, payInfoId, 1);
    }

    /**
     * @deprecated 电子卡支付接口 ,支持免密参数
     * @param passwdFreeType 免密类型
     */
    @Deprecated
    public void ecardPay(Context context, String payInfoId, int passwdFreeType) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.ECARD_PAY_WITH_PASSWD_FREE);
        // The e-card branch is considered only when the bus holds a non-empty appParam; otherwise
        // the call goes straight to pay.
        if(!TextUtils.isEmpty(BaseData.getBus().appParam)){
            boolean isECardPay = false;
            try{
                JSONObject jsobj = new JSONObject(BaseData.getBus().appParam);
                // merchantWalletPayStrategy is itself a JSON string nested inside appParam, so it
                // is read as a string and then parsed a second time with SdkGson.
                String temp = jsobj.optString("merchantWalletPayStrategy");
                if(!TextUtils.isEmpty(temp)){
                    MerChantEwalletObj json = SdkGson.toObject(temp, MerChantEwalletObj.class);
                    // A null parse result leaves isECardPay false, which sends the call to the
                    // normal pay path.
                    isECardPay = json != null && json.isECardPay();
                }
            }catch (Exception e){
                // Malformed appParam or strategy JSON is reported with "EP1956" and isECardPay
                // stays false, so the call falls through to pay instead of failing.
                ExceptionUtil.handleException(e,"EP1956");
            }
            if(isECardPay){
                // Unlike the cbg methods, the client arguments here include payInfoId.
                Epay.prepareLoading(context, this.callBack, Epay.checkClientArgus(context, payInfoId), BizType.BIZ_VERIFY_SMS, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        JSONObject json = new JSONObject();
                        // The routed payload marks a wallet-balance pay with scene "pay.ecard"; it
                        // does not contain payInfoId.
                        LogicUtil.jsonPut(json,"isCbgWalletBalancePay", true);
                        LogicUtil.jsonPut(json,"h5cScene","pay.ecard");
                        ControllerRouter.route("verifySms",context,json,null);
                    }
                }, true);
                // Without this return, the normal pay below would start as well, after the e-card
                // flow.
                return;
            }
        }
        // Goes to the deprecated pay(Context, String, int) overload. That overload passes false
        // for hide balance rather than isFakeUnion.
        this.pay(context, payInfoId, passwdFreeType);
    }

    /**
     * execute的重载方法（简单版本）
     *
     * @param context    上下文 , 一般为启动支付的 Activity
     * @param actionName h5 router
     */
    public void execute(@NonNull Context context, @NonNull String actionName) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.EXECUTE_SINGLE_PARAM);
        // Passing null params means execute never switches on the WebTurbo config.
        execute(context, actionName, null);
    }

    /**
     * 顾名思义
     */
    public void fakeUnionPay(@NonNull Context context, @NonNull String body) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.FAKE_UNION_PAY);
        // Delegates with showPasswdManage false; that overload always passes true as the
        // hide-balance argument.
        fakeUnionPay(context, body, false);
    }

    /**
     * 非使用网易余额支付的时候，隐藏网易余额 ,true 隐藏
     */
    public EpayHelper hideBalance(boolean isPermanent) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.HIDE_BALANCE);
        // Sets isFakeUnion to the argument and returns this, so the call can be chained before a
        // pay method on the same instance.
        this.isFakeUnion = isPermanent;
        return this;
    }

    /**
     * 分期卡支付
     */
    public void instalPay(Context context, String body) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INSTAL_PAY);
        // Every argument except context, callback and body is fixed. Neither isFakeUnion nor
        // supportSwitchAccount affects this flow, and the scene is "pay.instal".
        Epay.pay9_1(context, this.callBack, body, null, false, false, true, false, null, "pay.instal");
    }

    /**
     * 从链接启动sdk，扫一扫链接走扫码支付
     */
    public void invokeSdk(@NonNull Context context, @NonNull String url) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.INVOKE_SDK);
        // Scan links go through scanPay, which records its own tracker call and uses this
        // instance's callback; all other links go to Epay.invokeSdk.
        if (isScanPayLink(url))
            scanPay(context, url);
        else
            Epay.invokeSdk(context, this.callBack, url);
    }

    /**
     * 进入网易支付钱包账单
     */
    public void manageAccountDetail(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.MANAGE_ACCOUNT_DETAIL);
        // Wallet handles the bill page using this instance's callback.
        Wallet.manageAccountDetail(context, this.callBack);
    }

    /**
     * 进入网易支付钱包绑卡
     */
    public void manageBankCard(Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.MANAGE_BANK_CARD);
        // Delegated to Wallet with this instance's callback.
        Wallet.manageBankCard(context, this.callBack);
    }

    /**
     * 直接拉起网易支付SDK钱包账单页
     */
    public void manageCBGAccountDetail(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.MANAGE_CBG_ACCOUNT_DETAIL);
        // A separate Wallet entry from manageAccountDetail, sharing the same callback.
        Wallet.manageCBGAccountDetail(context, this.callBack);
    }

    /**
     * 调用数藏的实名认证
     *
     * @param datBasedEventInfo 数据上报信息 , dat上报需要的信息，不需要时可传空串，数据格式参考网易支付SDK接入文档中 《clientParam数据格式》
     */
    public void musicRealNameAuth(Context context, String datBasedEventInfo) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.MUSIC_REAL_NAME_AUTH);
        // Stored globally before the flow starts, the same way as in addCard. An empty string is
        // stored as given.
        BaseData.dataEventInfo = datBasedEventInfo;
        Epay.musicRealNameAuth(context, this.callBack);
    }

    /**
     * 开通自动续费业务
     */
    public void openAutoRenewal(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_AUTO_RENEWAL_SINGLE);
        // Delegates with null, which takes the "renewal.pureOpen" execute path in the two-argument
        // overload.
        openAutoRenewal(context, null);
    }

    /**
     * 开通自动续费业务
     *
     * @param renewalInfo 续费参数，json格式的字符串
     */
    public void openAutoRenewal(@NonNull Context context, @Nullable String renewalInfo) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_AUTO_RENEWAL);
        // Null and empty strings both take the execute branch.
        if(TextUtils.isEmpty(renewalInfo)){
            EpayCallBack oldCallBack = callBack;
            // The replacement callback captures the previous one in oldCallBack before
            // this.callBack is reassigned. Reading this.callBack inside the lambda instead would
            // make the wrapper call itself. The wrapper is installed only for the execute call
            // below and the previous callback is restored afterwards, so later results delivered
            // through this instance keep their own biztype.
            this.callBack = event -> {
                event.biztype = BizType.BIZ_OPEN_AUTO_RENEWAL.type();
                oldCallBack.result(event);
            };
            // Reaches execute with null params, so no WebTurbo config is set for this action.
            execute(context, "renewal.pureOpen");
            this.callBack = oldCallBack;
        }else {
            // Non-empty renewal info goes to Epay with the original callback, unwrapped, so
            // biztype is not forced on this path.
            Epay.openAutoRenewal(context, this.callBack, renewalInfo);
        }
    }

    /**
     * 打开H5页面
     */
    public void openH5(@NonNull Context context, String url) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_H5);
        // The url is forwarded as given and may be null.
        Epay.openH5(context, this.callBack, url);
    }

    /**
     * 打开H5网银支付页面
     */
    public void openH5OnLineBankPay(@NonNull Context context, String url, String param) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_H5_ONLINE_BANK_PAY);
        // url and param are forwarded unchanged.
        Epay.openH5OnLineBankPay(context, this.callBack, url, param);
    }

    /**
     * 通过海外UUID支付
     */
    public void preAuthPay(@NonNull Context context, @NonNull String orderUUID) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PRE_AUTH_PAY);
        // Argument order matches abroadPay, with the UUID before the callback.
        Epay.preAuthPay(context, orderUUID, this.callBack);
    }

    /**
     * @deprecated 直接充值
     */
    @Deprecated
    public void prepayCard(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PREPAY_CARD);
        // The prepay route starts only after prepareLoading reports back. It uses the activity
        // from that result and no payload.
        Epay.prepareLoading(context, this.callBack, Epay.checkClientArgus(context), BizType.BIZ_PRE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("prepay", result.activity, null, null);
            }
        }, true);
    }

    /**
     * 扫一扫支付接口
     *
     * @param link 扫码后得到的uri
     */
    public void scanPay(@NonNull Context context, @NonNull String link) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SCAN_PAY);
        // The link is forwarded unchanged; invokeSdk also reaches this method for scan links.
        Epay.scanPay(context, this.callBack, link);
    }

    /**
     * 扣款顺序
     *
     * @param payOrder cbg:cbg支付优先, wy:wy支付优先
     */
    public void setAutoRenewalPaySequence(@NonNull Context context, @NonNull String payOrder) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_AUTO_RENEWAL_PAY_SEQUENCE);
        // payOrder is passed as given.
        Epay.setAutoRenewalPaySequence(context, this.callBack, payOrder);
    }

    /**
     * 免密额度管理
     *
     * @param operate admin : 管理额度 / cancel : 解绑
     */
    public void setPasswdFreePayLimit(Context context, String operate) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_PASSWD_FREE_PAY_LIMIT);
        // The operate string goes straight to Epay.
        Epay.setPasswdFreePayLimit(context, this.callBack, operate);
    }

    /**
     * 免密支付顺序
     *
     * @param payOrder 可为netease,cbg或netease,cbg
     */
    public void setPasswdFreePaySequence(Context context, String payOrder) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SET_PASSWD_FREE_PAY_SEQUENCE);
        // payOrder goes to Epay as given.
        Epay.setPasswdFreePaySequence(context, this.callBack, payOrder);
    }

    /**
     * 是否支持切换收银台中的账户，默认支持
     */
    public EpayHelper supportSwitchAccount(boolean b) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SUPPORT_SWITCH_ACCOUNT);
        // Changes only the forwarded flag; overloads that pass a literal in this position ignore
        // it.
        this.supportSwitchAccount = b;
        return this;
    }

    /**
     * 跨境直接支付接口
     *
     * @param badgeParams 目前固定传空串或buyernote=xx
     */
    public void switchMethodPay(@NonNull Context context, @NonNull String badgeParams) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.SWITCH_METHOD_PAY);
        // badgeParams is forwarded as given.
        Epay.switchMethodPay(context, this.callBack, badgeParams);
    }

    /**
     * 调用人脸提额操作
     */
    public void updatePayLimitByFace(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.UPDATE_PAY_LIMIT_BY_FACE);
        // Two nested routes: prepareLoading for BIZ_VERIFY_FACE, then the "face" route with a
        // "promote_limit" payload. The face result is delivered through ExitUtil, not
        // this.callBack directly.
        Epay.prepareLoading(context, this.callBack, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("face", result.activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            // Success shows a toast on the result's activity before
                            // ExitUtil.successCallback. A failure skips the toast and passes the
                            // result's code and message to failCallback.
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback();
                        } else
                            ExitUtil.failCallback(result.code, result.msg);
                    }
                });
            }
        }, true);
    }

    /**
     * 人脸验证接口
     *
     * @param facetoken faceDataToken
     * @param faceData  由APP自己采集人脸信息得到的人脸图片数据
     */
    public void verifyFace(@NonNull Context context, String facetoken, String faceData) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.VERIFY_FACE);
        // Both face arguments are forwarded unchanged.
        Epay.verifyFace(context, this.callBack, facetoken, faceData);
    }

    /**
     * 提现接口
     */
    public void withdraw(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.WITHDRAW_DEFAULT);
        // Defaults showPasswdManage to true, so password management stays visible.
        withdraw(context, true);
    }

    /**
     * 执行指定的action
     *
     * @param context Context
     * @param action  行为
     * @param params  参数，部分action需要；native_openWebTurbo为true时启用WebTurbo
     */
    public void execute(@NonNull Context context, @NonNull String action, @Nullable JSONObject params) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.EXECUTE);
        // The WebTurbo config is built only when params is non-null and native_openWebTurbo is
        // true. It lands in a static BaseData field, replaces any earlier config and stays for
        // later calls.
        if (params != null && params.optBoolean("native_openWebTurbo")) {
            BaseData.h5cWebTurboConfig = new WebTurboConfig.Builder().
                    enableWebViewPrepare(true).enableWebResourcePreload(true).enableDnsPrefetch(true).enableOfflinePkg(true).build();
        }
        // params goes to Epay unchanged, including the native_openWebTurbo flag and a null value.
        Epay.execute(context, this.callBack, action, params);
    }

    /**
     * 顾名思义
     *
     * @param showPasswdManage 是否显示密码管理
     * @deprecated 请使用 空参数的fakeUnionPay
     */
    @Deprecated
    public void fakeUnionPay(@NonNull Context context, @NonNull String body, boolean showPasswdManage) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.FAKE_UNION_PAY_WITH_SHOW_DETAIL);
        // Passes true for hide balance whatever isFakeUnion is, and still forwards
        // supportSwitchAccount.
        Epay.pay9_1(context, this.callBack, body, null, showPasswdManage, true, false, supportSwitchAccount, null, "pay.common");
    }

    /**
     * 免密支付接口
     */
    public void openPasswdFreePay(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_PASSWD_FREE_PAY);
        // Shares Epay.openPasswdFreePay with openPasswdFreePayWithoutUI; only the final flag
        // differs (false here, true there).
        Epay.openPasswdFreePay(context, this.callBack, false);
    }

    /**
     * 免验密支付接口
     */
    public void openPasswdFreePayWithoutUI(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_PASSWD_FREE_PAY_WITHOUT_UI);
        Epay.openPasswdFreePay(context, this.callBack, true);
    }

    /**
     * 开户接口
     */
    public void openUpAccount(@NonNull Context context) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.OPEN_UP_ACCOUNT);
        // Forwarded to Epay with this instance's callback.
        Epay.openUpAccount(context, this.callBack);
    }

    /**
     * 免密并支付的接口
     */
    public void passwdFreeOpenAndPay(@NonNull Context context, @NonNull String payInfoId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PASSWD_FREE_OPEN_AND_PAY);
        // Same target as passwdFreeOpenAndPayWithoutUI, with the final flag false.
        Epay.passwdFreeOpenAndPay(context, this.callBack, payInfoId, false);
    }

    /**
     * 免验密并支付的接口
     */
    public void passwdFreeOpenAndPayWithoutUI(@NonNull Context context, @NonNull String payInfoId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PASSWD_FREE_OPEN_AND_PAY_WITHOUT_UI);
        Epay.passwdFreeOpenAndPay(context, this.callBack, payInfoId, true);
    }

    /**
     * 免密支付接口
     */
    public void passwdFreePay(@NonNull Context context, @NonNull String payInfoId) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PASSWD_FREE_PAY);
        // Forwards payInfoId with this instance's callback.
        Epay.passwdFreePay(context, this.callBack, payInfoId);
    }

    /**
     * 收银台支付接口
     */
    public void pay(@NonNull Context context, @NonNull String payInfo) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PAY);
        // The main cashier entry: pay9_1 with scene "pay.common", forwarding both instance flags
        // and keeping password management hidden.
        Epay.pay9_1(context, this.callBack, payInfo, null, false, isFakeUnion, false, supportSwitchAccount, null, "pay.common");
    }

    /**
     * 提现操作
     *
     * @param showPasswdManage 提现时是否隐藏密码管理功能(e.g. 隐藏 输入成功再免密),false：隐藏，true：不隐藏
     */
    public void withdraw(@NonNull Context context, boolean showPasswdManage) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.WITHDRAW);
        // showPasswdManage is forwarded; withdraw(Context) passes true.
        Epay.withdraw(context, this.callBack, showPasswdManage);
    }

    /**
     * @deprecated 收银台支付接口
     * @param detail_show 是否显示详情
     */
    @Deprecated
    public void pay(Context context, String body, boolean detail_show) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PAY_WITH_SHOW_DETAIL);
        // Passes false instead of isFakeUnion, so hideBalance does not affect this overload;
        // supportSwitchAccount is still forwarded.
        Epay.pay9_1(context, this.callBack, body, null, detail_show, false, false, supportSwitchAccount, null, "pay.common");
    }

    /**
     * 支持免密参数
     *
     * @param body       参考《K.payInfoExtraJson格式》
     * @param passwdFree 免密参数
     */
    @Deprecated
    public void pay(@NonNull Context context, @NonNull String body, int passwdFree) {
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.PAY_WITH_PASSWD_FREE_SUPPORT);
        // Uses pay10_1 so the passwdFree value can be passed. Hide balance is fixed at false, and
        // ecardPay reaches this overload on its fallback path.
        Epay.pay10_1(context, this.callBack, body, null, false, false, false, supportSwitchAccount, null, passwdFree, "pay.common");
    }
}
