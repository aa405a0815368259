/*
 * Short-password screen shown as a mock dialog. It reuses the base fragment's layout and presenter
 * setup, pops the keyboard in portrait, shows an optional "tips" argument, and digests the
 * password once every cell is filled before calling startCheck. A forget-password link routes to
 * "resetPwd". When the "verifyPwd" controller allows it, a title-bar action asks the controller to
 * change the verification way. Tracking events carry the current bizType and are sent on entry, on
 * input completion and on forget-password clicks.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

import java.util.HashMap;
import java.util.Map;

public class VerifyShortPwdFragment extends VerifyPwdBaseFragment implements IFullScreenDialogFragment, View.OnClickListener {

    GridPasswordView gpvShortInput;
    TextView tvTips;

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wallet_check_shorty;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData("enter");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super must run first: it inflates the layout, wires the close button and chooses the
        // presenter that startCheck depends on.
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        setVerifyChangeVisible(ftb);

        gpvShortInput = view.findViewById(R.id.et_payshorty_pwd);
        tvTips = view.findViewById(R.id.tv);
        gpvShortInput.setOnPasswordChangedListener(pwdListener);//监听密码变化
        // In landscape the keyboard is not opened automatically.
        if (!UiUtil.isLandScape(getResources())) {
            gpvShortInput.showKeyBoard();//非横屏时弹出密码键盘
        }
        // The fragment must be created with an arguments bundle. A missing or empty "tips" keeps
        // the layout's own text.
        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }

        TextView tvForgetPwd = view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);

        // The inflated view is wrapped so the fragment renders in the dialog-style layout, which
        // is why the return type is narrowed.
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean finish, String allPwd) {
            // The listener fires on every change; partial input returns early, so only a full
            // entry is checked.
            if (!finish) {
                return;
            }
            trackData("inputFinished");
            // Only the digested form, keyed by the top bus, reaches the presenter; the raw digits
            // stay in this fragment.
            String pwd = DigestUtil.encode(allPwd, ControllerRouter.getTopBus());
            startCheck(pwd);
        }
    };

    /**
     * 更换验证方式
     */
    private void changeVerifyWay(VerifyPwdController controller, View v) {
        // The controller receives the event code and message and decides what follows.
        BaseEvent event = new BaseEvent("FC2603", "更换验证方式", getActivity());
        controller.deal(event);
    }

    /**
     * 判断是否显示更换验证方式
     */
    private void setVerifyChangeVisible(FragmentTitleBar ftb) {
        // The option appears only when the title bar has a right text view, a "verifyPwd"
        // controller is registered, and its isSupportChangeWay is true. Otherwise the right text
        // is left as the layout defines it.
        if (ftb != null && ftb.getRightText() != null) {
            final VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
            if (controller != null) {
                if (controller.isSupportChangeWay) {
                    ftb.getRightText().show()
                            .setText("更换验证方式")
                            .setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link))
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                            .setOnClickListener(v -> changeVerifyWay(controller, v));
                }
            }

        }
    }

    private void trackData(String eventName) {
        Map<String, String> map = new HashMap<>();
        map.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(eventName, "validateShortPassword", "validateShortPassword", map);
    }

    @Override
    public void clearPwd() {
        // Needs onCreateView to have run, because gpvShortInput is assigned there.
        gpvShortInput.clearPassword();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked");
            // The reset flow reports back through the host activity's callback, so a
            // VerifyPwdActivity must be the host.
            ControllerRouter.route("resetPwd", getActivity(),
                    ControllerJsonBuilder.getResetPwdJson(false, 1),
                    ((VerifyPwdActivity) getActivity()).getResetPwdCallback()
            );// 忘记短密码的重置逻辑
        }
    }
}
