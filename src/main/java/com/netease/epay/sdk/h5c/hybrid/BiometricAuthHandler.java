/*
 * Bridges page requests for fingerprint features to the SDK: open and close go through the
 * "finger" controller route, deleteToken goes straight to FingerPrintHelper, and openSilently and
 * verify start an on-device FingerPrintHelper authentication whose outcome arrives later through
 * onAuthenticationSucceeded or onAuthenticationFail. While such an authentication runs, the helper
 * and a list of pending page callbacks are registered on the H5cWebView, and the handler observes
 * the SdkActivity lifecycle. cancelFingerprint is the one teardown path: it stops the helper,
 * drops both registered objects, stops observing the lifecycle and answers still-pending
 * callbacks, and it runs on success, lock-out, stopVerify and activity destroy.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.HybridLifeCycle;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.BiometricAuthMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * depends on baseData
 */

public class BiometricAuthHandler extends FinanceHandler<BiometricAuthMsg> implements LifecycleObserver, FingerPrintHelper.SimpleAuthenticationCallback, HybridLifeCycle {

    /**
     * The callback of the most recent valid request other than close or deleteToken; fingerprint results from
     * onAuthenticationSucceeded and onAuthenticationFail are answered through it, so a newer
     * request redirects them.
     */
    private JsCallback jsCallback;
    /**
     * The message of the same most recent stored request; onAuthenticationFail reads its
     * internalCallback to decide where a failure that is not a lock-out is reported.
     */
    private BiometricAuthMsg biometricAuthMsg;
    /**
     * Set whenever a request arrives from an H5cWebView; it holds the running FingerPrintHelper
     * and the pending callback list as registered objects, and cancelFingerprint does nothing
     * while it is null.
     */
    private H5cWebView h5cWebView;
    private static final String OP_TYPE_OPEN = "openBiometric";
    private static final String OP_TYPE_VERIFY = "verify";
    private static final String OP_TYPE_OPEN_SILENTLY = "openSilently";
    private static final String OP_TYPE_STOP_VERIFY = "stopVerify";
    private static final String OP_TYPE_CLOSE = "close";
    private static final String OP_TYPE_DELETE_TOKEN = "deleteToken";

    /**
     * Registration key on the web view for the FingerPrintHelper currently authenticating.
     */
    private static final String KEY_OBJ_FINGERPRINT = "fingerprint";

    /**
     * Registration key for the List of JsCallback objects waiting on the current authentication;
     * each successful start of openSilently or verify appends one.
     */
    public static final String KEY_OBJ_PENDING_CALLBACK = "pendingCallback";

    @Override
    protected BiometricAuthMsg buildMsgFromJson(JSONObject jsonObject) {
        return new BiometricAuthMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BiometricAuthMsg biometricAuthMsg, JsCallback callback) {
        // A null or invalid message is answered with code 3 in the else branch.
        if (biometricAuthMsg != null && biometricAuthMsg.validate()) {
            // Stored before dispatch, except for close and deleteToken, so the authentication
            // callbacks, which arrive later, can read the message and callback of this request.
            if (!TextUtils.equals(OP_TYPE_CLOSE, biometricAuthMsg.type)
                    && !TextUtils.equals(OP_TYPE_DELETE_TOKEN, biometricAuthMsg.type)) {
                this.biometricAuthMsg = biometricAuthMsg;
                this.jsCallback = callback;
            }
            // The type checks are separate ifs rather than else-ifs, but the type strings all
            // differ, so at most one branch runs; a valid message with any other type gets no
            // reply.
            if (TextUtils.equals(OP_TYPE_OPEN, biometricAuthMsg.type)) {
                handleOpen(getRealContext(context), biometricAuthMsg, callback);
            }
            // open runs before this assignment because it does not use the web view; the later
            // branches and cancelFingerprint read the field.
            if (webView instanceof H5cWebView) {
                h5cWebView = (H5cWebView) webView;
            }
            if (TextUtils.equals(OP_TYPE_OPEN_SILENTLY, biometricAuthMsg.type)) {
                handleOpenSilently(webView, context, callback, biometricAuthMsg);
            }
            if (TextUtils.equals(OP_TYPE_VERIFY, biometricAuthMsg.type)) {
                handleVerify(webView, context, callback, biometricAuthMsg);
            }
            if (TextUtils.equals(OP_TYPE_CLOSE, biometricAuthMsg.type)) {
                handleClose(getRealContext(context), callback, biometricAuthMsg);
            }
            if (TextUtils.equals(OP_TYPE_STOP_VERIFY, biometricAuthMsg.type)) {
                // The stopVerify callback was just stored as jsCallback, so cancelFingerprint
                // answers every pending verify callback with code 8, while this request itself
                // gets code 0 on the next line.
                cancelFingerprint("stopVerify");
                callback.confirm(createRep(0, null));
            }
            if (TextUtils.equals(OP_TYPE_DELETE_TOKEN, biometricAuthMsg.type)) {
                handleDeleteToken(context, callback, biometricAuthMsg);
            }
        } else {
            callback.confirm(FinanceRep.createRep(3, null, command));
        }
    }

