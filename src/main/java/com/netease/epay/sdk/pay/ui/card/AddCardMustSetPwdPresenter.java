/*
 * Decides whether adding a card must first set a short pay password, and sets that password after
 * the card is signed. preSignPayCard returns true when BaseData.hasShortPwd is false. If a value
 * from the pay controller's getA is already present it goes straight to the addCardNextStep hook;
 * otherwise it routes to "setPwd" after a delay, and afterSetPwd saves the returned psw.
 * justTrySetPassword then sends dwspDecode to set_short_pay_pwd, clears it, and succGoNext returns
 * to PayingActivity for a USEABLE card.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardMustSetPwdPresenter {
    //绑卡是否必须设置快捷支付密码
    public boolean mustSetPassWord = false;
    /**
     * Non-empty means a password value is waiting to be sent by justTrySetPassword. It is filled
     * from controller.getA or the setPwd result, and cleared by clearData.
     */
    public String dwspDecode = null;

    //预绑卡之前。如果无密码则进入密码设置Fragment
    public boolean preSignPayCard(final FragmentActivity activity) {
        // When a short password already exists, nothing else happens and false is returned.
        mustSetPassWord = !BaseData.hasShortPwd;
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            dwspDecode = controller.getA();
        }
        if (mustSetPassWord) {
            if (!TextUtils.isEmpty(dwspDecode)) {
                //已输过密码，直接进入下一步
                addCardNextStep();//进入下一步，用户不用点
            } else {
                //延迟200毫秒
                Handler h = new Handler();
                // A new Handler needs a Looper on the calling thread, so this method must run on a
                // Looper thread such as the UI thread.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        routeToSetPwd(activity);
                    }
                }, 200);
            }
        }
        return mustSetPassWord;
    }

    protected void addCardNextStep() {
        //留待子类重写，强制走下一步继续绑卡
    }

    protected boolean isNeedSetPwd() {
        return true;
    }

    private void routeToSetPwd(final FragmentActivity activity) {
        JSONObject setPwdJson = ControllerJsonBuilder.getSetPwdJson(isNeedSetPwd(), false, null, 2);
        ControllerRouter.CallBack callback = new ControllerRouter.CallBack() {
            @Override
            public void onComplete(ControllerResult result) {
                // A failed result calls nothing further, so the add-card flow does not continue.
                if (result.isSuccess) {
                    afterSetPwd(result);
                }
            }
        };
        ControllerRouter.route("setPwd", activity, setPwdJson, callback);
    }

    //设置密码完成后调用
    protected void afterSetPwd(ControllerResult result) {
        // psw is read only when the controller exists and otherParams is non-null; a missing key
        // is handled as a JSONException. addCardNextStep runs in every case, even without a psw.
        if (result.isSuccess) {
            try {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    if (result.otherParams != null) {
                        dwspDecode = result.otherParams.getString("psw");
                        controller.setA(dwspDecode);
                    }
                }
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1930_P");
            }
        }
        addCardNextStep();//进入下一步，用户不用点
    }

    public void clearData() {
        dwspDecode = null;
    }

    public void exit(FragmentActivity activity, String event, String data) {
        // Without a pay controller the event is dropped and only the activity is finished.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            payController.deal(new BaseEvent(event, data, activity));
        } else {
            activity.finish();
        }
    }

    //签约卡操作结束，设置密码
    public void justTrySetPassword(final FragmentActivity act, final SignCardData resp) {
        if (!TextUtils.isEmpty(dwspDecode)) {
            JSONObject data = new JsonBuilder().addBizType().build();
            LogicUtil.jsonPut(data, "shortPayPwd", dwspDecode);
            LogicUtil.jsonPut(data, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            // succGoNext runs in this callback whether or not the password was set; a failure is
            // also reported as EP1954.
            HttpClient.startRequest("set_short_pay_pwd.htm", data, false, act, new SetPwdNetCallBack(act) {
                @Override
                protected void goNextStep(boolean isSuccess) {
                    if (resp != null) {
                        succGoNext(act, resp);
                    }
                    if (!isSuccess) {
                        SWBuilder builder = new SWBuilder();
                        builder.action("OneKeyAddCardPaySetPwdFail").errorCode("EP1954");
                        PacManHelper.eat(builder.build());
                    }
                }
            });
            // Clears dwspDecode right after the request starts, not when it completes.
            clearData();
        } else {
            if (resp != null) {
                succGoNext(act, resp);
            }
        }
    }

    /**
     * Only a USEABLE card sets quickPayId and restarts PayingActivity. The activity is finished
     * and both cross-module flags are set to true in every case, even with a null resp.
     */
    private void succGoNext(FragmentActivity activity, SignCardData resp) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && resp != null && resp.cardInfo != null) {
            if ("USEABLE".equals(resp.cardInfo.useable)) {//可用（绑卡完成后状态）
                payController.quickPayId = resp.cardInfo.getBankQuickPayId();
                PayingActivity.startActivity(activity);
            }
        }
        if (activity != null) {
            activity.finish();
        }
        PayCrossModuleData.isOnlyAddCardSucc = true;
        PayCrossModuleData.isPayMethodVerifySuccess = true;
    }

}
