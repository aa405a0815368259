/*
 * Builds the recharge page address from the intent's extras, loads it in a JavaScript-enabled
 * WebView, and turns the page's payment links into calls on a PaymentHandler. The first start
 * method opens it for a result from a fragment with the account and order details; the second
 * opens a scanned top-up code without a result. When a payment completes, onPaymentSuccess moves
 * on to the success page with the origin screen and closes this one.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.mkey.R;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.recharge.RechargePaySuccessActivity;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.webhandler.PaymentHandler;
import com.netease.mkey.widget.CommonUtils;

/**
 * The recharge page: an order for an account (extras "0" to "5") or a scanned top-up code
 * (extra "3"). A finished payment shows the success page, which returns to the screen in
 * extra "originClass".
 */
public class RechargeWebActivity extends BaseActivity {
    private PaymentHandler paymentHandler;
    private Class<?> originClass;

    /**
     * The owner is stored as a JSON string under "4", and onCreate parses that same string back
     * for the payment handler. A null owner puts null under "4".
     */
    public static void start(Fragment fragment, String ursKey, String ursValue, int type, int points,
            DataStructure.CipherPayload ursOwner, String gameId, Class<?> originClass, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), RechargeWebActivity.class);
        intent.putExtra("0", ursKey);
        intent.putExtra("1", type);
        intent.putExtra("2", points);
        intent.putExtra("4", ursOwner == null ? null : CommonUtils.toJsonString(ursOwner));
        intent.putExtra("5", gameId);
        intent.putExtra("6", ursValue);
        intent.putExtra("originClass", originClass);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String json, Class<?> originClass) {
        Intent intent = new Intent(activity, RechargeWebActivity.class);
        intent.putExtra("3", json);
        intent.putExtra("originClass", originClass);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle("点卡充值");
        Intent intent = getIntent();
        originClass = (Class<?>) intent.getSerializableExtra("originClass");
        // The page's payments (Alipay, WeChat, the payment SDK) go through the handler; the SDK
        // pays for the account's owner chosen on the recharge tab.
        paymentHandler = new PaymentHandler(this, ekeyDb);
        paymentHandler.setPayInfo(JsonUtil.fromJsonClass(intent.getStringExtra("4"), DataStructure.CipherPayload.class));
        Uri.Builder url = Uri.parse(CoreStrings.getBasePrefix()).buildUpon();
        // Only keys "0" to "5" go into the query, in that order, each in its string form, and an
        // absent key is skipped. So the scanned-code path sends only "3", while type 1 with points
        // 30 adds 1=1 and 2=30.
        for (String key : new String[]{"0", "1", "2", "3", "4", "5"}) {
            Object value = intent.getExtras().get(key);
            if (value != null) {
                url.appendQueryParameter(key, String.valueOf(value));
            }
        }
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page asks for a payment with an mkey:// link whose host names the way to pay.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // Links of any other scheme, and mkey links without a host, load in the page as
                // usual.
                if (!"mkey".equals(uri.getScheme()) || host == null) {
                    return false;
                }
                if (host.equals("alipay")) {
                    paymentHandler.payWithAlipay(uri.getQueryParameter("order"));
                } else if (host.equals("epay")) {
                    paymentHandler.payWithEpay(url);
                } else if (host.equals("wxpay")) {
                    paymentHandler.payWithWechat(uri.getQueryParameter("body"));
                }
                // Every mkey link is consumed, even one with an unknown host, so the WebView never
                // tries to load it.
                return true;
            }
        });
        webView.loadUrl(url.build().toString());
    }

    public void onPaymentSuccess() {
        RechargePaySuccessActivity.start(this, originClass);
        finish();
    }
}
