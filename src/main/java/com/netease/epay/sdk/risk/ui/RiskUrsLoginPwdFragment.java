/*
 * Collects the account login password during a risk check and turns a successful check into a
 * verification result. The submit button reads the typed password and routes "verifyUrs" with JSON
 * built from the risk controller's account id. On success, the callback builds an object with
 * challenge type "ursToken" plus the returned `loginId` and `loginToken`, and hands it to
 * `onVerifySuccess`. The forget-password link opens a web page. The layout is wrapped in
 * `MockDialogFragmentLayout` for full-screen display.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskUrsLoginPwdFragment extends RiskFragment implements IFullScreenDialogFragment {
    private EditText etLongPwd;

    /**
     * Only a null mail URL from `SwitchAccountConfig` triggers the built-in default address; an
     * empty string is returned as is.
     */
    private String getUrsRetrievePwdUrl() {
        SwitchAccountConfig config = SwitchAccountConfig.query();
        return config.getMailUrl() == null ? "https://reg.163.com/getpasswd/RetakePassword.jsp" : config.getMailUrl();
    }

    private void onSubmitClick(View view) {
        // The password is passed exactly as typed; no trimming or empty check happens here.
        riskVerify(etLongPwd.getText().toString());
    }

    private void onForgetPwdClick(View view) {
        String forgetPwdUrl = getUrsRetrievePwdUrl();
        WebViewActivity.launch(getContext(), forgetPwdUrl);
    }

    public static RiskUrsLoginPwdFragment newInstance(){
        return new RiskUrsLoginPwdFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `attachToRoot` is false so the `MockDialogFragmentLayout` wrapper, not the container,
        // becomes the view's parent.
        View rootView = inflater.inflate(R.layout.epaysdk_frag_risk_urs_pwd, container, false);
        setupRiskOtherAccount(rootView);
        setupView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    private void riskVerify(String pwd) {
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        JSONObject ursJson = ControllerJsonBuilder.getUrsVerifyPwdJson(riskController.getRiskAccountId(), pwd);
        ControllerRouter.route("verifyUrs", getActivity(), ursJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only success is handled here; on failure nothing is sent and the screen stays as
                // it is.
                if (result.isSuccess){
                    JSONObject ursVerifyInfo = new JSONObject();
                    LogicUtil.jsonPut(ursVerifyInfo, "challengeType", "ursToken");
                    // `opt` yields null when `otherParams` lacks the key, so a missing `loginId`
                    // or `loginToken` is passed on as null.
                    LogicUtil.jsonPut(ursVerifyInfo, "loginId" , result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(ursVerifyInfo, "loginToken" , result.otherParams.opt("loginToken"));
                    onVerifySuccess(ursVerifyInfo);
                }
            }
        });
    }

    private void setupView(View rootView) {
        FragmentTitleBar ftb = rootView.findViewById(R.id.ftb);
        setupTitleBarAction(ftb);
        // The field must be set here before any click, because `onSubmitClick` reads it; listeners
        // are attached only after this assignment.
        etLongPwd = rootView.findViewById(R.id.et_token);


        Button btn_token = rootView.findViewById(R.id.btn_riskverify_token_c);
        btn_token.setOnClickListener(v -> {
            onSubmitClick(v);
        });

        View forgetPwd = rootView.findViewById(R.id.tvForgetPwd);
        forgetPwd.setOnClickListener(v -> {
            onForgetPwdClick(v);
        });

        // Keyboard is forced open on the password field so the user can type without tapping it
        // first.
        forceShowKeyboard(etLongPwd);
    }

    @Override
    protected String getSubmitResultUrl() {
        return "security_validate.htm";
    }
}
