/*
 * Waits for one request code and turns a matching activity result into a reply for the page's JS
 * callback. The reply carries isOk and, when the started page set one, its pageResult.
 */
package com.netease.epay.sdk.h5c.util;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Hands the result of an activity that a page started (by its request code) back to the page's
 * callback: its result code and the "pageResult" it set.
 */
public class ActivityResultCallbackHandler {
    private final int requestCode;
    private final JsCallback callback;
    private final String command;

    public ActivityResultCallbackHandler(int requestCode, JsCallback callback, String command) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.command = command;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or when the callback is missing or expired, are dropped
        // without a reply.
        if (requestCode != this.requestCode || callback == null || callback.isExpired()) {
            return;
        }
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "isOk", resultCode == Activity.RESULT_OK);
        String pageResult = data != null ? data.getStringExtra("pageResult") : null;
        // For example "{\"a\":1}" goes in as a JSON object, while "done" fails to parse and goes
        // in as the raw string.
        if (pageResult != null) {
            try {
                LogicUtil.jsonPut(result, "pageResult", new JSONObject(pageResult));
            } catch (Exception e) {
                LogicUtil.jsonPut(result, "pageResult", pageResult);
            }
        }
        // The reply code is always 0, even when the result was not OK, so the page tells the two
        // apart by isOk.
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = result;
        callback.confirm(rep);
    }
}
