/*
 * Hosts the add-card-then-pay flow: it picks the first add-card fragment from the entry type, runs
 * a retention-info query, an identity query and a risk-info upload, and decides what happens on
 * exit or back. On creation it sets PayData.paySubBizType, reads the entry flags from the intent,
 * registers the one-key add-card hybrid handler and a local broadcast receiver, and may stop early
 * when the signPayDegrade rule intercepts. Once a card is bound, the quick-pay id reaches
 * setShortPwd, either from the broadcast or from a caller. From there the flow may run a
 * set-password presenter and a set_short_pay_pwd.htm request, then either posts pay.htm directly
 * or hands off to PayingActivity and finishes. State moves between these steps through the pay
 * controller from ControllerRouter and through static fields on PayData, BaseData and
 * SupportAddBank; onDestroy unregisters the receiver and clears paySubBizType.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;
import com.netease.epay.sdk.pay.hybrid.OneKeyAddCardPayHandler;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付相关界面的容器
 */
public class CardPayActivity extends FragmentLayoutActivity implements RedirectHandler, IShortPwdConfig, IDemotePage,
        IAddCardPage, SyncOwnedCardsHelper.IPresenterProvider {

    public static final String INTENT_KEY_RE_ENTER = "reEnter";
    /**
     * Read in onCreateSdkActivity with a default of 0; the value 8 selects the PayAddCard1Fragment
     * path through isResignCardPay.
     */
    public static final String INTENT_KEY_TYPE = "type"; //入口类型：正常、重签约
    /**
     * Set from the intent extra IS_FROM_PAY_CHOOSER; when true, exitNotify reports nothing to the
     * pay controller.
     */
    private boolean isFromPayChooser = false;

    /**
     * Holds the entry type from the intent, and setAddCardType may replace it later; a change
     * after onCreate no longer alters the first fragment but does change later isResignCardPay
     * checks.
     */
    private int type;

    /**
     * Delegate for redirect handling that maps four specific return codes to PayAddCard1Fragment
     * and returns null for any other code, leaving those to RedirectHandlerImpl's own handling.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {

        @Override
        protected Class getRedirectPageByCode(String code) {
            switch (code) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return PayAddCard1Fragment.class;
            }
            return null;
        }
    };

    /**
     * True only when the launching intent exists and carries reEnter set to true; interceptExit
     * uses it to decide between a plain finish and realExit.
     */
    public boolean isReEnter() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(INTENT_KEY_RE_ENTER, false);
    }

    public void setAddCardType(int type) {
        this.type = type;
    }

    public boolean isResignCardPay() {
        return type == 8;
    }

    /**
     * Exit goes straight to realExit unless query_retention_info.htm has already returned data.
     * With that data, an AddCardFragment gets a retain dialog, and an AddCard1Fragment either
     * finishes quietly (re-entry) or exits for real. If the current fragment matches neither type,
     * the call does nothing.
     */
    @Override
    public void interceptExit() {
        if (retentionInfos != null && retentionInfos.retentionInfos != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof AddCardFragment) {
                // The retain dialog runs in its own AddCardDialogActivity and receives the
                // retention data as a string; each callback routes back into this activity or into
                // the current fragment.
                AddCardDialogActivity.startActivity(CardPayActivity.this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                    @Override
                    public void onExit() {
                        realExit();
                    }

                    @Override
                    public void onAddCard() {

                    }

                    @Override
                    public void onOneKeyBind() {
                        ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
                    }

                    @Override
                    public void onQueryCard() {
                        if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                            WebViewDialogActivity.startActivity(CardPayActivity.this, BaseData.queryCardGuideUrl);
                        }
                    }
                }, retentionInfos.toString()));
            }
            if (fragment instanceof AddCard1Fragment) {
                if (isReEnter()) {
                    // On re-entry the stored pay chooser is cleared and only this activity
                    // finishes, so realExit and its exit path are not run.
                    PayData.nowPayChooser = null;
                    finish();
                } else {
                    realExit();
                }
            }
        } else {
            realExit();
        }
    }

    @Override
    public void gotoH5(String url) {
        // Delegates H5 navigation to the registered pay controller; if no pay controller is
        // registered, the call is ignored.
        PayController ctrl = (PayController) ControllerRouter.getController("pay");
        if (ctrl != null) {
            ctrl.gotoH5(this, url);
        }
    }

    @Override
    public void handleRedirect(String redirectPage, String redirectInfo) {
        // The suggested action is tracked before delegation, so it is recorded even when the
        // delegate finds no page for the code.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", redirectPage, redirectInfo);
        redirectHandler.handleRedirect(redirectPage, redirectInfo);
    }

    @Override
    public boolean isRedirectOccur(String redirectPage) {
        return redirectHandler.isRedirectOccur(redirectPage);
    }

    @Override
    public Fragment getFirstFragment() {
        // An entry type of 8 starts at PayAddCard1Fragment, and any other type starts at
        // PayAddCardFragment.
        if (isResignCardPay()) {
            return new PayAddCard1Fragment();
        } else {
            return new PayAddCardFragment();
        }
    }

    /**
     * Supplies pay-specific presenters for the two sync-owned-cards dialogs, which ask this
     * activity through SyncOwnedCardsHelper.IPresenterProvider.
     */
    @Override
    public SyncOwnedCardsConfirmPresenter getPresenter(SyncOwnedCardsConfirmDialogFragment fragment) {
        return new PaySyncOwnedCardsConfirmPresenter(fragment);
    }

    @Override
    public SyncOwnedCardsAuthPresenter getPresenter(SyncOwnedCardsAuthDialogFragment fragment) {
        return new PaySyncOwnedCardsAuthPresenter(fragment);
    }

    /**
     * Registered in onCreateSdkActivity for action_one_key_add_card_finish. Without extras it
     * calls setShortPwd(null), which only closes add-card dialog activities and returns.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };

    /**
     * Stores the new quick-pay id on the pay controller first so later pages can read it. It then
     * pays directly only when the id is non-empty and the oneKeyAddCardPay config exists and
     * reports open; otherwise it moves to PayingActivity and finishes this activity.
     */
    private void afterAddCard(final String quickPayId) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.quickPayId = quickPayId;
        }
        PayCardConfig payCardConfig = PayCardConfig.query();
        if (!TextUtils.isEmpty(quickPayId) && payCardConfig.oneKeyAddCardPay != null && payCardConfig.oneKeyAddCardPay.isOpen(this)) {
            sendPayRequest(quickPayId);
        } else {
            PayingActivity.startActivity(CardPayActivity.this);
            CardPayActivity.this.finish();
        }
    }

    /**
     * Reached through the presenter's addCardNextStep. An empty value from the controller's getA
     * skips the short-password request and goes to PayingActivity.
     */
    private void addCardPayNextStep(final String quickPayId) {
        String shortPayPwd = null;
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            shortPayPwd = controller.getA();
        }

        if (TextUtils.isEmpty(shortPayPwd)) {
            PayingActivity.startActivity(CardPayActivity.this);
            CardPayActivity.this.finish();
        } else {
            // The short password is sent with an encode factor taken from the top bus. Both
            // outcomes leave this activity: failure goes to PayingActivity, success continues in
            // afterAddCard.
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "shortPayPwd", shortPayPwd);
            LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new SetPwdNetCallBack(this) {
                @Override
                protected void goNextStep(boolean success) {
                    if (!success) {
                        PayingActivity.startActivity(CardPayActivity.this);
                        CardPayActivity.this.finish();
                        return;
                    }
                    afterAddCard(quickPayId);
                }
            });
        }
    }

    /**
     * Builds and posts pay.htm for the freshly bound card without a further challenge. The coupon
     * fields come from the static SupportAddBank.payCard chosen earlier in the flow, so a null
     * payCard sends no bankId and no coupon.
     */
    final void sendPayRequest(String quickPayId) {
        JSONObject body = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(body, "quickPayId", quickPayId);
        LogicUtil.jsonPut(body, "challengeType", "none");
        LogicUtil.jsonPut(body, "payType", "gateSignPay");
        // bizType is put here after addBizType has built the body, so the literal order is the
        // value that appears in the final JSON.
        LogicUtil.jsonPut(body, "bizType", "order");
        LogicUtil.jsonPut(body, "payMethod", "quickpay");
        PayController.addPasswordFreePayInfo(body);

        if (SupportAddBank.payCard != null) {
            LogicUtil.jsonPut(body, "bankId", SupportAddBank.payCard.bankId);
            if (SupportAddBank.payCard.couponInfo != null) {
                // Only one coupon key is added, chosen by couponType: REALTIME sends promotionId,
                // VOUCHER sends voucherId, HONGBAO sends hongbaoIds, and any other type sends
                // none.
                if ("REALTIME".equals(SupportAddBank.payCard.couponInfo.couponType)) {
                    LogicUtil.jsonPut(body, "promotionId", SupportAddBank.payCard.couponInfo.id);
                } else if ("VOUCHER".equals(SupportAddBank.payCard.couponInfo.couponType)) {
                    LogicUtil.jsonPut(body, "voucherId", SupportAddBank.payCard.couponInfo.id);
                } else if ("HONGBAO".equals(SupportAddBank.payCard.couponInfo.couponType)) {
                    if (SupportAddBank.payCard.couponInfo.couponIdList != null) {
                        // Joins the ids with commas and no trailing separator: a list of 11, 12,
                        // 13 gives "11,12,13", a single 11 gives "11", and an empty list gives an
                        // empty string.
                        StringBuilder hongBaoIds = new StringBuilder();
                        for (int i = 0; i < SupportAddBank.payCard.couponInfo.couponIdList.size(); i++) {
                            hongBaoIds.append(SupportAddBank.payCard.couponInfo.couponIdList.get(i));
                            if (i < SupportAddBank.payCard.couponInfo.couponIdList.size() - 1) {
                                hongBaoIds.append(",");
                            }
                        }
                        LogicUtil.jsonPut(body, "hongbaoIds", hongBaoIds.toString());
                    }
                }
            }
        }
        LogicUtil.jsonPut(body, "mergeBasicCheck", PayData.newQuickPayMergeVerify);

        HttpClient.startRequest("pay.htm", body, false, this, new PayCallback<PayingResponse>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Return code 017131 gets a two-button dialog offering face verification; every
                // other unhandled failure falls through to PayCallback's default handling.
                if (response != null && "017131".equals(response.retcode)) {
                    LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return activity.getResources().getString(R.string.epaysdk_face_verify);
                        }

                        @Override
                        public void leftClick() {
                            // Finishes the host activity before reporting, then passes the failure
                            // to the pay controller, or straight to ExitUtil when no controller is
                            // registered.
                            activity.finish();
                            PayController ctrl = (PayController) ControllerRouter.getController("pay");
                            if (ctrl != null) {
                                ctrl.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                            } else {
                                ExitUtil.failCallback(response.retcode, response.retdesc);
                            }
                        }

                        @Override
                        public void rightClick() {
                            // Routes to the face controller with the promote_limit scene and no
                            // extra data; on success nothing further happens here.
                            ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    // face verification failed: exit like the left button
                                    if (!result.isSuccess) {
                                        leftClick();
                                    }
                                }
                            });
                        }
                    }), activity);
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Hands this activity, rather than the callback's argument, to the parent parser
                // so failure pages attach to the card-pay screen.
                return super.parseFailureBySelf(CardPayActivity.this, response);
            }

            @Override
            public JSONObject updateRiskParam(FragmentActivity activity, JSONObject json) {
                // Adds the quick-pay id under riskVerifyDataCollectInfo before the parent adds its
                // own risk parameters.
                JSONObject riskVerifyDataCollectInfo = new JSONObject();
                LogicUtil.jsonPut(riskVerifyDataCollectInfo, "quickPayId", quickPayId);
                LogicUtil.jsonPut(json, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
                return super.updateRiskParam(activity, json);
            }
        });
    }

    /**
     * Entry point after a card is bound. It first closes any AddCardDialogActivity stack, then,
     * for a non-empty id, lets AddCardMustSetPwdPresenter take over when preSignPayCard returns
     * true; otherwise it continues in afterAddCard.
     */
    @Override
    public void setShortPwd(final String quickPayId) {
        //关闭绑定银行卡界面
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }

        // An empty or null id stops here, once the dialogs are closed, so nothing is paid and no
        // page changes.
        if (TextUtils.isEmpty(quickPayId)) {
            return;
        }

        // The presenter's next step is chained to addCardPayNextStep. A failed password setup
        // sends the user to PayingActivity rather than continuing.
        if (new AddCardMustSetPwdPresenter() {
            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPayNextStep(quickPayId);
            }

            @Override
            protected void afterSetPwd(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    super.afterSetPwd(controllerResult);
                } else {
                    PayingActivity.startActivity(CardPayActivity.this);
                    CardPayActivity.this.finish();
                }
            }
        }.preSignPayCard(this)) return;

        afterAddCard(quickPayId);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // The sub-biz type depends on whether the controller already names a bank or bank
            // style; onDestroy resets it to null.
            if (TextUtils.isEmpty(payController.bankId) && TextUtils.isEmpty(payController.bankStyleId)) {
                PayData.paySubBizType = "addCardPay";
            } else {
                PayData.paySubBizType = "addTargetCardPay";
            }
        }

        setContentView(R.layout.epaysdk_actv_full_fragment);
        type = getIntent().getIntExtra(INTENT_KEY_TYPE, 0);
        isFromPayChooser = getIntent().getBooleanExtra("IS_FROM_PAY_CHOOSER", false);
        // The hybrid handler is registered here and again before every startActivity.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        IntentFilter finishFilter = new IntentFilter("action_one_key_add_card_finish");
        // Registered on the application context but unregistered in onDestroy with the activity
        // context; LocalBroadcastManager.getInstance returns the same instance for both.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, finishFilter);

        DemoteCfgData demoteCfgData = BaseData.sCfgData;
        boolean intercept = false;
        if (demoteCfgData != null) {
            if (demoteCfgData.signPayDegrade != null) {
                // The degrade rule receives the current order id before it is evaluated.
                demoteCfgData.signPayDegrade.orderId = BaseData.getBus().orderId;
            }
            intercept = DemoteCfgData.processRuleResult(this, demoteCfgData.signPayDegrade);
        }

        // When the degrade rule intercepts, no fragment is shown and none of the three queries
        // run, so retentionInfos stays null and interceptExit goes straight to realExit.
        if (intercept) {
            return;
        }

        setFirstContentFragment();
        queryRetentionInfo();
        queryIdentityInfo();
        uploadRiskInfo();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }

    private void setFirstContentFragment() {
        setContentFragment(getFirstFragment());
    }

    /**
     * Filled asynchronously by query_retention_info.htm. While it is null (before the reply or
     * after a failed query), interceptExit skips the retain dialog.
     */
    private QueryRetentionInfos retentionInfos = null;

    private void queryRetentionInfo() {
        JSONObject json = new JsonBuilder().addBizType().build();
        // payType is only added for preAuth, so other pay types omit it.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(json, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", json, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos retentionInfo) {
                retentionInfos = retentionInfo;
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreateSdkActivity, and clears the sub-biz type so it does
        // not carry into later flows.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
        PayData.paySubBizType = null;
    }

    @Override
    public void startActivity(Intent intent) {
        // Re-registers the oneKeyAddCardResult handler before each launch so a started web page
        // can return one-key add-card results to OneKeyAddCardPayHandler.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        super.startActivity(intent);
    }

    public void jumpToOneClickAddCardDetail(SupportAddBank cardBank) {

        // A cached identity that is not identified is dropped before the bank detail page opens,
        // while an identified one is kept.
        if (BaseData.identityInfo != null && !BaseData.identityInfo.identified) {
            BaseData.identityInfo = null;
        }

        PayCardBankDetailHelper helper = new PayCardBankDetailHelper();
        helper.jumpToCardBankDetail(this, cardBank.toString());
    }

    /**
     * Stores the identity result in static BaseData.queryIdentityInfo for later pages; a failure
     * leaves the previous value untouched.
     */
    public void queryIdentityInfo() {
        JSONObject params = new JsonBuilder().addBizType().build();
        HttpClient.startRequest("query_identity_info.htm", params, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryIdentityInfo json) {
                BaseData.queryIdentityInfo = json;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failRsp) {
                //failures are ignored
            }
        }, false);
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE eventType) {
        // Exit events are not sent when the flow came from the pay chooser. Otherwise they go only
        // to a registered controller that neither auto-pops the checkout page nor is scan pay.
        if (isFromPayChooser) {
            return;
        }
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !controller.shouldAutoPopCheckoutPage() && !controller.isScanPay()) {
            BaseEvent baseEvent = new BaseEvent(eventType, CardPayActivity.this);
            controller.deal(baseEvent);
        }
    }

    @Override
    public void back(View view) {
        //验证码界面后退时弹窗确认
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof PayAddCard3Fragment) {
            showAuthCodeExitDialog(view);
        } else {
            super.back(view);
        }
    }

    private void showAuthCodeExitDialog(final View view) {
        // The left button runs the superclass back on the same view. The right button has an empty
        // handler, so the code keeps the user on the verification-code step.
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return CardPayActivity.this.getString(R.string.epaysdk_exit);
            }

            @Override
            public String getRight() {
                return CardPayActivity.this.getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public String getMsg() {
                return CardPayActivity.this.getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public void leftClick() {
                CardPayActivity.super.back(view);
            }

            @Override
            public void rightClick() {
            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    private void uploadRiskInfo() {
        // The upload runs unless the config value is exactly OFF, so a missing or other value
        // leaves it on.
        boolean switchOpen = !"OFF".equals(ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch"));
        if (!switchOpen) {
            return;
        }
        // Parameters are built through a callback, so device risk data is collected only when
        // HttpClient asks for them.
        IParamsCallback paramsCallback = new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                RiskInfo riskInfo = RiskInfo.createRiskInfo(CardPayActivity.this);
                JSONObject json = new JsonBuilder().build();
                try {
                    JSONObject riskInfoJson = riskInfo.toJson();
                    if (riskInfoJson != null) {
                        // The device data is tagged DeviceExtraInfo. If JSON building throws, the
                        // exception is handled and the request goes out without riskInfo.
                        riskInfoJson.put("type", "DeviceExtraInfo");
                        json.put("riskInfo", riskInfoJson);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP1931");
                }

                return json;
            }
        };

        // Sent without an activity and with an empty success handler, so the reply has no effect
        // on this screen.
        HttpClient.startRequest("upload_risk_info.htm", paramsCallback, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object json) {

            }
        }, 0);
    }
}
