/*
 * Routes an incoming SchemeInfo to an SDK entry point chosen by its businessType string, and
 * applies SDK settings supplied as JSON. route first writes shared static state (BaseData fields,
 * language, EpayHelper.initParams), then tries a fixed chain: inline type checks, the public
 * routeTo* groups, and last handleBusinessType. handleBusinessType parses schemeInfo.sdkConfig
 * through the three configureByJson* methods and then switches to one small handle* method per
 * type. configureByJson applies its settings through static EpayHelper and OnlyForApp setters,
 * while the EpayHelper and OnlyForApp variants put per-instance options on the objects they
 * return. recordSchemeRouteCall and the configure methods report each call to
 * EpaySdkMethodTracker.
 */
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.scheme.SchemeInfo;

import org.json.JSONObject;

/**
 * Holds only static methods and constants, so callers use it without creating an instance, and any
 * state it changes lives in the classes it calls.
 */
public class SchemeRouterHelper {

    /**
     * 配置SDK通过JSON字符串调用
     *
     * @param context
     * @param callBack
     * @param baseInfo
     */
    public static void configureByJson(Context context, EpayCallBack callBack, String baseInfo) {
        // The call is recorded before any input check, so an empty or unparsable baseInfo still
        // counts as one CONFIGURE_BY_JSON call.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BY_JSON);
        // 1. 将 SdkApiConfig 解析出来，获取 SdkApiConfig 的值
        // 1.1 使用 Gson 解析
        if (TextUtils.isEmpty(baseInfo)) return;
        // The JSON is parsed into a generic tree, turned back into a string and mapped onto
        // SdkApiConfig; a null from either step ends the method quietly with nothing applied.
        JsonObject jsonObject = SdkGson.parse(baseInfo);
        if (jsonObject == null) return;
        // Fields absent from the JSON stay unset in SdkApiConfig, and each apply* step below skips
        // unset values, so a partial JSON changes only the settings it names.
        SdkApiConfig sdkApiConfig = SdkGson.toObject(jsonObject.toString(), SdkApiConfig.class);
        if (sdkApiConfig == null) return;
        // Context is checked only after parsing, so a null context with valid JSON still does the
        // parse work and then applies nothing; the context-based steps also recheck it.
        if (context == null) return;

        // All steps share one try block, so a Throwable in an early step skips every later one;
        // for example a failure in applyLocation leaves app config, channel, product name and
        // trace id unapplied.
        try {
            // 2. 检测 sdkApiConfig 的值，若有值，则调用对应的 API 进行设置
            applyDarkMode(sdkApiConfig.getDarkMode());
            applyColorPair(sdkApiConfig.getBtnNormalBgColor(), true);
            applyColorPair(sdkApiConfig.getBtnNormalTitleColor(), false);
            applyLocation(sdkApiConfig.getLocation());
            applyAppConfig(sdkApiConfig.getAppConfig());
            // The boolean pairs pass a has* flag next to the value so that a key missing from the
            // JSON can be told apart from an explicit false; only present keys are applied.
            applyScreenshotFeedback(context, sdkApiConfig.hasScreenshotFeedBack(), sdkApiConfig.getScreenshotFeedBack());
            applyLocalPhone(context, sdkApiConfig.hasLocalPhoneEnable(), sdkApiConfig.getLocalPhoneEnable());
            applyAppChannel(context, sdkApiConfig.getAppChannel());
            applyAccountDetailRedPaper(context, sdkApiConfig.hasAccountDetailNeedRedPaper(), sdkApiConfig.getAccountDetailNeedRedPaper());
            // applyPayAdditionalInfo handles its own JSON errors, so bad additional info does not
            // stop applyProductName and applyTraceId from running.
            applyPayAdditionalInfo(sdkApiConfig.getPayAdditionalInfo());
            applyProductName(sdkApiConfig.getProductName());
            applyTraceId(sdkApiConfig.getTraceId());
        } catch (Throwable t) {
            // Failures are only printed; the caller gets no signal that some settings were not
            // applied.
            t.printStackTrace();
        }
    }