    /**
     * Calling this again after a first run only logs, since both registered objects are already
     * removed and the pending list is gone.
     */
    private void cancelFingerprint(String reason) {
        LogUtil.i("cancelFingerprint: %s", reason);
        if (h5cWebView != null) {
            FingerPrintHelper fingerPrintHelper = (FingerPrintHelper) h5cWebView.getObj(KEY_OBJ_FINGERPRINT);
            if (fingerPrintHelper != null) {
                fingerPrintHelper.stopAuthenticate();
            }
            h5cWebView.removeObj(KEY_OBJ_FINGERPRINT);
            LogUtil.d("FingerPrint", "cancel fingerprint " + fingerPrintHelper);
            // Detaches the lifecycle observer so a later ON_DESTROY does not call back into this
            // handler for a finished authentication.
            if (getRealContext(h5cWebView.getContext()) instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) getRealContext(h5cWebView.getContext())).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.removeObserver(this);
                }
            }
            List<JsCallback> callbacks = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
            if (callbacks != null && !callbacks.isEmpty()) {
                for (JsCallback back : callbacks) {
                    // Skips expired callbacks and the current jsCallback, which is answered
                    // separately; on success it has already received the token. For example,
                    // reason "stopVerify" gives code 8, while "success", "page destroy" or a
                    // lock-out give code 7.
                    if (!back.isExpired() && jsCallback != back) {
                        back.confirm(createRep(TextUtils.equals(OP_TYPE_STOP_VERIFY, reason) ? 8 : 7,
                                null));
                    }
                }
            }
            // The list is dropped even when empty, so the next openSilently or verify starts a
            // fresh one.
            h5cWebView.removeObj(KEY_OBJ_PENDING_CALLBACK);
        }
    }

    private void handleOpen(Context context, BiometricAuthMsg msgObj, final JsCallback jsCallback) {
        // Devices without fingerprint support get code 7 without routing.
        if (!LogicUtil.isSupportFingerPrint(context)) {
            jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
        } else {
            // The "finger" controller gets the open scene plus h5cScene and accountId; success
            // maps to code 0 and failure passes the controller's code and message on unchanged.
            JSONObject params = ControllerJsonBuilder.getFingerOpenDirectly(msgObj.openScene);
            LogicUtil.jsonPut(params, "h5cScene", msgObj.h5cScene);
            LogicUtil.jsonPut(params, "accountId", msgObj.accountId);
            ControllerRouter.route("finger", context, params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        jsCallback.confirm(FinanceRep.createRep(0, null, command));
                    } else {
                        jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                    }
                }
            });
        }
    }

    private void handleOpenSilently(WebView webView, Context context, JsCallback jsCallback, BiometricAuthMsg bioemetricAuthMsg) {
        if (webView instanceof H5cWebView) {
            h5cWebView = (H5cWebView) webView;
            // Observing the activity lifecycle lets onDestroy cancel authentication when the
            // page's activity is destroyed.
            if (context instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) context).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(this);
                }
            }
            if (!LogicUtil.isSupportFingerPrint(context)) {
                jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
            } else {
                // Unlike verify, this path calls generateToken before authenticate and sets no
                // purpose.
                FingerPrintHelper helper = new FingerPrintHelper(context);
                if (!TextUtils.isEmpty(bioemetricAuthMsg.accountId)) {
                    helper.setRequestAccountId(bioemetricAuthMsg.accountId);
                }
                helper.setCallback(this);
                helper.generateToken();
                // Only a started authentication is registered and its callback queued; a refused
                // start is answered with code 7 at once, so that callback never waits.
                if (helper.authenticate()) {
                    h5cWebView.registerObj(KEY_OBJ_FINGERPRINT, helper);
                    LogUtil.d("FingerPrint", "create new fingerprint " + helper);
                    // The list is fetched and re-registered, so several requests started before a
                    // result all wait on the same list.
                    List<JsCallback> callbacks = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
                    if (callbacks == null) {
                        callbacks = new ArrayList<>();
                    }
                    callbacks.add(jsCallback);
                    h5cWebView.registerObj(KEY_OBJ_PENDING_CALLBACK, callbacks);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(7, null, command));
                }
            }
        } else {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
        }
    }

    private void handleVerify(WebView webView, Context
            context, JsCallback jsCallback, BiometricAuthMsg biometricAuthMsg) {
        if (webView instanceof H5cWebView) {
            h5cWebView = (H5cWebView) webView;
            if (context instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) context).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(this);
                }
            }
            // API levels below 23 are rejected with code 3 and a message carrying the level, e.g.
            // 22, before any helper is created.
            if (Build.VERSION.SDK_INT < 23) {
                jsCallback.confirm(FinanceRep.createRep(3, "os版本过低：" + Build.VERSION.SDK_INT, command));
            } else {
                FingerPrintHelper helper = new FingerPrintHelper(context);
                if (!TextUtils.isEmpty(biometricAuthMsg.accountId)) {
                    helper.setRequestAccountId(biometricAuthMsg.accountId);
                }
                if (!LogicUtil.isSupportFingerPrint(context)) {
                    jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
                } else {
                    helper.setCallback(this);
                    // Purpose is set to 2 and no token is generated before authenticating;
                    // registration afterwards matches handleOpenSilently.
                    helper.setPurpose(2);
                    if (helper.authenticate()) {
                        LogUtil.d("FingerPrint", "create new fingerprint " + helper);
                        h5cWebView.registerObj(KEY_OBJ_FINGERPRINT, helper);
                        List<JsCallback> callbacks = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
                        if (callbacks == null) {
                            callbacks = new ArrayList<>();
                        }
                        callbacks.add(jsCallback);
                        h5cWebView.registerObj(KEY_OBJ_PENDING_CALLBACK, callbacks);
                    } else {
                        jsCallback.confirm(FinanceRep.createRep(7, null, command));
                    }
                }
            }
        } else {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
        }
    }

    private void handleClose(Context context, final JsCallback
            jsCallback, BiometricAuthMsg msgObj) {
        // Builds the "finger" request from getFingerJson with arguments 2, false and null plus
        // accountId; success maps to code 0, otherwise the controller's code and message are
        // returned.
        JSONObject params = ControllerJsonBuilder.getFingerJson(2, false, null);
        LogicUtil.jsonPut(params, "accountId", msgObj.accountId);
        ControllerRouter.route("finger", context, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    jsCallback.confirm(FinanceRep.createRep(0, null, command));
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });
    }

    private void handleDeleteToken(Context context, JsCallback
            callback, BiometricAuthMsg biometricAuthMsg) {
        if (!LogicUtil.isSupportFingerPrint(context)) {
            callback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
        } else {
            String accountId = biometricAuthMsg.accountId;
            // An empty or null accountId falls back to the current account from BaseData; the
            // reply is code 0 once deleteToken returns.
            FingerPrintHelper.deleteToken(TextUtils.isEmpty(accountId) ? BaseData.getCurrentAccountId() : accountId, context);
            callback.confirm(FinanceRep.createRep(0, "删除token成功", command));
        }
    }

    @Override
    public void onAuthenticationFail(boolean isLock, FingerPrintHelper.ErrorInfo lockedInfo) {
        // On lock-out the session is torn down first, so other pending callbacks get code 7 before
        // the stored callback gets the detailed reply.
        if (isLock) {
            cancelFingerprint("onAuthenticationFail isLock");
        }
        // Every reply here uses code 7 with result.isLocked; errorCode and msg are added only when
        // lockedInfo is present.
        FinanceRep rep = FinanceRep.createRep(7, "", command);
        rep.result = new JSONObject();
        LogicUtil.jsonPut(rep.result, "isLocked", isLock);
        if (isLock && jsCallback != null) {
            if (lockedInfo != null) {
                LogicUtil.jsonPut(rep.result, "errorCode", lockedInfo.code);
                LogicUtil.jsonPut(rep.result, "msg", lockedInfo.msg);
            }
            jsCallback.confirm(rep);
        } else if (biometricAuthMsg != null && !TextUtils.isEmpty(biometricAuthMsg.internalCallback)) {
            if (jsCallback != null && lockedInfo != null) {
                LogicUtil.jsonPut(rep.result, "errorCode", lockedInfo.code);
                LogicUtil.jsonPut(rep.result, "msg", lockedInfo.msg);
                jsCallback.newInstance(biometricAuthMsg.internalCallback).confirm(rep);
            }
        }
    }

    @Override
    public void onAuthenticationSucceeded(String rawToken) {
        JSONObject result = new JSONObject();
        // The raw token is suffixed with the top bus's sessionId and RSA-encoded with BaseData's
        // public key before being sent as result.token.
        String token = RSA.encode(BaseData.getPK(), rawToken + ControllerRouter.getTopBus().sessionId);
        LogicUtil.jsonPut(result, "token", token);
        FinanceRep rep = FinanceRep.createRep(0, "", command);
        rep.result = result;
        // The stored callback is answered before cancelFingerprint, which then skips it, so it
        // gets exactly one reply.
        jsCallback.confirm(rep);
        cancelFingerprint("success");
    }

    /**
     * Registered as a lifecycle observer, this runs on the activity's ON_DESTROY; as a
     * HybridLifeCycle method it can also be called directly, and either way it only tears down.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void onDestroy() {
        cancelFingerprint("page destroy");
    }
}
