/*
 * Lets the page change the title configuration of the hosting screen. validate checks the view
 * type, the FragmentActivity context and that a message exists, and the first failing check's text
 * goes back as code 3. On success the H5CWebViewFragment found by its tag receives the message
 * through updateTitleConfig.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.msg.H5cWebViewOptionMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewFragment;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * @Description: 动态配置H5CWebView的属性
 */
public class SetH5cWebViewOptionHandler extends FinanceHandler<H5cWebViewOptionMsg> {

    @Override
    protected H5cWebViewOptionMsg buildMsgFromJson(JSONObject jsonObject) {
        return new H5cWebViewOptionMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cWebViewOptionMsg jsMsg, JsCallback jsCallback) {
        String msg;
        // validate returns null when every check passes, so any non-null string is the reason sent
        // back.
        if ((msg = validate(webView, context, jsMsg)) != null) {
            jsCallback.confirm(FinanceRep.createRep(3, msg, "setH5CWebViewOptions"));
            return;
        }

        // 找到主ui H5CWebViewFragment来修改标题
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        // The fragment is looked up by TAG in the support fragment manager, and the cast needs the
        // tagged fragment to be an H5CWebViewFragment.
        H5CWebViewFragment fragment = (H5CWebViewFragment) manager.findFragmentByTag(H5CWebViewFragment.TAG);
        // When no fragment holds the tag, nothing changes, yet code 0 is still returned.
        if (fragment != null) {
            fragment.updateTitleConfig(jsMsg);
        }

        jsCallback.confirm(FinanceRep.createRep(0, null, "setH5CWebViewOptions"));
    }

    /**
     * 校验
     */
    private String validate(WebView webView, Context context, H5cWebViewOptionMsg jsMsg) {
        // The checks run in this order, so a call that fails several of them reports only the
        // first.
        if (!(webView instanceof H5cWebView)) {
            return "webView is not H5cWebView";
        }

        if (!(context instanceof FragmentActivity)) {
            return "context is not FragmentActivity";
        }

        if (jsMsg == null) {
            return "h5cWebViewOptionMsg is null";
        }

        return null;
    }
}
