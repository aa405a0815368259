/*
 * Serves page requests about a client certificate by routing them to the "rsa" controller and
 * turning its result into a page reply. The message type picks the path: install routes with no
 * parameters, while sign, signWithInstall and uninstall send businessType 1, 3 and 4, and the two
 * signing types also pass signData. Replies carry BaseData.certificateProvider, and install,
 * signWithInstall and uninstall also write pay_hasCertificate and serverCertificateProvider into
 * the h5c controller's calling params. An invalid message gets code 3 and an unknown type gets
 * code 7.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.CertificateMsg;

import org.json.JSONObject;

public class CertificateHandler extends FinanceHandler<CertificateMsg> {
    private static final String OP_TYPE_INSTALL = "install";
    private static final String OP_TYPE_SIGN = "sign";
    private static final String OP_TYPE_SIGN_WITH_INSTALL = "signWithInstall";
    private static final String OP_TYPE_UNINSTALL = "uninstall";

    @Override
    protected CertificateMsg buildMsgFromJson(JSONObject jsonObject) {
        return new CertificateMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, CertificateMsg msg, JsCallback callback) {
        if (msg == null || !msg.validate()) {
            callback.confirm(FinanceRep.createRep(3, null, command));
        } else {
            if (TextUtils.equals(OP_TYPE_INSTALL, msg.type)) {
                handleInstall(getRealContext(context), msg, callback);
            } else if (TextUtils.equals(OP_TYPE_SIGN, msg.type)) {
                handleSign(getRealContext(context), callback, msg);
            } else if (TextUtils.equals(OP_TYPE_SIGN_WITH_INSTALL, msg.type)) {
                handleSignWithInstall(getRealContext(context), callback, msg);
            } else if (TextUtils.equals(OP_TYPE_UNINSTALL, msg.type)) {
                handleUninstall(getRealContext(context), callback);
            } else {
                callback.confirm(FinanceRep.createRep(7, null, command));
            }
        }
    }

    private void handleInstall(Context context, CertificateMsg msg, final JsCallback jsCallback) {
        ControllerRouter.route("rsa", context, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The controller's activity is finished here when it is an SdkActivity, before the
                // reply is built.
                if (result.activity instanceof SdkActivity) {
                    result.activity.finish();
                }
                // The reply code is 0 whether or not installation succeeded; the page reads the
                // outcome from installResult.
                JSONObject other = new JSONObject();
                LogicUtil.jsonPut(other, "installResult", result.isSuccess);
                LogicUtil.jsonPut(other, "certificateProvider", BaseData.certificateProvider);
                H5CController h5CController = (H5CController) ControllerRouter.getController("h5c");
                if (h5CController != null) {
                    // pay_hasCertificate mirrors the install outcome, true or false; the params
                    // are left alone when no h5c controller is registered.
                    LogicUtil.jsonPut(h5CController.getCallingParams(), "pay_hasCertificate", result.isSuccess);
                    LogicUtil.jsonPut(h5CController.getCallingParams(), "serverCertificateProvider", BaseData.certificateProvider);

                }

                FinanceRep rep = FinanceRep.createRep(0, "", command);
                rep.result = other;
                jsCallback.confirm(rep);
            }
        });
    }

    private void handleSign(Context context, final JsCallback jsCallback, CertificateMsg msg) {
        JSONObject params = new JSONObject();
        // The data to sign goes under pay_rca_sign_data, and the signature is read back from the
        // same key in the result's otherParams.
        LogicUtil.jsonPut(params, "businessType", 1);
        LogicUtil.jsonPut(params, "pay_rca_sign_data", msg.signData);
        ControllerRouter.route("rsa", context, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Success needs both isSuccess and otherParams; optString yields an empty paySign
                // if the key is missing, and a failure forwards the controller's code and message.
                if (result.isSuccess && result.otherParams != null) {
                    JSONObject other = new JSONObject();
                    LogicUtil.jsonPut(other, "paySign", result.otherParams.optString("pay_rca_sign_data"));
                    LogicUtil.jsonPut(other, "certificateProvider", BaseData.certificateProvider);
                    FinanceRep rep = FinanceRep.createRep(0, "", command);
                    rep.result = other;
                    jsCallback.confirm(rep);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });
    }

    private void handleSignWithInstall(Context context, final JsCallback jsCallback, CertificateMsg msg) {
        JSONObject params = new JSONObject();
        // Same flow as sign but with businessType 3, and on success it also records the
        // certificate state in the h5c controller.
        LogicUtil.jsonPut(params, "businessType", 3);
        LogicUtil.jsonPut(params, "pay_rca_sign_data", msg.signData);
        ControllerRouter.route("rsa", context, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess && result.otherParams != null) {
                    JSONObject other = new JSONObject();
                    LogicUtil.jsonPut(other, "paySign", result.otherParams.optString("pay_rca_sign_data"));
                    LogicUtil.jsonPut(other, "certificateProvider", BaseData.certificateProvider);

                    H5CController h5CController = (H5CController) ControllerRouter.getController("h5c");
                    if (h5CController != null) {
                        // This branch only runs when result.isSuccess is true, so
                        // pay_hasCertificate is always written as true here.
                        LogicUtil.jsonPut(h5CController.getCallingParams(), "pay_hasCertificate", result.isSuccess);
                        LogicUtil.jsonPut(h5CController.getCallingParams(), "serverCertificateProvider", BaseData.certificateProvider);
                    }

                    FinanceRep rep = FinanceRep.createRep(0, "", command);
                    rep.result = other;
                    jsCallback.confirm(rep);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });
    }

    private void handleUninstall(Context context, final JsCallback jsCallback) {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "businessType", 4);
        ControllerRouter.route("rsa", context, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    JSONObject other = new JSONObject();
                    LogicUtil.jsonPut(other, "certificateProvider", BaseData.certificateProvider);
                    H5CController h5CController = (H5CController) ControllerRouter.getController("h5c");
                    if (h5CController != null) {
                        // Inside the success branch !result.isSuccess is false, so
                        // pay_hasCertificate is set to false after an uninstall; a failed
                        // uninstall leaves the params untouched.
                        LogicUtil.jsonPut(h5CController.getCallingParams(), "pay_hasCertificate", !result.isSuccess);
                        LogicUtil.jsonPut(h5CController.getCallingParams(), "serverCertificateProvider", BaseData.certificateProvider);
                    }
                    FinanceRep rep = FinanceRep.createRep(0, "", command);
                    rep.result = other;
                    jsCallback.confirm(rep);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });
    }
}
