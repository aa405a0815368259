/*
 * Hosts the web online-bank payment page. The bank URL comes from the launching intent, or, when
 * that is empty, from a server query keyed by the router controller's bankId. When
 * controller.isChantEwalletPay is set, a combination-order query runs before that URL query. Once
 * a URL is known, it is wrapped in an OnLineBackingPayFragment together with PayData.mainOrderId.
 * Failures are passed to the controller as BaseEvents.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.H5BankUrl;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;
import com.netease.epay.sdk.pay.hybrid.H5BankPayResultHandler;

import org.json.JSONObject;

public class H5OnLineBankPayActivity extends WebActivity{
    public static final String H5EBANKURL = "h5BankUrl";
    private String postUrl;

    /**
     * The URL may be null or empty; the activity then fetches it itself.
     */
    public static void Launch(Context context, String h5BankUrl) {
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra(H5EBANKURL,h5BankUrl);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        // Returning null means there is no fragment yet. The fetched URL is shown later through
        // setContentFragment in the success callback of queryUrlByBankId.
        if (TextUtils.isEmpty(postUrl)) {
            getUrl(this);
            return null;
        }
        return OnLineBackingPayFragment.newInstance2(true,postUrl,
                PayData.mainOrderId);
    }

    private void queryUrlByBankId(H5OnLineBankController controller, String bankId) {
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "bankId", bankId);
        HttpClient.startRequest("query_H5_ebank_url.htm", jo, false, this, new NetCallback<H5BankUrl>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse ret) {
                controller.deal(new BaseEvent(ret, null));
                return true;
            }

            @Override
            public void success(FragmentActivity host, H5BankUrl result) {
                // A successful reply with an empty h5EbankUrl is turned into error FC1004 for the
                // controller.
                if (!TextUtils.isEmpty(result.h5EbankUrl)) {
                    postUrl = result.h5EbankUrl;
                    setContentFragment(OnLineBackingPayFragment.newInstance2(true,postUrl,
                            PayData.mainOrderId));
                } else {
                    BaseEvent event = new BaseEvent("FC1004", "服务器返回数据有误");
                    controller.deal(event);
                }
            }
        });
    }

    public void getUrl(H5OnLineBankPayActivity activity) {
        // The controller is looked up by the same key that the fragment's getType returns.
        H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        // Without the controller there is nowhere to send errors, so the SDK exits through the
        // fail callback with FC1002.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP1935_P", "H5OnLineBankController is null");
            ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
            return;
        }

        if (controller.isChantEwalletPay) {
            // In this mode the combination order is queried first, and the bank URL is requested
            // only after that succeeds. A failure goes to the controller, with this activity as
            // the event host.
            new QueryCombinationEpayOrder() {
                @Override
                protected void queryFailed(NewBaseResponse ret) {
                    controller.deal(new BaseEvent(ret, activity));
                }

                @Override
                protected void querySuccess() {
                    queryUrlByBankId(controller, controller.bankId);
                }
            }.query(null, controller);
        } else {
            queryUrlByBankId(controller, controller.bankId);
        }

    }

    @Override
    protected boolean shouldLockScreenOrientation(){
        // Orientation is locked only when the URL contains the marker; for example, a URL ending
        // in ?epaySdkScreenOrientation=1 locks it, while a null or empty URL does not.
        return !TextUtils.isEmpty(postUrl)&&postUrl.contains("epaySdkScreenOrientation");
    }

    @Override
    protected void onCreateSdkActivity(@Nullable Bundle savedInstanceState) {
        // postUrl is read and the hybrid handler registered before the call to the superclass.
        if (getIntent() != null){
            postUrl =  getIntent().getStringExtra(H5EBANKURL);
        }
        // Maps cyberBankPayResult messages from the page to H5BankPayResultHandler.
        Hybrid.addHandlerType("cyberBankPayResult", H5BankPayResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    public static class OnLineBackingPayFragment extends WebPayFullFragment {

        /**
         * Arguments are stored under the WebView_ and WebActivity_ keys; both call sites in this
         * class pass needTitle as true.
         */
        public static OnLineBackingPayFragment newInstance2(boolean needTitle,String postUrl,String orderId){
            OnLineBackingPayFragment frag = new OnLineBackingPayFragment();
            Bundle bundle = new Bundle();
            bundle.putString("WebView_postUrl",postUrl);
            bundle.putBoolean("WebView_isNeedTitle",needTitle);
            bundle.putString("WebActivity_main_orderId",orderId);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public String getType() {
            // Matches the key used with ControllerRouter in getUrl.
            return "h5onlinebank";
        }
    }
}
