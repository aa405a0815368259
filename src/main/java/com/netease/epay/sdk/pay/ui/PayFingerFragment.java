/*
 * Fingerprint verify page. pay either starts a FingerPrintHelper authentication or falls back to
 * another verify item through PayingActivity. A successful scan is RSA-encoded with the pk
 * argument and the top bus sessionId, then passed to baseVerifyResult. Reaching the attempt limit,
 * or a cannotUse flag in the arguments, triggers the fallback. The helper is stopped on reset and
 * on destroy.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;

/**
 * 指纹验证的支付页：指纹不可用或验证失败时降级到其他验证项
 */
public class PayFingerFragment extends PayFragment implements IPayDialogFragment, FingerPrintHelper.SimpleAuthenticationCallback {
    private static final String KEY_PK = "pk";
    private static final String KEY_CANNOT_USE = "cannotUse";
    private static final String KEY_CHECK = "isCheckFragment";
    private FingerPrintHelper fingerPrintHelper;

    /**
     * The values travel in the arguments bundle, which the framework keeps when the fragment is
     * re-created.
     */
    public static PayFingerFragment getInstance(String pk, boolean cannotUse, boolean isCheckFragment) {
        Bundle args = new Bundle();
        args.putString(KEY_PK, pk);
        args.putBoolean(KEY_CANNOT_USE, cannotUse);
        args.putBoolean(KEY_CHECK, isCheckFragment);
        PayFingerFragment fragment = new PayFingerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayFinger;
        initView(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    @Override
    void pay() {
        super.pay();
        // A cannotUse flag skips the scanner entirely.
        if (getArguments() != null && getArguments().getBoolean(KEY_CANNOT_USE)) {
            downgrade();
            return;
        }
        // Each pay builds a fresh helper; purpose 2 and the callback are set before authenticate
        // is called.
        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setPurpose(2);
        fingerPrintHelper.setCallback(this);
        // A false return means the scan could not start, so the page falls back at once.
        if (!fingerPrintHelper.authenticate()) {
            downgrade();
            return;
        }
        // Disabled only once the scan has started.
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }
    }

    /**
     * 指纹只用一次，切换到可替换的验证项
     */
    private void downgrade() {
        // The flag is set in shared PayData before the switch, so code that reads it afterwards
        // sees fingerprint as already used.
        PayData.isUseFingerprintOnce = true;
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null, true);
        }
    }

    @Override
    public void onAuthenticationSucceeded(String fpValue) {
        String pk = getArguments() == null ? null : getArguments().getString(KEY_PK);
        // The plain value is the fingerprint value followed directly by the session id, e.g. "fp"
        // and "s1" give "fps1", before RSA encoding with pk.
        String rsaFpValue = RSA.encode(pk, fpValue + ControllerRouter.getTopBus().sessionId);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, rsaFpValue);
        }
    }

    @Override
    public void onAuthenticationFail(boolean attemptLimit, FingerPrintHelper.ErrorInfo errorInfo) {
        // Failures below the limit are ignored, leaving the scan running for another try.
        if (attemptLimit) {
            downgrade();
        }
    }

    /**
     * 支付返回后重置指纹页
     */
    public void updateView(boolean reset) {
        // Only a reset stops the scan; payResponse is called either way.
        if (reset && fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        payResponse(reset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
    }
}
