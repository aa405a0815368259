/*
 * Asks for a password in a dialog, logs the named account in and reports the outcome through a
 * LoginCallback. newInstance puts the user name, display name and cancelable flag in the arguments
 * but keeps the callback and the save flag in fields. When the callback is absent, onCreate skips
 * setup and onCreateView closes the dialog. Pressing login validates the password, shows a
 * progress dialog and observes a one-shot LiveData result from LoginHelper.BindingRequest. A
 * failure shows a message or a verification prompt, and success closes the dialog, can save the
 * result and then calls onLoginSuccess.
 */
package com.netease.mkey.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.MessageDialogFragment;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.mkey.widget.Validator;

@SuppressLint("InflateParams")
public class LoginDialogFragment extends DialogFragment {
    @BindView(R.id.prompt)
    protected TextView mPromptView;
    @BindView(R.id.password)
    protected EditText mPasswordView;
    @BindView(R.id.login)
    protected View mLoginButton;
    @BindView(R.id.cancel)
    protected View mCancelButton;
    @BindView(R.id.button_sep)
    protected View mButtonSep;
    private MessageDialogFragment progressDialog;
    private MessageDialog alertDialog;

    private View rootView;

    private String userName, displayName;
    private boolean cancelable;
    private LoginHelper.LoginCallback loginCallback;
    private boolean saveAccount;

    /**
     * Only the argument Bundle survives when the fragment is recreated. The callback and
     * saveAccount fields are lost then, which leaves loginCallback null.
     */
    public static LoginDialogFragment newInstance(String userName, String displayName, boolean cancelable,
            LoginHelper.LoginCallback callback, boolean saveAccount) {
        Bundle bundle = new Bundle();
        bundle.putString("0", userName);
        bundle.putString("1", displayName);
        bundle.putBoolean("2", cancelable);

        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(bundle);
        fragment.loginCallback = callback;
        fragment.saveAccount = saveAccount;
        return fragment;
    }

    private void showProgress(String message) {
        progressDialog = MessageDialogFragment.newInstanceDefaultStyle(
                R.layout.dialog_progress, R.id.text, message, false);
        // The progress dialog is shown with the same fragment manager as this dialog.
        // dismissProgress clears it after the result arrives.
        progressDialog.show(getFragmentManager(), "progress_dialog");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * True once the fragment is detached or its activity is gone or finishing.
     */
    protected boolean isActivityInvalid() {
        return !isAdded() || getActivity() == null
                || getActivity().isFinishing();
    }

    /**
     * Back-press or outside-touch cancellation reports a cancel to the callback. This happens only
     * when the dialog was made cancelable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        loginCallback.onLoginCancel();
        super.onCancel(dialog);
    }

    @OnClick(R.id.cancel)
    void onCancelClick(View v) {
        // The cancel button dismisses the dialog and reports the cancel itself, because dismiss
        // does not call onCancel.
        dismiss();
        loginCallback.onLoginCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 回调为空时不做初始化
        if(loginCallback == null)
            return;

        Bundle args = getArguments();
        userName = args.getString("0");
        displayName = args.getString("1");
        cancelable = args.getBoolean("2", false);
        // A non-cancelable dialog also hides the cancel button and its separator in onCreateView.
        setCancelable(cancelable);

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        alertDialog = new MessageDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 回调为空时直接关闭对话框
        if(loginCallback == null){
            // The dismiss is posted to run after onCreateView returns. Returning null leaves the
            // dialog with no content in the meantime.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },0);
            return null;
        }

        rootView = inflater.inflate(R.layout.dialog_login, null);

        ButterKnife.bind(this, rootView);

        mPromptView.setText("登录 " + displayName);

        if (!cancelable) {
            mCancelButton.setVisibility(View.GONE);
            mButtonSep.setVisibility(View.GONE);
        }

        return rootView;
    }

    @OnClick(R.id.login)
    void onOkClick(View v) {
        // Validate password.
        Validator validator = new PasswordValidator("通行证密码");
        String password = mPasswordView.getText().toString();
        // An invalid password keeps the dialog open and shows the validator's message, with no
        // request sent.
        if (!validator.validate(password)) {
            alertDialog.showMessage(validator.getErrorMessage(), "重新填写");
            return;
        }

        showProgress("登录中，请稍候...");
        final LoginHelper.BindingRequest bindingRequest = new LoginHelper.BindingRequest(getActivity(),
                AppHolder.getApp().getDatabase(), userName, password);

        final LiveData<DataStructure.ResultBuilder<DataStructure.CipherPayload>> liveData = bindingRequest.login(getActivity());
        // observeForever does not depend on a lifecycle owner, so the observer removes itself on
        // the first result to make the request one-shot.
        liveData.observeForever(new Observer<DataStructure.ResultBuilder<DataStructure.CipherPayload>>() {
            @Override
            public void onChanged(DataStructure.ResultBuilder<DataStructure.CipherPayload> result) {
                liveData.removeObserver(this);
                // If the activity is gone, the result is dropped, the progress dialog is not
                // dismissed and the callback is not called.
                if (isActivityInvalid()) {
                    return;
                }

                dismissProgress();

                if (!result.hasValue) {
                    // Code 412 offers to open verification for this user. The close button does
                    // nothing more.
                    if (result.code == 412L) {
                        alertDialog.showMessageWithButtons(
                                getString(R.string.urs_login_failed_risks_involved_in_this_login_please_go_to_verify),
                                getString(R.string.go_to_verify),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoginHelper.startVerify(getActivity(), userName);
                                    }
                                },
                                getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, false);
                    } else if (result.code == -76L){
                        // Code -76 returns with no message and leaves the login dialog open.
                        return;
                    }else {
                        alertDialog.showMessage(result.message, "返回");
                    }
                    return;
                }

                // State-loss dismissal lets the dialog close even after the activity has saved its
                // state.
                dismissAllowingStateLoss();

                if (saveAccount) {
                    bindingRequest.saveLoginResult(result.value);
                }

                // The key alias, payload, iv and digest come from the login result, and the warned
                // flag is always true here.
                loginCallback.onLoginSuccess(result.value.keyAlias, result.value.payloadBytes, result.value.iv, result.value.digest, true);
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Any failure to show the dialog, such as a transaction after state is saved, is printed
        // and dropped, so nothing appears.
        try {
            super.show(fragmentManager, tag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
