/*
 * Drives the forget-password flow. On creation it fetches the demote config and the list of
 * allowed verification methods, then picks a route from that list. If both face-plus-identity and
 * SMS-plus-card are offered it shows ChoosePwdVerificationFragment; otherwise it goes straight to
 * one path. The SMS path chains verifySms, then card, then setPwd. The identity path shows
 * IdentifyFragment, whose success calls go2FaceVerify and then setPwd. Final results go through
 * deal to the resetPwd controller, and isNeedVerifyMethodChooser decides whether failures of
 * intermediate steps are reported or ignored.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.ResetPwdController;
import com.netease.epay.sdk.psw.model.PwdVerifyMethod;
import com.netease.epay.sdk.psw.tickets.VerifyMethodTicket;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

public class ForgetPwdActivity extends FragmentLayoutActivity {

    /**
     * Set in handleVerifyMethod. While true, failures of the SMS, card and face steps are not
     * passed to deal, so the flow does not end and the chooser page stays available.
     */
    private boolean isNeedVerifyMethodChooser;

    /**
     * Returns null when no resetPwd controller is registered, and that null is then passed on to
     * the SMS request.
     */
    private String getCurrentBusinessType(){
        ResetPwdController controller = (ResetPwdController) ControllerRouter.getController("resetPwd");
        if(controller != null){
            return controller.getBusinessType();
        }
        return null;
    }

    /**
     * isSmsVerified is true when reached after a successful SMS step, and false on the fallback
     * used when no method list is available.
     */
    private void go2CardVerify(boolean isSmsVerified) {
        JSONObject jo = ControllerJsonBuilder.getCardJson(false, 7, false);
        LogicUtil.jsonPut(jo, "isSmsVerified", isSmsVerified);
        ControllerRouter.route("card", this, jo, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    go2PwdSetting();
                } else {
                    // With the chooser shown, a failure is dropped so the user can pick again;
                    // without it, the failure ends the flow through deal.
                    if(!isNeedVerifyMethodChooser){
                        deal(result);
                    }
                }
            }
        });
    }

    protected void go2FaceVerify() {
        JSONObject jo = ControllerJsonBuilder.getFaceJson("verify_noAudit", null);
        ControllerRouter.route("face", this, jo, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    go2PwdSetting();
                } else {
                    if(!isNeedVerifyMethodChooser){
                        deal(result);
                    }
                }
            }
        });
    }

    /**
     * Last step of every path. Its result, success or failure, always goes to deal.
     */
    private void go2PwdSetting() {
        JSONObject jo = ControllerJsonBuilder.getSetPwdJson(false, true);
        ControllerRouter.route("setPwd", this, jo, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                deal(result);
            }
        });
    }

    /**
     * Example: ["IDENTITYINFO_FACEDETECT","AUTHCODE_CARDINFO"] gives isFaceFirst true and shows
     * the chooser with face first; ["AUTHCODE_CARDINFO"] skips the chooser and calls go2SmsVerify;
     * ["FACE_DETECT"] becomes empty after removal and falls back to go2CardVerify(false).
     */
    private void handleVerifyMethod(PwdVerifyMethod pwdVerifyMethod) {
        if (pwdVerifyMethod != null
                && pwdVerifyMethod.resultList != null
                && pwdVerifyMethod.resultList.contains("FACE_DETECT")) {
            // 直接移除FACE_DETECT
            pwdVerifyMethod.resultList.remove("FACE_DETECT");
        }
        // A null response, a null list, or a list emptied by the removal above all lead to card
        // verification without an SMS step.
        if (pwdVerifyMethod == null
                || pwdVerifyMethod.resultList == null
                || pwdVerifyMethod.resultList.isEmpty()
        ) {
            go2CardVerify(false);
            return;
        }
        // Only the first entry sets the order, and any other first entry counts as SMS first.
        boolean isFaceFirst = "IDENTITYINFO_FACEDETECT".equals(pwdVerifyMethod.resultList.get(0));
        @ChoosePwdVerificationFragment.FirstType
        int firstType = isFaceFirst ? ChoosePwdVerificationFragment.identityAndface : ChoosePwdVerificationFragment.smsAndCard;
        isNeedVerifyMethodChooser = pwdVerifyMethod.resultList.contains("IDENTITYINFO_FACEDETECT")
                && pwdVerifyMethod.resultList.contains("AUTHCODE_CARDINFO");
        if (isNeedVerifyMethodChooser) {
            setContentFragment(ChoosePwdVerificationFragment.newFragment(firstType));
        } else {
            if (isFaceFirst) {
                go2IdentifyVerify();
            } else {
                go2SmsVerify();
            }
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void deal(ControllerResult result) {
        // A null result is ignored.
        if (result == null) {
            return;
        }
        // If no resetPwd controller is registered, the result is dropped.
        ResetPwdController controller = (ResetPwdController)ControllerRouter.getController("resetPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(result.code, result.msg, this));//在这里给出口，收敛结果
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE customCode) {
        // Exit codes are wrapped as a result so they take the same exit path as every other
        // outcome.
        deal(new ControllerResult(new BaseEvent(customCode, this)));
    }

    @Override
    public void interceptExit() {
        // Exits directly, with no confirmation step.
        realExit();
    }

    @Override
    protected void onCreateSdkActivity(final Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Runs independently of the method request below, and a failure leaves the flow
        // unaffected.
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData cfg) {
                DemoteCfgData.processRuleResult(ForgetPwdActivity.this, cfg.forgetPwdDegrade);
            }

            @Override
            public void onFail() {}

        });
        // On failure, fall reports the server retcode and retdesc through deal, ending the flow,
        // before running the default handling.
        Train.get(new VerifyMethodTicket(PwdVerifyMethod.class)).of(this).exe(new IReceiver<PwdVerifyMethod>(){

            @Override
            protected boolean fall(NewBaseResponse resp, OtherCase oc) {
                deal(new ControllerResult(resp.retcode, resp.retdesc));
                return super.fall(resp, oc);
            }

            @Override
            protected void success(PwdVerifyMethod res) {
                handleVerifyMethod(res);
            }
        });
    }

    @Override
    public Fragment getFirstFragment() {
        // Returns no initial fragment; content is set later by handleVerifyMethod or
        // go2IdentifyVerify.
        return null;
    }

    protected void go2IdentifyVerify() {
        JSONObject jo = new JsonBuilder().build();
        // Fetches the masked real name to show as the name hint. On failure IdentifyFragment is
        // still shown, without a mask, and returning true marks the failure as handled here.
        HttpClient.startRequest("get_identity_info.htm", jo, false, this, new NetCallback<IdentityData>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                IdentifyFragment identifyFragment = IdentifyFragment.getFragment(null);
                setContentFragment(identifyFragment);
                return true;
            }

            @Override
            public void success(FragmentActivity activity, IdentityData res) {
                String trueNameMask = null;
                // If the response or its identityInfo is null, the mask stays null and the default
                // hint is used.
                if(res != null && res.identityInfo != null){
                    trueNameMask = res.identityInfo.trueNameMask;
                }

                IdentifyFragment identifyFragment = IdentifyFragment.getFragment(trueNameMask);
                setContentFragment(identifyFragment);
            }
        });
    }

    protected void go2SmsVerify() {
        JSONObject jo = ControllerJsonBuilder.getSMSJson(null, null, false, getCurrentBusinessType());
        // Shows SMS verification as a full page, titled for forgotten payment password.
        LogicUtil.jsonPut(jo, "isFullPage", Boolean.TRUE);
        LogicUtil.jsonPut(jo, "title", "忘记支付密码");
        ControllerRouter.route("verifySms", this, jo, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    // When SMS succeeds, card verification follows and is told that SMS is already
                    // verified.
                    go2CardVerify(true);
                } else {
                    if(!isNeedVerifyMethodChooser){
                        deal(result);
                    }
                }
            }
        });
    }
}
