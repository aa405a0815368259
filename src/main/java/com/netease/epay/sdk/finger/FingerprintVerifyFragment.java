/*
 * Runs a fingerprint check inside a full-screen dialog and reports the outcome to the controller
 * registered under "finger". show() stores the public key and uuid as arguments, and onCreateView
 * reads them back and starts FingerPrintHelper. The helper's callbacks either post the fingerprint
 * value to security_validate.htm or end the flow. Every exit goes through quit(), which stops the
 * helper and turns a result code into a FingerEvent; codes other than "000000" and "FC0000" fall
 * back to password verification.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintVerifyFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    private FingerPrintHelper helper;

    private String publicKey;
    private String uuid;
    /**
     * Sent by the right-hand title text; it matches neither "000000" nor "FC0000", so quit()
     * routes it to password verification.
     */
    private static String USER_CHANGE_VERIFY = "-1000";

    /**
     * Handles the reply to security_validate.htm. A failure toasts the server message and passes
     * its retcode to quit(), which leads to password verification; a success ends the flow with
     * "000000".
     */
    private NetCallback<Object> listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            ToastUtil.show(getActivity(), response.retdesc);
            quit(response.retcode, response.retdesc);
            return true;
        }

        @Override
        public void success(FragmentActivity fragmentActivity, Object o) {
            quit("000000",null);
        }
    };

    /**
     * The public key is read from BaseData at show time and travels with the uuid in the arguments
     * so onCreateView can restore both.
     */
    public void show(SdkActivity activity, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("key", BaseData.getPK());
        bundle.putString("uuid", uuid);
        setArguments(bundle);
        LogicUtil.showFragmentInActivity(this, activity);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);
        Bundle arguments = getArguments();
        // Without arguments, publicKey and uuid stay null and are later sent that way to
        // RSA.encode and the request body.
        if (arguments != null) {
            publicKey = arguments.getString("key");
            uuid = arguments.getString("uuid");
        }
        View tvRightText = root.findViewById(R.id.tvRightText);
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quit(USER_CHANGE_VERIFY, null);
            }
        });

        ((FragmentTitleBar) root.findViewById(R.id.ftb)).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quit("FC0000", "用户手动退出该业务");
            }
        });

        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.setCallback(this);
        helper.setPurpose(2);
        // If authenticate() returns false, quit runs before the view is even returned, so the user
        // goes straight to password verification with code "-107".
        if (!helper.authenticate()) {
            quit("-107", "指纹相关操作失败");
        }
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    /**
     * Single exit path for every outcome. Example: "000000" notifies success and finishes the
     * activity; "FC0000" notifies the controller but leaves the activity open; any other code,
     * such as "-1000" or "-107", opens verifyPwd with the uuid and finishes the activity, and the
     * password result later becomes a FingerEvent.
     */
    private void quit(String retcode, String retdesc) {
        if (helper != null) {
            helper.stopAuthenticate();
        }
        // With no finger controller there is nobody to report to, so only the helper is stopped.
        final FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller == null) {
            return;
        }
        if ("000000".equals(retcode)) {
            controller.deal(new FingerEvent("000000",null));
            getActivity().finish();
        } else if ("FC0000".equals(retcode)) {
            controller.deal(new FingerEvent(retcode,retdesc));
        } else {
            ControllerRouter.route("verifyPwd", getActivity(),
                    ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid),
                    new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        controller.deal(new FingerEvent("000000",null));
                    } else {
                        controller.deal(new FingerEvent(result.code, result.msg));
                    }
                }
            });
            // The activity is finished right after routing, without waiting for dealResult to run.
            getActivity().finish();
        }
        // Clearing the helper here lets onDestroyView skip a second stopAuthenticate.
        helper = null;
    }


    @Override
    public void onDestroyView() {
        // Covers the view going away while a scan is still running and quit was never called.
        if (helper != null) {
            helper.stopAuthenticate();
            helper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAuthenticationFail(boolean attemptLimit, FingerPrintHelper.ErrorInfo errorInfo) {
        // At the attempt limit the toast is shown first and quit runs 200 ms later on the UI
        // thread with "-107", which leads to password verification; below the limit only the
        // prompt text changes.
        if (attemptLimit) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    quit("-107", "指纹相关操作失败");
                }
            }, 200);
        } else {
            TextView tv = (TextView) getView().findViewById(R.id.tvFinger);
            tv.setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String value) {
        // The fingerprint value is followed by the bus sessionId, RSA-encrypted with the key from
        // show(), and sent with the uuid; listener handles the reply.
        HttpClient.startRequest("security_validate.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");

                JSONObject json = new JsonBuilder().bus(bus).build();
                JSONObject customerValidItem = new JSONObject();
                LogicUtil.jsonPut(customerValidItem,
                        "validContent", RSA.encode(publicKey, value + bus.sessionId)
                );
                LogicUtil.jsonPut(json, "fingerprintValidItem", customerValidItem);
                LogicUtil.jsonPut(json, "encryptType", "RSA2");
                LogicUtil.jsonPut(json, "uuid", uuid);
                return json;
            }
        }, false, getActivity(), listener);
    }
}
