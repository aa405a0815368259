/*
 * Asks for a password in a dialog and hands valid input to LoginTask. newInstance puts the user
 * id, prompt name and show-cancel flag into the argument Bundle but keeps the callback and
 * cancelable flag only in fields, so a fragment built any other way has a null callback. Both
 * a(Bundle) and onCreateView check for that case and return early. onCreateView binds views
 * through ButterKnife and depends on the prompt name and flag that a(Bundle) copied out.
 * Cancelling, by the cancel button or by onCancel, is reported to callback.onCancel.
 */
package com.netease.mkey.ui.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.ps.widget.ProgressDialog;

@SuppressLint("InflateParams")
public class LoginDialogFragment extends DialogFragment {
    
    private String userName;
    private String promptName;
    private View contentView;
    private boolean showCancel;
    MessageDialog alertHelper;
    boolean cancelable;
    /**
     * Never put in the Bundle; only newInstance sets it.
     */
    LockCallback callback;
    @InjectView(R.id.prompt)
    protected TextView mPromptView;
    @InjectView(R.id.password) 
    protected EditText mPasswordView;
    @InjectView(R.id.login) 
    protected View mLoginButton;
    @InjectView(R.id.cancel) 
    protected View mCancelButton;
    @InjectView(R.id.button_sep) 
    protected View mButtonSep;
    /**
     * Clearing the field after the call makes a repeated call do nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.b();
            progressDialog = null;
        }
    }
    
    private ProgressDialog progressDialog;
    
    public static LoginDialogFragment newInstance(String userId, String promptName, boolean showCancel, LockCallback callback, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_PROMPT_NAME, promptName);
        args.putBoolean(ARG_SHOW_CANCEL, showCancel);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.g(args);
        fragment.callback = callback;
        fragment.cancelable = cancelable;
        return fragment;
    }
    
    /**
     * Shows a progress dialog with the given message.
     * 
     * @param message
     *            the text shown in the progress dialog.
     */
    private void showProgressDialog(String message) {
        progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog, R.id.text, message, false);
        progressDialog.b(this.m(), "progress_dialog");
    }

    /**
     * Returns <code>true</code> if this fragment is detached or its Activity
     * is finishing.
     */
    protected boolean isDetachedOrFinishing() {
        return !this.o() || k() == null
                || k().isFinishing();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a callback no view is built: the call to a() is posted through a Handler with
        // zero delay so it runs after onCreateView has returned, and null is returned now.
        if (callback == null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    a();
                }
            }, 0);
            return null;
        }
        contentView = inflater.inflate(R.layout.login_dialog, null);
        ButterKnife.inject(this, contentView);
        // For promptName "abc" the prompt reads "登录 abc"; a missing name gives "登录 null" by string
        // concatenation.
        mPromptView.setText("登录 " + promptName);
        // The separator is hidden along with the cancel button when cancel is not offered.
        if (!showCancel) {
            mCancelButton.setVisibility(View.GONE);
            mButtonSep.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * These keys must match between newInstance and a(Bundle).
     */
    private static final String ARG_USER_ID = "0";
    private static final String ARG_PROMPT_NAME = "1";
    private static final String ARG_SHOW_CANCEL = "2";

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Skips reading arguments when there is no callback, leaving userName, promptName and
        // alertHelper null; onCreateView then returns before using them.
        if (callback == null) return;
        Bundle args = j();
        userName = args.getString(ARG_USER_ID);
        promptName = args.getString(ARG_PROMPT_NAME);
        // Defaults to false when the key is absent.
        showCancel = args.getBoolean(ARG_SHOW_CANCEL, false);
        b(showCancel);
        this.a(STYLE_NO_TITLE, R.style.DialogTheme);
        alertHelper = new MessageDialog(this.k());
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Notifies the callback before the superclass handles the cancel.
        callback.onCancel();
        super.onCancel(dialog);
    }
    
    @OnClick(R.id.cancel)
    void onCancelClick(View clicked) {
        a();
        callback.onCancel();
    }
    
    @OnClick(R.id.login)
    void onOkClick(View clicked) {
        final PasswordValidator passwordValidator = new PasswordValidator("通行证密码");
        // On invalid input the validator's error is shown and the dialog stays open for another
        // try; otherwise LoginTask gets the validator's value rather than the raw text.
        if (!passwordValidator.validate(mPasswordView.getText().toString())) {
            alertHelper.showMessage(passwordValidator.getErrorMessage(), "重新填写");
            return;
        } else{
            LoginTask loginTask = new LoginTask(this, userName, passwordValidator.getValue());
            loginTask.execute();
        }
    } 
    
}
