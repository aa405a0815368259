/*
 * Collects the one-time password for the general challenge and sends it as challengeInfo.general.
 * When the caller marked the app active, the field is prefilled from the listener registered in
 * OnlyForMkey. If showPage is false, that prefilled password is sent without waiting for a tap.
 * Otherwise the user types the password and taps the button, which was enabled through
 * EditBindButtonUtil.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.util.mkey.GeneralMkeyEpayCalledListener;
import com.netease.epay.sdk.risk.util.mkey.OnlyForMkey;

import org.json.JSONObject;

/**
 * The general risk challenge: the token app's one-time password. When the app is active and has
 * registered its provider, the password is taken from it; without a page to show (a silent
 * check) it is sent at once.
 */
public class RiskGeneralFragment extends RiskFragment implements IFullScreenDialogFragment {
    private static final String KEY_SHOW_PAGE = "showPage";
    private static final String KEY_APP_ACTIVE = "appActive";
    private EditText etOtp;

    /**
     * The two stored flags are read back in onCreateView.
     */
    public static RiskGeneralFragment getInstance(boolean showPage, boolean isAuthVerify, boolean appActive) {
        RiskGeneralFragment fragment = new RiskGeneralFragment();
        Bundle data = new Bundle();
        data.putBoolean(KEY_SHOW_PAGE, showPage);
        data.putBoolean(KEY_APP_ACTIVE, appActive);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle data = getArguments();
        // The defaults differ. Missing arguments mean the page is shown, but the app counts as not
        // active, so no password is asked for.
        boolean showPage = data == null || data.getBoolean(KEY_SHOW_PAGE, true);
        boolean appActive = data != null && data.getBoolean(KEY_APP_ACTIVE);
        View v = inflater.inflate(R.layout.epaysdk_frag_risk_general, null);
        setupTitleBarAction((FragmentTitleBar) v.findViewById(R.id.ftb));
        etOtp = v.findViewById(R.id.et_token);
        final Button btn = v.findViewById(R.id.btn_riskverify_token_c);
        new EditBindButtonUtil(btn).addEditText(etOtp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp(etOtp.getText().toString());
            }
        });
        setupRiskOtherAccount(v);
        // The listener is held process-wide and can be registered or cleared at any time. It is
        // read only once, when the view is created.
        GeneralMkeyEpayCalledListener listener = OnlyForMkey.getInstance().getListener();
        // The listener is called only when the app is active. With appActive false, even a
        // registered listener gives null, and the user gets the keyboard.
        String otp = appActive && listener != null ? listener.called() : null;
        // A null password and an empty one lead to the same path: the user must type the password.
        if (!TextUtils.isEmpty(otp)) {
            etOtp.setText(otp);
            // In the silent case the prefilled password is sent at once. The field is still
            // filled, so it matches what was sent.
            if (!showPage) {
                verifyOtp(otp);
            }
        } else {
            // The keyboard is forced open only when nothing was prefilled.
            forceShowKeyboard(etOtp);
        }
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    private void verifyOtp(String otp) {
        JSONObject params = new JSONObject();
        JSONObject challengeInfo = new JSONObject();
        // The key matches getChallengeType.
        LogicUtil.jsonPut(challengeInfo, "general", otp);
        LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
        onVerifyRisk(params);
    }

    @Override
    protected String getChallengeType() {
        return "general";
    }
}
