/*
 * Arguments fixed by newInstance are read in onCreateView without a null check, so the fragment
 * must be created through newInstance. onCreateView builds the page and asks for the first code at
 * once. The uuid, quickPayId and businessType go into every request through params(); sending adds
 * isVoice, and verifying adds the typed code. The code is checked as soon as the input field
 * reports it complete, with no confirm button. A verified code or the close button becomes an
 * event for the "verifySms" controller. A failed send or check only resets the button and, after a
 * failed check, clears the field.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

/**
 * The SMS check of "verifySms": the code is sent to the phone (the card's for a quickPayId), and
 * the six digits typed are checked with the server.
 */
public class VerifySmsFragment extends SdkFragment {
    private String uuid;
    private String quickPayId;
    private String businessType;
    private boolean isVoice;
    private SmsAuthCodeEditText etInputSms;
    private SendSmsButton btnSendSms;

    /**
     * The close of the page: "verifySms" ends as the user's cancel.
     */
    View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when the controller is gone, so the page then stays open.
            VerifySmsController controller = ControllerRouter.getController("verifySms");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        }
    };

    /**
     * tipsIsVoice is stored as "isVoice". It decides both the default tip text and the voice flag
     * of every send request.
     */
    public static VerifySmsFragment newInstance(boolean isFullPage, String mobile, String uuid, String title, String tips,
                                                boolean tipsIsVoice, String quickPayId, String businessType) {
        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFullPage", isFullPage);
        args.putString("mobile", mobile);
        args.putString("uuid", uuid);
        args.putString("title", title);
        args.putString("tips", tips);
        args.putBoolean("isVoice", tipsIsVoice);
        args.putString("quickPayId", quickPayId);
        args.putString("businessType", businessType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        uuid = args.getString("uuid");
        quickPayId = args.getString("quickPayId");
        businessType = args.getString("businessType");
        isVoice = args.getBoolean("isVoice");
        // Inflated with no parent, so the layout root's own layout parameters are dropped. The
        // view is then either returned as it is or wrapped.
        View view = inflater.inflate(R.layout.epaysdk_frag_verify_sms, null);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        if (!TextUtils.isEmpty(args.getString("title"))) {
            ftb.setTitle(args.getString("title"));
        }
        ftb.setCloseListener(closeClick);
        TextView tvTips = view.findViewById(R.id.tvTips);
        String tips = args.getString("tips");
        // Caller tips win. Only when they are empty is the text built from the mobile; for
        // example, a voice code uses the voice template with that mobile filled in.
        if (TextUtils.isEmpty(tips)) {
            tips = getString(isVoice ? R.string.epaysdk_sms_voice_send_to : R.string.epaysdk_sms_send_to, args.getString("mobile"));
        }
        tvTips.setText(tips);
        etInputSms = view.findViewById(R.id.et_input_sms);
        etInputSms.setOnTextInputListener(new SmsAuthCodeEditText.OnSimpleTextInputListener() {
            @Override
            public void onTextInputCompleted(String text) {
                verifySms(text);
            }
        });
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        // The listener is set before sendSms(true) is called, so it is in place for whatever the
        // button does on that first send.
        btnSendSms.setListener(this::sendSms);
        btnSendSms.sendSms(true);
        // A full page returns the plain view; otherwise the view is wrapped in
        // MockDialogFragmentLayout.
        if (args.getBoolean("isFullPage")) {
            return view;
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    private JSONObject params() {
        // A fresh JSON from JsonBuilder on every call, so the field sendSms adds and the field
        // verifySms adds never end up in each other's requests.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "uuid", uuid);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "businessType", businessType);
        return json;
    }

    private void sendSms() {
        JSONObject json = params();
        LogicUtil.jsonPut(json, "isVoice", isVoice);
        HttpClient.startRequest("send_auth_code.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // Runs after the default failure handling. The cold time is reset with false,
                // whereas a failed verify passes the server's flag.
                btnSendSms.resetColdTime(false);
            }
        });
    }

    private void verifySms(String code) {
        JSONObject json = params();
        LogicUtil.jsonPut(json, "validContent", code);
        HttpClient.startRequest("validate_auth_code.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                // The controller may already be gone; then nothing happens and the page stays.
                VerifySmsController controller = ControllerRouter.getController("verifySms");
                if (controller != null) {
                    controller.deal(new BaseEvent("000000", null, activity));
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // The server's flagAuthCodeEffective goes to resetColdTime. The field is cleared
                // so a retyped code completes again and starts another check.
                btnSendSms.resetColdTime(response.flagAuthCodeEffective);
                etInputSms.setText("");
            }
        });
    }
}
