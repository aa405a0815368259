/*
 * Screen in a risk-verification flow where the user types the long payment password. The field's
 * text watcher toggles a clear icon, and the submit button sends the digested password in one of
 * two JSON shapes to onVerifyRisk; a failed check empties the field. The forget-password link
 * shows either a plain tip dialog or a dialog offering a switch to face verification. The
 * RiskController registered under "risk" supplies the submit URL, the tracking data and the
 * account id whenever it is present.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.FrontConfigMap;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskLongPwdFragment extends RiskFragment implements IFullScreenDialogFragment {
    private EditText etLongPwd;
    private TextView tvForgetPwd;

    /**
     * Only the trailing drawable changes: the cleanup icon shows while the text is non-empty, and
     * a resource id of 0 removes it.
     */
    private TextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etLongPwd != null) {
                etLongPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };
    /**
     * Not final, because showForgetPwdDialog replaces it with the configured FORGET_PWD_KEY when
     * one is set. The new text then stays on this instance for every later dialog.
     */
    private String TIPS = "1. 若忘记支付密码，请登录云钱包APP找回支付密码；\n"
            + "2. 如果对支付账号身份信息存在疑问请登录云钱包APP自动申诉，或者联系电话客服400-123-4567。";

    public static RiskLongPwdFragment newInstance() {
        return new RiskLongPwdFragment();
    }

    /**
     * TIPS is resolved before the branch, so both dialogs show the same text. The switch dialog
     * needs both other-account mode and permission to switch to face; otherwise the plain tip is
     * shown.
     */
    private void showForgetPwdDialog(){
        FrontConfigMap frontConfigMap = BaseData.frontConfigMap;
        if (frontConfigMap != null && !TextUtils.isEmpty(frontConfigMap.FORGET_PWD_KEY)) {
            TIPS = BaseData.frontConfigMap.FORGET_PWD_KEY;
        }
        if (isVerifyOtherAccount() && allowSwitchVerifyItem2FaceDetect()){
            showSwitchVerifyDialog();
        }else {
            showNormalForgetPwdDialog();
        }
    }
    /**
     * Uses the same "forgetPassword" tag as showSwitchVerifyDialog.
     */
    private void showNormalForgetPwdDialog(){
        TitleMessageFragment tFrag = new TitleMessageFragment.Builder().setMsg(TIPS).build();
        LogicUtil.showFragmentKeepAll(tFrag, "forgetPassword", getActivity());
    }
    private void verifyLongPwd() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject challengeInfo = new JSONObject();
            // etLongPwd is assigned in onCreateView, so this must only run after the view exists;
            // the submit button is the only caller here.
            String longPwd = etLongPwd.getText().toString();
            longPwd = DigestUtil.getMD5(longPwd);
            // handleInputCompleted receives the digest, not the raw text. When it returns true,
            // nothing is sent from here.
            if (handleInputCompleted(longPwd)) {
                return;
            }
            // Example with digest D: security-verify gives
            // {"pwdValidItem":{"validContent":D},"challengeType":"payPassword"}, and the other
            // path gives {"challengeInfo":{"payPassword":D},"isEnterAssistPwd":false}.
            if (shouldUseSecurityVerifySubmit()) {
                JSONObject pwdValidItem = new JSONObject();
                LogicUtil.jsonPut(pwdValidItem,"validContent",longPwd);
                LogicUtil.jsonPut(jsonObj,"pwdValidItem",pwdValidItem);
                LogicUtil.jsonPut(jsonObj,"challengeType","payPassword");
            } else {
                challengeInfo.putOpt("payPassword", longPwd);
                jsonObj.put("challengeInfo", challengeInfo);
                jsonObj.put("isEnterAssistPwd", false);//风控校验是否输入协助力密码
            }
            onVerifyRisk(jsonObj);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0305");
        }
    }

    @Override
    protected String getSubmitResultUrl() {
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        // Falls back to the parent's URL when no controller is registered under "risk".
        if (riskController == null){
            return super.getSubmitResultUrl();
        }else {
            return riskController.getSubmitResultUrl();
        }
    }

    @Override
    public boolean interceptRiskError(String code, String msg) {
        // The parent is always consulted first. In other-account mode every error is intercepted,
        // whatever the parent returns.
        return super.interceptRiskError(code, msg)||isVerifyOtherAccount();
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        // The right-hand link exists only when switching to face is allowed, which matches the
        // condition used in showForgetPwdDialog.
        if (allowSwitchVerifyItem2FaceDetect()){
            titleBar.getRightText().show().setText("刷脸验证").setTextColor(getResources()
                    .getColor(R.color.epaysdk_v2_text_link)).setTextSize(1, 12.0F).setOnClickListener(this::switchToFaceFromTitleBar);
        }
    }
    /**
     * Tracking is skipped when the controller or its tracking data is missing, but switchToFace
     * still runs.
     */
    private void switchToFaceFromTitleBar(View view){
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null) {
            JSONObject trackEventData = riskController.riskTrackEventData;
            if (trackEventData != null){
                riskController.trackDataInfo(trackEventData.optJSONObject("faceClickInfo"));
            }
        }
        switchToFace();
    }
    @Override
    protected String getChallengeType() {
        return "payPassword";
    }

    protected void showSwitchVerifyDialog() {
        TwoButtonMessageFragment dialog = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment
                .ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return TIPS;
            }

            @Override
            public void rightClick() {
                // Without a controller the click does nothing, because the account id comes from
                // it.
                RiskController controller = (RiskController) ControllerRouter.getController("risk");
                if (controller != null) {
                    RiskController.switchToFace(getActivity(), getChallengeType(), controller.getRiskAccountId());
                }
            }

            @Override
            public String getRight() {
                return "切换人脸验证";
            }
        });
        LogicUtil.showFragmentKeepAll(dialog, "forgetPassword", getActivity());
    }
    @Override
    public void verifyFail(ArrayList<String> errorCodes) {
        etLongPwd.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because the view is wrapped in a MockDialogFragmentLayout on
        // return.
        View v = inflater.inflate(R.layout.epaysdk_frag_risk_long, null);
        etLongPwd = (EditText) v.findViewById(R.id.et_token);
        etLongPwd.addTextChangedListener(watcher);
        tvForgetPwd = (TextView) v.findViewById(R.id.tvForgetPwd);
        //titleBar
        setupTitleBarAction((FragmentTitleBar) v.findViewById(R.id.ftb));
        final Button btn = (Button) v.findViewById(R.id.btn_riskverify_token_c);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyLongPwd();
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPwdDialog();
            }
        });
        // 绑定editText和button
        EditBindButtonUtil eb = new EditBindButtonUtil(btn);
        eb.addEditText(etLongPwd);

        // Opens the keyboard on the password field as soon as the view is built.
        forceShowKeyboard(etLongPwd);

        setupRiskOtherAccount(v);
        // In other-account mode the link gets the generic label, since its dialog may then offer
        // face verification instead of password tips.
        if (isVerifyOtherAccount()){
            tvForgetPwd.setText("遇到问题？");
        }
        return new MockDialogFragmentLayout(getActivity(), v);
    }
}
