/*
 * Screen where the user fills in or confirms a mobile number, requests an SMS code, accepts the
 * agreements and confirms the bind; the work is done by BindAccountCompletePresenter. start passes
 * an optional MobileAccountInfo, which onCreateSdkActivity reads back before building the views.
 * With preset info, the masked number is shown and locked, and the encrypted number is used for
 * SMS and binding; without it, the typed number with spaces removed is used. Each text change and
 * agreement toggle re-runs validateStatus, which enables the send and done buttons. Tracking
 * events are recorded under the "regist" event.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SimpleEditText;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epay.sdk.bindurs.util.TypeValidateUtil;
import com.netease.epaysdk.sac.urs.UrsErrorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号补全进行绑定操作
 */
public class BindAccountCompleteActivity extends SdkActivity implements BindAccountCompletePresenter.View {
    private SimpleEditText etInputPhone;
    private SimpleEditText etInputSms;
    private SendSmsButton btnSendSms;
    private CheckBox cbAgreement;
    private TextView tvBindAgreement;
    private LongCommonButton btnDone;
    private BindAccountCompletePresenter presenter;
    private MobileAccountInfo mobileInfo;

    /**
     * Checks only the length, so any six characters pass, e.g. "123456" or "12345a"; digits are
     * not checked.
     */
    static boolean isSmsCode(String code) {
        return code != null && code.length() == 6;
    }

    /**
     * The MobileAccountInfo travels as a parcelable extra; null is allowed and leaves the phone
     * field open for manual entry.
     */
    public static void start(FragmentActivity activity, MobileAccountInfo mobileInfo) {
        Intent intent = new Intent();
        intent.putExtra("mobileInfo", mobileInfo);
        intent.setClass(activity, BindAccountCompleteActivity.class);
        activity.startActivity(intent);
    }

    private void onBackClick(View v) {
        back(v);
    }

    private String getInputPhone() {
        // Spaces are stripped so a spaced-out number counts as plain digits for validation and
        // requests.
        return etInputPhone.getText().toString().replace(" ", "");
    }

    /**
     * 进行短信下发和绑定操作时使用的手机号
     */
    private String getUsableMobileNum() {
        // A preset number uses its encrypted form, never the masked text in the field.
        if (null != mobileInfo) {
            return mobileInfo.mobileEncrypt;
        }
        return getInputPhone();
    }

    /**
     * Must run after mobileInfo and presenter are set, since it reads both.
     */
    private void initView() {
        setContentView(R.layout.epaysdk_sac_activity_complete_account);
        ActivityTitleBar atb = findViewById(com.netease.epay.sdk.base.R.id.atb);
        atb.setBackListener(v -> onBackClick(v));

        etInputPhone = findViewById(R.id.etInputPhone);
        etInputPhone.setTextBold();
        if (null != mobileInfo) {
            etInputPhone.setText(mobileInfo.mobileMask);
            etInputPhone.setEnabled(false);
        }
        etInputSms = findViewById(R.id.etInputSms);
        etInputSms.setTextBold();
        btnSendSms = findViewById(R.id.btnSendSms);
        if (null != mobileInfo) {
            // The send button is enabled at once for a preset number, because the masked text
            // would fail the mobile check; validateStatus treats a preset number as valid.
            btnSendSms.setEnabled(true);
        }
        cbAgreement = findViewById(R.id.cb_addcard_agree_pact);

        tvBindAgreement = findViewById(R.id.tv_bind_agreement);
        // Agreement links come from the presenter; LinkMovementMethod makes the link spans
        // clickable, and the transparent highlight hides the tint shown when one is tapped.
        tvBindAgreement.setText(SignAgreementInfo.toLinkableText(
                getActivity(), "阅读并同意", presenter.getAgreementInfo()));
        tvBindAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvBindAgreement.setHighlightColor(Color.TRANSPARENT);
        btnDone = findViewById(R.id.btn_done);
    }

    private void onSendSmsClick() {
        trackData(null, "getCodeButton", "click", null);
        presenter.sendSms(getUsableMobileNum());
        // Re-evaluated after sending so the send button's enablement reflects its isTicking state.
        validateStatus();
    }

