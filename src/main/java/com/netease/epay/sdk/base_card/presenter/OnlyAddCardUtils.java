/*
 * Handles a failed send-SMS response in the add-card-only flow and reports whether it dealt with
 * it. A redirect retcode is passed to an activity that implements RedirectHandler. Retcode 017212
 * starts face verification through the controller router. If verification succeeds, the supplied
 * send-SMS runnable runs again; otherwise the response's suggested actions are shown, if there are
 * any. For any other code it returns false, so the caller handles the failure itself.
 */
package com.netease.epay.sdk.base_card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * 仅添加银行卡的logic类
 */
public class OnlyAddCardUtils {

    /**
     * 处理发送短信验证码失败
     */
    public static boolean handlerSendSmsFailure(FragmentActivity actv, final NewBaseResponse response, final Runnable sendSmsRunnable) {
        //站点跳转
        if (actv instanceof RedirectHandler) {
            // The redirect check runs first, so a redirect retcode takes precedence over the face
            // check; response must be non-null here.
            if (((RedirectHandler) actv).isRedirectOccur(response.retcode)) {
                ((RedirectHandler) actv).handleRedirect(response.retcode, response.retdesc);
                return true;
            }
        }
        if ("017212".equals(response.retcode)) {
            // The face request is built for "verify" with the quickPayId from the failed response.
            JSONObject json = ControllerJsonBuilder.getFaceJson("verify", null, response.quickPayId);
            ControllerRouter.route("face", actv, json, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    if (controllerResult.isSuccess) { // 人脸认证成功之后 直接发短信
                        // The caller's runnable repeats the original SMS send.
                        sendSmsRunnable.run();
                    } else {
                        // When face verification fails and there are no suggested actions, nothing
                        // is shown.
                        if (response != null && response.suggestActions != null && response.suggestActions.size() > 0) {
                            boolean isActivity = false;
                            SuggestActionFragment fragment = SuggestActionFragment.newInstance(null, response.suggestActions, response.retcode, response.retdesc, false);
                            LogicUtil.showFragmentWithConfig(fragment, fragment.getClass().getSimpleName(), actv, isActivity, true);
                        }
                    }
                }
            });
            // Returns true right away; the face result arrives later through the callback.
            return true;
        }
        return false;
    }
}
