/*
 * Opens a verification web page when the user taps to verify. The page is shown in WebViewActivity
 * with its back button hidden. The result returns to the tapping activity's onActivityResult with
 * request code 1001.
 */
package com.netease.epay.sdk.pay.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;

public class MultOrFakeUserVerifyListener implements View.OnClickListener{

    private FragmentActivity payActivity;
    private String url;

    public MultOrFakeUserVerifyListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        payActivity = (FragmentActivity)v.getContext();
        // An empty URL only logs the event and opens nothing.
        if (payActivity == null || TextUtils.isEmpty(url)) {
            ExceptionUtil.uploadSentry("EP1913_P", "一证多名或假名用户点击“去验证”监听，参数为空");
            return;
        }

        Intent intent = new Intent(payActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("epaysdk_hide_back_button_flag", true);
        payActivity.startActivityForResult(intent, 1001);
    }
}
