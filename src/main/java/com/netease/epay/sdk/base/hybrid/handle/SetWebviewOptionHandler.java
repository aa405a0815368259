/*
 * Lets the page adjust its hosting WebViewFragment. It looks the fragment up in
 * FragmentLayoutActivity's layout container, may hide the left-side menu together with back-key
 * handling, and sets the title. The page is always acknowledged with code 0, even when the context
 * or fragment doesn't match and nothing changes.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.SetWebViewOptionMsg;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;

import org.json.JSONObject;

public class SetWebviewOptionHandler extends FinanceHandler<SetWebViewOptionMsg> {

    @Override
    protected SetWebViewOptionMsg buildMsgFromJson(JSONObject data) {
        return new SetWebViewOptionMsg(data);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, SetWebViewOptionMsg msg, JsCallback callback) {
        // These checks guard the casts below; when either fails, the call just falls through to
        // the acknowledgement.
        if (msg != null && context instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(FragmentLayoutActivity.FRAGMENT_LAYOUT_ID);
            if (fragment instanceof WebViewFragment) {
                if (msg.hideLeftBtns) {
                    ((WebViewFragment) fragment).hideActionMenuAndLostBackKey();
                }
                ((WebViewFragment) fragment).setTitleText(msg.title);
            }
        }
        callback.confirm(createRep(0, null));
    }
}
