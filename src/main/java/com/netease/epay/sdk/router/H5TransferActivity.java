/*
 * Validates an outer URL with the server, then hands the returned redirect URL to a business
 * handler or a web view, and reports the outcome to the h5router controller. onCreateSdkActivity
 * reads the "url" extra and calls verify. A legal, non-empty redirectUrl goes on to handleUrl; any
 * other reply, or a network failure, goes straight to deal. After dispatch, results arrive either
 * through the OuterHybrid common callback or through onActivityResult when the web view was
 * launched. Each path builds a BaseEvent and ends in deal, which closes this activity.
 */
package com.netease.epay.sdk.router;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5router.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.router.biz.UrlBizManager;

import org.json.JSONObject;

public class H5TransferActivity extends SdkActivity {

    /**
     * Request code used when launching WebViewActivity; onActivityResult ignores results that
     * carry any other code.
     */
    private static final int LAUNCH_H5_REQUEST_CODE = 1000;

    /**
     * Finishes the activity before forwarding, so the controller receives the event while this
     * transparent screen is already closing. If no controller is registered under "h5router", the
     * event is dropped.
     */
    private void deal(BaseEvent event) {
        finish();
        H5RouterController h5RouterController = (H5RouterController) ControllerRouter.getController("h5router");
        if (h5RouterController != null) {
            h5RouterController.deal(event);
        }
    }

    private void handleUrl(String url) {
        // The callback is registered before the URL is dispatched, so it is already in place when
        // the hybrid layer reports. A null result becomes code FC0903 with a generic message.
        OuterHybrid.getInstance().addCommonCallBack(new OuterHybrid.OuterCommonCallBack() {
            @Override
            public void onResult(String url, EpayEvent result) {
                String code;
                String msg;
                if (result != null) {
                    code = result.isSucc ? "000000" : String.valueOf(result.code);
                    msg = result.desp;
                } else {
                    code = "FC0903";
                    msg = "SDK内部出现错误退出";
                }
                deal(new BaseEvent(code, msg));
            }
        });
        // 先交给业务处理器处理url，未处理时用WebView打开
        if (!UrlBizManager.getInst().handleBiz(this, url)) {
            WebViewActivity.launch(this, url, LAUNCH_H5_REQUEST_CODE);
        }
    }

    private void verify(String url) {
        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "requestUrl", url);
        HttpClient.startRequest("valid_outer_url.htm", param, false, null, new NetCallback<UrlValidateResult>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                deal(new BaseEvent(response.retcode, response.retdesc));
            }

            @Override
            public void success(FragmentActivity host, UrlValidateResult result) {
                if (result != null && result.legal && !TextUtils.isEmpty(result.redirectUrl)) {
                    handleUrl(result.redirectUrl);
                } else {
                    ExceptionUtil.uploadSentry("EP1104_P");
                    deal(new BaseEvent("FC0902", "服务器返回数据有误"));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LAUNCH_H5_REQUEST_CODE) {
            // RESULT_OK maps to "FC0000"; any other result code is passed on as its decimal
            // string, so RESULT_CANCELED (0) becomes "0".
            deal(new BaseEvent(resultCode == RESULT_OK ? "FC0000" : String.valueOf(resultCode), null));
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        String url = getIntent().getStringExtra("url");
        //verify url legal before jump to h5
        verify(url);
    }


}
