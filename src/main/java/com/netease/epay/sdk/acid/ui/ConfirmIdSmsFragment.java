/*
 * A fragment in which the user enters an SMS code sent to the phone; ConfirmIDActivity shows it
 * after requesting the first code. The verify button posts the code to security_validate.htm. It
 * goes as a protect item when hadProtect is set, or as a phone item with phoneNo otherwise. On
 * success it calls the host ConfirmIDActivity's realNameId and dismisses itself. SendSmsButton
 * calls back into sendSms for resends, and failed requests reset its cool-down.
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

public class ConfirmIdSmsFragment extends SdkFragment implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    /**
     * Sent as businessType with every validation request from this fragment.
     */
    private static final String SMS_VER_TYPE_ACTIVATE = "activate";

    private static final String KEY_PHONE = "phone";
    private static final String KEY_BTN_STRING = "btnString";

    private EditText etInputSms;
    private Button btnVerify;
    private SendSmsButton btnSendSms;
    private String phone;
    private String btnString;
    private TextView tvHint;
    private SmsErrorTextView smsErrorTextView;
    private boolean hadProtect;

    /**
     * Values travel in the arguments Bundle so they survive fragment re-creation; onCreateView
     * reads them back.
     */
    public static ConfirmIdSmsFragment newInstance(String phone, boolean hadProtect, String btnString) {
        ConfirmIdSmsFragment confSmsFragment = new ConfirmIdSmsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHONE, phone);
        args.putString(KEY_BTN_STRING, btnString);
        args.putBoolean("hadProtect", hadProtect);
        confSmsFragment.setArguments(args);
        return confSmsFragment;
    }

    @Override
    public void onClick(View view) {
        //点击完成
        if (view.getId() == R.id.btn_done) {
            JSONObject dataJson = new JsonBuilder().build();
            JSONObject validContent = new JSONObject();
            try {
                // The code is sent as the raw input text, untrimmed.
                validContent.put("validContent", etInputSms.getText().toString());
                // With hadProtect the code goes as protectSmsValidItem without phoneNo; otherwise
                // phone is added and it goes as phoneMsgValidItem.
                if (hadProtect) {
                    dataJson.put("protectSmsValidItem", validContent);
                } else {
                    validContent.put("phoneNo", phone);//安全校验
                    dataJson.put("phoneMsgValidItem", validContent);
                }
                dataJson.put("businessType", SMS_VER_TYPE_ACTIVATE);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0602");
            }

            HttpClient.startRequest("security_validate.htm", dataJson, false, getActivity(), new NetCallback<Object>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    super.onUnhandledFail(activity, response);
                    // The send button's cool-down is reset using the failure response's
                    // flagAuthCodeEffective.
                    btnSendSms.resetColdTime(response.flagAuthCodeEffective);
                }

                @Override
                public void success(FragmentActivity activity, Object response) {
                    // For any other host no activation call is made, though the fragment is still
                    // dismissed.
                    if (getActivity() instanceof ConfirmIDActivity) {
                        ((ConfirmIDActivity) getActivity()).realNameId();
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (view == smsErrorTextView) {
            // Tapping the SMS error text opens a NoSmsFragment tip that includes the service phone
            // number from BaseData.
            NoSmsFragment.getInstance(getString(R.string.epaysdk_acid_no_sms_tips, BaseData.getSerivcePhone())).show(getFragmentManager(), "noSmsFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so no container layout params are applied to the root.
        View view = inflater.inflate(R.layout.epaysdk_frag_conf_id_sms, null);
        // Arguments are read before the views are set up because btnString decides the verify
        // label below.
        if (getArguments() != null) {
            phone = getArguments().getString(KEY_PHONE);
            btnString = getArguments().getString(KEY_BTN_STRING);
            hadProtect = getArguments().getBoolean("hadProtect");
        }
        smsErrorTextView = view.findViewById(R.id.tv_receiving_sms_error);
        etInputSms = view.findViewById(R.id.et_input_sms);
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        tvHint = view.findViewById(R.id.tv_hint);
        tvHint.setVisibility(View.VISIBLE);
        btnVerify = view.findViewById(R.id.btn_done);
        btnVerify.setOnClickListener(this);
        // An empty or missing btnString falls back to the default Next label.
        if (!TextUtils.isEmpty(btnString)) {
            btnVerify.setText(btnString);
        } else {
            btnVerify.setText("下一步");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        // Closing only dismisses this fragment; the activity form stays open underneath.
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        smsErrorTextView.setOnClickListener(this);
        tvHint.setText("短信验证码已发至：" + LogicUtil.formatPhoneNumber(phone));
        btnSendSms.setListener(this);
        // Called with false right after the listener is set; the activity has already requested a
        // code before showing this fragment.
        btnSendSms.sendSms(false);
        // EditBindButtonUtil links the verify button's state to the code input.
        new EditBindButtonUtil(btnVerify).addEditText(etInputSms);
    }

    /**
     * Invoked by SendSmsButton through ISendSmsListener; it requests a new code for the same phone
     * the activity used.
     */
    @Override
    public void sendSms() {
        DATrackUtil.trackEventWithBizType("getVerificationCodeButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
        JSONObject dataJson = new JsonBuilder().build();
        LogicUtil.jsonPut(dataJson, "phoneNo", phone);
        HttpClient.startRequest("send_phone_auth_code.htm", dataJson, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // On failure the button's cool-down is reset; success needs no action here.
                btnSendSms.resetColdTime();
            }

            @Override
            public void success(FragmentActivity activity, Object response) {

            }
        });
    }
}
