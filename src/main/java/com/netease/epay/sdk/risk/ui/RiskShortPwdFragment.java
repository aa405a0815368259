/*
 * Collects the six-digit short pay password. Typing the sixth digit sends it at once, with no
 * button, after DigestUtil.encode has turned it into the value to send. handleInputCompleted from
 * the base class may take the encoded value first, and then nothing is sent here. A failed check
 * clears the field for another try, and the forgot-password link opens the resetPwd route.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The risk challenge's short (six-digit) pay password; isFromError: the fingerprint failed for
 * good before it.
 */
public class RiskShortPwdFragment extends RiskFragment implements IFullScreenDialogFragment {
    private static final String KEY_FROM_ERROR = "isFromError";
    private EditText etShortPwd;

    /**
     * isFromError only changes the tip text on the page.
     */
    public static RiskShortPwdFragment newInstance(boolean isFromError) {
        RiskShortPwdFragment fragment = new RiskShortPwdFragment();
        Bundle data = new Bundle();
        data.putBoolean(KEY_FROM_ERROR, isFromError);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_risk_short, null);
        setupTitleBarAction((FragmentTitleBar) v.findViewById(R.id.ftb));
        // The tip is replaced with the fingerprint-error text only when the flag is true; missing
        // arguments keep the layout's own tip.
        if (getArguments() != null && getArguments().getBoolean(KEY_FROM_ERROR)) {
            ((TextView) v.findViewById(R.id.tv_tips)).setText(R.string.epaysdk_risk_fp_error_use_pwd);
        }
        etShortPwd = v.findViewById(R.id.et_token);
        etShortPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Sending fires only at a length of exactly six. For example, typing the sixth
                // digit sends, while clearing the field brings the length to zero and does not.
                if (s.length() == 6) {
                    verifyShortPwd(s.toString());
                }
            }
        });
        v.findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNormalForgetPassword();
            }
        });
        // Records the page-entry event each time the view is created.
        trackData(null, "payPassword", "enter", null);
        forceShowKeyboard(etShortPwd);
        setupRiskOtherAccount(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    private void verifyShortPwd(String input) {
        // The digits are encoded with the top bus from ControllerRouter, and only the encoded
        // value goes into the request.
        String pwd = DigestUtil.encode(input, ControllerRouter.getTopBus());
        // If handleInputCompleted returns true, it has taken the password and nothing is sent from
        // here.
        if (handleInputCompleted(pwd)) {
            return;
        }
        JSONObject params = new JSONObject();
        JSONObject challengeInfo = new JSONObject();
        LogicUtil.jsonPut(challengeInfo, "payShortPassword", pwd);
        LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
        onVerifyRisk(params);
    }

    @Override
    protected void handleNormalForgetPassword() {
        // Starts the resetPwd route with getResetPwdJson(false, 1) and no callback, so its result
        // never comes back to this fragment.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), null);
    }

    @Override
    public void verifyFail(ArrayList<String> arr) {
        // Clearing leaves a length of zero, so the watcher does not send again.
        etShortPwd.setText("");
    }

    @Override
    protected String getChallengeType() {
        // The same key the answer is sent under in challengeInfo.
        return "payShortPassword";
    }
}
