/*
 * Handles the SMS or voice-code challenge. When the view is created, it builds
 * EpayRiskSmsPresenter and has the send button ask for a code at once through the sendSms
 * callback. Send results come back through onSmsSent. The typed code goes out through verifySms to
 * the presenter, which keys it by the risk type. riskType must be read from the arguments before
 * the presenter is used, because both the send and the answer depend on it.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.presenter.EpayRiskSmsPresenter;

/**
 * The risk challenge's SMS (or voice) code, sent to the mobile it names.
 */
public class RiskSmsFragment extends RiskFragment implements IFullScreenDialogFragment, SendSmsButton.ISendSmsListener {
    private static final String KEY_QUICK_PAY_MOBILE = "epaysdk_sms_isquickpaymobile";
    private static final String KEY_MOBILE = "epaysdk_sms_mobile";
    private static final String KEY_RISK_TYPE = "epaysdk_sms_riskType";

    protected SmsErrorTextView tvSmsError;
    private SendSmsButton btnSendSms;
    private SmsAuthCodeEditText etSms;
    private TextView tvMobile;
    private String mobile;
    private String riskType;
    private EpayRiskSmsPresenter riskPresenter;

    /**
     * mobile is shown as given. riskType chooses both the no-SMS explanation and the challengeInfo
     * key.
     */
    public static RiskSmsFragment getInstance(boolean isQuickPayMobile, String riskType, String mobile) {
        RiskSmsFragment fragment = new RiskSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_QUICK_PAY_MOBILE, isQuickPayMobile);
        bundle.putString(KEY_MOBILE, mobile);
        bundle.putString(KEY_RISK_TYPE, riskType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The presenter reads this for both the send and the answer. It is null until onCreateView has
     * read the arguments.
     */
    public String getRiskType() {
        return riskType;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            mobile = data.getString(KEY_MOBILE);
            riskType = data.getString(KEY_RISK_TYPE);
        }
        // The presenter is created before the send button is set up, because the button's sendSms
        // callback uses it.
        riskPresenter = new EpayRiskSmsPresenter(this);
        View v = inflater.inflate(R.layout.epaysdk_frag_risk_sms, null);
        setupTitleBarAction((FragmentTitleBar) v.findViewById(R.id.ftb));
        tvMobile = v.findViewById(R.id.tv_top_info);
        // This first prefix is swapped for another in onSmsSent once a send succeeds.
        LogicUtil.showSmsMobile(tvMobile, "验证码将发送至：" + mobile);
        tvSmsError = v.findViewById(R.id.tv_receiving_sms_error);
        // This needs riskType and tvSmsError, so it must stay after both are set.
        setNoSmsType();
        etSms = v.findViewById(R.id.et_input_sms);
        final Button btnNext = v.findViewById(R.id.btn_next);
        // The button starts disabled until a full-length code is typed.
        btnNext.setEnabled(false);
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnSimpleTextInputListener() {
            @Override
            public void onTextInputChanged(String s, int lens) {
                // Enabled only at exactly CODE_LENGTH characters; any other length keeps it
                // disabled.
                btnNext.setEnabled(lens == SmsAuthCodeEditText.CODE_LENGTH);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifySms(etSms.getText().toString());
            }
        });
        btnSendSms = v.findViewById(R.id.btn_send_sms);
        btnSendSms.setListener(this);
        // Asks for the first code as soon as the page opens.
        btnSendSms.sendSms(true);
        setupRiskOtherAccount(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    /**
     * Which "no SMS" explanation the error text gives: the voice codes have their own.
     */
    protected void setNoSmsType() {
        // Any other risk type keeps the error view's default explanation.
        if ("sms_mobile_vvc".equals(riskType)) {
            tvSmsError.setNoSmsType(NoSmsFragment.TYEP_VOICE_MOBLIE);
        } else if ("sms_qp_vvc".equals(riskType)) {
            tvSmsError.setNoSmsType(NoSmsFragment.TYEP_VOICE_QP);
        } else if ("urs_mobile_sms".equals(riskType)) {
            tvSmsError.setNoSmsType(NoSmsFragment.TYPE_URSSMS);
        }
    }

    /**
     * Called from the presenter's send callback.
     */
    public void onSmsSent(boolean success) {
        if (success) {
            LogicUtil.showSmsMobile(tvMobile, "验证码已发送至：" + mobile);
        } else {
            // On a failed send, the button's cool-down is reset with false and the mobile text is
            // left unchanged.
            btnSendSms.resetColdTime(false);
        }
    }

    protected void verifySms(String authCode) {
        riskPresenter.verifySms(authCode);
    }

    @Override
    public void sendSms() {
        riskPresenter.sendSms();
    }

    @Override
    public void onSmsVerifyFail(Boolean flagAuthCodeEffective) {
        // etSms is null before onCreateView. Every failure clears the typed code.
        if (etSms != null) {
            etSms.setText("");
        }
    }

    @Override
    protected String getChallengeType() {
        // The challenge type is the risk type itself, for example urs_mobile_sms.
        return riskType;
    }
}
