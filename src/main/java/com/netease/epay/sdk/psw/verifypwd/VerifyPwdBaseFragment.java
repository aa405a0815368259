/*
 * Base for password-verification fragments, hosted by VerifyPwdActivity. onCreateView inflates the
 * subclass layout and wires the title-bar close button to dismiss and report a user-abort event to
 * the "verifyPwd" controller. It also picks a presenter from the host's validateType. Subclasses
 * collect the password and call startCheck, which forwards it to that presenter.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

public abstract class VerifyPwdBaseFragment extends SdkFragment {

    private IVerifyPwdBasePresenter presenter;

    /**
     * @return The layout resource id of subClass
     */
    abstract int getLayoutRes();

    public interface IVerifyPwdBasePresenter {
        void startVerify(String pwd);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(getLayoutRes(), null);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the short-password subclass sends a tracking event on close; every subclass
                // dismisses and reports the abort.
                if (VerifyPwdBaseFragment.this instanceof VerifyShortPwdFragment) {
                    DATrackUtil.trackEvent("closeButtonClicked", "validateShortPassword", "validateShortPassword", null);
                }
                // The fragment is dismissed before the abort event is dealt, and state loss is
                // allowed so closing still works after the host has saved its state.
                dismissAllowingStateLoss();
                VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, (VerifyPwdActivity) getActivity()));
                }
            }
        });
        // 寻找presenter
        int validateType = ((VerifyPwdActivity) getActivity()).validateType;
        // validateType values 1, 2 and 3 choose the inner, loan and app presenters; any other
        // value leaves presenter null. The cast above requires the host activity to be a
        // VerifyPwdActivity.
        if (validateType == 1) {
            presenter = new SdkInnerVerifyPwdBasePresenter(this);
        } else if (validateType == 2) {
            presenter = new LoanVerifyPwdBasePresenter(this);
        } else if (validateType == 3) {
            presenter = new AppVerifyPwdBasePresenter(this);
        }
        return view;
    }

    /**
     * 清空输入框的密码（短密码和长密码的输入框不一样，方法由子类自己实现）
     */
    public abstract void clearPwd();


    // 开始校验
    protected void startCheck(String pwd) {
        // With no presenter, the entered password is dropped and nothing happens.
        if (presenter != null) {
            presenter.startVerify(pwd);
        }
    }
}
