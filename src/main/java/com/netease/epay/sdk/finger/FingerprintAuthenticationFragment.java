/*
 * getInstance shows the fragment with the flow type in its arguments, and onCreateView builds the
 * helper, prepares it for that type and starts authentication. Every exit goes through quit, which
 * stops the helper, finishes the host activity and gives the finger controller a FingerEvent for a
 * close, a failed start, a lockout or a match. onDestroyView also stops the helper.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.R;

/**
 * Fingerprint capture: a match releases the fingerprint token (a new one, or the stored one for PAY_VERIFY),
 * which goes to the "finger" controller encrypted with the server's key and the session.
 */
public class FingerprintAuthenticationFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    private FingerPrintHelper helper;

    public static void getInstance(SdkActivity activity, int type) {
        FingerprintAuthenticationFragment fragment = new FingerprintAuthenticationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FingerprintActivity.KEY_TYPE, type);
        fragment.setArguments(bundle);
        LogicUtil.showFragmentInActivity(fragment, activity);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);
        ((FragmentTitleBar) root.findViewById(R.id.ftb)).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(new FingerEvent("FC0000", "用户手动退出该业务"));
            }
        });
        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.setCallback(this);
        // Any type other than PAY_VERIFY, OPEN included, generates a new token before authenticate
        // is called.
        if (getArguments().getInt(FingerprintActivity.KEY_TYPE) == FingerController.PAY_VERIFY) {
            helper.setPurpose(2);
        } else {
            helper.generateToken();
        }
        // A false return means authentication did not start, so the flow ends at once with code
        // -107.
        if (!helper.authenticate()) {
            quit(new FingerEvent("-107", "指纹相关操作失败"));
        }
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    private void quit(FingerEvent event) {
        // Clearing helper means that whichever of quit and onDestroyView runs second finds it null
        // and skips the stop.
        if (helper != null) {
            helper.stopAuthenticate();
            helper = null;
        }
        // The activity is finished before the controller is told; when no controller is
        // registered, the event is dropped.
        getActivity().finish();
        FingerController controller = ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(event);
        }
    }

    @Override
    public void onDestroyView() {
        if (helper != null) {
            helper.stopAuthenticate();
            helper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAuthenticationFail(boolean attemptLimit, FingerPrintHelper.ErrorInfo errorInfo) {
        // Only a lockout ends the flow, with isLocked set and the helper's message when it gave
        // one; a single mismatch only changes the prompt text.
        if (attemptLimit) {
            FingerEvent event = new FingerEvent("-107", errorInfo != null ? errorInfo.msg : "指纹相关操作失败");
            event.isLocked = true;
            quit(event);
        } else {
            ((TextView) getView().findViewById(R.id.tvFinger)).setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(String value) {
        FingerEvent event = new FingerEvent("000000", null);
        // The value followed by the finger business's session id is RSA-encoded with BaseData's
        // key; for example, the value abc with session s1 encodes abcs1.
        event.fingerprintPayToken = RSA.encode(BaseData.getPK(), value + ControllerRouter.getBusByCtrlKey("finger").sessionId);
        quit(event);
    }
}
