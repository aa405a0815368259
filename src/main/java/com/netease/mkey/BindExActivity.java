/*
 * Collects the extra credentials an account needs before it can be bound, then sends a bind
 * request. onCreate reads the account, a skip flag and an AccountInfo from the launching intent.
 * It uses the info's ursMobileState and ekeyState to hide the input sections that are not needed.
 * The bind button runs validateInputs, which checks only the visible sections. On success it
 * passes the resulting BindParams, together with device values from dataStore, to BindAccountTask.
 * Errors are shown through showAlertDialog, which adds a skip button only when the intent allowed
 * skipping.
 */
package com.netease.mkey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import com.netease.ps.util.CancellableTask;

public class BindExActivity extends BaseActivity {

    /**
     * Account name, taken from intent extra "1".
     */
    String account;
    /**
     * Taken from intent extra "2"; decides whether error dialogs offer the skip button.
     */
    boolean canSkip;
    /**
     * Set by the bind button only after validation succeeds, just before BindAccountTask starts.
     */
    BindParams bindParams;

    /**
     * Cancelled and cleared in onPause; null means there is nothing to cancel.
     */
    CancellableTask pendingTask = null;

    /**
     * With canSkip, shows two buttons: the caller's handler and "暂不绑定". The second button closes
     * the dialog and finishes with RESULT_OK, so the launching activity gets the same result code
     * for a skip as for success. Without canSkip, only the handler's single button is shown.
     */
    final void showAlertDialog(String title, String message,
            DialogInterface.OnClickListener handler, boolean canSkip) {
        if (canSkip) {
            dialogHelper.showTwoButtonDialog(title, message, handler,
                    "暂不绑定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    },
                    false);
        } else {
            dialogHelper.showOneButtonDialog(title, message, handler);
        }
    }

    /**
     * Passes no handler for the main button; the only action wired here is the optional skip
     * button.
     */
    private void showErrorDialog(String title, String message,
            boolean canSkip) {
        showAlertDialog(title, message, null, canSkip);
    }

    private String getInputText(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * Checks the password, the bound token serial and the bound token OTP sections in that order,
     * and stops at the first failure. The error codes are 1, 2 or 3 by section. On success it
     * returns the BindParams as data. A hidden section is not checked and leaves its field null.
     */
    final ApiResult validateInputs() {
        BindParams params = new BindParams(this);
        // Cleared explicitly so every hidden section sends null whatever the BindParams
        // constructor filled in.
        params.password = null;
        params.ekeySn = null;
        params.ekeyOtp = null;

        // Visibility set in onCreate is the only signal of which fields are required, so onCreate
        // must run first.
        if (findViewById(R.id.urs_password_container).getVisibility() != View.GONE) {
            PasswordValidator validator = new PasswordValidator("通行证密码");
            if (!validator.validate(getInputText(R.id.urs_password))) {
                return new ApiResult().setError(1L,
                        validator.getErrorMessage());
            }
            params.password = validator.getValue();
        }

        if (findViewById(R.id.bound_ekey_sn_container).getVisibility() != View.GONE) {
            SnValidator validator = new SnValidator("已绑将军令序列号");
            if (!validator.validate(getInputText(R.id.bound_ekey_sn))) {
                return new ApiResult().setError(2L,
                        validator.getErrorMessage());
            }
            params.ekeySn = validator.getValue();
        }

        if (findViewById(R.id.bound_ekey_otp_container).getVisibility() != View.GONE) {
            OtpValidator validator = new OtpValidator("已绑将军令动态密码");
            if (!validator.validate(getInputText(R.id.bound_ekey_otp))) {
                return new ApiResult().setError(3L,
                        validator.getErrorMessage());
            }
            params.ekeyOtp = validator.getValue();
        }

        return new ApiResult().setData(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bindex);
        setHeaderTitle("绑定帐号");

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras "1", "2" and "3"; without extras getExtras
        // returns null and this line throws.
        account = extras.getString("1");
        canSkip = extras.getBoolean("2");
        final AccountInfo bindInfo = (AccountInfo) extras
                .getSerializable("3");

        // Mobile state 2 means no password is asked for, and validateInputs then leaves password
        // null.
        if (bindInfo.ursMobileState == 2) {
            findViewById(R.id.urs_password_container).setVisibility(View.GONE);
        }

        // Token states 0 and 2 both hide the serial and OTP inputs together, so those two fields
        // are either both collected or both null.
        if (bindInfo.ekeyState == 0
                || bindInfo.ekeyState == 2) {
            findViewById(R.id.bound_ekey_sn_container)
                    .setVisibility(View.GONE);
            findViewById(R.id.bound_ekey_otp_container)
                    .setVisibility(View.GONE);
        }

        // The mobile help hint appears only for mobile state 0 with a token state other than 2.
        // For example, states (0,1) show it, while (0,2) and (1,0) hide it.
        if (bindInfo.ursMobileState == 0
                && bindInfo.ekeyState != 2) {
            findViewById(R.id.bottom_hint_container).setVisibility(View.VISIBLE);
            findViewById(R.id.urs_mobile_bind_help_button).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View view) {
                            final Intent intent = new Intent(BindExActivity.this,
                                    BindUrsMobileHelpActivity.class);
                            startActivity(intent);
                        }
                    });
        } else {
            findViewById(R.id.bottom_hint_container).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.bind_button))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ApiResult vr = validateInputs();
                        // A nonzero code is one of the section errors from validateInputs.
                        if (vr.code != 0) {
                            // The validator's message is used as the dialog title, and "重新填写" as
                            // the body.
                            showErrorDialog(vr.message, "重新填写", canSkip);
                            return;
                        }
                        bindParams = (BindParams) vr.data;
                        // Device id, serial number, secret key and session key come from dataStore
                        // at click time, not from when the screen was created.
                        new BindAccountTask(BindExActivity.this, account,
                                dataStore.getDeviceId(), dataStore.getSerialNumber(),
                                dataStore.getSecretKey(), dataStore.getSessionKey(),
                                bindParams.password, bindParams.ekeySn, bindParams.ekeyOtp)
                                .execute();
                    }
                });
    }

    @Override
    protected void onPause() {
        if (pendingTask != null) {
            // Clearing the field after cancel keeps a later onPause from cancelling the same task
            // twice.
            pendingTask.cancel();
            pendingTask = null;
        }
        super.onPause();
    }
}
