/*
 * Most entries call Epay.prepareLoading with the stored app callback, an argument check and a
 * BizType. When prepareLoading calls the inner ControllerCallback, that callback routes to a
 * controller from result.activity with a null controller callback. The static setters write
 * process-wide values into BaseData, such as the trace id, pay additional info and web turbo
 * config, and these reach every later business. The instance itself holds only the app callback
 * and the two warning tips.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;

/**
 * The SDK's entries for the wallet app itself (configured by JSON through SchemeRouterHelper): cards,
 * balance, fingerprint (FingerController types: 1 open, 2 close, 3 query), certificate and identity.
 */
public class OnlyForApp {
    /**
     * Static, so every OnlyForApp instance shares one product name, and the latest setProductName
     * call wins.
     */
    private static String productName;
    private final EpayCallBack callBack;
    private String setPwdFirstWarning;
    private String setPwdSecondWarning;

    public OnlyForApp(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static void addPayAddtionalInfo(JSONObject info) {
        // Stores the same JSONObject reference in BaseData. A later call replaces it, and passing
        // null sets it to null.
        BaseData.payAdditionalInfo = info;
    }

    public static void setProductName(String name) {
        productName = name;
    }

    public static void setTraceId(String traceId) {
        BaseData.traceId = traceId;
        // The flag is only ever set to true here, so once a trace id has been set this way it
        // stays true.
        BaseData.isEpayAppSetTrace = true;
    }

    public void setWebTurboConfig(boolean webViewPrepare, boolean webResourcePreload, boolean dnsPrefetch, boolean offlinePkg) {
        // A new WebTurboConfig is built on each call and replaces the previous one, so all four
        // flags must be given together; there is no way to change just one.
        BaseData.h5cWebTurboConfig = new WebTurboConfig.Builder()
                .enableWebViewPrepare(webViewPrepare)
                .enableWebResourcePreload(webResourcePreload)
                .enableDnsPrefetch(dnsPrefetch)
                .enableOfflinePkg(offlinePkg)
                .build();
    }

    public void setSetPwdWarmingTips(String firstWarning, String secondWarning) {
        setPwdFirstWarning = firstWarning;
        setPwdSecondWarning = secondWarning;
    }

    public void addCard(Context context, boolean isUnionPay) {
        // Goes through Wallet.addCard with no bank id, whereas addCardWithBankId passes bankId in
        // the same position.
        Wallet.addCard(context, callBack, null, null, false);
    }

    public void addCardWithBankId(Context context, String bankId) {
        Wallet.addCard(context, callBack, null, bankId, false);
    }

    public void deposit(Context context) {
        // Deposit checks its arguments with checkClientArgus(context), whereas the other
        // prepareLoading entries use checkInitArgus().
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_DEPOSIT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The deposit-withdraw controller is started from the activity prepareLoading
                // produced, with getDepositWithdrawJson(false) and a null controller callback.
                ControllerRouter.route("dw", result.activity, ControllerJsonBuilder.getDepositWithdrawJson(false), null);
            }
        }, true);
    }

    public void withdraw(Context context) {
        // Defaults to showing the withdraw success page.
        withdraw(context, true);
    }

    public void withdraw(Context context, boolean showWithDrawSuccessPage) {
        Epay.withdraw(context, callBack, showWithDrawSuccessPage);
    }

    public void openFingerprint(Context context, boolean isCanSetFingerprint) {
        finger(context, BizType.BIZ_OPEN_FINGERPRINT, ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprint, null));
    }

    public void closeFingerprint(Context context) {
        finger(context, BizType.BIZ_CLOSE_FINGERPRINT, ControllerJsonBuilder.getFingerJson(2, false, null));
    }

    public void queryFingerprintStatus(Context context) {
        finger(context, BizType.BIZ_QUERY_FINGERPRINT, ControllerJsonBuilder.getFingerJson(3, false, null));
    }

    /**
     * Shared prepare-then-route steps for the three fingerprint entries. json is final so the
     * anonymous callback can capture it and route it once loading finishes.
     */
    private void finger(Context context, com.netease.epay.sdk.base.model.EpayBiz biz, final JSONObject json) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), biz, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("finger", result.activity, json, null);
            }
        }, true);
    }

    public void manageRSA(Context context) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_RSA_CERTIFICATE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The RSA certificate route is given no argument JSON at all.
                ControllerRouter.route("rsa", result.activity, null, null);
            }
        }, true);
    }

    public void upgradeIdentity(Context context) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_UPGRADE_IDENTITY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Identity upgrade reuses the card route with getCardJson(false, 5, null) rather
                // than a route of its own.
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 5, null), null);
            }
        }, true);
    }

    public void verifyLongPwd(Context context, final String uuid, final String tips) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_VERIFY_LONG_PWD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getVerifyPwdJson(2, 3, uuid);
                // tips is added after ControllerJsonBuilder has built the rest of the password
                // arguments, so it sits beside whatever keys the builder set.
                LogicUtil.jsonPut(json, "tips", tips);
                ControllerRouter.route("verifyPwd", result.activity, json, null);
            }
        }, true);
    }
}
