/*
 * Runs three payment flows for a RechargeWebActivity and reports each outcome back to it.
 * payWithAlipay runs the blocking PayTask on a new thread and posts the raw result to mainHandler,
 * which parses it with PayResult and then either calls onPaymentSuccess or finishes with result
 * 4098. payWithEpay reads order and signature parameters from a URL, then shortly afterwards
 * registers an OTP listener and starts EpayHelper, whose events arrive in epayCallback.
 * payWithWechat turns a JSON body into a PayReq and then fires the optional PaymentCallback.
 * setPayInfo must precede payWithEpay, and setSessionEnabled decides whether OTP codes reach the
 * epay SDK.
 */
package com.netease.mkey.util.webhandler;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.risk.util.mkey.GeneralMkeyEpayCalledListener;
import com.netease.epay.sdk.risk.util.mkey.OnlyForMkey;
import com.netease.mkey.R;
import com.netease.mkey.activity.RechargeWebActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MainThreadToast;
import com.netease.mkey.widget.MessageDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PaymentHandler {

    /**
     * Fired by payWithWechat right after the request is handed to the WeChat API. It signals that
     * the request was sent, not that payment succeeded.
     */
    public interface PaymentCallback {
        void onPaymentDone();
    }

    /**
     * Read inside the epay OTP listener each time the SDK calls it. Changing it after payWithEpay
     * therefore still affects later OTP requests.
     */
    private boolean sessionEnabled;

    private MessageDialog dialogHelper;
    private IWXAPI wxApi;
    private RechargeWebActivity activity;
    private EkeyDb db;
    private PaymentCallback callback;

    /**
     * Credential bundle whose digest, key alias and hex-encoded payload initialise the epay user.
     * If it is null, payWithEpay shows the server-busy dialog instead of paying.
     */
    private DataStructure.CipherPayload payInfo;

    public PaymentHandler(RechargeWebActivity activity, EkeyDb db) {
        this.activity = activity;
        dialogHelper = new MessageDialog(this.activity);
        this.db = db;

        // One WeChat API handle is created and registered per handler. It is reused by
        // checkWechatSupport and every payWithWechat call.
        wxApi = WXAPIFactory.createWXAPI(this.activity, "");
        wxApi.registerApp("");
    }

    public boolean checkWechatSupport() {
        // Clients reporting a supported API level below this threshold get a toast asking the user
        // to install WeChat, and the check fails.
        if (wxApi.getWXAppSupportAPI() < 570425345) {
            MainThreadToast.show(activity, AppBase.getContext().getString(R.string.please_install_wechat_client_first));
            return false;
        }
        return true;
    }

    public void setSessionEnabled(boolean enabled) {
        sessionEnabled = enabled;
    }

    public void setPayInfo(DataStructure.CipherPayload payInfo) {
        this.payInfo = payInfo;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }


    /**
     * A no-argument Handler binds to the looper of the thread that constructs this PaymentHandler.
     * Results posted from the Alipay worker thread are therefore handled on that thread. Only what
     * == 1 is acted on.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) {
                        break;
                    }

                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.resultStatus;

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        activity.onPaymentSuccess();
                    } else {
                        // Any other status ends the activity with result 4098. This includes an
                        // absent or unparsable status, which leaves resultStatus at its default.
                        activity.setResult(4098);
                        activity.finish();
                    }
                    break;
            }
        }
    };

    private EpayCallBack epayCallback = new EpayCallBack() {
        @Override
        public void result(EpayEvent event) {
            // For biztype 1 the activity is finished whether or not the payment succeeded; only
            // failure sets result 4097 first.
            switch (event.biztype) {
                case 1:
                    Logger.debug("epay event:" + event.code + "desp:" + event.desp);

                    if (event.isSucc) {
                        activity.onPaymentSuccess();
                    } else {
                        activity.setResult(4097);
                    }
                    // Pairs with the registration in payWithEpay, so OTP codes stop being supplied
                    // once the payment ends.
                    OnlyForMkey.getInstance().unregistMkeyCalledListener();

                    activity.finish();

                    break;
                case 803:
                    boolean success = event.isSucc;
                    break;

            }
        }
    };

    public boolean payWithAlipay(final String orderInfo) {
        try {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow returns, which is why it runs on
                    // its own thread rather than the caller's.
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(orderInfo, true);

                    // A null result reaching mainHandler is dropped without finishing the
                    // activity.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mainHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

            // true only means the worker thread was started; the actual outcome arrives later
            // through mainHandler.
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }


    public boolean payWithEpay(String url) {
        try {
            Uri uri = Uri.parse(url);

            String orderId = uri.getQueryParameter("order_id");
            String platformId = uri.getQueryParameter("platform_id");

            // Spaces in the signature are turned back into '+', because an unencoded '+' in a
            // query string decodes to a space. For example, "ab cd" becomes "ab+cd". If
            // appPlatformSign is absent, replace runs on null, the exception is caught below, and
            // the method returns false.
            String sign = uri.getQueryParameter("appPlatformSign").replace(' ', '+');

            String appPlatformSignExpireTime = uri.getQueryParameter("appPlatformSignExpireTime");
            String appPlatformTime = uri.getQueryParameter("appPlatformTime");

            // A missing payInfo, order_id or platform_id shows a server-busy dialog whose button
            // finishes the activity with result 4097. The method still returns true.
            if (payInfo == null || orderId == null || platformId == null) {
                dialogHelper.showMessageWithPositive(AppBase.getContext().getString(R.string.server_busy),
                        "",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.setResult(4097);
                                activity.finish();
                            }
                        });
                return true;
            }
            // This Handler also binds to the calling thread's looper, so the epay setup runs on
            // that thread 200 ms later. The expiry and time parameters may be null and are passed
            // through as they are.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OnlyForMkey.getInstance().registMkeyCalledListener(new GeneralMkeyEpayCalledListener() {
                        @Override
                        public String called() {
                            // The OTP is computed from the stored server time offset, session
                            // token and secret seed on every call. It is handed out only while
                            // sessionEnabled is true; otherwise the SDK receives null.
                            String data = OtpLib.computeOtp(db.getServerTimeOffset(), db.getSessionToken(), db.getSecretSeed());

                            if (!sessionEnabled)
                                return null;

                            return data;
                        }
                    });

                    // User, platform and session must all be initialised before the EpayHelper is
                    // created and pay is called. The outcome is delivered to epayCallback.
                    EpayHelper.initUser(UserCredentials.initWithToken(payInfo.digest, payInfo.keyAlias, CommonUtils.bytesToHex(payInfo.payloadBytes)));
                    EpayHelper.initPlatform(sign, appPlatformSignExpireTime, platformId);
                    EpayHelper.initSession(platformId, appPlatformTime);
                    EpayHelper epayHelper = new EpayHelper(epayCallback);
                    epayHelper.pay(activity, orderId);
                }
            }, 200);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean payWithWechat(String reqBody) {
        try {
            // When the client is unsupported, the user has already seen a toast. The request
            // counts as handled, so true is returned without sending anything.
            if (!checkWechatSupport()) {
                return true;
            }

            JsonParser parser = new JsonParser();
            // Every field read below must be present. With Gson, a missing key makes get return
            // null and getAsString throw; this, like malformed JSON, is caught and returns false.
            JsonObject object = parser.parse(reqBody).getAsJsonObject();
            PayReq req = new PayReq();

            req.appId = object.get("appid").getAsString();
            req.partnerId = object.get("partnerid").getAsString();
            req.prepayId = object.get("prepayid").getAsString();
            req.packageValue = object.get("package").getAsString();
            req.nonceStr = object.get("noncestr").getAsString();
            req.timeStamp = object.get("timestamp").getAsString();
            req.sign = object.get("sign").getAsString();
            wxApi.sendReq(req);

            // Runs immediately after sendReq returns, before the WeChat client reports any payment
            // result.
            if (callback != null) {
                callback.onPaymentDone();
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the raw string from PayTask.pay, which has the form key={value} with fields separated
     * by ';'. For example, "resultStatus={9000};memo={};result={ok}" yields resultStatus "9000",
     * an empty memo and result "ok". Fields that are absent keep their empty defaults.
     */
    public static class PayResult {
        public String resultStatus = "";
        public String result = "";
        public String memo = "";

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }

            String[] fields = rawResult.split(";");
            for (String field : fields) {
                if (field.startsWith("resultStatus")) {
                    resultStatus = extractField(field, "resultStatus");
                }
                if (field.startsWith("result")) {
                    result = extractField(field, "result");
                }
                if (field.startsWith("memo")) {
                    memo = extractField(field, "memo");
                }
            }
        }

        /**
         * Returns the text between "key={" and the last "}" of a single field. For example,
         * "memo={done}" with key "memo" gives "done".
         */
        private String extractField(String s, String key) {
            key = key + "={";
            return s.substring(s.indexOf(key) + key.length(), s.lastIndexOf("}"));
        }

        @Override
        public String toString() {
            // Rebuilds the same key={value} layout, with memo placed before result.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }
    }
}
