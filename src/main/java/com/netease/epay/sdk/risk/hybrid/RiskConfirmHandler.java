/*
 * Answers a web page's risk-confirm request and, when the WebView is hosted by an SdkActivity,
 * starts face recognition. The page gets success right away. A later successful face result is
 * forwarded as a BaseEvent to the "risk" controller, if one is registered, and the hosting
 * activity is then finished.
 */
package com.netease.epay.sdk.risk.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;
import com.netease.epay.sdk.risk.hybrid.msg.RiskConfirmMsg;

import org.json.JSONObject;

public class RiskConfirmHandler extends FinanceHandler<RiskConfirmMsg> {

    @Override
    protected void handleRequest(WebView v, Context context, RiskConfirmMsg msg, final JsCallback callback) {
        // A null message is answered with code 3, and no face flow starts.
        if (msg == null) {
            callback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }
        SdkActivity actv = null;
        // The face route needs an SdkActivity both to start from and to finish afterwards; any
        // other host skips the face flow but still receives code 0.
        if (v != null && v.getContext() instanceof SdkActivity) {
            actv = (SdkActivity) v.getContext();
        }
        if (actv != null) {
            startFace(actv, msg.qrFaceToken);
        }
        // Code 0 is sent before the face result exists, so it only reports that the request was
        // accepted.
        callback.confirm(createRep(0, null));
    }

    @Override
    protected RiskConfirmMsg buildMsgFromJson(JSONObject bodyObj) {
        return new RiskConfirmMsg(bodyObj);
    }

    /**
     * 开启人脸识别，成功后若存在风控流程则返回event给风控，并关闭当前页面
     */
    private void startFace(final SdkActivity actv, String qrFaceToken) {
        final RiskController controller = (RiskController) ControllerRouter.getController("risk");
        String businessType = "fraud_verify";
        // When the risk controller's fromBaseVerify flag is set, the business type becomes
        // "fraud_base_verify" instead of "fraud_verify".
        if(controller != null && controller.fromBaseVerify){
            businessType = "fraud_base_verify";
        }
        JSONObject params = ControllerJsonBuilder.getFaceJson(businessType, qrFaceToken);
        ControllerRouter.route("face", actv, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A result that is not successful is ignored, and the activity stays open.
                if (result.isSuccess) {
                    if (controller != null) {
                        controller.deal(new BaseEvent(result.code, result.msg));
                    }
                    actv.finish();
                }
            }
        });
    }
}
