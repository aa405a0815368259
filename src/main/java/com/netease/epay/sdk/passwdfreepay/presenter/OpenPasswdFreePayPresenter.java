/*
 * Drives the open-password-free-pay screen and reports to the controller registered as
 * "openPasswdFreePay". It loads OpenBaseInfo from the activity Intent, builds the open request
 * from the pay order, pay limit, coupon and scene, and sends it. When the view's activity
 * implements IPayLimitListener or IPaySequenceListener, the user's choices held there take
 * priority, and OpenBaseInfo defaults fill in. In plugin mode a successful open must also pass
 * VerifyRiskBiz before finishOpenPasswdFreePay runs, and every failure goes through one shared
 * handler. exit, open and requestData each check isAbnormalExit first.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.biz.VerifyRiskBiz;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.OpenResponseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.ui.IOpenPasswdFreePayView;
import com.netease.epay.sdk.passwdfreepay.ui.IPayLimitListener;
import com.netease.epay.sdk.passwdfreepay.ui.IPaySequenceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPasswdFreePayPresenter implements IOpenPasswdFreePayPresenter {

    /**
     * Resolved once at construction, so a controller registered later is not seen. Its
     * isOpenAndPay and isOpenAfterPay flags choose the result path.
     */
    final IOpenPasswdFreePayView openPasswdFreePayView;
    final OpenPasswdFreePayController controller;
    /**
     * Set by requestData from the Intent or by setOpenBaseInfo, and null until then; every reader
     * checks for null.
     */
    private OpenBaseInfo openBaseInfo;

    public OpenPasswdFreePayPresenter(IOpenPasswdFreePayView openPasswdFreePayView) {
        this.openPasswdFreePayView = openPasswdFreePayView;
        this.controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
    }

    /**
     * Maps each entry to its id and keeps the order, so ids "a","b" give ["a","b"]; null input
     * gives a new empty list.
     */
    private List<String> collectPaySequence(List<DefaultPaySequence> sequences) {
        if (sequences == null) {
            return new ArrayList<>();
        }
        List<String> infos = new ArrayList<>();
        for (DefaultPaySequence sequence : sequences) {
            infos.add(sequence.id);
        }
        return infos;
    }

    /**
     * In open-and-pay mode this hands off to the "passwdFreeOpenAndPay" controller and sends no
     * event itself. Otherwise it reports "000000" with passwdFreePayId plus one of two things: the
     * returned status for open-after-pay, or isOpenStatus 1 after showing the opened state and a
     * toast.
     */
    private void finishOpenPasswdFreePay(FragmentActivity activity, OpenResponseInfo openResponseInfo) {
        if (controller.isOpenAndPay) {
            PasswdFreeOpenAndPayController passwdFreeOpenAndPayController = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
            if (null != passwdFreeOpenAndPayController) {
                passwdFreeOpenAndPayController.toPasswdFreePay(activity, controller);
            }
        } else {
            BaseEvent baseEvent = new BaseEvent("000000", activity.getString(R.string.epaysdk_open_success), activity);
            JSONObject payInfo = new JSONObject();

            if (controller.isOpenAfterPay) {
                LogicUtil.jsonPut(payInfo, "passwdFreePayStatus", openResponseInfo.passwdFreePayStatus);// 免密支付状态
            } else {
                openPasswdFreePayView.showOpenStatus();
                LogicUtil.jsonPut(payInfo, "isOpenStatus", 1);
                if (!controller.isOpenAndPay) {
                    ToastUtil.show(activity, R.string.epaysdk_open_success);
                }
            }
            LogicUtil.jsonPut(payInfo, "passwdFreePayId", openResponseInfo.passwdFreePayId);
            baseEvent.obj = payInfo;
            controller.deal(baseEvent);
        }

    }

    /**
     * Server defaults used as the fallback pay order. Any missing level gives an empty list, which
     * open still sends as an empty JSON array.
     */
    private List<String> getDefaultPaySequence() {
        if (openBaseInfo != null && openBaseInfo.passwdFreePayInfo != null &&
                openBaseInfo.passwdFreePayInfo.defaultPaySequenceList != null) {
            return collectPaySequence(openBaseInfo.passwdFreePayInfo.defaultPaySequenceList);
        }
        return new ArrayList<>();
    }

    @Override
    public void exit() {
        if (isAbnormalExit()) {
            return;
        }
        // Sets the global rejection flag and tells the server without a callback, then closes the
        // screen and reports "FC0000" as a user exit.
        BaseData.hasRejectFreePay = true;
        HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, openPasswdFreePayView.getFragmentActivity(), null, false);
        openPasswdFreePayView.finishActivity();
        controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
    }

    @Override
    public DefaultPaySequence getDefaultOnlyPaySequence() {
        // Returns the default only when exactly one is configured; zero or several entries give
        // null.
        if (openBaseInfo != null && openBaseInfo.passwdFreePayInfo != null &&
                openBaseInfo.passwdFreePayInfo.defaultPaySequenceList != null
                && openBaseInfo.passwdFreePayInfo.defaultPaySequenceList.size() == 1) {
            return openBaseInfo.passwdFreePayInfo.defaultPaySequenceList.get(0);
        }
        return null;
    }

    @Override
    public PayLimitInfo getPayLimitInfo() {
        // A limit preselected by setOpenBaseInfo wins. Otherwise a listener activity supplies the
        // current choice, and null means open sends no quotaCode.
        if (payLimitInfo != null) {
            return payLimitInfo;
        }
        if (openPasswdFreePayView != null && openPasswdFreePayView.getFragmentActivity() instanceof IPayLimitListener) {
            return ((IPayLimitListener) openPasswdFreePayView.getFragmentActivity()).getPayLimitInfo();
        }

        return null;
    }

    @Override
    public List<String> getPaySequence() {
        // The activity's order wins only when it is non-empty; a null or empty list falls back to
        // the server defaults.
        if (openPasswdFreePayView != null && openPasswdFreePayView.getFragmentActivity() instanceof IPaySequenceListener) {
            List<DefaultPaySequence> paySequences = ((IPaySequenceListener) openPasswdFreePayView.getFragmentActivity()).getPaySequence();
            if (paySequences != null && paySequences.size() > 0) {
                return collectPaySequence(paySequences);
            }
        }
        return getDefaultPaySequence();
    }

    /**
     * With no view or activity, this uploads an error, ends the SDK flow with "FC2201" and returns
     * true. Callers return at once on true.
     */
    boolean isAbnormalExit() {
        if (openPasswdFreePayView == null || openPasswdFreePayView.getFragmentActivity() == null) {
            String msg = "免密支付异常退出";
            ExceptionUtil.uploadSentry("EP2103", msg);
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
            return true;
        }
        return false;
    }

    @Override
    public void open(String payPwdAes) {
        if (isAbnormalExit()) {
            return;
        }
        JSONObject data = new JsonBuilder().build();

        // The password challenge is added only when an encrypted password is given; with an empty
        // value the request has no "challengeType".
        if (!TextUtils.isEmpty(payPwdAes)) {
            LogicUtil.jsonPut(data, "payPwdAes", payPwdAes);
            LogicUtil.jsonPut(data, "challengeType", "paypwd");
        }
        LogicUtil.jsonPut(data, "defaultPaySequence", new JSONArray(getPaySequence()));
        PayLimitInfo payLimitInfo = getPayLimitInfo();
        if (payLimitInfo != null) {
            LogicUtil.jsonPut(data, "quotaCode", payLimitInfo.id);
        }
        // h5cScene goes into the request body here and again into the risk parameters in
        // updateRiskParam below.
        if (null != controller && controller.useH5cScene) {
            LogicUtil.jsonPut(data, "h5cScene", controller.getH5cScene());
        }
        if (openBaseInfo != null && openBaseInfo.hasCouponInfo()) {
            LogicUtil.jsonPut(data, "couponIdList", new JSONArray(openBaseInfo.couponIdList));
            LogicUtil.jsonPut(data, "couponType", openBaseInfo.couponType);
            LogicUtil.jsonPut(data, "couponAmount", openBaseInfo.couponAmount);
        }

        HttpClient.startRequest("open_passwd_free_pay.htm", data, false, openPasswdFreePayView.getFragmentActivity(), new AbsNetCallback<OpenResponseInfo>() {
            // Shared path for a risk block, an unhandled failure and a failed pre-audit. "FC22A1"
            // marks open-and-pay and "FC2205" a plain open. Open-after-pay callers get status
            // "fail" in obj instead of a toast.
            private void onOpenFail(FragmentActivity activity) {
                BaseEvent baseEvent;
                String retCode = controller.isOpenAndPay ? "FC22A1" : "FC2205";
                baseEvent = new BaseEvent(retCode, activity.getString(R.string.epaysdk_open_fail), activity);

                if (controller.isOpenAfterPay) {
                    JSONObject payInfo = new JSONObject();
                    LogicUtil.jsonPut(payInfo, "passwdFreePayStatus", "fail");
                    baseEvent.obj = payInfo;
                } else {
                    ToastUtil.show(activity, R.string.epaysdk_open_fail);
                }
                controller.deal(baseEvent);
            }

            @Override
            public JSONObject updateRiskParam(FragmentActivity activity, JSONObject data) {
                if (null != controller && controller.useH5cScene) {
                    LogicUtil.jsonPut(data, "useH5cScene", true);
                    LogicUtil.jsonPut(data, "h5cScene", controller.getH5cScene());
                }
                return super.updateRiskParam(activity, data);
            }

            @Override
            public void success(FragmentActivity activity, OpenResponseInfo openResponseInfo) {
                // In plugin mode the open is final only after the pre-audit passes. An audit
                // failure is reported as an open failure even though the open request itself
                // succeeded.
                if (ControllerRouter.supportPluginMode()) {
                    new VerifyRiskBiz().execute(activity, new VerifyRiskBiz.Callback() {
                        @Override
                        public void onSuccess() {
                            finishOpenPasswdFreePay(activity, openResponseInfo);
                        }

                        @Override
                        public void onError(NewBaseResponse response) {
                            onOpenFail(activity);
                        }
                    });
                } else {
                    finishOpenPasswdFreePay(activity, openResponseInfo);
                }
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                onOpenFail(activity);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                onOpenFail(activity);
            }
        });
    }

    @Override
    public void requestData() {
        if (isAbnormalExit()) {
            return;
        }
        Intent intent = openPasswdFreePayView.getFragmentActivity().getIntent();
        if (intent == null) {
            String msg = "免密支付开通数据请求失败，intent为空";
            ExceptionUtil.uploadSentry("EP2104", msg);
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
            return;
        }
        // getSerializableExtra returns null when the extra is absent, and refreshView receives
        // that null unchanged.
        openBaseInfo = (OpenBaseInfo) intent.getSerializableExtra("extra_key_base_pay_info");
        openPasswdFreePayView.refreshView(openBaseInfo);
    }


    private PayLimitInfo payLimitInfo;

    /**
     * Stores the info and preselects the first entry flagged isChoose, or else the first entry:
     * flags [false,true] pick index 1 and [false,false] pick index 0. A null or empty limit list
     * keeps any earlier selection.
     */
    public void setOpenBaseInfo(OpenBaseInfo openBaseInfo) {
        this.openBaseInfo = openBaseInfo;
        if (openBaseInfo == null || openBaseInfo.payLimitInfoList == null || openBaseInfo.payLimitInfoList.isEmpty()) {
            return;
        }
        for (PayLimitInfo payLimitInfo : openBaseInfo.payLimitInfoList) {
            if (payLimitInfo.isChoose) {
                this.payLimitInfo = payLimitInfo;
                return;
            }
        }
        payLimitInfo = openBaseInfo.payLimitInfoList.get(0);
    }

    @Override
    public void showPayLimit() {
        if (openPasswdFreePayView != null && openPasswdFreePayView.getFragmentActivity() instanceof IPayLimitListener) {
            ((IPayLimitListener) openPasswdFreePayView.getFragmentActivity()).showPayLimit();
        }
    }

    @Override
    public void showPaySequence() {
        // Shows the user's order when it is non-empty, otherwise the server defaults, and nothing
        // when neither exists. getPaySequence may be called up to three times here.
        if (openPasswdFreePayView != null && openPasswdFreePayView.getFragmentActivity() instanceof IPaySequenceListener) {
            IPaySequenceListener listener = (IPaySequenceListener) openPasswdFreePayView.getFragmentActivity();
            if (listener.getPaySequence() != null && listener.getPaySequence().size() > 0) {
                listener.showPaySequence(listener.getPaySequence());
            } else if (openBaseInfo != null && openBaseInfo.passwdFreePayInfo != null &&
                    openBaseInfo.passwdFreePayInfo.defaultPaySequenceList != null) {
                ((IPaySequenceListener) openPasswdFreePayView.getFragmentActivity()).showPaySequence(openBaseInfo.passwdFreePayInfo.defaultPaySequenceList);
            }
        }
    }
}