    /**
     * 配置SDK通过JSON字符串调用，只处理 EpayHelper 相关方法
     *
     * @param context
     * @param callBack
     * @param baseInfo
     * @return 返回 EpayHelper 对象，供后续调用使用
     */
    public static EpayHelper configureByJsonEpayHelper(Context context, EpayCallBack callBack, String baseInfo) {
        // Recorded under the same tracker key as configureByJson, so when handleBusinessTypeInner
        // parses one sdkConfig, three CONFIGURE_BY_JSON calls are logged.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BY_JSON);
        // Returns null on empty input, parse failure or a null context; handleBusinessTypeInner
        // then falls back to a plain EpayHelper built from the callback.
        if (TextUtils.isEmpty(baseInfo)) return null;
        JsonObject jsonObject = SdkGson.parse(baseInfo);
        if (jsonObject == null) return null;
        SdkApiConfig sdkApiConfig = SdkGson.toObject(jsonObject.toString(), SdkApiConfig.class);
        if (sdkApiConfig == null) return null;
        if (context == null) return null;

        // The helper is created before the options are applied, so it is returned even if applying
        // an option throws, carrying whatever options were set before the failure.
        EpayHelper epayHelper = new EpayHelper(callBack);
        try {
            // These two options are set on this instance, unlike the static settings in
            // configureByJson, so they affect only flows started through the returned helper.
            applyHideBalance(callBack, sdkApiConfig.hasHideBalance(), sdkApiConfig.getHideBalance(), epayHelper);
            applySupportSwitchAccount(callBack, sdkApiConfig.hasSupportSwitchAccount(), sdkApiConfig.getSupportSwitchAccount(), epayHelper);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The callBack argument reaches only the constructor; the apply* calls receive it but act
        // on epayHelper.
        return epayHelper;
    }

    /**
     * 配置SDK通过JSON字符串调用，只处理 OnlyForApp 相关方法
     *
     * @param context
     * @param callBack
     * @param baseInfo
     * @return 返回 OnlyForApp 对象，供后续调用使用
     */
    public static OnlyForApp configureByJsonOnlyForApp(Context context, EpayCallBack callBack, String baseInfo) {
        // Same parse-and-guard sequence as the EpayHelper variant, also counted as a
        // CONFIGURE_BY_JSON call, with null returned on empty input, parse failure or a null
        // context.
        EpaySdkMethodTracker.recordMethodCall(EpaySdkMethod.CONFIGURE_BY_JSON);
        if (TextUtils.isEmpty(baseInfo)) return null;
        JsonObject jsonObject = SdkGson.parse(baseInfo);
        if (jsonObject == null) return null;
        SdkApiConfig sdkApiConfig = SdkGson.toObject(jsonObject.toString(), SdkApiConfig.class);
        if (sdkApiConfig == null) return null;
        if (context == null) return null;

        // The OnlyForApp instance is built first so that it is returned even if an option below
        // throws partway through.
        OnlyForApp onlyForApp = new OnlyForApp(callBack);
        try {
            // The web turbo flags and the password warning texts are set on this instance only, so
            // other OnlyForApp objects created elsewhere do not see them.
            applyWebTurboConfig(callBack, sdkApiConfig.getWebTurboConfig(), onlyForApp);
            applySetPwdWarmingTips(callBack, sdkApiConfig.getSetPwdWarmingTips(), onlyForApp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return onlyForApp;
    }

    /**
     * Wraps the dispatch so that any Throwable, including a NullPointerException from switching on
     * a null businessType, turns into false instead of reaching route's caller.
     */
    private static boolean handleBusinessType(Context context, EpayCallBack callBack, SchemeInfo schemeInfo) {
        try {
            // The result is true when a handler was invoked; false comes from an unknown type, a
            // handler that reports failure, or a caught Throwable.
            return handleBusinessTypeInner(context, callBack, schemeInfo);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the same sdkConfig string three times, first for static settings and then for the two
     * instances, so handlers that take tempEpayHelper or tempOnlyForApp start with the instance
     * options from that JSON.
     */
    private static boolean handleBusinessTypeInner(Context context, EpayCallBack callBack, SchemeInfo schemeInfo) {
        // 1. 先调用 configureByJson 方法，设置全局配置。
        configureByJson(context, callBack, schemeInfo.sdkConfig);
        // 2. 再调用 configureByJsonEpayHelper 方法，返回携带配置参数的 EpayHelper 对象，只适用 EpayHelper 的配置方法。
        EpayHelper epayHelper = configureByJsonEpayHelper(context, callBack, schemeInfo.sdkConfig);
        // 3. 再调用 configureByJsonOnlyForApp 方法，返回携带配置参数的 OnlyForApp 对象，只适用 OnlyForApp 的配置方法。
        OnlyForApp onlyForApp = configureByJsonOnlyForApp(context, callBack, schemeInfo.sdkConfig);
        // 4. 没有配置时，使用默认的实例代替。
        EpayHelper tempEpayHelper = epayHelper == null ? new EpayHelper(callBack) : epayHelper;
        // When sdkConfig is missing or invalid, fresh instances built from callBack replace the
        // null results, so every handler below receives a non-null helper.
        OnlyForApp tempOnlyForApp = onlyForApp == null ? new OnlyForApp(callBack) : onlyForApp;

        // 5. 处理 businessType
        switch (schemeInfo.businessType) {
            // The switch uses String.equals on businessType, so values must match the constants
            // exactly in case; a null businessType throws here and handleBusinessType turns that
            // into false.
            case BUSINESSTYPE_MUSIC_REAL_NAME_AUTH: {
                return handleMusicRealNameAuth(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_CBG_COMBINED_VERIFY_SMS: {
                return handleCbgCombinedVerifySms(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_TARGET_BANK_BIND_CARD:
                return handleTargetBankBindCard(tempEpayHelper, context, schemeInfo);
            // This case and several others below call Wallet with the raw callback instead of a
            // configured helper, so the per-instance sdkConfig options do not apply to them; the
            // static settings from configureByJson do.
            case BUSINESSTYPE_BIND_CARD_WITH_CONFIG:
                return handleBindCardWithConfig(context, callBack, schemeInfo);
            case BUSINESSTYPE_VERIFY_SMS_WITH_CONFIG:
                return handleVerifySmsWithConfig(context, callBack, schemeInfo);
            case BUSINESSTYPE_OPEN_PASSWD_FREE_PAY_WITHOUT_UI:
                return handleOpenPasswdFreePayWithoutUI(tempEpayHelper, context);
            case BUSINESSTYPE_ONLY_OPEN_PASSWORD_FREE:
                return handleOnlyOpenPasswordFree(tempEpayHelper, context);
            case BUSINESSTYPE_MODIFY_PASSWORD_FREE_QUOTA:
                return handleModifyPasswordFreeQuota(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_MODIFY_PASSWORD_FREE_SEQUENCE:
                return handleModifyPasswordFreeSequence(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_OPEN_AUTO_RENEWAL:
                return handleOpenAutoRenewal(tempEpayHelper, context, schemeInfo);
            // Charge, withdraw, fingerprint, RSA, identity upgrade and long-password checks go
            // through tempOnlyForApp, so they carry the web turbo and password-tip options from
            // sdkConfig.
            case BUSINESSTYPE_EPAY_CHARGE:
                return handleEpayCharge(tempOnlyForApp, context);
            case BUSINESSTYPE_PASSWD_FREE_OPEN_AND_PAY_WITHOUT_UI:
                return handlePasswdFreeOpenAndPayWithoutUI(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_MANAGE_BANK_CARD:
                return handleManageBankCard(tempEpayHelper, context);
            case BUSINESSTYPE_MODIFY_MOBILE: {
                return handleModifyMobile(tempEpayHelper, context);
            }
            case BUSINESSTYPE_EPAY_WITHDRAW:
                return handleEpayWithdraw(tempOnlyForApp, context, schemeInfo);
            case BUSINESSTYPE_OPEN_FINGERPRINT:
                return handleOpenFingerprint(tempOnlyForApp, context, schemeInfo);
            case BUSINESSTYPE_CLOSE_FINGERPRINT:
                return handleCloseFingerprint(tempOnlyForApp, context);
            case BUSINESSTYPE_QUERY_FINGERPRINT_STATUS:
                return handleQueryFingerprintStatus(tempOnlyForApp, context);
            case BUSINESSTYPE_MANAGE_RSA:
                return handleManageRSA(tempOnlyForApp, context);
            case BUSINESSTYPE_MANAGE_CBG_ACCOUNT_DETAIL:
                return handleManageCBGAccountDetail(tempEpayHelper, context);
            case BUSINESSTYPE_PAY_WITH_CONFIG:
                return handlePayWithConfig(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_FORGET_PASSWORD:
                // The three password cases ignore both helper instances and rely only on callBack
                // plus the static configuration applied above.
                return handleForgetPassword(context, callBack);
            case BUSINESSTYPE_SET_PASSWORD:
                return handleSetPassword(context, callBack);
            case BUSINESSTYPE_MODIFY_PASSWORD:
                return handleModifyPassword(context, callBack);
            case BUSINESSTYPE_UPGRADE_IDENTITY:
                return handleUpgradeIdentity(tempOnlyForApp, context);
            case BUSINESSTYPE_VERIFY_LONG_PWD: {
                return handleVerifyLongPwd(tempOnlyForApp, context, schemeInfo);
            }
            // handleFace and handleH5C are the only handlers here that can return false, when
            // their embedded JSON string fails to parse.
            case BUSINESSTYPE_FACE: {
                return handleFace(context, callBack, schemeInfo);
            }
            case BUSINESSTYPE_NOT_IDENTITY_FACE_VERIFY: {
                return handleNotIdentityFaceVerify(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_EPAY_WALLET: {
                return handleEpayWallet(tempEpayHelper, context);
            }
            case BUSINESSTYPE_OPEN_UP_ACCOUNT: {
                return handleOpenUpAccount(tempEpayHelper, context);
            }
            case BUSINESSTYPE_SCAN_PAY: {
                return handleScanPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_TARGET_CARD_PAY: {
                return handleTargetCardPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_BIND_CARD_PAY: {
                return handleBindCardPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_OPEN_H5:
                return handleOpenH5(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_SWITCH_METHOD_PAY: {
                return handleSwitchMethodPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_EBANK_PAY: {
                return handleEBankPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_CASHIER_BIND_ACCOUNT: {
                return handleCashierBindAccount(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_SET_AUTO_RENEWAL_PAY_SEQUENCE:
                return handleSetAutoRenewalPaySequence(tempEpayHelper, context, schemeInfo);
            case BUSINESSTYPE_INSTAL_PAY: {
                return handleInstalPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_FAKE_UNION_PAY: {
                return handleFakeUnionPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_ECARD_PAY: {
                return handleECardPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_INVOKE_SDK: {
                return handleInvokeSdk(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_PRE_AUTH_PAY: {
                return handlePreAuthPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_OPEN_PASSWORD_FREE_AND_PAY: {
                return handleOpenPasswordFreeAndPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_ABROAD_PAY: {
                return handleAbroadPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_DCEP_PAY: {
                return handleDcepPay(tempEpayHelper, context, schemeInfo);
            }
            case BUSINESSTYPE_H5C: {
                return handleH5C(tempEpayHelper, context, schemeInfo);
            }
            // Preload needs only the context; neither helper instance nor schemeInfo fields are
            // used.
            case BUSINESSTYPE_H5C_PRELOAD: {
                return handlePreload(context);
            }
            // An unknown type returns false so that route can report that nothing handled it.
            default:
                break;
        }
        return false;
    }


    /**
     * 业务类型跳转
     *
     * @param context  上下文
     * @param callBack 回调
     * @param info     跳转参数
     * @return 返回是否成功
     */
    public static boolean route(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Recording happens before validation, so every call with a known type is counted even if
        // the dispatch that follows fails; unknown or null types are not counted.
        recordSchemeRouteCall(info.businessType);

        String orderId = info.orderId;
        // These static fields are overwritten on every route call, so values from an earlier
        // scheme are replaced even when the new SchemeInfo leaves them null.
        BaseData.crosId = info.crosId;
        BaseData.invokeByEpay = info.invokeByEpay;
        // The language is changed only when one is given; otherwise the language set by an earlier
        // call stays in effect.
        if (!TextUtils.isEmpty(info.language)) {
            Epay.setLanguage(info.language);
        }

        // The init params are set statically before dispatch because the helpers created below get
        // only the callback, so they must read user info, app param and signature from this shared
        // state.
        EpayInitParams epayInitParams = new EpayInitParams(info.toUserInfo(), info.appParam, info.platformSign);
        epayInitParams.setBizParamInfo(info.bizParamInfo);
        EpayHelper.initParams(epayInitParams);

        // Types are matched in a fixed order: these eight inline checks, then routeToPay,
        // routeToPasswdFreePay, routeToCard, routeToPassword, routeToCBGFunction and routeToOther,
        // and only then handleBusinessType. A type matched by an earlier step is dispatched there
        // with an EpayHelper or OnlyForApp built from the callback alone, and sdkConfig is never
        // parsed for it.
        if (BUSINESSTYPE_UEPAY.equals(info.businessType)) {
            Epay.uePay(context, callBack, orderId, info.customServiceUrl);
        } else if (BUSINESSTYPE_PAY.equals(info.businessType)) {
            // The literal arguments are passed through as they stand; only orderId and the
            // callback come from the scheme.
            Epay.pay9_1(context, callBack, orderId, null, false, false, false, true, null, "pay.common");
        } else if (BUSINESSTYPE_PASSWORDFREEPAY.equals(info.businessType)) {
            Epay.openPasswdFreePayRisk(context, callBack, info.amount);
        } else if (BUSINESSTYPE_FACEDETECT.equals(info.businessType)) {
            Wallet.verifyFace(context, callBack, info.uuid, null);
        } else if (BUSINESSTYPE_USEPASSWDFREEPAY.equals(info.businessType)) {
            Epay.passwdFreePay(context, callBack, orderId);
        } else if (BUSINESSTYPE_BINDCARD.equals(info.businessType)) {
            Wallet.addCard(context, callBack, null, null, true);
        } else if (BUSINESSTYPE_WXPAY.equals(info.businessType)) {
            Epay.innerWxPay(context, callBack, info.orderId);
        } else if (BUSINESSTYPE_UNIONPAY.equals(info.businessType)) {
            Epay.innerUnionPay(context, callBack, info.orderId);
        } else if (routeToPay(context, callBack, info) || routeToPasswdFreePay(context, callBack, info)
                || routeToCard(context, callBack, info) || routeToPassword(context, callBack, info)
                || routeToCBGFunction(context, callBack, info) || routeToOther(context, callBack, info)
                || handleBusinessType(context, callBack, info)) {
        } else {
            // Reached only when every step in the chain returned false, meaning no handler was
            // started for this businessType.
            return false;
        }

        // True means a handler was invoked; the outcome of the payment or account flow itself
        // arrives later through callBack.
        return true;
    }

    /**
     * 跳转到CBG闭环相关界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToCBGFunction(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Each match builds a new EpayHelper from the callback, so no per-instance options apply
        // to these flows.
        if (BUSINESSTYPE_MODIFY_MOBILE.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.cbgRePhone(context);
        } else if (BUSINESSTYPE_MANAGE_BANK_CARD.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.manageBankCard(context);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 跳转到指定银行绑卡界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToCard(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Dispatches only targetBankBindCard, passing info.bankId to a fresh helper; route reaches
        // this after routeToPay and routeToPasswdFreePay have declined the type.
        if (BUSINESSTYPE_TARGET_BANK_BIND_CARD.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.addCardWithBankId(context, info.bankId);
            return true;
        }
        return false;
    }


    /**
     * 跳转到支付相关界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToPay(Context context, EpayCallBack callBack, SchemeInfo info) {
        // All five cashier flows here use info.orderId; the card flows also pass quickPayID or
        // bankId as the scheme supplied them, with no null check here.
        if (BUSINESSTYPE_TARGET_CARD_PAY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.cashier_payQuickCard(context, info.orderId, info.quickPayID);
        } else if (BUSINESSTYPE_BIND_CARD_PAY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.cashier_AddCard(context, info.orderId, info.bankId);
        } else if (BUSINESSTYPE_EBANK_PAY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.openH5OnLineBankPay(context, info.bankId, info.orderId);
        } else if (BUSINESSTYPE_CASHIER_BIND_ACCOUNT.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.bindAccountPay(context, info.orderId);
        } else if (BUSINESSTYPE_SWITCH_METHOD_PAY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.switchMethodPay(context, info.orderId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 跳转到支持免密相关界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToPasswdFreePay(Context context, EpayCallBack callBack, SchemeInfo info) {
        // passwdFreePayId feeds both the sequence and the quota screens, while the open-and-pay
        // and auto-renewal flows take orderId.
        if (BUSINESSTYPE_ONLY_OPEN_PASSWORD_FREE.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.openPasswdFreePay(context);
        } else if (BUSINESSTYPE_OPEN_PASSWORD_FREE_AND_PAY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.passwdFreeOpenAndPay(context, info.orderId);
        } else if (BUSINESSTYPE_MODIFY_PASSWORD_FREE_SEQUENCE.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.setPasswdFreePaySequence(context, info.passwdFreePayId);
        } else if (BUSINESSTYPE_MODIFY_PASSWORD_FREE_QUOTA.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.setPasswdFreePayLimit(context, info.passwdFreePayId);
        } else if (BUSINESSTYPE_OPEN_AUTO_RENEWAL.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.openAutoRenewal(context, info.orderId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 跳转到密码相关界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToPassword(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Calls static Wallet entry points with the callback directly and creates no helper
        // instance.
        if (BUSINESSTYPE_MODIFY_PASSWORD.equals(info.businessType)) {
            Wallet.modifyPassword(context, callBack);
        } else if (BUSINESSTYPE_SET_PASSWORD.equals(info.businessType)) {
            Wallet.setPassword(context, callBack);
        } else if (BUSINESSTYPE_FORGET_PASSWORD.equals(info.businessType)) {
            Wallet.forgetPassword(context, callBack);
        } else {
            return false;
        }
        return true;
    }


    /**
     * 跳转到其他
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */

    public static boolean routeToOther(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Charge and withdraw use OnlyForApp while the other two use EpayHelper; withdraw here is
        // called with the context only, without info.showWithDrawSuccessPage.
        if (BUSINESSTYPE_EPAY_WALLET.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.manageAccountDetail(context);
        } else if (BUSINESSTYPE_EPAY_CHARGE.equals(info.businessType)) {
            // Although named epayHelper, this local is an OnlyForApp instance.
            OnlyForApp epayHelper = new OnlyForApp(callBack);
            epayHelper.deposit(context);
        } else if (BUSINESSTYPE_EPAY_WITHDRAW.equals(info.businessType)) {
            OnlyForApp epayHelper = new OnlyForApp(callBack);
            epayHelper.withdraw(context);
        } else if (BUSINESSTYPE_NOT_IDENTITY_FACE_VERIFY.equals(info.businessType)) {
            EpayHelper epayHelper = new EpayHelper(callBack);
            epayHelper.verifyFace(context, info.certNo, info.trueName);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 跳转到支持微信、银联支付界面
     *
     * @param context
     * @param callBack
     * @param info
     * @return
     */
    public static boolean routeToOtherPay(Context context, EpayCallBack callBack, SchemeInfo info) {
        // Duplicates the wx_pay and union_pay branches that route checks inline; route itself does
        // not call this method, so it serves callers that want only these two types.
        if (BUSINESSTYPE_WXPAY.equals(info.businessType)) {
            Epay.innerWxPay(context, callBack, info.orderId);
        } else if (BUSINESSTYPE_UNIONPAY.equals(info.businessType)) {
            Epay.innerUnionPay(context, callBack, info.orderId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Maps each known businessType to its tracker enum so that usage per scheme type can be
     * counted.
     */
    private static void recordSchemeRouteCall(String businessType) {
        EpaySdkMethod method = null;
        // The early return is required because switching on a null String throws a
        // NullPointerException, which route does not catch at this point.
        if (businessType == null) return;
        // Any type without a case here, including payWithConfig and unrecognised strings, leaves
        // method null and nothing is recorded.
        switch (businessType) {
            case SchemeRouterHelper.BUSINESSTYPE_UEPAY:
                method = EpaySdkMethod.SCHEME_ROUTER_UEPAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_PASSWORDFREEPAY:
                method = EpaySdkMethod.SCHEME_ROUTER_PASSWORDFREEPAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_FACEDETECT:
                method = EpaySdkMethod.SCHEME_ROUTER_FACEDETECT;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_USEPASSWDFREEPAY:
                method = EpaySdkMethod.SCHEME_ROUTER_USEPASSWDFREEPAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_BINDCARD:
                method = EpaySdkMethod.SCHEME_ROUTER_BINDCARD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_WXPAY:
                method = EpaySdkMethod.SCHEME_ROUTER_WXPAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_UNIONPAY:
                method = EpaySdkMethod.SCHEME_ROUTER_UNIONPAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_TARGET_CARD_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_TARGET_CARD_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MODIFY_PASSWORD:
                method = EpaySdkMethod.SCHEME_ROUTER_MODIFY_PASSWORD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_SET_PASSWORD:
                method = EpaySdkMethod.SCHEME_ROUTER_SET_PASSWORD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_FORGET_PASSWORD:
                method = EpaySdkMethod.SCHEME_ROUTER_FORGET_PASSWORD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MODIFY_MOBILE:
                method = EpaySdkMethod.SCHEME_ROUTER_MODIFY_MOBILE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MANAGE_BANK_CARD:
                method = EpaySdkMethod.SCHEME_ROUTER_MANAGE_BANK_CARD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_BIND_CARD_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_BIND_CARD_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_EBANK_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_EBANK_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_AUTO_RENEWAL:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_AUTO_RENEWAL;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MODIFY_PASSWORD_FREE_QUOTA:
                method = EpaySdkMethod.SCHEME_ROUTER_MODIFY_PASSWORD_FREE_QUOTA;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_PASSWORD_FREE_AND_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_PASSWORD_FREE_AND_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_PASSWD_FREE_OPEN_AND_PAY_WITHOUT_UI:
                method = EpaySdkMethod.SCHEME_ROUTER_PASSWD_FREE_OPEN_AND_PAY_WITHOUT_UI;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MODIFY_PASSWORD_FREE_SEQUENCE:
                method = EpaySdkMethod.SCHEME_ROUTER_MODIFY_PASSWORD_FREE_SEQUENCE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_ONLY_OPEN_PASSWORD_FREE:
                method = EpaySdkMethod.SCHEME_ROUTER_ONLY_OPEN_PASSWORD_FREE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_H5:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_H5;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_EPAY_CHARGE:
                method = EpaySdkMethod.SCHEME_ROUTER_EPAY_CHARGE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_EPAY_WITHDRAW:
                method = EpaySdkMethod.SCHEME_ROUTER_EPAY_WITHDRAW;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_EPAY_WALLET:
                method = EpaySdkMethod.SCHEME_ROUTER_EPAY_WALLET;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_FINGERPRINT:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_FINGERPRINT;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_CLOSE_FINGERPRINT:
                method = EpaySdkMethod.SCHEME_ROUTER_CLOSE_FINGERPRINT;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_QUERY_FINGERPRINT_STATUS:
                method = EpaySdkMethod.SCHEME_ROUTER_QUERY_FINGERPRINT_STATUS;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_UPGRADE_IDENTITY:
                method = EpaySdkMethod.SCHEME_ROUTER_UPGRADE_IDENTITY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_VERIFY_LONG_PWD:
                method = EpaySdkMethod.SCHEME_ROUTER_VERIFY_LONG_PWD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_FACE:
                method = EpaySdkMethod.SCHEME_ROUTER_FACE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_NOT_IDENTITY_FACE_VERIFY:
                method = EpaySdkMethod.SCHEME_ROUTER_NOT_IDENTITY_FACE_VERIFY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_VERIFY_SMS_WITH_CONFIG:
                method = EpaySdkMethod.SCHEME_ROUTER_VERIFY_SMS_WITH_CONFIG;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_PASSWD_FREE_PAY_WITHOUT_UI:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_PASSWD_FREE_PAY_WITHOUT_UI;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_BIND_CARD_WITH_CONFIG:
                method = EpaySdkMethod.SCHEME_ROUTER_BIND_CARD_WITH_CONFIG;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MANAGE_RSA:
                method = EpaySdkMethod.SCHEME_ROUTER_MANAGE_RSA;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_INVOKE_SDK:
                method = EpaySdkMethod.SCHEME_ROUTER_INVOKE_SDK;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_TARGET_BANK_BIND_CARD:
                method = EpaySdkMethod.SCHEME_ROUTER_TARGET_BANK_BIND_CARD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_INSTAL_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_INSTAL_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_PRE_AUTH_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_PRE_AUTH_PAY;
                break;
            case BUSINESSTYPE_FAKE_UNION_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_FAKE_UNION_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_ECARD_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_ECARD_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_SWITCH_METHOD_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_SWITCH_METHOD_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_SET_AUTO_RENEWAL_PAY_SEQUENCE:
                method = EpaySdkMethod.SCHEME_ROUTER_SET_AUTO_RENEWAL_PAY_SEQUENCE;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_CASHIER_BIND_ACCOUNT:
                method = EpaySdkMethod.SCHEME_ROUTER_CASHIER_BIND_ACCOUNT;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_OPEN_UP_ACCOUNT:
                method = EpaySdkMethod.SCHEME_ROUTER_OPEN_UP_ACCOUNT;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_ABROAD_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_ABROAD_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_DCEP_PAY:
                method = EpaySdkMethod.SCHEME_ROUTER_DCEP_PAY;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_H5C:
                method = EpaySdkMethod.SCHEME_ROUTER_H5C;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_H5C_PRELOAD:
                method = EpaySdkMethod.SCHEME_ROUTER_H5C_PRELOAD;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MUSIC_REAL_NAME_AUTH:
                method = EpaySdkMethod.SCHEME_ROUTER_MUSIC_REAL_NAME_AUTH;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_CBG_COMBINED_VERIFY_SMS:
                method = EpaySdkMethod.SCHEME_ROUTER_CBG_COMBINED_VERIFY_SMS;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_MANAGE_CBG_ACCOUNT_DETAIL:
                method = EpaySdkMethod.SCHEME_ROUTER_MANAGE_CBG_ACCOUNT_DETAIL;
                break;
            case SchemeRouterHelper.BUSINESSTYPE_SCAN_PAY: {
                method = EpaySdkMethod.SCHEME_ROUTER_SCAN_PAY;
                break;
            }
        }
        // 未知的 businessType 不记录
        if (method != null) {
            // At most one tracker entry is written per route call.
            EpaySdkMethodTracker.recordMethodCall(method);
        }
    }

    /**
     * Exact businessType values expected in SchemeInfo; matching is case-sensitive String.equals,
     * so spellings such as "wx_pay" and "cashier_bind_account" must be kept exactly as written.
     */
    public static final String BUSINESSTYPE_UEPAY = "uePay";
    public static final String BUSINESSTYPE_PAY = "pay";
    public static final String BUSINESSTYPE_PASSWORDFREEPAY = "passwordFreePay";
    public static final String BUSINESSTYPE_FACEDETECT = "faceDetect";
    public static final String BUSINESSTYPE_USEPASSWDFREEPAY = "usePasswdFreePay";
    public static final String BUSINESSTYPE_BINDCARD = "bindCard";
    public static final String BUSINESSTYPE_WXPAY = "wx_pay";
    public static final String BUSINESSTYPE_UNIONPAY = "union_pay";
    public static final String BUSINESSTYPE_TARGET_CARD_PAY = "targetCardPay";
    public static final String BUSINESSTYPE_MODIFY_PASSWORD = "modifyPassword";
    public static final String BUSINESSTYPE_SET_PASSWORD = "setPassword";
    public static final String BUSINESSTYPE_FORGET_PASSWORD = "forgetPassword";
    public static final String BUSINESSTYPE_MODIFY_MOBILE = "modifyMobile";
    public static final String BUSINESSTYPE_MANAGE_BANK_CARD = "manageBankCard";
    public static final String BUSINESSTYPE_BIND_CARD_PAY = "bindCardPay";
    public static final String BUSINESSTYPE_EBANK_PAY = "eBankPay";
    public static final String BUSINESSTYPE_OPEN_AUTO_RENEWAL = "openAutoRenewal";
    public static final String BUSINESSTYPE_MODIFY_PASSWORD_FREE_QUOTA = "modifyPasswordFreeQuota";
    public static final String BUSINESSTYPE_OPEN_PASSWORD_FREE_AND_PAY = "openPasswordFreeAndPay";
    public static final String BUSINESSTYPE_PASSWD_FREE_OPEN_AND_PAY_WITHOUT_UI = "passwdFreeOpenAndPayWithoutUI";
    public static final String BUSINESSTYPE_MODIFY_PASSWORD_FREE_SEQUENCE = "modifyPasswordFreeSequence";
    public static final String BUSINESSTYPE_ONLY_OPEN_PASSWORD_FREE = "onlyOpenPasswordFree";
    public static final String BUSINESSTYPE_OPEN_H5 = "openH5";
    public static final String BUSINESSTYPE_EPAY_CHARGE = "epayCharge";
    public static final String BUSINESSTYPE_EPAY_WITHDRAW = "epayWithdraw";
    public static final String BUSINESSTYPE_EPAY_WALLET = "epayWallet";
    public static final String BUSINESSTYPE_OPEN_FINGERPRINT = "openFingerprint";
    public static final String BUSINESSTYPE_CLOSE_FINGERPRINT = "closeFingerprint";
    public static final String BUSINESSTYPE_QUERY_FINGERPRINT_STATUS = "queryFingerprintStatus";
    public static final String BUSINESSTYPE_UPGRADE_IDENTITY = "upgradeIdentity";
    public static final String BUSINESSTYPE_VERIFY_LONG_PWD = "verifyLongPwd";
    public static final String BUSINESSTYPE_FACE = "face";
    public static final String BUSINESSTYPE_NOT_IDENTITY_FACE_VERIFY = "notIdentityFaceVerify";
    public static final String BUSINESSTYPE_VERIFY_SMS_WITH_CONFIG = "verifySmsWithConfig";
    /**
     * Reached only through handleBusinessTypeInner, which passes it to EpayHelper.pay with the
     * configured helper.
     */
    public static final String BUSINESSTYPE_PAY_WITH_CONFIG = "payWithConfig";
    public static final String BUSINESSTYPE_OPEN_PASSWD_FREE_PAY_WITHOUT_UI = "openPasswdFreePayWithoutUI";
    public static final String BUSINESSTYPE_BIND_CARD_WITH_CONFIG = "bindCardWithConfig";
    public static final String BUSINESSTYPE_MANAGE_RSA = "manageRSA";
    public static final String BUSINESSTYPE_INVOKE_SDK = "invokeSdk";
    public static final String BUSINESSTYPE_TARGET_BANK_BIND_CARD = "targetBankBindCard";
    public static final String BUSINESSTYPE_INSTAL_PAY = "instalPay";
    public static final String BUSINESSTYPE_FAKE_UNION_PAY = "fakeUnionPay";
    public static final String BUSINESSTYPE_PRE_AUTH_PAY = "preAuthPay";
    public static final String BUSINESSTYPE_ECARD_PAY = "ecardPay";
    public static final String BUSINESSTYPE_SWITCH_METHOD_PAY = "switchMethodPay";
    public static final String BUSINESSTYPE_CASHIER_BIND_ACCOUNT = "cashier_bind_account";
    public static final String BUSINESSTYPE_OPEN_UP_ACCOUNT = "openUpAccount";
    public static final String BUSINESSTYPE_SET_AUTO_RENEWAL_PAY_SEQUENCE = "setAutoRenewalPaySequence";
    public static final String BUSINESSTYPE_ABROAD_PAY = "abroadPay";
    public static final String BUSINESSTYPE_DCEP_PAY = "dcepPay";
    public static final String BUSINESSTYPE_H5C = "h5c";
    public static final String BUSINESSTYPE_H5C_PRELOAD = "h5cPreload";
    public static final String BUSINESSTYPE_MUSIC_REAL_NAME_AUTH = "musicRealNameAuth";
    public static final String BUSINESSTYPE_CBG_COMBINED_VERIFY_SMS = "cbgCombinedVerifySms";
    public static final String BUSINESSTYPE_MANAGE_CBG_ACCOUNT_DETAIL = "manageCBGAccountDetail";
    public static final String BUSINESSTYPE_SCAN_PAY = "scanPay";

    // ---------------- 1. handleBusinessTypeInner 委派用的拆分方法 ----------------

    private static boolean handleMusicRealNameAuth(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        // dataEventInfo is passed through unchanged; this handler and the ones below it return
        // true as soon as the call is made, whatever the flow's later result.
        epayHelper.musicRealNameAuth(context, info.dataEventInfo);
        return true;
    }

    /**
     * The scheme's uuid identifies the verification passed to cbgCombinedVerifySms.
     */
    private static boolean handleCbgCombinedVerifySms(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.cbgCombinedVerifySms(context, info.uuid);
        return true;
    }

    private static boolean handleTargetBankBindCard(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.addCardWithBankId(context, info.bankId);
        return true;
    }

    /**
     * Uses the static Wallet entry with the callback, so only static sdkConfig settings apply
     * here.
     */
    private static boolean handleBindCardWithConfig(
            Context context,
            EpayCallBack callBack,
            SchemeInfo info
    ) {
        // Unlike route's plain bindCard type, which passes null, null and true, this passes uuid,
        // bankId and needSetShortPwd from the scheme.
        Wallet.addCard(context, callBack,
                info.uuid,
                info.bankId,
                info.needSetShortPwd);
        return true;
    }

    /**
     * Forwards all eight SMS-related scheme fields positionally, so their order must match
     * Wallet.verifySms's parameter order.
     */
    private static boolean handleVerifySmsWithConfig(
            Context context,
            EpayCallBack callBack,
            SchemeInfo info
    ) {
        // isVoice, quickPayId, smsBizType and apiScene go straight through, and no field is
        // checked for null before the call.
        Wallet.verifySms(
                context, callBack,
                info.uuid,
                info.tips,
                info.isVoice,
                info.mobileMask,
                info.quickPayId,
                info.smsBizType,
                info.apiScene);
        return true;
    }

    /**
     * Takes no scheme fields; only the configured helper and the context decide the flow.
     */
    private static boolean handleOpenPasswdFreePayWithoutUI(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.openPasswdFreePayWithoutUI(context);
        return true;
    }

    private static boolean handleOnlyOpenPasswordFree(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.openPasswdFreePay(context);
        return true;
    }

    private static boolean handleModifyPasswordFreeQuota(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.setPasswdFreePayLimit(context, info.passwdFreePayId);
        return true;
    }

    private static boolean handleModifyPasswordFreeSequence(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.setPasswdFreePaySequence(context, info.passwdFreePayId);
        return true;
    }

    private static boolean handleOpenAutoRenewal(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.openAutoRenewal(context, info.orderId);
        return true;
    }

    /**
     * deposit runs on the OnlyForApp instance so that web turbo and password-tip options from
     * sdkConfig are in effect.
     */
    private static boolean handleEpayCharge(
            OnlyForApp onlyForApp,
            Context context
    ) {
        onlyForApp.deposit(context);
        return true;
    }

    private static boolean handlePasswdFreeOpenAndPayWithoutUI(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.passwdFreeOpenAndPayWithoutUI(context, info.orderId);
        return true;
    }

    private static boolean handleManageBankCard(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.manageBankCard(context);
        return true;
    }

    private static boolean handleModifyMobile(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.cbgRePhone(context);
        return true;
    }

    private static boolean handleEpayWithdraw(
            OnlyForApp onlyForApp,
            Context context,
            SchemeInfo info
    ) {
        // Passes showWithDrawSuccessPage, which the routeToOther withdraw path does not pass.
        onlyForApp.withdraw(context, info.showWithDrawSuccessPage);
        return true;
    }

    private static boolean handleOpenFingerprint(
            OnlyForApp onlyForApp,
            Context context,
            SchemeInfo info
    ) {
        // isCanSetFingerprint is forwarded unchanged to the OnlyForApp call.
        onlyForApp.openFingerprint(context, info.isCanSetFingerprint);
        return true;
    }

    private static boolean handleCloseFingerprint(
            OnlyForApp onlyForApp,
            Context context
    ) {
        onlyForApp.closeFingerprint(context);
        return true;
    }

    private static boolean handleQueryFingerprintStatus(
            OnlyForApp onlyForApp,
            Context context
    ) {
        onlyForApp.queryFingerprintStatus(context);
        return true;
    }

    private static boolean handleManageRSA(
            OnlyForApp onlyForApp,
            Context context
    ) {
        onlyForApp.manageRSA(context);
        return true;
    }

    private static boolean handleManageCBGAccountDetail(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.manageCBGAccountDetail(context);
        return true;
    }

    /**
     * Runs a plain pay on the configured helper, so hideBalance and supportSwitchAccount from
     * sdkConfig apply to this payment.
     */
    private static boolean handlePayWithConfig(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.pay(context, info.orderId);
        return true;
    }

    /**
     * The password handlers ignore the helper instances and need only the context and callback.
     */
    private static boolean handleForgetPassword(
            Context context,
            EpayCallBack callBack
    ) {
        Wallet.forgetPassword(context, callBack);
        return true;
    }

    private static boolean handleSetPassword(
            Context context,
            EpayCallBack callBack
    ) {
        Wallet.setPassword(context, callBack);
        return true;
    }

    private static boolean handleModifyPassword(
            Context context,
            EpayCallBack callBack
    ) {
        Wallet.modifyPassword(context, callBack);
        return true;
    }

    private static boolean handleUpgradeIdentity(
            OnlyForApp onlyForApp,
            Context context
    ) {
        onlyForApp.upgradeIdentity(context);
        return true;
    }

    /**
     * uuid and tips are passed to the long-password check in that order.
     */
    private static boolean handleVerifyLongPwd(
            OnlyForApp onlyForApp,
            Context context,
            SchemeInfo info
    ) {
        onlyForApp.verifyLongPwd(context, info.uuid, info.tips);
        return true;
    }

    /**
     * The face configuration arrives as a JSON string, so parsing may fail, and this handler
     * reports that case as false.
     */
    private static boolean handleFace(
            Context context,
            EpayCallBack callBack,
            SchemeInfo info
    ) {
        try {
            // A faceConfig that does not parse as a JSON object throws here, before
            // Wallet.verifyFace is reached.
            JSONObject faceJson = new JSONObject(info.faceConfig);
            Wallet.verifyFace(context, callBack, faceJson);
            return true;
        } catch (Throwable t) {
            // The failure is printed and false goes back to route, which then returns false.
            t.printStackTrace();
            return false;
        }
    }

    private static boolean handleNotIdentityFaceVerify(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.verifyFace(context, info.certNo, info.trueName);
        return true;
    }

    private static boolean handleEpayWallet(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.manageAccountDetail(context);
        return true;
    }

    private static boolean handleOpenUpAccount(
            EpayHelper epayHelper,
            Context context
    ) {
        epayHelper.openUpAccount(context);
        return true;
    }

    /**
     * scanContent is handed over unparsed; its format is left to EpayHelper.scanPay.
     */
    private static boolean handleScanPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.scanPay(context, info.scanContent);
        return true;
    }

    private static boolean handleTargetCardPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.cashier_payQuickCard(context, info.orderId, info.quickPayID);
        return true;
    }

    private static boolean handleBindCardPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.cashier_AddCard(context, info.orderId, info.bankId);
        return true;
    }

    /**
     * Opens the page at info.url with the configured helper; the URL is not checked here.
     */
    private static boolean handleOpenH5(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.openH5(context, info.url);
        return true;
    }

    private static boolean handleSwitchMethodPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.switchMethodPay(context, info.orderId);
        return true;
    }

    private static boolean handleEBankPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.openH5OnLineBankPay(context, info.bankId, info.orderId);
        return true;
    }

    private static boolean handleCashierBindAccount(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.bindAccountPay(context, info.orderId);
        return true;
    }

    /**
     * Takes autoRenewalId, not orderId, unlike the other renewal handler above.
     */
    private static boolean handleSetAutoRenewalPaySequence(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.setAutoRenewalPaySequence(context, info.autoRenewalId);
        return true;
    }

    private static boolean handleInstalPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.instalPay(context, info.orderId);
        return true;
    }

    private static boolean handleFakeUnionPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.fakeUnionPay(context, info.orderId);
        return true;
    }

    private static boolean handleECardPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.ecardPay(context, info.orderId);
        return true;
    }

    /**
     * content is forwarded as given to invokeSdk.
     */
    private static boolean handleInvokeSdk(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.invokeSdk(context, info.content);
        return true;
    }

    private static boolean handlePreAuthPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.preAuthPay(context, info.orderId);
        return true;
    }

    private static boolean handleOpenPasswordFreeAndPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.passwdFreeOpenAndPay(context, info.orderId);
        return true;
    }

    private static boolean handleAbroadPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.abroadPay(context, info.orderId);
        return true;
    }

    private static boolean handleDcepPay(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        epayHelper.dcepPay(context, info.orderId);
        return true;
    }

    /**
     * h5cParams arrives as a JSON string and h5cScene selects what execute runs.
     */
    private static boolean handleH5C(
            EpayHelper epayHelper,
            Context context,
            SchemeInfo info
    ) {
        try {
            // If h5cParams fails to parse, execute is never called and control goes to the catch
            // below.
            JSONObject h5cJson = new JSONObject(info.h5cParams);
            epayHelper.execute(context, info.h5cScene, h5cJson);
            return true;
        } catch (Throwable t) {
            // Unlike handleFace, this failure path prints nothing and only returns false.
            return false;
        }
    }

    /**
     * Preloading needs an Activity, so a non-Activity context does nothing here.
     */
    private static boolean handlePreload(Context context) {
        // The instanceof check also handles a null context, because null is never an instance of
        // Activity.
        if (context instanceof Activity) {
            EpayHelper.h5cPreload((Activity) context);
        }
        // Returns true even when no preload ran, so route reports the type as handled in both
        // cases.
        return true;
    }

    // ---------------- 2. configureByJson 中配置项的拆分方法 ----------------

    private static void applyDarkMode(String darkMode) {
        // An absent dark mode leaves the current mode unchanged.
        if (TextUtils.isEmpty(darkMode)) {
            return;
        }
        // Matching is case-insensitive: "dark", "Dark" and "DARK" all become "DARK" and select
        // Mode.Dark.
        switch (darkMode.toUpperCase()) {
            case "SYSTEM":
                EpayHelper.configureDarkMode(LightDarkSupport.Mode.System);
                break;
            case "DARK":
                EpayHelper.configureDarkMode(LightDarkSupport.Mode.Dark);
                break;
            case "LIGHT":
                EpayHelper.configureDarkMode(LightDarkSupport.Mode.Light);
                break;
            // Any other string, for example "auto", is ignored and the mode stays as it was.
            default:
                break;
        }
    }

    /**
     * One helper serves both colour settings; the boolean picks background colour when true and
     * title colour when false.
     */
    private static void applyColorPair(
            SdkApiConfig.ColorPair pair,
            boolean isButtonNormalBackground) {
        // Both the light and the dark value are required, so a pair with only a light colour is
        // skipped entirely rather than set halfway.
        if (pair == null
                || TextUtils.isEmpty(pair.getLight())
                || TextUtils.isEmpty(pair.getDark())) {
            return;
        }
        if (isButtonNormalBackground) {
            EpayHelper.configureButtonNormalBackgroundColor(pair.getLight(), pair.getDark());
        } else {
            EpayHelper.configureButtonNormalTitleColor(pair.getLight(), pair.getDark());
        }
    }

    /**
     * Longitude and latitude are required, while country, province and city may be null and are
     * passed through as they are.
     */
    private static void applyLocation(SdkApiConfig.Location location) {
        // A location object missing either coordinate is skipped, so initLocation is called only
        // with both numbers present.
        if (location == null || location.getLon() == null || location.getLat() == null) {
            return;
        }
        EpayHelper.initLocation(
                location.getLon(),
                location.getLat(),
                location.getCountry(),
                location.getProvince(),
                location.getCity());
    }

    /**
     * Builds an AppConfig from only the flags that appear in the JSON, leaving the rest at the
     * builder's defaults.
     */
    private static void applyAppConfig(SdkApiConfig.AppConfigWrapper appConfigWrapper) {
        if (appConfigWrapper == null) {
            return;
        }
        // The builder starts from its defaults on every call, so settings passed to an earlier
        // initAppConfig call are not carried into this one.
        AppConfig.Builder builder = new AppConfig.Builder();
        // The has* checks keep an absent key from being read as false; for example
        // {"showPayResult":false} sets only showPayResult.
        if (appConfigWrapper.hasShowFailToast()) {
            builder.showFailToast(appConfigWrapper.getShowFailToast());
        }
        if (appConfigWrapper.hasShowPayResult()) {
            builder.showPayResult(appConfigWrapper.getShowPayResult());
        }
        if (appConfigWrapper.hasShowPayFullScreen()) {
            builder.showPayFullScreen(appConfigWrapper.getShowPayFullScreen());
        }
        // An empty ursAppSign is treated the same as a missing one and is not set.
        if (!TextUtils.isEmpty(appConfigWrapper.getUrsAppSign())) {
            builder.ursAppSign(appConfigWrapper.getUrsAppSign());
        }
        // initAppConfig runs whenever the wrapper exists, so even an empty appConfig object
        // installs a config made of builder defaults.
        EpayHelper.initAppConfig(builder.build());
    }

    /**
     * Applied only when the key was present; the null-context check repeats the guard already done
     * in configureByJson.
     */
    private static void applyScreenshotFeedback(
            Context context,
            boolean hasScreenshotFeedBack,
            boolean screenshotFeedBack) {
        // With hasScreenshotFeedBack false, the screenshotFeedBack value is never read, so its
        // default cannot switch the feature off.
        if (!hasScreenshotFeedBack || context == null) {
            return;
        }
        EpayHelper.setScreenshotFeedBack(context, screenshotFeedBack);
    }

    private static void applyLocalPhone(
            Context context,
            boolean hasLocalPhoneEnable,
            boolean localPhoneEnable) {
        if (!hasLocalPhoneEnable || context == null) {
            return;
        }
        EpayHelper.setLocalPhoneEnable(context, localPhoneEnable);
    }

    /**
     * An empty channel string is skipped, so an existing channel cannot be cleared through this
     * JSON.
     */
    private static void applyAppChannel(Context context, String appChannel) {
        if (context == null || TextUtils.isEmpty(appChannel)) {
            return;
        }
        EpayHelper.setAppChannel(context, appChannel);
    }

    /**
     * Follows the same present-key rule: the red paper flag is written only when the JSON contains
     * it.
     */
    private static void applyAccountDetailRedPaper(
            Context context,
            boolean hasAccountDetailNeedRedPaper,
            boolean accountDetailNeedRedPaper) {
        if (!hasAccountDetailNeedRedPaper || context == null) {
            return;
        }
        EpayHelper.configAccountDetailNeedRedPaper(context, accountDetailNeedRedPaper);
    }

    /**
     * The additional info arrives as a JSON string that must parse to an object before it can be
     * added.
     */
    private static void applyPayAdditionalInfo(String payAdditionalInfo) {
        if (TextUtils.isEmpty(payAdditionalInfo)) {
            return;
        }
        // Parse errors stay inside this method, so they do not reach configureByJson's shared try
        // and do not stop the steps after it.
        try {
            JSONObject jsonObject = new JSONObject(payAdditionalInfo);
            OnlyForApp.addPayAddtionalInfo(jsonObject);
        } catch (Exception e) {
            // Failures go to the SDK's exception handler under this code instead of being printed.
            ExceptionUtil.handleException(e, "EP1832");
        }
    }

    /**
     * Product name and trace id are set only when non-empty, so an empty value cannot clear an
     * earlier one.
     */
    private static void applyProductName(String productName) {
        if (TextUtils.isEmpty(productName)) {
            return;
        }
        OnlyForApp.setProductName(productName);
    }

    /**
     * An empty trace id keeps whatever trace id was set before.
     */
    private static void applyTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        OnlyForApp.setTraceId(traceId);
    }

    /**
     * Sets hideBalance on this helper only when the key was present, so a missing key leaves the
     * instance's own default.
     */
    private static void applyHideBalance(
            EpayCallBack callBack,
            boolean hasHideBalance,
            boolean hideBalance,
            EpayHelper epayHelper) {
        if (!hasHideBalance) {
            return;
        }
        epayHelper.hideBalance(hideBalance);
    }

    /**
     * Same present-key rule as hideBalance, acting on the same helper instance.
     */
    private static void applySupportSwitchAccount(
            EpayCallBack callBack,
            boolean hasSupportSwitchAccount,
            boolean supportSwitchAccount,
            EpayHelper epayHelper) {
        if (!hasSupportSwitchAccount) {
            return;
        }
        epayHelper.supportSwitchAccount(supportSwitchAccount);
    }

    /**
     * A missing wrapper leaves the instance's web turbo settings untouched; a present wrapper
     * always sets all four flags.
     */
    private static void applyWebTurboConfig(
            EpayCallBack callBack,
            SdkApiConfig.WebTurboConfigWrapper webTurboConfigWrapper,
            OnlyForApp onlyForApp) {
        if (webTurboConfigWrapper == null) {
            return;
        }
        // Each flag is true only when present and true, so missing keys become false; for example
        // {"enableDnsPrefetch":true} passes false, false, true, false.
        onlyForApp.setWebTurboConfig(
                webTurboConfigWrapper.hasEnableWebViewPrepare()
                        && webTurboConfigWrapper.getEnableWebViewPrepare(),
                webTurboConfigWrapper.hasEnableWebResourcePreload()
                        && webTurboConfigWrapper.getEnableWebResourcePreload(),
                webTurboConfigWrapper.hasEnableDnsPrefetch()
                        && webTurboConfigWrapper.getEnableDnsPrefetch(),
                webTurboConfigWrapper.hasEnableOfflinePkg()
                        && webTurboConfigWrapper.getEnableOfflinePkg());
    }

    /**
     * Sets the two warning texts on the OnlyForApp instance only when both are non-empty.
     */
    private static void applySetPwdWarmingTips(
            EpayCallBack callBack,
            SdkApiConfig.SetPwdWarmingTips setPwdWarmingTips,
            OnlyForApp onlyForApp) {
        // The instance passed in from configureByJsonOnlyForApp is never null, so this guard only
        // matters for other callers.
        if (onlyForApp == null) {
            return;
        }
        // A single missing warning skips the whole setting, so the two texts are never set
        // separately.
        if (setPwdWarmingTips == null
                || TextUtils.isEmpty(setPwdWarmingTips.getFirstWarning())
                || TextUtils.isEmpty(setPwdWarmingTips.getSecondWarning())) {
            return;
        }
        onlyForApp.setSetPwdWarmingTips(
                setPwdWarmingTips.getFirstWarning(),
                setPwdWarmingTips.getSecondWarning());
    }
}
