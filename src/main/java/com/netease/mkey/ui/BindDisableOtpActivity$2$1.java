/*
 * Runs when the user confirms turning off dynamic password checks, and starts DisableOtpTask with
 * the account and password. It keeps the validators from the click that opened the dialog, so it
 * sends those validated values, not whatever the fields hold at confirm time.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;

import com.netease.mkey.widget.EmailValidator;
import com.netease.mkey.widget.PasswordValidator;

class BindDisableOtpActivity$2$1 implements DialogInterface.OnClickListener {
    final BindDisableOtpActivity$2 owner;
    final EmailValidator ursValidator;
    final PasswordValidator passwordValidator;

    BindDisableOtpActivity$2$1(BindDisableOtpActivity$2 owner, EmailValidator ursValidator,
                               PasswordValidator passwordValidator){
        this.owner = owner;
        this.ursValidator = ursValidator;
        this.passwordValidator = passwordValidator;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DisableOtpTask(owner.activity, ursValidator.getValue(), passwordValidator.getValue()).execute(new Void[0]);

    }
}
