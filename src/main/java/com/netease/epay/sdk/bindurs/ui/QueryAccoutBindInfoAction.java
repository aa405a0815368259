/*
 * Runs the account-binding check for this action. It posts a query carrying a degrade flag, then
 * passes the reply through a chain of guard steps. Each guard either ends the flow and returns
 * true, by reporting to the controller or opening another screen, or lets the next step run. The
 * business-degrade guard runs before the null check, so it must cope with a null reply; later
 * steps dereference the reply freely. A reply that passes every guard is kept for showAgain. When
 * the reply asks for binding on the back end, a second request is tried and its token drives a
 * re-registration through the router.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.bindurs.QueryAccountBindInfoController;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.BindAccountInfo;
import com.netease.epay.sdk.bindurs.model.BindUrsAccountResp;
import com.netease.epay.sdk.bindurs.model.PayAccount;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.List;

import org.json.JSONObject;

@Keep
public class QueryAccoutBindInfoAction extends AbsPreCheckAction {

    /**
     * Narrowed copy of the controller given to the base class; the constructor casts it, so any
     * other controller type fails with ClassCastException on construction.
     */
    final QueryAccountBindInfoController controller;
    /**
     * Null until a reply passes the degrade and finished checks; showAgain reads it to rebuild the
     * same page.
     */
    private BindAccountInfo bindAccountInfo;

    @Keep
    public QueryAccoutBindInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (QueryAccountBindInfoController) controller;
        // The controller is bound to this activity before execute can start a request.
        this.controller.attachActivity(act);
    }

    @Override
    public void execute() {
        JSONObject params = new JsonBuilder().build();
        // Computed once and captured by the callback, so the value sent to the server is the same
        // one bindAccountDegrade later acts on.
        boolean needDegrade = needDegrade();
        LogicUtil.jsonPut(params, "sdkDegradeFlag", needDegrade);

        HttpClient.startRequest("query_account_bind_info.htm", params, false, act, new AbsNetCallback<BindAccountInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity owner, NewBaseResponse newRet) {
                super.onUnhandledFail(owner, newRet);
                // Failures the base callback leaves unhandled are passed to the controller with
                // the server's code and description.
                controller.deal(new BaseEvent(newRet.retcode, newRet.retdesc, act));
            }

            @Override
            public void success(FragmentActivity owner, BindAccountInfo info) {
                if (isBusinessDegrade(info)) {
                    return;
                }
                if (bindAccountInfoInvalide(info)) {
                    return;
                }
                if (bindAccountFinished(info)) {
                    return;
                }
                if (bindAccountDegrade(needDegrade, info)) {
                    return;
                }
                // Stored before the back-end check so that a failed back-end bind, or a later
                // showAgain, can still show the page from this reply.
                bindAccountInfo = info;
                controller.setRegisterAgreements(info.registerAgreements);

                if (bindAccountOnTheBackend(info)) {
                    return;
                }
                showBindAccountPage(info);
            }
        });
    }

    private void showBindAccountPage(BindAccountInfo info) {
        // With pay accounts present the chooser fragment is shown inside this activity; otherwise
        // the real-name guide replaces it.
        if (info.hasPayAccounts()) {
             showBindPayAccountList(info.payAccounts);
        } else {
            showRealNameGuide();
        }
    }

    /**
     * When the controller is in business degrade, reports FC1642 carrying three flags about the
     * reply, each false when the reply is null, and stops the chain.
     */
    private boolean isBusinessDegrade(BindAccountInfo info) {
        if (controller.isBusinessDegrade) {
            BaseEvent baseEvent = new BaseEvent("FC1642", "", act);
            JSONObject param = new JSONObject();
            LogicUtil.jsonPut(param, "bindUrsAccountFlag", info != null && info.bindUrsAccountFlag);
            LogicUtil.jsonPut(param, "hasPayAccounts", info != null && info.hasPayAccounts());
            LogicUtil.jsonPut(param, "hasMobileAccount", info != null && info.hasMobileAccount());
            baseEvent.obj = param;
            controller.deal(baseEvent);
            return true;
        }
        return false;
    }

    /**
     * False when business degrade is set, because isBusinessDegrade ends that path first; true
     * when the router cannot switch accounts; otherwise the configured rule decides, and with no
     * config loaded the result is false.
     */
    private boolean needDegrade() {
        if (controller.isBusinessDegrade) {
            return false;
        }

        if (!ControllerRouter.supportSwitchAccount()) {
            return true;
        }

        if (BaseData.sCfgData != null) {
            return DemoteCfgData.processRuleResult(act, BaseData.sCfgData.bindAccountDegrade);
        }
        return false;
    }

    /**
     * A null reply uploads EP2601 and ends the flow with FC2501.
     */
    private boolean bindAccountInfoInvalide(BindAccountInfo info) {
        if (info == null) {
            String errCode = "EP2601";
            ExceptionUtil.uploadSentry(errCode);
            controller.deal(new BaseEvent("FC2501", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef", act));
            return true;
        }
        return false;
    }

    /**
     * An already bound account updates the support flag and reports success code 000000, the same
     * result a successful re-registration gives.
     */
    private boolean bindAccountFinished(BindAccountInfo info) {
        if (info.bindUrsAccountFlag) {
            controller.updateSupportBindAcountFlag();
            controller.deal(new BaseEvent("000000", act.getString(R.string.epaysdk_sac_bind_urs_account), act));
            return true;
        }
        return false;
    }

    private boolean bindAccountOnTheBackend(BindAccountInfo info) {
        if (info.backBindFlag) {
            bindAccountImmediately(info);
            return true;
        }
        return false;
    }

    /**
     * Any unhandled failure, a null result or an empty token falls back to the normal binding
     * page, so the user can still bind by hand.
     */
    private void bindAccountImmediately(final BindAccountInfo bindAccountInfo) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "backBindFlag", bindAccountInfo.backBindFlag);
        HttpClient.startRequest("account_bind_urs.htm", params, false, act, new NetCallback<BindUrsAccountResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity owner, NewBaseResponse newRet) {
                showBindAccountPage(bindAccountInfo);
            }

            @Override
            public void success(FragmentActivity owner, BindUrsAccountResp result) {
                if (result == null || TextUtils.isEmpty(result.token)) {
                    showBindAccountPage(bindAccountInfo);
                    return;
                }
                switchLoginAccount(result.token, result.nonce);
            }
        });
    }

    /**
     * A degrade request needs a degrade form from the server, which is opened in a web activity;
     * without one, EP2602 is uploaded and FC2501 reported. Both branches stop the chain before the
     * agreements are stored.
     */
    private boolean bindAccountDegrade(boolean needDegrade, BindAccountInfo info) {
        if (needDegrade) {
            if (info.hasDegradeForm()) {
                BindAccountWebActivity.launch(act, info.sdkDegradeForm);
            } else {
                String errCode = "EP2602";
                ExceptionUtil.uploadSentry(errCode);
                controller.deal(new BaseEvent("FC2501", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef", act));
            }
            return true;
        }
        return false;
    }

    private void showBindPayAccountList(List<PayAccount> payAccountList) {
       LogicUtil.showFragmentInActivity(ChoosePayAccountFragment.newInstance(payAccountList), act);
    }

    private void showRealNameGuide() {
        BindAccountRealNameGuideActivity.start(act);
        // The activity is finished after the guide is started, so back navigation does not return
        // to it.
        act.finish();
    }

    void showAgain() {
        showBindAccountPage(bindAccountInfo);
    }

    /**
     * The nonce from the bind reply is passed here as the re-register salt. A null router result
     * is ignored; failures forward the router's code and message to the controller.
     */
    void switchLoginAccount(String token, String salt) {
        JSONObject param = ControllerJsonBuilder.getRegisterJson(false, true);
        LogicUtil.jsonPut(param, "epayToken", token);
        LogicUtil.jsonPut(param, "reRegisterSalt", salt);
        ControllerRouter.route("register", act, param, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result != null) {
                    if (result.isSuccess) {
                        controller.updateSupportBindAcountFlag();
                        controller.deal(new BaseEvent("000000", act.getString(R.string.epaysdk_sac_bind_urs_account), act));
                    } else {
                        controller.deal(new BaseEvent(result.code, result.msg, act));
                    }
                }
            }
        });
    }
}
