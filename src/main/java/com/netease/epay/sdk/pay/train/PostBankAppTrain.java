/*
 * Posts a form to a bank endpoint to get a token, then reports the result to a BankAppReceiver.
 * Callers set the JSON schema text through url(), may set the host through of(), and then call
 * exe(). exe() stores the receiver and runs go(), which reads bankUrl and epccGwMsg from the
 * schema and enqueues an asynchronous OkHttp POST. The failure and response callbacks both move to
 * the UI thread before they touch the receiver. A token is taken only from the TOKEN query
 * parameter of the Location header on a 302 answer; every other outcome calls fall(null, null).
 */
package com.netease.epay.sdk.pay.train;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClientManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBankAppTrain {

    protected FragmentActivity host;

    private void notifyFailure() {
        if (receiver != null) {
            receiver.fall(null, null);
        }
    }

    private void handleFailure() {
        // OkHttp calls onFailure off the UI thread, so the receiver is notified through the UI
        // dispatcher.
        UIDispatcher.runOnUiThread(null,
                PostBankAppTrain.this::notifyFailure);
    }

    private void handleTokenResponse(Response response) {
        // The receiver field is read when this posted task runs, not when the request started, so
        // a later exe() call decides who is notified.
        if (receiver == null) {
            return;
        }
        // the bank answers with a redirect whose Location carries the token
        if (response != null && response.code() == 302) {
            // A missing Location header defaults to an empty string, which has no TOKEN parameter,
            // so it ends in the failure branch below.
            Uri location = Uri.parse(response.header("Location", ""));
            String token = location.getQueryParameter("TOKEN");
            if (!TextUtils.isEmpty(token)) {
                receiver.success(token);
            } else {
                ExceptionUtil.uploadSentry("EP1921", "农行掌银获取token is null");
                receiver.fall(null, null);
            }
        } else {
            // Any status other than 302, including 200, is reported as a failure.
            receiver.fall(null, null);
        }
    }

    private void handleResponse(Response response) {
        UIDispatcher.runOnUiThread(null,
                () -> handleTokenResponse(response));
    }

    protected BankAppReceiver receiver;

    public final void exe(BankAppReceiver receiver) {
        // The receiver must be stored before go(), which does nothing while it is null.
        this.receiver = receiver;
        go();
    }

    protected String schema;

    public void go() {
        if (receiver == null) {
            return;
        }
        JSONObject jo_schema = null;
        try {
            jo_schema = new JSONObject(schema);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1919_P");
        }
        // Schema text that is not valid JSON leaves jo_schema null, and fall(null, null) is then
        // called at once on the calling thread.
        if (jo_schema == null) {
            receiver.fall(null, null);
            return;
        }
        // optString returns an empty string for a missing key.
        String bankUrl = jo_schema.optString("bankUrl");
        String epccGwMsg = jo_schema.optString("epccGwMsg");

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("epccGwMsg", epccGwMsg);
        FormBody body = formBuilder.build();

        Request.Builder request = new Request.Builder();
        request.url(bankUrl);
        request.post(body);

        try {
            // enqueue returns at once and the result arrives later through the callback. An
            // exception thrown while creating or enqueuing the call is only logged under EP1920,
            // and the receiver is not told.
            HttpClientManager.getClient()
                    .newCall(request.build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handleFailure();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            handleResponse(response);
                        }
                    });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP1920");
        }
    }

    public PostBankAppTrain of(FragmentActivity fragment) {
        this.host = fragment;
        return this;
    }

    /**
     * The value is stored as the schema and must be JSON object text with bankUrl and epccGwMsg
     * keys, which go() parses later.
     */
    public PostBankAppTrain url(String url) {
        this.schema = url;
        return this;
    }
}
