/*
 * Full-screen fragment where the user types a mobile number or email to bind. The next button is
 * enabled only while the text passes one of those two checks. A click also requires the agreement
 * box before the text is passed to presenter.bindPayAccount. As the presenter's view, it returns
 * the raw text as the account and a formatted form for display, and it logs each bind result with
 * its frid. Back dismisses this fragment and reshows the other fragments; all events go under
 * "login".
 */
package com.netease.epay.sdk.bindurs.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.util.TypeValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class BindUserInputAccountFragment extends SdkFragment implements IFullScreenDialogFragment, BaseBindAccountPresenter.View {

    /**
     * Created in onCreateView before setupView, because setupView reads the agreement info from
     * it.
     */
    private BindUserInputAccountPresenter presenter;

    private EditText etAccount;
    private Button btnDone;

    public static BindUserInputAccountFragment newInstance() {
        return new BindUserInputAccountFragment();
    }

    private void setupView(View v) {
        FragmentTitleBar fab = v.findViewById(R.id.ftb);
        etAccount = v.findViewById(R.id.etAccount);

        fab.setBackListener((v1) -> {
            // 【数据埋点】
            trackData(null, "back", "click", null);
            onDialogBackPressed();
        });

        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with before 0 means text was inserted at the front without replacing
                // anything, as when the first character goes into an empty field, so the input
                // event is tracked then.
                if (start == 0 && before == 0) {
                    // 【数据埋点】
                    trackData(null, "accountInput", "input", null);
                }
                String account = s.toString();
                // The button state is re-checked on every change, so deleting a character can
                // disable it again.
                btnDone.setEnabled(TypeValidateUtil.isMobileNum(account)
                        || TypeValidateUtil.isMail(account));
            }
        });

        btnDone = v.findViewById(R.id.btnDone);
        CheckBox cbAgreement = v.findViewById(R.id.cb_addcard_agree_pact);
        btnDone.setOnClickListener((v1) -> {
            // 【数据埋点】
            trackData(null, "nextButton", "click", null);

            // The agreement is checked here in the fragment, while the choose-account flow checks
            // it in its presenter.
            if (!cbAgreement.isChecked()) {
                ToastUtil.show(getActivity(), R.string.epaysdk_agreement_checked_tips);
                return;
            }
            presenter.bindPayAccount(etAccount.getText().toString());
        });

        TextView tvAgreement = v.findViewById(R.id.tv_bind_agreement);
        // The agreement links come from the presenter. LinkMovementMethod makes them clickable,
        // and the transparent highlight hides the tap colour.
        tvAgreement.setText(SignAgreementInfo.toLinkableText(getActivity(), "阅读并同意", presenter.getAgreementInfo()));
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);

        forceShowKeyboard(etAccount);
    }

    @Override
    public void bindResult(String frid, boolean isSuccess, NewBaseResponse rsp) {
        // 【数据埋点】
        Map<String, String> map = new HashMap<>();
        // frid goes into every result event. A failure adds source "after" plus rsp's code and
        // message, so rsp is read only when isSuccess is false.
        map.put("frid", frid);

        if (isSuccess) {
            map.put("result", "SUCCESS");
        } else {
            map.put("result", "FAILED");
            map.put("errorSource", "after");
            map.put("errorCode", rsp.retcode);
            map.put("errorMsg", rsp.retdesc);
        }
        trackData(null, "nextButton", "callResult", map);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new BindUserInputAccountPresenter(this);
        View v = inflater.inflate(R.layout.epaysdk_sac_frag_buia, container, false);
        setupView(v);
        return new MockDialogFragmentLayout(getActivity(), v, true);
    }

    @Override
    public String getDisplayAccountId() {
        String account = etAccount.getText().toString();
        // For display, a mobile number is formatted by LogicUtil.formatPhoneNumber, while an email
        // is shown exactly as typed.
        return TypeValidateUtil.isMobileNum(account) ? LogicUtil.formatPhoneNumber(account) : account;
    }

    @Override
    public String getEncryptMobileAccount() {
        // Returns the typed text unformatted, unlike getDisplayAccountId.
        return etAccount.getText().toString();
    }

    @Override
    public void onChangeAccountClick() {
        // Setting empty text runs the watcher again, which re-checks the button; before is nonzero
        // there, so no input event is tracked.
        etAccount.setText("");
    }

    @Override
    public boolean isViewVisible() {
        // Counts as visible only while the fragment is resumed.
        return isResumed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 【数据埋点】
        trackData(null, null, "enter", null);
    }

    @Override
    public boolean onDialogBackPressed() {
        // dismissAllowingStateLoss lets the fragment close even after the state is saved; the
        // other fragments are then reshown, and true marks back as handled.
        dismissAllowingStateLoss();
        LogicUtil.reshowAllFragment(getActivity());
        return true;
    }

    public void trackData(String mid, String elementId, String action, Map<String, String> extraData) {
        EpayDaTrackUtil.trackEvent("login", "login", mid, elementId, action, extraData);
    }
}
