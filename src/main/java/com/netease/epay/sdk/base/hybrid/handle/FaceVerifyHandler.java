/*
 * Handles the page's face-verification result. It acknowledges the call with code 0 before
 * anything else, whatever the outcome. It then closes the hosting Activity and passes a pass or
 * fail event to the controller routed under "faceH5", so the controller rather than the page
 * decides what follows.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.hybrid.msg.FaceVerifyResultMsg;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class FaceVerifyHandler extends FinanceHandler<FaceVerifyResultMsg> {
    @Override
    protected FaceVerifyResultMsg buildMsgFromJson(JSONObject data) {
        return new FaceVerifyResultMsg(data);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, FaceVerifyResultMsg msg, JsCallback callback) {
        // The reply goes out first, so the page is answered no matter what the Activity teardown
        // or the controller dispatch does afterwards.
        FinanceRep rep = FinanceRep.createRep(0, command);
        callback.confirm(rep);
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
        BaseController controller = (BaseController) ControllerRouter.getController("faceH5");
        // Only a passing result gives the context to the event, and only when it is a
        // FragmentActivity; otherwise the event gets null.
        if (msg.isPass) {
            controller.deal(new BaseEvent("000000", "恭喜你，人脸识别通过！", context instanceof FragmentActivity? ((FragmentActivity) context) : null));
        }else {
            // A failure carries the page-supplied detailMsg as its message, with no context
            // attached.
            controller.deal(new BaseEvent("FC01d8", msg.detailMsg));
        }
    }
}
