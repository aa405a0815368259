/*
 * Bridges a page's face-verification request to the native face flow and returns the outcome as
 * JSON. A null message is answered at once, as is a device without face support. Otherwise a
 * request JSON is passed to ControllerRouter.route under "face", and that callback builds the
 * reply. Each branch ends in a jsCallback.confirm call.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.FaceDetectMsg;

import org.json.JSONObject;

/**
 * @Description: 人脸识别
 */
public class FaceDetectHandler extends FinanceHandler<FaceDetectMsg> {

    @Override
    protected FaceDetectMsg buildMsgFromJson(JSONObject jsonObject) {
        return new FaceDetectMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, FaceDetectMsg jsMsg, final JsCallback jsCallback) {
        if (jsMsg == null) {
            // A null message gets code 3 with no message and no result, so the page still gets an
            // answer.
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }

        // 不支持人脸SDK时直接返回不支持
        if (!ControllerRouter.isSupportFaceSdk()) {
            JSONObject result = new JSONObject();
            LogicUtil.jsonPut(result, "errorMsg", "不支持人脸识别");
            LogicUtil.jsonPut(result, "isSupportFaceDetect", false);
            // Code 0 with isSupportFaceDetect false lets the page tell a missing face capability
            // apart from a failed verification.
            FinanceRep rep = FinanceRep.createRep(0, "", command);
            rep.result = result;
            jsCallback.confirm(rep);

            return;
        }

        // The request carries the page's biz type and scene type, and the two null arguments are
        // left unset. The page's h5cFaceBizInfo is added next so it travels with the request.
        JSONObject jsonObject = ControllerJsonBuilder.getFaceJson(jsMsg.faceDetectBizType, null, null, jsMsg.sceneType);
        LogicUtil.jsonPut(jsonObject, "h5cFaceBizInfo", jsMsg.h5cFaceBizInfo);

        ControllerRouter.route("face", context, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject jsonObject = new JSONObject();
                // Trace: a result code of "FC01d9" gives isFaceDegrade true and
                // isSupportFaceDetect false. Any other code, including null, gives the reverse.
                boolean isFaceDegrade = TextUtils.equals(result.code, "FC01d9");
                boolean isSupportFaceDetect = !TextUtils.equals(result.code, "FC01d9");

                LogicUtil.jsonPut(jsonObject, "isSuccess", result.isSuccess);
                LogicUtil.jsonPut(jsonObject, "errorMsg", result.msg);
                LogicUtil.jsonPut(jsonObject, "errorCode", result.code);
                LogicUtil.jsonPut(jsonObject, "isSupportFaceDetect", isSupportFaceDetect);
                LogicUtil.jsonPut(jsonObject, "isFaceDegrade", isFaceDegrade);

                // suggestChannel and verifyId are copied only when otherParams exists; opt yields
                // null for an absent key.
                if (result.otherParams != null) {
                    LogicUtil.jsonPut(jsonObject, "suggestChannel", result.otherParams.opt("suggestChannel"));
                    LogicUtil.jsonPut(jsonObject, "verifyId", result.otherParams.opt("verifyId"));
                }

                // The reply code is 0 whatever isSuccess says, so the page must read isSuccess and
                // errorCode from the result object.
                FinanceRep financeRep = FinanceRep.createRep(0, "", command);
                financeRep.result = jsonObject;

                jsCallback.confirm(financeRep);
            }
        });
    }

}
