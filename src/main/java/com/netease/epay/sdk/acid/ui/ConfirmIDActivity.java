/*
 * Collects a user's name, ID number and phone, then activates real-name status and sets the short
 * payment password as the last steps of the "confirmID" controller flow. Launch extras supply the
 * protocol URL, the password to set, the known phone and two flags. The controller singleton
 * supplies uuid and an optional button label. When hasValidRiskSms is true, Next goes straight to
 * realNameId; otherwise an SMS code is sent first, and ConfirmIdSmsFragment calls realNameId back
 * after the code is verified. Both exits, back and finished activation, report a BaseEvent to the
 * "confirmID" controller through exitController.
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.TipsView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmIDActivity extends SdkActivity {

    private EditText edName;
    private ContentWithSpaceEditText edIdNum, edPhoneNum;
    private Button btnNext;
    private TextView tvAgree;
    /**
     * uuid and btnString come from ConfirmIdController in onCreate; the rest come from launch
     * extras and stay null when an extra is absent. dwspDecode is the password later sent as
     * shortPayPwd.
     */
    private String uuid, serverUrl, phoneNum, btnString, dwspDecode;
    /**
     * hadProtect is handed to the SMS fragment to pick which validation item it sends;
     * hasValidRiskSms true skips the SMS step entirely.
     */
    private boolean hadProtect, hasValidRiskSms;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_conf_id);

        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            rootView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        edName = findViewById(R.id.etName);
        edIdNum = findViewById(R.id.etIdentity);
        edPhoneNum = findViewById(R.id.etPhone);
        btnNext = findViewById(R.id.btnNext);
        tvAgree = findViewById(R.id.tvAgreement);
        tvAgree.setOnClickListener(onClickListener);
        edIdNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        edName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        btnNext.setOnClickListener(onClickListener);
        // Missing boolean extras default to false, so an intent without flags takes the SMS path
        // with a plain phone validation item.
        if (getIntent() != null) {
            phoneNum = getIntent().getStringExtra("phone");
            serverUrl = getIntent().getStringExtra("server_url");
            dwspDecode = getIntent().getStringExtra("dwspDecode");
            hadProtect = getIntent().getBooleanExtra("hadProtect", false);
            hasValidRiskSms = getIntent().getBooleanExtra("hasValidRiskSms", false);
        }
        if (!TextUtils.isEmpty(phoneNum)) {//已有手机号时直接置灰，不可编辑
            edPhoneNum.setText(phoneNum);
            edPhoneNum.setEnabled(false);
        }

        TipsView ivTips = findViewById(R.id.ivTips);
        // With no phone the no-phone tip is shown; with a phone, the server-configured
        // CONFIRM_ID_KEY wins when the front config map exists and the key is non-empty, else the
        // default has-phone tip is used.
        if (TextUtils.isEmpty(phoneNum)) {
            ivTips.setContent(getString(R.string.epaysdk_phone), getString(R.string.epaysdk_acid_phone_tips_nop));
        } else {
            String tips;
            if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.CONFIRM_ID_KEY)) {
                tips = BaseData.frontConfigMap.CONFIRM_ID_KEY;
            } else {
                tips = getString(R.string.epaysdk_acid_phone_tips_hasp);
            }
            ivTips.setContent(getString(R.string.epaysdk_phone), tips);
        }
        // Without a controller instance, uuid and btnString stay null and the button keeps its
        // layout label.
        if (ConfirmIdController.getInstance() != null) {
            uuid = ConfirmIdController.getInstance().getUuid();
            btnString = ConfirmIdController.getInstance().getBtnString();
            if (!TextUtils.isEmpty(btnString)) {
                // The custom label replaces Next only on the direct path; on the SMS path
                // btnString is passed to the fragment and labels its verify button instead.
                if (hasValidRiskSms) {
                    btnNext.setText(btnString);
                }
            }
        }
        DATrackUtil.trackEventWithBizType("enter", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));

    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The agreement link opens the service agreement page at serverUrl from the launch
            // extras.
            if (v == tvAgree) {
                JumpUtil.gotoServePact(ConfirmIDActivity.this, "星河支付服务协议", serverUrl);
            } else if (v == btnNext) {
                // Fields are checked in order name, ID, phone; the first empty one shows a toast
                // and stops. The name is checked raw, so a whitespace-only name passes, while ID
                // and phone use getTextWithoutSpace, so a phone typed with spaces is sent as
                // digits only.
                if (TextUtils.isEmpty(edName.getText().toString())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请填写本人姓名");
                    return;
                }
                if (TextUtils.isEmpty(edIdNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(edPhoneNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入手机号");
                    return;
                }
                DATrackUtil.trackEventWithBizType("nextButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));

                if (hasValidRiskSms) {
                    realNameId();
                } else {
                    //先发送短信验证码，成功后弹出验证码输入页
                    JSONObject dataJson = new JsonBuilder().build();
                    LogicUtil.jsonPut(dataJson, "phoneNo", edPhoneNum.getTextWithoutSpace());
                    // The fragment is shown only from success; on failure the default NetCallback
                    // handling runs and the user stays on this form.
                    HttpClient.startRequest("send_phone_auth_code.htm", dataJson, false, ConfirmIDActivity.this, new NetCallback<Object>() {
                        @Override
                        public void success(FragmentActivity activity, Object response) {
                            LogicUtil.showFragmentInActivity(ConfirmIdSmsFragment.newInstance(edPhoneNum.getTextWithoutSpace(), hadProtect, btnString), ConfirmIDActivity.this);
                        }
                    });
                }
            }
        }
    };

    /**
     * Tracks the click, lets SdkActivity handle back, then reports cancel code FC0000 so the
     * controller ends the flow.
     */
    @Override
    public void back(View view) {
        DATrackUtil.trackEventWithBizType("backButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
        super.back(view);
        exitController(new BaseEvent("FC0000", "用户手动退出该业务", this));
    }

    /**
     * Looks up the controller registered as "confirmID"; if none is registered the event is
     * dropped.
     */
    private void exitController(BaseEvent event) { //交给控制器结束流程
        ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
        if (controller != null) {
            controller.deal(event);
        }
    }

    /**
     * Called directly on the risk-SMS path and by ConfirmIdSmsFragment after code validation,
     * which is why it is not private. Name and ID number are AES-encrypted with a key derived from
     * the top bus, Base64-encoded, and sent with uuid under activateInfo.
     */
    protected void realNameId() {
        JSONObject dataJson = new JsonBuilder().addBizType().build();
        JSONObject activateJson = new JSONObject();
        try {
            String aesKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            activateJson.put("realNameEncrypt", SdkBase64.encode(AES.encode(edName.getText().toString(), aesKey)));
            activateJson.put("identityNoEncrypt", SdkBase64.encode(AES.encode(edIdNum.getTextWithoutSpace(), aesKey)));
            dataJson.put("activateInfo", activateJson);
            dataJson.put("uuid", uuid);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0601_P");
        }
        HttpClient.startRequest("real_name_activate.htm", dataJson, false, this, new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "fail", response != null ? response.retdesc : null);
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, Object response) {
                // Activation succeeded, so the next request sets the short pay password from
                // dwspDecode together with an encode factor from the top bus.
                JSONObject testJson = new JsonBuilder().build();
                LogicUtil.jsonPut(testJson, "shortPayPwd", dwspDecode);
                LogicUtil.jsonPut(testJson, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                HttpClient.startRequest("set_short_pay_pwd.htm", testJson, false, ConfirmIDActivity.this, new NetCallback<Object>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        exitController(new BaseEvent("000000", "", activity));
                    }

                    @Override
                    public void success(FragmentActivity activity, Object response) {
                        exitController(new BaseEvent("000000", "", activity));
                    }
                });
                // This success event is tracked as soon as the password request starts, before its
                // result arrives.
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "success", null);
            }
        });
    }

}
