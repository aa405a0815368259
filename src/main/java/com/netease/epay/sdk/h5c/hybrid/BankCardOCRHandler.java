/*
 * Lets a page start the bank-card scanner and receive the scanned card through a named JavaScript
 * function. handleRequest acknowledges every valid call at once. Only when the message names a
 * callback does it derive a second callback for that name and route to the bankcardScan
 * controller. handleOcrResult turns the controller result into a reply. On success it sends the
 * card number, quality value, warning codes and optionally the card image; code FC001G restarts
 * the scan, and code 441001 sends a hideOcrEntry flag.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.OpenOCRMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardOCRHandler extends FinanceHandler<OpenOCRMsg> {
    private static void handleOcrAction(Context context, OpenOCRMsg msg, JsCallback jsCallback) {
        final OpenOCRMsg openOCRMsg = msg;
        final JsCallback finalOcrJsCallback = jsCallback;
        // The scan is configured from BaseData.userName; the result arrives asynchronously in
        // dealResult, together with the message and callback captured above.
        ControllerRouter.route("bankcardScan", context, ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                handleOcrResult(context, controllerResult, openOCRMsg, finalOcrJsCallback);
            }
        });
    }

    private static void handleOcrResult(Context context, ControllerResult controllerResult, OpenOCRMsg msg, JsCallback jsCallback) {
        if (controllerResult.isSuccess) {
            JSONArray ocrWarningCode = new JSONArray();
            JSONObject extras = controllerResult.otherParams;
            String ocrQualityValue = "";
            if (extras != null) {
                ocrQualityValue = extras.optString("ocrQualityValue");

                try {
                    // Warning codes are read as an ArrayList of Integer and each one is sent as a
                    // string, so [1, 5] becomes ["1","5"]; a value that is not a list is caught
                    // and leaves the array empty.
                    ArrayList<Integer> warningCodes = (ArrayList<Integer>) extras.opt("ocrWarningCode");
                    if (warningCodes != null && !warningCodes.isEmpty()) {
                        for (Integer code : warningCodes) {
                            ocrWarningCode.put(String.valueOf(code));
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            FinanceRep rep = FinanceRep.createRep(0, "bankCardOCR");
            JSONObject obj = new JSONObject();
            // On success the card number is carried in controllerResult.msg.
            LogicUtil.jsonPut(obj, "bankCardNo", controllerResult.msg);
            LogicUtil.jsonPut(obj, "ocrQualityValue", ocrQualityValue);
            LogicUtil.jsonPut(obj, "ocrWarningCode", ocrWarningCode);
            LogicUtil.jsonPut(obj, "hideOcrEntry", false);
            // The image string is added only when the page did not set notSendBase64Image, and it
            // is empty when cardNoImage is absent.
            if (!msg.notSendBase64Image) {
                JSONObject otherParams = controllerResult.otherParams;
                if (otherParams != null) {
                    LogicUtil.jsonPut(obj, "bankCardNoImgStr", otherParams.optString("cardNoImage", ""));
                }
            }
            rep.result = obj;
            jsCallback.confirm(rep);
        } else if (TextUtils.equals("FC001G", controllerResult.code)) {
            // Launches the scanner again with the same message and callback, so this repeats for
            // as long as the controller returns FC001G.
            handleOcrAction(context, msg, jsCallback);
        } else if (TextUtils.equals("441001", controllerResult.code)) {
            FinanceRep rep = FinanceRep.createRep(0, "bankCardOCR");
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "hideOcrEntry", true);
            rep.result = obj;
            jsCallback.confirm(rep);
        }
    }

    @Override
    protected OpenOCRMsg buildMsgFromJson(JSONObject objMsg) {
        return new OpenOCRMsg(objMsg);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, OpenOCRMsg msg, JsCallback jsCallback) {
        // Only an H5cWebView host is accepted; a null message or any other view type gets code 3
        // with the message 参数不对.
        if (msg == null || !(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "参数不对", "bankCardOCR"));
            return;
        }

        JsCallback ocrJsCallback = null;
        // With a named callback, the original callback is marked permanent and a new one bound to
        // msg.callback carries the scan result; without a name, no scan is started.
        if (!TextUtils.isEmpty(msg.callback)) {
            jsCallback.setPermanent(true);
            ocrJsCallback = jsCallback.newInstance(msg.callback);
        }

        if (ocrJsCallback != null) {
            handleOcrAction(context, msg, ocrJsCallback);
        }
        // This code-0 acknowledgement is sent whether or not a scan was started, and before any
        // scan result.
        jsCallback.confirm(createRep(0, null));
    }
}
