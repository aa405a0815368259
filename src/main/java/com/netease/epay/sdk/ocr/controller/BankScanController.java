/*
 * start asks OcrUtil for the scanner's credentials and passes this controller, so the scan's
 * outcome comes back through deal. deal hands the event's code, message, details and activity to
 * the caller's callback, or ends the SDK flow with the event when there is no callback.
 */
package com.netease.epay.sdk.ocr.controller;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.ocr.biz.OcrUtil;

import org.json.JSONObject;

/**
 * The route "bankcardScan": scans a bank card from the calling page (the OCR SDK's credentials
 * first) and hands back the card number as the message, with the scan's details (request id,
 * quality, warnings, number image) beside it.
 */
public class BankScanController extends BaseController {

    @Keep
    public BankScanController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        // The context must be an SdkActivity, because any other context fails this cast with a
        // ClassCastException.
        OcrUtil.getWbFederationToken((SdkActivity) context, this);
    }

    @Override
    public void deal(BaseEvent event) {
        if (callback != null) {
            // Details are passed only when the event carries a JSON object; anything else becomes
            // null.
            JSONObject details = event.obj instanceof JSONObject ? (JSONObject) event.obj : null;
            exitByCallBack(new ControllerResult(event.code, event.msg, details, event.activity));
        } else {
            exitSDK(event);
        }
    }
}
