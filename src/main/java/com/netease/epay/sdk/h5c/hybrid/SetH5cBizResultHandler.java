/*
 * Stores a business result sent by the page through H5CController.updateH5BizResult. It first
 * checks that a message exists and that the call came from an H5cWebView.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * @Description: 设置H5C业务结果
 */
public class SetH5cBizResultHandler extends FinanceHandler<H5cBizResultMsg> {

    @Override
    protected H5cBizResultMsg buildMsgFromJson(JSONObject jsonObject) {
        return new H5cBizResultMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cBizResultMsg jsMsg, JsCallback jsCallback) {
        if (jsMsg == null || !(webView instanceof H5cWebView)) {
            // The reply uses code 3 with a fixed message under the command name "setH5cBizResult".
            jsCallback.confirm(FinanceRep.createRep(3, "参数不对", "setH5cBizResult"));
            return;
        }

        // The page is answered before the update runs, so the reply does not reflect how the
        // update went.
        jsCallback.confirm(createRep(0, null));
        H5CController.updateH5BizResult(jsMsg, (FragmentActivity) context);
    }
}
