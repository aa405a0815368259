/*
 * Starts each wallet feature through the same two-step path: a static entry method hands
 * Epay.prepareLoading the context, the EpayCallBack, an argument check, a BizType and a
 * ControllerCallback, and that callback routes the activity it receives to a named controller with
 * JSON arguments. addCard, the wallet-page entries and the face, ID-last-4 and app verifications
 * check with Epay.checkClientArgus(context). The password, identity, SMS, fingerprint and
 * close-risk entries use Epay.checkInitArgus() instead. Most routes pass a null finishing
 * callback; the two wallet-account routes and the face, ID-last-4 and app verifications install
 * their own, which end the flow through ExitUtil.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;

/**
 * Every method is static; addCard and both verifyFace overloads are package-private, and the
 * protected ones are reachable only from this package or subclasses.
 */
public class Wallet {

    // 增卡
    static void addCard(final Context context, EpayCallBack callback, final String uuid, final String bankId, final boolean needSetShortPwd) {
        // uuid, bankId and needSetShortPwd are captured by the anonymous callback and used only
        // once prepareLoading reports a result; the card controller receives them through
        // getCardJson with false and 3, the same builder identify calls with false and 5.
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_ADD_CARD,
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // 去增卡
                        ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 3
                                , uuid, bankId, needSetShortPwd), null);
                    }
                }, true);
    }

    // 钱包账户页
    public static void manageAccountDetail(final Context context, EpayCallBack callback) {
        // Routes to the wallet controller with no argument JSON, while manageCBGAccountDetail
        // sends getWalletJson(1) and passes an extra false to prepareLoading; the finishing
        // callback is otherwise the same.
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, null, new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        EpayBiz biz = BizType.BIZ_WALLET;
                        // When the wallet controller finishes, global CoreData is put back to the
                        // wallet business with wallet mode off, and the controller's success flag
                        // and message are copied into an EpayEvent tagged with BIZ_WALLET's type
                        // for ExitUtil.clearAll; the local biz holds the same constant.
                        CoreData.biz = BizType.BIZ_WALLET;
                        CoreData.isOnWalletMode = false;
                        EpayEvent baseEvent = new EpayEvent();
                        baseEvent.biztype = biz.type();
                        baseEvent.isSucc = result.isSuccess;
                        baseEvent.desp = result.msg;
                        ExitUtil.clearAll(baseEvent);
                    }
                });
            }
        }, true);
    }

    // 绑卡页
    protected static void manageBankCard(final Context context, EpayCallBack callback) {
        // Shares BIZ_WALLET and the wallet route with the account page, but sends
        // getWalletJson(2), adds a trailing false to prepareLoading and gives no finishing
        // callback, so nothing here resets CoreData when the page closes.
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, ControllerJsonBuilder.getWalletJson(2), null);
            }
        }, true, false);
    }

    // 修改密码页
    public static void modifyPassword(final Context context, EpayCallBack callback) {

        // The only entry that builds its route arguments inline: a new JSONObject whose h5cScene
        // is wallet.changePassword, written through LogicUtil.jsonPut rather than a
        // ControllerJsonBuilder helper.
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_MODIFY_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                org.json.JSONObject argusJson = new org.json.JSONObject();
                LogicUtil.jsonPut(argusJson, "h5cScene", "wallet.changePassword");
                ControllerRouter.route("modifyPwd", result.activity, argusJson, null);
            }
        }, true);
    }

    // 设置密码页
    public static void setPassword(final Context context, EpayCallBack callback) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_SET_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // setPassword and forgetPassword both route to resetPwd; this one passes false and
                // 2, forgetPassword passes false, 1 and retrievePassword.
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 2), null);
            }
        }, true);
    }

    // 忘记密码页
    protected static void forgetPassword(final Context context, EpayCallBack callback) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_FORGET_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // 去忘记密码
                ControllerRouter.route("resetPwd"
                        , result.activity
                        , ControllerJsonBuilder.getResetPwdJson(false
                                , 1
                                , "retrievePassword"), null);
            }
        }, true);
    }

    // 身份验证页
    public static void identify(final Context context, EpayCallBack callback) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_IDENTIFY, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Routes to the card controller under BIZ_IDENTIFY with a null third argument, so
                // no uuid reaches it.
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 5, null), null);
            }
        }, true);
    }

    // CBG账户详情
    public static void manageCBGAccountDetail(final Context context, EpayCallBack callback) {
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, ControllerJsonBuilder.getWalletJson(1), new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        EpayBiz biz = BizType.BIZ_WALLET;
                        // Same reset and ExitUtil.clearAll hand-off as in manageAccountDetail.
                        CoreData.biz = BizType.BIZ_WALLET;
                        CoreData.isOnWalletMode = false;
                        EpayEvent baseEvent = new EpayEvent();
                        baseEvent.biztype = biz.type();
                        baseEvent.isSucc = result.isSuccess;
                        baseEvent.desp = result.msg;
                        ExitUtil.clearAll(baseEvent);
                    }
                });
            }
        }, true, false);
    }

    //验证人脸
    static void verifyFace(final Context context, EpayCallBack callback, final String uuid, final String quickPayId) {
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // The method's own context, not result.activity, goes to InnerRouterHelper; the
                // finishing callback passes the failure code and message to ExitUtil.failCallback,
                // or shows the epaysdk_sdk_ver_suc toast on the result activity before
                // ExitUtil.successCallback.
                InnerRouterHelper.routeToVerifyFace(context, uuid, quickPayId, new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback();
                        }
                    }
                });
            }
        }, true);
    }

    //验证身份证后4位
    public static void verifyIdLast4(final Context context, EpayCallBack callback, final String uuid) {
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_ID_LAST4, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Same finishing pattern as verifyFace, but routeToVerifyIdLast4 receives only the
                // uuid.
                InnerRouterHelper.routeToVerifyIdLast4(context, uuid, new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback();
                        }
                    }
                });
            }
        }, true);
    }

    //验证长密码
    protected static void verifyLongPwd(final Context context, EpayCallBack callback, final String uuid,
                                        final String tips) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_VERIFY_LONG_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // The long and short password checks pass result.activity with uuid, tips and a
                // scene label, and install no finishing callback.
                InnerRouterHelper.routeToVerifyLongPwd(result.activity, uuid, tips, "verify.userIdentity.longPwd", null);
            }
        }, true);
    }

    //验证短密
    protected static void verifyShortPwd(final Context context, EpayCallBack callback, final String uuid,
                                         final String tips) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_VERIFY_SHORT_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                InnerRouterHelper.routeToVerifyPwd(result.activity, uuid, tips, "verify.userIdentity.shortPwd", null);
            }
        }, true);
    }

    //验证短信
    protected static void verifySms(final Context context, EpayCallBack callback, final String uuid,
                                    final String tips, final boolean isVoice, String mobileMask, String quickPayId, String businessType, String apiScene) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_VERIFY_SMS, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Arguments are reordered for the helper: quickPayId comes first, then uuid, tips,
                // isVoice, mobileMask, businessType and apiScene; the outer context is used rather
                // than result.activity.
                InnerRouterHelper.routeToVerifySms(context, quickPayId, uuid, tips, isVoice, mobileMask, businessType, apiScene, null);
            }
        }, true);

    }

    //验证指纹
    protected static void verifyFinger(final Context context, EpayCallBack callback, final String uuid) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_VERIFY_FINGER, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Fingerprint check with the fingerprintPay scene label, the outer context and no
                // finishing callback.
                InnerRouterHelper.routeToVerifyFinger(context, uuid, "verify.userIdentity.fingerprintPay", null);
            }
        }, true);
    }

    /**
     * Runs under BIZ_CLOSE_GENERAL with the init argument check and routes to close_risk with
     * getCloseRiskJson(2); no finishing callback is set.
     */
    public static void openWithoutGeneralCard(final Context context, EpayCallBack callback) {
        Epay.prepareLoading(context, callback, Epay.checkInitArgus(), BizType.BIZ_CLOSE_GENERAL, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("close_risk", result.activity, ControllerJsonBuilder.getCloseRiskJson(2), null);
            }
        }, true);
    }

    /**
     * verifyItemList is forwarded as a raw string. Unlike the face and ID-last-4 flows, both
     * outcomes carry result.obj: failCallback gets it as a third argument, and successCallback
     * gets null plus the object after the same toast.
     */
    public static void verifyForApp(final Context context, EpayCallBack callback, final String uuid, final String verifyItemList) {
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FOR_APP, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                InnerRouterHelper.routeToVerifyForApp(context, uuid, verifyItemList, new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg, result.obj);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback(null, result.obj);
                        }
                    }
                });
            }
        }, true);
    }

    //验证人脸（按传入的配置）
    static void verifyFace(final Context context, EpayCallBack callback, final JSONObject config) {
        // Overload that forwards the caller's config object to routerToFace as it stands; success
        // ends with ExitUtil.successCallback and no toast.
        Epay.prepareLoading(context, callback, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                InnerRouterHelper.routerToFace(context, config, new ControllerCallback() {
                    @Override
                    public void dealResult(final ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            ExitUtil.successCallback();
                        }
                    }
                });
            }
        }, true);
    }
}