    private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
        validateStatus();
    }

    private void onDoneClick(View v) {
        trackData(null, "confirmButton", "click", null);
        // The SMS code is sent as typed; the done button is enabled only when it has six
        // characters.
        presenter.bind(getUsableMobileNum(), etInputSms.getText().toString());
    }

    private void setupActions() {
        etInputPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start and before both being zero means text was inserted at the start without
                // replacing anything, such as the first character typed into an empty field, so it
                // is tracked only then.
                if (0 == start && 0 == before) {
                    trackData(null, "mobileInput", "input", null);
                }
                validateStatus();
            }
        });
        etInputSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 == start && 0 == before) {
                    trackData(null, "codeInput", "input", null);
                }
                validateStatus();
            }
        });
        btnSendSms.setListener(() -> onSendSmsClick());
        cbAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChecked(buttonView, isChecked));
        btnDone.setOnClickListener(v -> onDoneClick(v));
    }

    /**
     * Send needs a valid or preset number and no countdown running. Done also needs the agreement
     * checked and a six-character code: preset info, checked box and "123456" enable it, while an
     * unchecked box disables it.
     */
    private void validateStatus() {
        String mobile = getInputPhone();
        boolean validMobile = null != mobileInfo || TypeValidateUtil.isMobileNum(mobile);
        btnSendSms.setEnabled(!btnSendSms.isTicking() && validMobile);
        btnDone.setEnabled(cbAgreement.isChecked() && validMobile && isSmsCode(etInputSms.getText().toString()));
    }

    /** ---------------- interface ------------------**/
    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public boolean isViewVisible() {
        // Always true, so the base presenter's not-visible branch on a bind failure runs only
        // after this view has been released.
        return true;
    }

    /**
     * 显示的用户绑定的手机号：预置信息时为掩码后的字符串，否则为格式化后的输入
     */
    @Override
    public String getDisplayAccountId() {
        if (null != mobileInfo) {
            return mobileInfo.mobileMask;
        }
        String mobile = getInputPhone();
        // Only a valid eleven-digit style number is reformatted for display; any other input is
        // returned unchanged.
        if (TypeValidateUtil.isMobileNum(mobile)) {
            return LogicUtil.formatPhoneNumber(mobile);
        }
        return mobile;
    }

    /**
     * 加密的手机号账号，无预置信息时为输入的手机号
     */
    @Override
    public String getEncryptMobileAccount() {

        if (null != mobileInfo) {
            return mobileInfo.mobileEncrypt;
        } else {
            return getInputPhone();
        }
    }

    @Override
    public void showLoading() {
        LoadingHandler.getInstance().showLoading(getActivity());
    }

    @Override
    public void hideLoading() {
        LoadingHandler.getInstance().dismissLoading(getActivity());
    }

    @Override
    public void showVerifySmsError(String code, Object value) {
        // The code is turned into a string so UrsErrorHelper always gets a String, even "null".
        UrsErrorHelper.handle(getActivity(), String.valueOf(code), value);
    }

    @Override
    public void bindResult(String frid, boolean success, NewBaseResponse baseResponse) {
        Map<String, String> extra_track_values = new HashMap<>();
        extra_track_values.put("frid", frid);
        if (success) {
            extra_track_values.put("result", "SUCCESS");
        } else {
            // On failure baseResponse is read directly; the base presenter passes the failing
            // response on that path.
            extra_track_values.put("result", "FAILED");
            extra_track_values.put("errorSource", "after");
            extra_track_values.put("errorCode", baseResponse.retcode);
            extra_track_values.put("errorMsg", baseResponse.retdesc);
        }
        trackData(null, "confirmButton", "callResult", extra_track_values);
    }

    /**
     * 重新输入手机号
     */
    @Override
    public void onChangeAccountClick() {
        // Clearing mobileInfo switches the getters and validateStatus back to typed input;
        // clearing the text also re-runs validation through the watchers.
        mobileInfo = null;
        etInputPhone.setText("");
        etInputPhone.setEnabled(true);
        etInputSms.setText("");
    }

    @Override
    public void back(View v) {
        trackData(null, "back", "click", null);
        // The screen is closed first, then the controller gets the same code and message as a user
        // cancel.
        super.back(v);
        presenter.exitError("FC0000", "用户手动退出该业务");

    }

    public void trackData(String category, String name, String action,
                          Map<String, String> extra_track_values) {
        // Every event from this screen is logged under the "regist" event with the given name and
        // action.
        EpayDaTrackUtil.trackEvent("regist", "regist", category, name, action, extra_track_values);
    }

    // ----------------------------------activity cycle--------------------------------

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData(null, null, "enter", null);
        // The presenter must exist before initView, which reads its agreement info.
        presenter = new BindAccountCompletePresenter(this);
        if (null != getIntent()) {
            mobileInfo = getIntent().getParcelableExtra("mobileInfo");
        }
        initView();
        setupActions();
    }
}
