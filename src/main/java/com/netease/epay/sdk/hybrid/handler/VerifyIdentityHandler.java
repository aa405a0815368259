/*
 * Handles a hybrid web request to verify the user's identity. It parses the JSON into a
 * VerifyIdentityMsg, picks a native verification flow by verifyMode and reports back through the
 * JsCallback. Invalid input is answered at once with code 3, and an unknown mode with code 7. A
 * supported mode is routed through InnerRouterHelper with the shared controllerCallback, which
 * later confirms to the stored jsCallback with code 0 on success or 7 on failure, carrying a
 * VerifyResultRep body.
 */
package com.netease.epay.sdk.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.core.InnerRouterHelper;
import com.netease.epay.sdk.hybrid.msg.VerifyIdentityMsg;
import com.netease.epay.sdk.hybrid.rep.VerifyResultRep;

import org.json.JSONObject;

public class VerifyIdentityHandler extends FinanceHandler<VerifyIdentityMsg> {
    // 短密
    private static final String VERIFY_SHORTPWD = "shortPwd";
    // 长密
    private static final String VERIFY_LONGPWD = "longPwd";
    // 短信
    private static final String VERIFY_SMS = "SMS";
    // 快捷支付短信
    private static final String VERIFY_QP_RISK_SMS = "QUICK_PAY_RISK_SMS";
    // 快捷支付验证码
    private static final String VERIFY_QP_VVC = "QUICK_PAY_VVC";
    // 语音
    private static final String VERIFY_VOICE = "Voice";
    // 设备指纹
    private static final String VERIFY_TOUCHID = "touchID";
    // 刷脸
    private static final String VERIFY_FACE = "humanFace";
    // 刷脸有验
    private static final String FACE_WITH_VERIFY = "withVerify";
    // 刷脸无验
    private static final String FACE_WITHOUT_VERIFY = "withoutVerify";

    /**
     * Overwritten by each valid request; if a second request starts before the first flow reports
     * back, both results reach the newer callback.
     */
    private JsCallback jsCallback;

    @Override
    protected VerifyIdentityMsg buildMsgFromJson(JSONObject jsonObjectMsg) {
        return new VerifyIdentityMsg(jsonObjectMsg);
    }

    @Override
    protected void handleRequest(WebView webView, Context fa, VerifyIdentityMsg msg, JsCallback jsCallback) {
        // This early failure answers the jsCallback passed in directly and leaves the stored field
        // as it was.
        if (msg == null || !msg.isParamValid() || webView.getContext() == null) {
            ExceptionUtil.uploadSentry("EP1817_P");
            jsCallback.confirm(createRep(3, null));
            return;
        }
        this.jsCallback = jsCallback;

        // 根据验证方式选择验证身份流程
        String verifyMode = msg.verifyMode;
        // An empty or missing faceVerifyType falls back to withVerify, which selects the plain
        // face-verification route.
        String faceVerifyType;
        if (TextUtils.isEmpty(msg.faceVerifyType)) {
            faceVerifyType = FACE_WITH_VERIFY;
        } else {
            faceVerifyType = msg.faceVerifyType;
        }

        // Each supported case returns right after routing, and its answer arrives later through
        // controllerCallback; only the default case answers the page at once.
        switch (verifyMode) {
            case VERIFY_SHORTPWD:
                InnerRouterHelper.routeToVerifyPwd(fa, msg.uuid, null, null, controllerCallback);
                return;
            case VERIFY_TOUCHID:
                InnerRouterHelper.routeToVerifyFinger(fa, msg.uuid, null, controllerCallback);
                return;
            case VERIFY_SMS:
                InnerRouterHelper.routeToVerifySms(fa, null, msg.uuid, null, false, null, controllerCallback);
                return;
            case VERIFY_FACE:
                if (TextUtils.equals(faceVerifyType, FACE_WITH_VERIFY)) {
                    InnerRouterHelper.routeToVerifyFace(fa, msg.uuid, null, controllerCallback);
                } else if (TextUtils.equals(faceVerifyType, FACE_WITHOUT_VERIFY)) {
                    InnerRouterHelper.routeToVerifyFaceForModifySecretSecurityPhoneNumber(fa, msg.uuid, controllerCallback);
                }
                return;
            case VERIFY_LONGPWD:
                InnerRouterHelper.routeToVerifyLongPwd(fa, msg.uuid, null, null, controllerCallback);
                return;
            case VERIFY_VOICE:
                // Voice reuses the SMS route; the two calls differ only in an empty string instead
                // of null for the fourth argument and true instead of false for the fifth.
                InnerRouterHelper.routeToVerifySms(fa, null, msg.uuid, "", true, null, controllerCallback);
                return;
            case VERIFY_QP_RISK_SMS:
                // The two quick-pay modes take the target quick-pay id and masked mobile from the
                // message and differ from each other only in the fifth argument.
                InnerRouterHelper.routeToVerifySms(fa, msg.targetQuickPayId, msg.uuid, "", false, msg.targetMaskMobile, controllerCallback);
                return;
            case VERIFY_QP_VVC:
                InnerRouterHelper.routeToVerifySms(fa, msg.targetQuickPayId, msg.uuid, "", true, msg.targetMaskMobile, controllerCallback);
                return;
            default:
                ExceptionUtil.uploadSentry("EP1818_P");
                FinanceRep rep = createRep(7, null);
                // retDesc tells the page that this verification method is not supported yet.
                rep.retDesc = "暂不支持该方式验证";
                jsCallback.confirm(rep);
        }
    }

    /**
     * Built as a field initializer, so one callback instance serves every request on this handler
     * and reads jsCallback when the result arrives, not when routing starts.
     */
    private ControllerCallback controllerCallback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult result) {
            if (result.isSuccess) {
                //成功，使用回调
                VerifyResultRep verifyResultRep = new VerifyResultRep(result.code, result.msg, true);
                if (result.otherParams != null) {
                    // verifyId is added only when the result carries otherParams; a missing key
                    // yields optString's empty string.
                    verifyResultRep.verifyId = result.otherParams.optString("verifyId");
                }
                jsCallback.confirm(createRep(0, verifyResultRep.toJsonObject()));
            } else {
                //失败， 使用回调
                VerifyResultRep verifyResultRep = new VerifyResultRep(result.code, result.msg, false);
                jsCallback.confirm(createRep(7, verifyResultRep.toJsonObject()));
            }
        }
    };
}
