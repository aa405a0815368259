/*
 * Shows a fingerprint verification dialog for a risk check and sends the result on. onCreateView
 * starts fingerprint authentication and falls back to the short-password fragment if it cannot
 * start. A successful read is RSA-encrypted and posted through onVerifyRisk. Failures either fall
 * back to the short password or shake a retry hint, and are reported to the "risk" controller. The
 * cancel button, risk errors and fatal failures all reach useShortPwdVerfiy, which swaps in
 * RiskShortPwdFragment and stops the fingerprint sensor.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskFpFragment extends RiskFragment implements View.OnClickListener, FingerPrintHelper.SimpleAuthenticationCallback {

    public static RiskFpFragment newInstance() {
        return new RiskFpFragment();
    }

    private View btnCancel;
    protected FingerPrintHelper fingerPrintHelper;
    private static final int ERROR_TIP_COLD_TIME_MS = 100;
    /**
     * Time at which authentication started; failure callbacks use it to ignore errors that arrive
     * within ERROR_TIP_COLD_TIME_MS of the start.
     */
    private long initTimeStamp = 0L;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_view_fingerprint, null);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setPurpose(2);
        fingerPrintHelper.setCallback(this);
        // If authentication cannot start, the short-password fragment is shown instead and a null
        // view is returned, so this dialog has no content of its own.
        if (!fingerPrintHelper.authenticate()) {
            useShortPwdVerfiy(false);
            return null;
        }
        initTimeStamp = System.currentTimeMillis();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the sensor listening when the fragment goes away; the null check covers a destroy
        // before onCreateView ran.
        cancelFingerPrint();
        super.onDestroy();
    }

    protected void cancelFingerPrint() {
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
    }

    @Override
    public boolean interceptRiskError(String status, String message) {
        // Any risk error switches to short-password entry before the parent class decides whether
        // the error is intercepted.
        useShortPwdVerfiy(false);
        return super.interceptRiskError(status, message);
    }

    @Override
    public void onAuthenticationSucceeded(String fpValue) {

        JSONObject params = new JSONObject();
        JSONObject challengeInfo = new JSONObject();

        // The top bus session id is appended to the fingerprint value before encryption with the
        // public key from BaseData.
        String rsaText = fpValue + ControllerRouter.getTopBus().sessionId;
        String rsaFpValue = RSA.encode(BaseData.getPK(), rsaText);

        // When handleInputCompleted returns true it has taken the encrypted value itself, and no
        // verify request is built here.
        if (handleInputCompleted(rsaFpValue)) {
            return;
        }

        LogicUtil.jsonPut(challengeInfo, "payFingerPrint", rsaFpValue);

        LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
        LogicUtil.jsonPut(params, "encryptType", "RSA2");

        onVerifyRisk(params);
    }


    @Override
    public void onAuthenticationFail(boolean b, FingerPrintHelper.ErrorInfo errorInfo) {
        // A true flag is a final failure that drops to short password; isFromError is true only
        // for code 10 on Android 8.1 and later, or code 5 on Android 6.0 to 8.0.
        if (b) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                useShortPwdVerfiy(errorInfo.code == 10);
            } else {
                useShortPwdVerfiy(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && errorInfo.code == 5);
            }
        } else {
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    // Failures within 100 ms of start show no hint; otherwise the label changes to
                    // a retry prompt and shakes, if the view and activity still exist.
                    if (System.currentTimeMillis() - initTimeStamp > ERROR_TIP_COLD_TIME_MS) {
                        View view = getView();
                        if (view != null && getActivity() != null) {
                            TextView tvFinger = (TextView) view.findViewById(R.id.tvFinger);
                            if (tvFinger != null) {
                                tvFinger.setText("再试一次");
                                tvFinger.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.epaysdk_shake));
                            }
                        }
                    }
                }
            });

        }
        // Both failure kinds are reported to the risk controller, when one is registered.
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            controller.bindCardTrackBioFailedDataInfo(errorInfo);
            controller.trackAndModifyForSwitchVerifyFpConvert(getContext(), true);
        }
    }


    @Override
    public void onClick(View v) {
        // The cancel button is the only click target and always opens short-password entry with
        // isFromError true.
        useShortPwdVerfiy(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog width at 238 dp, with height wrapping the content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //设置宽度
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 238), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 使用短密码验证  riskFromVerify时读取interceptedParams的switchVerifyItem即可
     */
    protected void useShortPwdVerfiy(boolean isFromError) {
        //riskFromVerify时需要重新设置一下verifyItem为switchVerifyItem
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // For riskFromVerify, the intercepted switchVerifyItem becomes the short-password risk
        // type and the new verifyItem, so the next request uses the switched item.
        if (controller != null && controller.response != null && controller.response.riskFromVerify && controller.interceptedParams != null) {
            String shortPwd = controller.interceptedParams.optString("switchVerifyItem");
            controller.response.riskType.shortPwd = shortPwd;
            LogicUtil.jsonPut(controller.interceptedParams, "verifyItem", shortPwd);
        }
        RiskShortPwdFragment shortPwdFragment = RiskShortPwdFragment.newInstance(isFromError);
        LogicUtil.showFragmentInActivity(shortPwdFragment, getActivity());
        // Stops listening for fingerprints once the short-password fragment is shown.
        fingerPrintHelper.stopAuthenticate();
    }

}
