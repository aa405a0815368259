/*
 * Validates the account and password when the submit button fires, then asks for confirmation
 * before anything is sent. A failed check shows that validator's message and stops, and the
 * account is checked first. Unlike BindActivity, errors go straight to dialogHelper.showMessage,
 * so no skip button appears.
 */
package com.netease.mkey.ui;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.netease.mkey.widget.EmailValidator;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.ps.widget.ThrottledClickListener;

class BindDisableOtpActivity$2 extends ThrottledClickListener {
    final BindDisableOtpActivity activity;
    BindDisableOtpActivity$2(BindDisableOtpActivity activity){
        this.activity = activity;
    }

    @Override
    protected void onThrottledClick(View view) {
        String urs = activity.mUrsView.getText().toString();

        EmailValidator ursValidator = new EmailValidator();
        if (!ursValidator.validate(urs)){
            activity.dialogHelper.showMessage(ursValidator.getErrorMessage(), "返回");
            return;
        }

        String password = activity.mPasswordView.getText().toString();
        PasswordValidator passwordValidator = new PasswordValidator("通行证密码");
        if (!passwordValidator.validate(password)){
            activity.dialogHelper.showMessage(passwordValidator.getErrorMessage(), "返回");
            return;
        }

        // DisableOtpTask starts only from the continue button, through BindDisableOtpActivity$2$1.
        // The cancel button has no listener.
        Spanned s = Html.fromHtml("关闭动态码验证后将<font color=\"#FF0000\">不能登录藏宝阁</font>，绑定密保时间被<font color=\"#FF0000\">归零</font>，继续？");
        activity.dialogHelper.showDialog(s, "继续", new BindDisableOtpActivity$2$1(this, ursValidator, passwordValidator), "取消",  null,  false, null);

    }

}
