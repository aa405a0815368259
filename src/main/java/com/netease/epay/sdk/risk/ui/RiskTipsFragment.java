/*
 * Shows a risk notice in a dialog and turns the user's choice into a risk-flow result.
 * `getInstance` stores the token and message in the fragment arguments. `onCreate` copies them
 * into fields before `onCreateView` shows the message. The left button cancels and reports a user
 * abort to the "risk" controller. The right button either reports success directly, when the
 * controller came from base verification, or sends the token as a challenge through
 * `onVerifyRisk`.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskTipsFragment extends RiskFragment implements View.OnClickListener {
    private String riskToken;
    private String riskNoticeMsg;

    private static final String KEY_RISK_TOKEN = "riskToken";
    private static final String KEY_RISK_NOTICE_MSG = "riskNoticeMsg";

    /**
     * Token and message go into the arguments rather than fields so Android can restore them when
     * it recreates the fragment.
     */
    public static RiskTipsFragment getInstance(String token, String noticeMsg) {
        RiskTipsFragment fragment = new RiskTipsFragment();
        Bundle data = new Bundle();
        data.putString(KEY_RISK_TOKEN, token);
        data.putString(KEY_RISK_NOTICE_MSG, noticeMsg);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The controller is looked up on each click and may be null, so calls on it are guarded.
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (view.getId() == R.id.btn_left) {
            // The dialog is dismissed before the abort is reported, so it is gone whatever the
            // controller does next.
            dismissAllowingStateLoss();
            if (riskController != null) {
                riskController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }
        } else {
            // When the controller came from base verification, no challenge is sent. The flow ends
            // at once with code "000000" and no event data.
            if (riskController != null && riskController.fromBaseVerify) {
                dismissAllowingStateLoss();
                riskController.deal(new BaseEvent("000000", null));
                return;
            }
            try {
                JSONObject params = new JSONObject();
                JSONObject challengeInfo = new JSONObject();
                // `putOpt` skips a null value, so a missing token yields an empty `challengeInfo`
                // object rather than a null entry.
                challengeInfo.putOpt("riskNotice", riskToken);
                params.put("challengeInfo", challengeInfo);
                onVerifyRisk(params);
            } catch (JSONException e) {
                // A JSON failure is passed to `ExceptionUtil` with code "EP0303" and no
                // verification request is made.
                ExceptionUtil.handleException(e, "EP0303");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are dropped; `onStart` sets
        // the dialog width instead.
        View rootView = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);

        TextView tvMsg = rootView.findViewById(R.id.tv_msg);
        tvMsg.setText(riskNoticeMsg);

        Button btLeft = rootView.findViewById(R.id.btn_left);
        Button btRight = rootView.findViewById(R.id.btn_right);
        btLeft.setOnClickListener(this);
        btRight.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was built without `getInstance`; the token and
        // message then stay null.
        Bundle data = getArguments();
        if (data != null) {
            riskToken = data.getString(KEY_RISK_TOKEN);
            riskNoticeMsg = data.getString(KEY_RISK_NOTICE_MSG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window may not exist yet, so width is set only when both are present:
        // 300 dp, converted to pixels, with height wrapping the content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
