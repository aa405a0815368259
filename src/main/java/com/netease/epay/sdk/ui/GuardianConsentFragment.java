/*
 * Shows a dialog to users under 14 that asks them to cancel or confirm that a guardian has agreed.
 * show() builds the fragment with its text and labels, displays it and reports a REMINDER_POP
 * event. Cancel reports "cancel" and dismisses. Confirm reports "agreed", disables the button and
 * posts authFlag/authType to modify_auth_info.htm. On success the dialog dismisses and onConsented
 * runs; on failure it dismisses and shows the server's message. Nulling callback after dismissal
 * makes onClick ignore any later taps.
 */
package com.netease.epay.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.biz.GuardianConsentCollectBiz;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 未满14周岁用户：取消 / 已征得同意 弹窗
 */
public class GuardianConsentFragment extends TwoButtonMessageFragment {

    /**
     * Used both as the fragment-manager tag and as the log prefix.
     */
    private static final String TAG = "GuardianConsentFragment";
    private static final String DEFAULT_CONTENT =
            "根据相关法律法规，未满14周岁用户需获得监护人同意后方可继续。";
    /**
     * Sent as authType and authFlag in the consent request.
     */
    private static final String AUTH_TYPE_MINOR = "FOURTEEN_YEAR_OLD_AUTH";
    private static final String AUTH_FLAG_YES = "Y";

    /**
     * Found on the first right click and kept so it can be disabled; released in onDestroyView.
     */
    private Button mBtnRight;
    /**
     * Runs only after the server accepts the consent.
     */
    private Runnable mOnConsented;
    private String mCardBindType;

    public static void show(FragmentActivity activity, String content, String cardBindType, Runnable onConsented) {
        // A missing or finishing activity cannot host the dialog, so nothing is shown and no event
        // is reported.
        if (activity == null || activity.isFinishing()) {
            LogUtil.e(TAG + " show: activity is null or finishing");
            return;
        }
        // Null or empty content falls back to DEFAULT_CONTENT.
        String displayContent = TextUtils.isEmpty(content) ? DEFAULT_CONTENT : content;

        GuardianConsentFragment fragment = new GuardianConsentFragment();
        fragment.mOnConsented = onConsented;
        fragment.mCardBindType = cardBindType;
        fragment.callback = new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return displayContent;
            }

            @Override
            public boolean autoDismiss() {
                // Dismissal is done by onClick and the request callbacks in this class.
                return false;
            }

            @Override
            public String getLeft() {
                return "取消";
            }

            // Left empty because the overridden onClick handles the right button itself.
            @Override
            public void rightClick() {
                // handled in onRightClick() via onClick override
            }

            @Override
            public String getRight() {
                return "已征得同意";
            }
        };
        fragment.show(activity.getSupportFragmentManager(), TAG);
        // Exposure event carrying the card bind type, sent right after showing.
        new GuardianConsentCollectBiz("REMINDER_POP", cardBindType).execute(activity);
    }

    @Override
    public void onClick(View v) {
        // A null callback means the dialog was already closed.
        if (callback == null) return;

        final int id = v.getId();
        if (id == R.id.btn_right) {
            if (mBtnRight == null) {
                mBtnRight = v.getRootView().findViewById(R.id.btn_right);
            }
            onRightClick();
        } else {
            // 取消：上报后关闭弹窗
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new GuardianConsentCollectBiz("REMINDER_POP_ACTION", mCardBindType, "cancel").execute(activity);
            }
            dismissAllowingStateLoss();
            callback = null;
        }
    }

    @Override
    protected void setMessage(TextView tvMsg) {
        super.setMessage(tvMsg);
    }

    /**
     * "已征得同意"：调用modify_auth_info.htm，成功后关闭弹窗并回调mOnConsented
     */
    private void onRightClick() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        new GuardianConsentCollectBiz("REMINDER_POP_ACTION", mCardBindType, "agreed").execute(activity);

        // Blocks repeat submissions while the request is in flight. It is never re-enabled because
        // both outcomes dismiss the dialog.
        if (mBtnRight != null) mBtnRight.setEnabled(false);
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "authFlag", AUTH_FLAG_YES);
        LogicUtil.jsonPut(json, "authType", AUTH_TYPE_MINOR);
        HttpClient.startRequest("modify_auth_info.htm", json, false, activity, new AbsNetCallback<Object>() {
            @Override
            public void success(FragmentActivity host, Object result) {
                LogUtil.i(TAG + ": modify_auth_info success");
                dismissAllowingStateLoss();
                callback = null;
                if (mOnConsented != null) {
                    mOnConsented.run();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                LogUtil.e(TAG, "modify_auth_info failed, code=%s", response.retcode);
                dismissAllowingStateLoss();
                callback = null;
                FragmentActivity host = getActivity();
                // An empty retdesc gives no toast, only the dismissal.
                if (host != null && !TextUtils.isEmpty(response.retdesc)) {
                    ToastUtil.show(host, response.retdesc);
                }
                return true;
            }
        }, true);
    }

    @Override
    public void onDestroyView() {
        // Drops references so a destroyed view does not keep the runnable or button alive.
        super.onDestroyView();
        mBtnRight = null;
        mOnConsented = null;
        mCardBindType = null;
    }
}
