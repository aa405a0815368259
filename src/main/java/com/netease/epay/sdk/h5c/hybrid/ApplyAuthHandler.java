/*
 * Handles a page's request for a runtime permission, currently only the camera, by delegating to
 * the hosting SdkActivity and reporting the outcome to JavaScript. handleRequest answers with code
 * 3 for a missing view, message or type, for a host that is not an SdkActivity and for unsupported
 * types. handleRequestAuth stores the message, callback, request code and permission in fields.
 * The activity then reads them back through the SdkH5cPermissionDelegate getters and answers
 * through onSDKPermissionGranted or onSDKPermissionDenied.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.simpleimpl.SdkH5cPermissionDelegate;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.ApplyAuthMsg;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// 申请权限
public class ApplyAuthHandler extends FinanceHandler<ApplyAuthMsg> implements SdkH5cPermissionDelegate {
    @Override
    protected ApplyAuthMsg buildMsgFromJson(JSONObject objMsg) {
        return new ApplyAuthMsg(objMsg);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, ApplyAuthMsg msg, JsCallback jsCallback) {
        if (webView == null || msg == null || msg.type == null) {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }

        Context pc = getRealContext(webView.getContext());
        if (!(pc instanceof SdkActivity)) {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }

        // Example: type "location" is not in SUPPORT_TYPES, so it is answered with code 3 and the
        // message 当前版本不支持：location.
        if (!isValidType(msg.type)) {
            jsCallback.confirm(FinanceRep.createRep(3, "当前版本不支持：" + msg.type, command));
            return;
        }

        SdkActivity sdkActivity = (SdkActivity) pc;
        handleRequestAuth(sdkActivity, msg, jsCallback);
    }

    public final String TYPE_CAMERA = "camera";

    private final List<String> SUPPORT_TYPES = Collections.singletonList(TYPE_CAMERA);

    private boolean isValidType(String type) {
        return SUPPORT_TYPES.contains(type);
    }

    private static final int REQ_CODE_APPLY_CAMERA = 1001;

    /**
     * These four fields hold the pending request between handleRequestAuth and the delegate
     * callbacks; a new request on the same handler overwrites them.
     */
    private int currentRequestCode = 0;
    private String currentRequestPermission = "";
    private ApplyAuthMsg applyAuthMsg;
    private JsCallback jsCallback;

    private void handleRequestAuth(SdkActivity context, ApplyAuthMsg msg, JsCallback jsCallback) {
        applyAuthMsg = msg;
        if (TextUtils.equals(applyAuthMsg.type, TYPE_CAMERA)) {
            this.jsCallback = jsCallback;
            currentRequestCode = REQ_CODE_APPLY_CAMERA;
            currentRequestPermission = Manifest.permission.CAMERA;
            // The fields are set before this call so the delegate getters already report this
            // request; the answer comes back later through onSDKPermissionGranted or
            // onSDKPermissionDenied with REQ_CODE_APPLY_CAMERA.
            context.requestSDKPermission(REQ_CODE_APPLY_CAMERA, this, Manifest.permission.CAMERA);
        } else {
            jsCallback.confirm(FinanceRep.createRep(3, "不支持的权限类型：" + msg.type, command));
        }
    }

    @Override
    public String getPermissionOpenWarming() {
        // Returns an empty string until a request has been stored.
        if (applyAuthMsg != null) {
            return applyAuthMsg.permissionOpenWarming;
        }
        return "";
    }

    @Override
    public int getRequestCode() {
        return currentRequestCode;
    }

    @Override
    public String getRequestPermission() {
        return currentRequestPermission;
    }

    @Override
    public void onSDKPermissionGranted(int requestCode) {
        // Callbacks with any other request code are ignored. Grant and denial both use code 0 and
        // differ only in result.granted, so the page must read that flag.
        if (requestCode == REQ_CODE_APPLY_CAMERA) {
            if (jsCallback != null) {
                FinanceRep rep = FinanceRep.createRep(0, null, command);
                rep.result = new JSONObject();
                LogicUtil.jsonPut(rep.result, "granted", true);
                jsCallback.confirm(rep);
            }
        }
    }

    @Override
    public void onSDKPermissionDenied(int requestCode, String permission) {
        if (requestCode == REQ_CODE_APPLY_CAMERA) {
            if (jsCallback != null) {
                FinanceRep rep = FinanceRep.createRep(0, "用户拒绝了权限申请", command);
                rep.result = new JSONObject();
                LogicUtil.jsonPut(rep.result, "granted", false);
                jsCallback.confirm(rep);
            }
        }
    }
}
