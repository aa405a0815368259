/*
 * Shows a single message screen for an account status error passed in the intent. onCreate maps
 * the status extra FROZEN, REPORT_LOSS or REPORT_LOSS_TIMEOUT to a fixed text and shows a
 * MessageFragment with code -100 and that text under one fixed tag.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.config.AppConfig;
import com.netease.epay.sdk.util.BankSupportRenderer;

public class MessageActivity extends BaseActivity
{
    private android.support.v4.b.y fragmentManager;
    private String fragmentTag;

    public MessageActivity()
    {
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to exitWithResult with code -100 and a fixed message instead of the default
        // back handling.
        BankSupportRenderer.exitWithResult(this, "-100", "\u7528\u6237\u624B\u52A8\u9000\u51FA\u652F\u4ED8");
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutIds.epaysdk_actv_pay);
        if (TextUtils.isEmpty(AppConfig.orderId) || getIntent() == null)
            finish();
        fragmentManager = f();
        String status = getIntent().getStringExtra("epaysdk_it_status_error");
        // Any other or missing status leaves the message empty, and the fragment is still shown.
        String s = "";
        if ("FROZEN".equals(status))
            s = "\u4f60\u7684Demo\u94b1\u5305\u8d26\u53f7\u5df2\u51bb\u7ed3\uff0c\u60a8\u53ef\u4ee5\u4f7f\u7528\u7535\u8111\u767b\u5f55\u7f51\u7ad9wallet.example\u8fdb\u884c\u7533\u8bc9";
        else
        if ("REPORT_LOSS".equals(status))
            s = "\u4f60\u7684Demo\u94b1\u5305\u8d26\u53f7\u6302\u5931\u4e2d\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u767b\u5f55wallet.example\u67e5\u770b\u8be6\u60c5";
        else
        if ("REPORT_LOSS_TIMEOUT".equals(status))
            s = "\u4f60\u7684Demo\u94b1\u5305\u8d26\u53f7\u6302\u5931\u5df2\u8fc7\u671f\uff0c\u8bf7\u767b\u5f55wallet.example\u67e5\u770b\u8be6\u60c5";
        fragmentTag = "FRAGMENT_ONLY_MESSAGE";
        MessageFragment.newInstance("-100", s).a(fragmentManager, fragmentTag);
    }
}
